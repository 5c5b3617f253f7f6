// Stand-in for com.google.android.gms.maps.GoogleMapOptions (Google Play services maps).
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    private boolean zOrderOnTop;

    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }

    /**
     * An unset option reads false here, while the Maps getter returns a Boolean that is null until
     * set.
     */
    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }
}
