/*
 * Builds the about screen: it sets the shared main bar title and a back button that pops this
 * fragment, fills the version and release-date lines, and opens the privacy policy and terms pages
 * with ACTION_VIEW intents. The back button shown in onCreateView is hidden again in
 * onDestroyView, so the two calls pair up over the view's lifetime.
 */
package com.draderio.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;

public class AboutFragment extends BaseFragment {
    public static String TAG = AboutFragment.class.getSimpleName();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, and kept in the inherited mRoot so onBackPressed can use it
        // when hiding the keyboard.
        mRoot = inflater.inflate(R.layout.about, null);
        Helper.hideKeyboard(getActivity(), mRoot);
        TabsFragment.mainBarTitleTextView.setText(R.string.about);
        FragmentHelper.showMainBarBackButton();
        // The listener goes on TabsFragment's shared main bar, so it replaces the handler any
        // earlier screen set there.
        TabsFragment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AboutFragment.this.onBackPressed();
            }
        });
        ((TextView) mRoot.findViewById(R.id.version_textview)).setText(getString(R.string.app_about, "7.6"));
        ((TextView) mRoot.findViewById(R.id.app_release_date)).setText(getString(R.string.app_release, Helper.getReleaseDateString()));
        // Each link reads its URL from string resources at click time and passes it to whatever
        // activity handles ACTION_VIEW.
        mRoot.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse(AboutFragment.this.getString(R.string.privacy_policy_url)));
                AboutFragment.this.startActivity(i);
            }
        });
        mRoot.findViewById(R.id.terms_conditions).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse(AboutFragment.this.getString(R.string.terms_conditions_url)));
                AboutFragment.this.startActivity(i);
            }
        });
        return mRoot;
    }

    public void onDestroyView() {
        // Undoes showMainBarBackButton from onCreateView before the base teardown.
        FragmentHelper.hideMainBarBackButton();
        super.onDestroyView();
    }
}
