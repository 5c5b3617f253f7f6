/*
 * Copies a Location's time, position, motion and accuracy values into a plain object, with the
 * time converted to whole seconds.
 */
package com.dalvoza.ink.signing;

import android.location.Location;
import android.os.Build;

/**
 * DSSigningApiGeoLocation holds the time (in seconds) and coordinates of a Location
 */
class DSSigningApiGeoLocation {
    float timestamp;
    Coordinates coords;

    DSSigningApiGeoLocation(Location location) {
        // getTime is in milliseconds, and the long division truncates before the result is widened
        // to float, so 1500 ms becomes 1.0.
        this.timestamp = (location.getTime()/1000);
        this.coords = new Coordinates();
        this.coords.accuracy = location.getAccuracy();
        this.coords.altitude = location.getAltitude();
        // getVerticalAccuracyMeters exists only from API 26 on; on older devices, or when no
        // vertical accuracy is reported, altitudeAccuracy stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()) {
            this.coords.altitudeAccuracy = location.getVerticalAccuracyMeters();
        }
        this.coords.heading = location.getBearing();
        this.coords.latitude = location.getLatitude();
        this.coords.longitude = location.getLongitude();
        this.coords.speed = location.getSpeed();
    }

    class Coordinates {
        float accuracy;
        double altitude;
        float altitudeAccuracy;
        float heading;
        double latitude;
        double longitude;
        float speed;
    }
}
