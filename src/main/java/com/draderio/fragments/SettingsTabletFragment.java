/*
 * Shows the tablet settings screen: a header with the user's picture, name, company, role, app
 * version and release date, above a radio group whose checked button picks which settings page
 * fills the settings frame. onCreateView fills the header and wires the radio group to update,
 * which swaps the child page through the fragment manager. The header views live in static fields
 * so updateContent can refresh them while a view exists. onDestroyView clears them and removes the
 * main bar buttons.
 */
package com.draderio.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;

public class SettingsTabletFragment extends BaseFragment {

    public static String TAG = SettingsTabletFragment.class.getSimpleName();
    /**
     * Captured once in the constructor; onCreateView builds the header from this snapshot, so
     * later changes to UserData reach the screen only through updateContent.
     */
    private UserEntity userEntity;
    /**
     * Page most recently placed in the settings frame; update assigns it on each radio change.
     */
    private Fragment showingFragment;
    /**
     * Static so updateContent can reach them without an instance; they belong to whichever
     * instance created its view last, and are null when none is shown.
     */
    private static ImageView userPictureImageView, companyImageView;
    private static TextView userNameTextView, companyTextView, appReleaseDateTextView;
    private static ProgressBar companyPictureProgressBar, userPictureProgressBar;

    public SettingsTabletFragment() {
        userEntity = UserData.getInstance().getUser();
    }

    /**
     * Does nothing while no view is created, since the static views are null then.
     * Reads the current user from UserData each time, unlike onCreateView.
     */
    public static void updateContent() {
        if (userNameTextView == null) return;
        ImageLoaderHelper.displayImage(ImageLoaderHelper.defaultImageOptions,
                UserData.getInstance().getUser().getPictureUrl(),
                userPictureImageView, userPictureProgressBar);
        ImageLoaderHelper.displayImage(ImageLoaderHelper.defaultImageOptions,
                UserData.getInstance().getUser().getCompanyPictureUrl(),
                companyImageView, companyPictureProgressBar);
        companyTextView.setText(UserData.getInstance().getUser().getCompanyName());
        // Same name source as onCreateView, but read live from UserData instead of the snapshot.
        userNameTextView.setText(UserData.getInstance().getUser().getString(1));
        // Goes through ProfileEntity's context because this static method has no fragment to call
        // getString on.
        appReleaseDateTextView.setText(ProfileEntity.getContext().getString(R.string.app_release, Helper.getReleaseDateString()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Sets the shared main bar title before the layout is built.
        TabsFragment.mainBarTitleTextView.setText(R.string.settings);
        mRoot = inflater.inflate(R.layout.my_account_main, container, false);
        Helper.hideKeyboard(getActivity(), mRoot);

        userPictureImageView = (ImageView) mRoot.findViewById(R.id.user_picture);
        companyImageView = (ImageView) mRoot.findViewById(R.id.company_picture);
        userNameTextView = (TextView) mRoot.findViewById(R.id.user_name);
        companyTextView = (TextView) mRoot.findViewById(R.id.company_name);
        TextView roleTextView = (TextView) mRoot.findViewById(R.id.role_textview);
        userPictureProgressBar = (ProgressBar) mRoot.findViewById(R.id.user_picture_loading);
        companyPictureProgressBar = (ProgressBar) mRoot.findViewById(R.id.company_picture_loading);
        TextView versionTextView = (TextView) mRoot.findViewById(R.id.version_textview);
        versionTextView.setText(getString(R.string.app_version, "7.6"));
        appReleaseDateTextView = (TextView) mRoot.findViewById(R.id.app_release_date);
        appReleaseDateTextView.setText(getString(R.string.app_release, Helper.getReleaseDateString()));

        // Here the user picture uses the user's own display options, while updateContent uses the
        // default options.
        ImageLoaderHelper.displayImage(userEntity.getDisplayImageOptions(),
                userEntity.getPictureUrl(), userPictureImageView, userPictureProgressBar);
        userNameTextView.setText(userEntity.getString(1));
        ImageLoaderHelper.displayImage(ImageLoaderHelper.defaultImageOptions,
                userEntity.getCompanyPictureUrl(), companyImageView, companyPictureProgressBar);
        companyTextView.setText(userEntity.getCompanyName());
        // A user with no role gets an empty role line.
        roleTextView.setText(userEntity.getRole() == null ? "" : userEntity.getRole().getName());

        RadioGroup settingsButton = (RadioGroup) mRoot.findViewById(R.id.settings_button);
        RadioButton rbPlans = (RadioButton) mRoot.findViewById(R.id.rb_plans);
        RadioButton rbPassword = (RadioButton) mRoot.findViewById(R.id.rb_password);
        RadioButton rbDocusignIntegration = (RadioButton) mRoot.findViewById(R.id.rb_docusign);

        // These visibility checks read UserData live, not the snapshot: the plans page shows only
        // when the flag allows it, and the password and DocuSign pages are hidden for users linked
        // to the account server.
        if (!UserData.getInstance().getUser().isShowPlanDetails()) rbPlans.setVisibility(View.GONE);

        if (UserData.getInstance().getUser().isLinkedToAccountServer()) {
            rbPassword.setVisibility(View.GONE);
            rbDocusignIntegration.setVisibility(View.GONE);
        }

        settingsButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                update(checkedId);
            }
        });

