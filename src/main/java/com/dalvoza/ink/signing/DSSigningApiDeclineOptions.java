package com.dalvoza.ink.signing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link Parcelable} object to provide decline reason options to
 * {@link DSSigningApiFragment.DSSigningApiFragmentDelegate#signingDeclineRequested(DSSigningApiFragment, DSSigningApiDeclineOptions)}
 */
public class DSSigningApiDeclineOptions implements Parcelable {
    // canUseOwnReason indicates if the user can type his own decline reason
    public boolean canUseOwnReason; // if false, the user must use one of the provided choices

    // reasonIsRequired indicates if declineSigning() must provide a reason
    public boolean reasonIsRequired;

    // canWithdrawConsent indicates if the user should be allowed to withdraw consent
    public boolean canWithdrawConsent;

    // a set of predefined decline choices
    public String[] reasonChoices;

    /**
     * The fields start at their defaults: all flags false and reasonChoices null.
     */
    public DSSigningApiDeclineOptions() {
    }

    public DSSigningApiDeclineOptions(Parcel in) {
        // Each boolean is sent as one byte. writeToParcel writes 1 or 0, and any nonzero byte
        // reads back as true.
        canUseOwnReason = in.readByte() != 0;
        reasonIsRequired = in.readByte() != 0;
        canWithdrawConsent = in.readByte() != 0;
        // This must stay last to match writeToParcel. If null was written, null is read back.
        reasonChoices = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (canUseOwnReason ? 1 : 0));
        dest.writeByte((byte) (reasonIsRequired ? 1 : 0));
        dest.writeByte((byte) (canWithdrawConsent ? 1 : 0));
        dest.writeStringArray(reasonChoices);
    }

    /**
     * Parcelable requires this static CREATOR field to unmarshal the options.
     */
    public static final Creator<DSSigningApiDeclineOptions> CREATOR = new Creator<DSSigningApiDeclineOptions>() {
        @Override
        public DSSigningApiDeclineOptions createFromParcel(Parcel in) {
            return new DSSigningApiDeclineOptions(in);
        }

        @Override
        public DSSigningApiDeclineOptions[] newArray(int size) {
            return new DSSigningApiDeclineOptions[size];
        }
    };
}
