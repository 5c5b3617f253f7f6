/*
 * Builds the plan pane from the user held by UserData: it inflates the layout into mRoot, fills
 * four text views from the UserEntity fields, removes the main bar buttons through TabsFragment
 * and returns the root.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.core.entity.UserEntity;

import org.apache.commons.lang.StringUtils;

/**
 * Tablet settings pane showing the user's plan as the server sent it at sign-in: free or paid,
 * rooms still available, free fax pages (-1 = unlimited) and the e-signing bundle.
 */
public class SettingsPlanDetailsFragment extends BaseFragment {
    public static String TAG = SettingsPlanDetailsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.settings_plan_details, container, false);
        // Read once when the view is created, so the pane shows the values of that moment. A user
        // must be set, as the result is used with no null check. The fax count is a string: "-1"
        // shows the unlimited text, null shows as empty through defaultString, and "25" shows as
        // 25.
        UserEntity userEntity = UserData.getInstance().getUser();

        ((TextView) mRoot.findViewById(R.id.plan_type)).setText(userEntity.isFree() ? R.string.plan_free : R.string.plan_paid);
        ((TextView) mRoot.findViewById(R.id.plan_available_rooms)).setText(String.valueOf(userEntity.getAvailableRoomCount()));
        ((TextView) mRoot.findViewById(R.id.plan_free_fax_pages)).setText("-1".equals(userEntity.getMaxFreeFaxPages())
                ? getString(R.string.fax_count_unlimited) : StringUtils.defaultString(userEntity.getMaxFreeFaxPages()));
        ((TextView) mRoot.findViewById(R.id.plan_docusign_bundle)).setText(userEntity.isHasDocuSignBundle() ? R.string.yes : R.string.no);

        // Runs on every view creation, after the fields are filled.
        TabsFragment.removeMainBarButtons();
        return mRoot;
    }
}
