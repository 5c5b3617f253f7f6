// Stand-in for pl.mg6.android.maps.extensions.SupportMapFragment (android-maps-extensions): a
// fragment showing a plain view that hands its map to the caller's callback.
package pl.mg6.android.maps.extensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draderio.fragments.OnCallBackImpl;
import com.google.android.gms.maps.GoogleMapOptions;

public class SupportMapFragment extends Fragment {

    private final LocalGoogleMap map = new LocalGoogleMap(this);

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        // The options are ignored; the library applies them to the map it creates.
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getExtendedMap(OnCallBackImpl<GoogleMap> callBack) {
        callBack.onCallBack(map);
    }
}
