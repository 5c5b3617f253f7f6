/*
 * Shows a daily digest toggle and a list of notification categories taken from the user's
 * notification settings. Tapping the toggle sends EnableDailyDigestCommand with the new checked
 * state. The callback applies that state to the checkbox again and stores it on the user. The list
 * adapter switches between a portrait and a landscape form; landscape also shows the checker_title
 * header. The form is applied when the view is created and again on each configuration change.
 */
package com.draderio.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draderio.R;
import com.draderio.adapter.NotificationsListAdapter;
import com.draderio.core.UserData;
import com.draderio.core.api.EnableDailyDigestCommand;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.helper.Helper;
import com.draderio.widget.CheckBoxYesNo;

public class SettingsNotificationsFragment extends BaseFragment {
    public static String TAG = SettingsNotificationsFragment.class.getSimpleName();

    /**
     * Kept as a field so updateOrientation can switch its mode after creation.
     */
    private NotificationsListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.settings_notifications, container, false);
        Helper.hideKeyboard(getActivity(), mRoot);

        ListView categoriesListView = (ListView) mRoot.findViewById(R.id.categories_listview);
        final CheckBoxYesNo dailyDigestCB = (CheckBoxYesNo) mRoot.findViewById(R.id.daily_digest_checkbox);
        dailyDigestCB.setChecked(UserData.getInstance().getUser().isDailyDigestEnabled());
        dailyDigestCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured at click time and final, so the callback applies the value the request
                // was sent with.
                final boolean dailyDigest = dailyDigestCB.isChecked();
                new CommonCommandTask<RootEntity>(new EnableDailyDigestCommand(dailyDigest),
                        new OnCallBackImpl<RootEntity>() {
                            @Override
                            public void onCallBack(RootEntity successEntity) {
                                // The checkbox and the stored user flag are both set only here,
                                // inside the command callback.
                                dailyDigestCB.setChecked(dailyDigest);
                                UserData.getInstance().getUser().setDailyDigestEnabled(dailyDigest);
                            }
                        }).execute();
            }
        });

        adapter = new NotificationsListAdapter(getActivity(), UserData.getInstance().getUser()
                .getNotificationSettings().getCategories(), null);
        categoriesListView.setAdapter(adapter);
        // Must run after the adapter is assigned, because updateOrientation dereferences it.
        updateOrientation(getResources().getConfiguration());

        // This screen shows no main bar buttons.
        TabsFragment.removeMainBarButtons();


        return mRoot;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Applies the orientation form again when a configuration change reaches this fragment
        // while its view exists.
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig);
    }

    /**
     * Only landscape and portrait are handled; any other orientation value leaves the header and
     * adapter mode unchanged. notifyDataSetChanged makes the visible rows redraw in the new form.
     */
    private void updateOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            mRoot.findViewById(R.id.checker_title).setVisibility(View.VISIBLE);
            adapter.setLandscape(true);
            adapter.notifyDataSetChanged();
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            mRoot.findViewById(R.id.checker_title).setVisibility(View.GONE);
            adapter.setLandscape(false);
            adapter.notifyDataSetChanged();
        }
    }
}
