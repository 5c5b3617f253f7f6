/*
 * Static helpers for fragment transactions and for the main bar in TabsFragment. They remove or
 * hide fragments by tag, switch the bar between its back button and fly-out button, and open a
 * user's detail screen after loading that user. The overloads that take a FragmentTransaction only
 * queue work and leave the commit to the caller; the others commit themselves.
 */
package com.draderio.helper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.draderio.R;
import com.draderio.core.api.GetUserDetailCommand;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.TabsFragment;
import com.draderio.fragments.TransactionUserFragment;

public class FragmentHelper {
    /**
     * Queues a removal only when the fragment is currently added; the caller must still commit ft.
     */
    public static void removeFragment(FragmentManager fm, FragmentTransaction ft, String tag) {
        final Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null && fragment.isAdded()) {
            ft.remove(fragment);
        }
    }

    /**
     * Commits its own transaction at once and, unlike the overload above, does not check isAdded.
     */
    public static void removeFragment(FragmentManager fm, String tag) {
        final Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    public static void showMainBarBackButton() {
        TabsFragment.flyOutBtn.setVisibility(View.GONE);
        TabsFragment.setBackVisibility(View.VISIBLE);
    }

    /**
     * Also clears any custom views in the caption area and shows the plain title text again.
     */
    public static void hideMainBarBackButton() {
        TabsFragment.flyOutBtn.setVisibility(View.VISIBLE);
        TabsFragment.setBackVisibility(View.GONE);
        TabsFragment.captionView.removeAllViews();
        TabsFragment.mainBarTitleTextView.setVisibility(View.VISIBLE);
    }

    public static void hideFragment(FragmentManager fm, FragmentTransaction ft, String tag) {
        final Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            ft.hide(fragment);
        }
    }

    /**
     * Loads the user by id, then in one committed transaction records a back-stack entry named
     * tag, removes any fragment under tag and any existing TransactionUserFragment, and adds a new
     * one for the first returned user into tabs_content, so Back reverses the whole swap.
     */
    public static void showOwnerUserFragment(final FragmentManager fragmentManager, final String tag, final Context context, final String ownerUserId) {
        new CommonCommandTask<UserArrayList>(new GetUserDetailCommand(ownerUserId), new OnCallBackImpl<UserArrayList>(){
            @Override
            public void onCallBack(UserArrayList userEntities) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.addToBackStack(tag);
                FragmentHelper.removeFragment(fragmentManager, ft, tag);
                FragmentHelper.removeFragment(fragmentManager, ft, TransactionUserFragment.TAG);
                Fragment fragment = TransactionUserFragment.newInstance(null, userEntities.get(0), null, R.id.contact_info);
                ft.add(R.id.tabs_content, fragment, TransactionUserFragment.TAG);
                ft.commit();
            }
        }).execute();

    }
}
