// Stand-in for pl.mg6.android.maps.extensions.ClusteringSettings (android-maps-extensions).
package pl.mg6.android.maps.extensions;

/**
 * Holds two switches; the library's version also sets cluster size.
 */
public class ClusteringSettings {

    private boolean enabled = true;
    private boolean addMarkersDynamically;

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAddMarkersDynamically() {
        return addMarkersDynamically;
    }
}
