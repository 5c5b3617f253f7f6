/*
 * Inflates disabled_layout and makes its root clickable, so a tap anywhere on it calls
 * MainActivity.hideMainMenu.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.MainActivity;
import com.draderio.R;

public class TransparentFragment extends BaseFragment {
    public static String TAG = TransparentFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view itself.
        View mRoot = inflater.inflate(R.layout.disabled_layout, container, false);
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                MainActivity.hideMainMenu();
            }
        });

        return mRoot;
    }
}
