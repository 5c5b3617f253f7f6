/*
 * Generic callback with overloads taking an object, an int code or both, and extends Serializable.
 * The constants name document and folder actions to pass as codes.
 */
package com.draderio.fragments;

import java.io.Serializable;

public interface OnCallBack<T> extends Serializable {

    int RELOAD_DOCUMENTS = 1;
    int RESORT_DOCUMENTS = 2;
    int DELETE_DOCUMENT = 3;
    int REFRESH_DOCUMENTS = 4;
    int RELOAD_ROOM_FOLDERS = 5;

    void onCallBack();

    void onCallBack(T object);

    void onCallBack(T object, int i);

    void onCallBack(int i);

    void onCallBack(int i, T object);
}
