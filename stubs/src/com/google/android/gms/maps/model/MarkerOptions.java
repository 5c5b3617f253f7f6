// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services maps): what a
// marker to add looks like.
package com.google.android.gms.maps.model;

/**
 * Stores the anchor without getters, unlike the maps library's getAnchorU and getAnchorV.
 */
public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private String snippet;
    private float anchorU = 0.5f;
    private float anchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getSnippet() {
        return snippet;
    }
}
