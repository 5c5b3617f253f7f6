// Stand-in for the map behind pl.mg6.android.maps.extensions.GoogleMap (android-maps-extensions over
// Google Play services maps). No map is drawn here: it keeps the markers, the camera and the
// listeners, and shows a marker's info window in the fragment's plain view.
package pl.mg6.android.maps.extensions;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

class LocalGoogleMap implements GoogleMap {

    private final SupportMapFragment fragment;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private ClusteringSettings clusteringSettings = new ClusteringSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private LocalMarker shownMarker;
    private View shownWindow;

    LocalGoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Marker addMarker(MarkerOptions markerOptions) {
        LocalMarker marker = new LocalMarker(this, markerOptions);
        markers.add(marker);
        return marker;
    }

    @Override
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    @Override
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition();
    }

    @Override
    public void animateCamera(CameraUpdate update) {
        // Jumps straight to the target; the real map animates the camera over time.
        moveCamera(update);
    }

    @Override
    public void clear() {
        hideInfoWindow();
        markers.clear();
    }

    @Override
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    @Override
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    @Override
    public void setClustering(ClusteringSettings clusteringSettings) {
        // Only stored: markers are never grouped here, where the library clusters nearby markers
        // while clustering is enabled.
        this.clusteringSettings = clusteringSettings;
    }

    @Override
    public void setMapType(int type) {
        mapType = type;
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        // Only stored, with no permission check; the real map throws a SecurityException when no
        // location permission has been granted.
        myLocationEnabled = enabled;
    }

    @Override
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    @Override
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    boolean isInfoWindowShown(LocalMarker marker) {
        return shownMarker == marker;
    }

    /**
     * Asks the adapter for the window, then for its contents, and falls back to the snippet. A tap
     * on the window goes to the info-window click listener.
     */
    void showInfoWindow(final LocalMarker marker) {
        hideInfoWindow();
        shownMarker = marker;
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        ViewGroup container = (ViewGroup) fragment.getView();
        if (container == null) {
            return;
        }
        // Without an adapter view, a bare text view with the snippet alone is shown, where the
        // real default window also shows the marker's title.
        if (window == null) {
            TextView text = new TextView(container.getContext());
            text.setText(marker.getSnippet());
            window = text;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        container.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        shownWindow = window;
    }

    private void hideInfoWindow() {
        if (shownWindow != null && shownWindow.getParent() != null) {
            ((ViewGroup) shownWindow.getParent()).removeView(shownWindow);
        }
        shownWindow = null;
        shownMarker = null;
    }

    private static class LocalMarker implements Marker {

        private final LocalGoogleMap map;
        private final MarkerOptions options;

        LocalMarker(LocalGoogleMap map, MarkerOptions options) {
            this.map = map;
            this.options = options;
        }

        @Override
        public String getSnippet() {
            return options.getSnippet();
        }

        @Override
        public boolean isInfoWindowShown() {
            return map.isInfoWindowShown(this);
        }

        @Override
        public void showInfoWindow() {
            map.showInfoWindow(this);
        }
    }
}