        // Setting the listener does not fire it, so this call shows the page for the button
        // already checked in the layout.
        update(settingsButton.getCheckedRadioButtonId());

        // Opens the privacy policy URL from resources in an app that handles ACTION_VIEW; the
        // terms link below does the same with its own URL.
        mRoot.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.privacy_policy_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });
        mRoot.findViewById(R.id.terms_conditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.terms_conditions_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        return mRoot;
    }

    /**
     * Maps the checked radio id to a new page instance, so returning to a page builds it afresh.
     * The partner button gets the Zipform fragment built through newInstance with BOTH_SETTINGS.
     * An id matching no case leaves showingFragment as it was, and that instance is committed
     * again.
     */
    private void update(int checkedId) {
        switch (checkedId) {
            case R.id.rb_profile:
                showingFragment = new SettingsProfileFragment();
                break;
            case R.id.rb_password:
                showingFragment = new SettingsPasswordFragment();
                break;
            case R.id.rb_passcode:
                showingFragment = new SettingsPassCodeFragment();
                break;
            case R.id.rb_contact_info:
                showingFragment = new SettingsContactInfoFragment();
                break;
            case R.id.rb_notifications:
                showingFragment = new SettingsNotificationsFragment();
                break;
            case R.id.rb_inbox_details:
                showingFragment = new SettingsInboxFragment();
                break;
            case R.id.rb_docusign:
                showingFragment = new SettingsDocusignFragment();
                break;
            case R.id.rb_partner:
                showingFragment = SettingsZipformDialogFragment.newInstance(SettingsZipformDialogFragment.BOTH_SETTINGS);
                break;
            case R.id.rb_plans:
                showingFragment = new SettingsPlanDetailsFragment();
                break;
        }
        // getFragmentManager is the manager this fragment itself belongs to, not its child
        // manager.
        getFragmentManager().beginTransaction().replace(R.id.settings_frame, showingFragment).commit();
        Helper.hideKeyboard(getActivity(), mRoot);
    }

    @Override
    public void onDestroyView() {
        // Clears the static views only while they still point at this instance's view. This way,
        // destroying an older instance does not blank the header of a newer one that has since
        // taken the fields. Once they are cleared, updateContent does nothing.
        if (mRoot != null && userNameTextView == mRoot.findViewById(R.id.user_name)) {
            userPictureImageView = null;
            companyImageView = null;
            userNameTextView = null;
            companyTextView = null;
            appReleaseDateTextView = null;
            companyPictureProgressBar = null;
            userPictureProgressBar = null;
        }
        super.onDestroyView();
        TabsFragment.removeMainBarButtons();
    }

}
