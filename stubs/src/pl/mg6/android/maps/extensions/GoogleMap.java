// Stand-in for pl.mg6.android.maps.extensions.GoogleMap (android-maps-extensions): the map the app
// adds markers to, moves the camera of and gives its info-window adapter and listener.
package pl.mg6.android.maps.extensions;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Declares only a subset of the library's map interface, such as a single map-type constant.
 */
public interface GoogleMap {

    int MAP_TYPE_NORMAL = 1;

    Marker addMarker(MarkerOptions markerOptions);

    List<Marker> getMarkers();

    void moveCamera(CameraUpdate update);

    void animateCamera(CameraUpdate update);

    void clear();

    CameraPosition getCameraPosition();

    UiSettings getUiSettings();

    void setClustering(ClusteringSettings clusteringSettings);

    void setMapType(int type);

    void setMyLocationEnabled(boolean enabled);

    void setInfoWindowAdapter(InfoWindowAdapter adapter);

    void setOnInfoWindowClickListener(OnInfoWindowClickListener listener);

    interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
