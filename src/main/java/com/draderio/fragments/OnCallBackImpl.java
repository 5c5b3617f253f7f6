/*
 * Base callback whose every overload throws NotImplementedException, so users subclass it and
 * override only the overloads they call. It can optionally hold a fragment, which getFragment
 * returns.
 */
package com.draderio.fragments;

import android.support.v4.app.Fragment;

import org.apache.commons.lang.NotImplementedException;

public class OnCallBackImpl<T> implements OnCallBack<T> {

    private Fragment fragment;

    public OnCallBackImpl() {
    }

    public OnCallBackImpl(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void onCallBack() {
        throw new NotImplementedException();
    }

    @Override
    public void onCallBack(T object) {
        // A null object makes toString throw NullPointerException before the
        // NotImplementedException is created, and the same holds for the other object overloads.
        throw new NotImplementedException(object.toString());
    }

    @Override
    public void onCallBack(T object, int i) {
        throw new NotImplementedException(object.toString() + "-" + i);
    }

    @Override
    public void onCallBack(int i) {
        throw new NotImplementedException("" + i);
    }

    @Override
    public void onCallBack(int i, T object) {
        throw new NotImplementedException(object.toString() + "-" + i);
    }


}
