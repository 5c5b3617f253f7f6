/*
 * Holds the three disclosure texts shown to the user for consent, and can be passed between
 * Android components as a Parcelable.
 */
package com.dalvoza.ink.signing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DSSigningApiConsumerDisclosure contains senderName, senderCompany, and esignAgreement
 * which are displayed to the user to provide consent
 */
public class DSSigningApiConsumerDisclosure implements Parcelable {
    public String senderName;
    public String senderCompany;
    public String esignAgreement;

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, and it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<DSSigningApiConsumerDisclosure> CREATOR = new Parcelable.Creator<DSSigningApiConsumerDisclosure>() {
        public DSSigningApiConsumerDisclosure createFromParcel(Parcel source) {
            return new DSSigningApiConsumerDisclosure(source);
        }

        public DSSigningApiConsumerDisclosure[] newArray(int size) {
            return new DSSigningApiConsumerDisclosure[size];
        }
    };

    /**
     * Reads the strings in the same order that writeToParcel writes them; changing one order
     * without the other would put values into the wrong fields.
     */
    public DSSigningApiConsumerDisclosure(Parcel source) {
        this.senderName = source.readString();
        this.senderCompany = source.readString();
        this.esignAgreement = source.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(senderName);
        parcel.writeString(senderCompany);
        parcel.writeString(esignAgreement);
    }
}
