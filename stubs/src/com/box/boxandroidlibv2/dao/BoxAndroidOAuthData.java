// Stand-in for com.box.boxandroidlibv2.dao.BoxAndroidOAuthData (Box Android library): the served
// BoxOAuthToken as a Parcelable, so it can travel in an Intent.
package com.box.boxandroidlibv2.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.box.boxjavalibv2.dao.BoxOAuthToken;

import java.util.HashMap;
import java.util.Map;

public class BoxAndroidOAuthData extends BoxOAuthToken implements Parcelable {

    public BoxAndroidOAuthData() {
    }

    public BoxAndroidOAuthData(Map<String, Object> map) {
        super(map);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAccessToken());
        dest.writeString(getRefreshToken());
        dest.writeString(getTokenType());
        dest.writeValue(getExpiresIn());
    }

    public static final Parcelable.Creator<BoxAndroidOAuthData> CREATOR = new Parcelable.Creator<BoxAndroidOAuthData>() {
        @Override
        public BoxAndroidOAuthData createFromParcel(Parcel source) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(FIELD_ACCESS_TOKEN, source.readString());
            map.put(FIELD_REFRESH_TOKEN, source.readString());
            map.put(FIELD_TOKEN_TYPE, source.readString());
            map.put(FIELD_EXPIRES_IN, source.readValue(Integer.class.getClassLoader()));
            return new BoxAndroidOAuthData(map);
        }

        @Override
        public BoxAndroidOAuthData[] newArray(int size) {
            return new BoxAndroidOAuthData[size];
        }
    };
}
