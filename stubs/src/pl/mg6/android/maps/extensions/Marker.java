// Stand-in for pl.mg6.android.maps.extensions.Marker (android-maps-extensions).
package pl.mg6.android.maps.extensions;

/**
 * Declares three library methods.
 */
public interface Marker {

    String getSnippet();

    boolean isInfoWindowShown();

    void showInfoWindow();
}
