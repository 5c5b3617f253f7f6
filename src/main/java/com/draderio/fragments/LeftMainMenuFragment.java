/*
 * Builds the side navigation menu: one radio button per tab, an optional sponsor logo, and a
 * logout button. updateTab swaps the matching content fragment into R.id.tabs_content.
 * onCreateView publishes the title TextView through the static TabsFragment.mainBarTitleTextView
 * field before updateTab adds the first content fragment, since content fragments set their titles
 * through that field. The static sponsorDrawable decides whether the logo is shown and whether the
 * menu needs a ScrollView. mCurrentTab remembers the last tab, and it is reopened each time the
 * view is built.
 */
package com.draderio.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draderio.Constants;
import com.draderio.MainActivity;
import com.draderio.R;
import com.draderio.SignInActivity;
import com.draderio.core.UserData;
import com.draderio.core.api.LogoutCommand;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.entity.UserType;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.helper.Helper;
import com.draderio.utils.LogUtils;

public class LeftMainMenuFragment extends BaseFragment {

    public static String TAG = LeftMainMenuFragment.class.getSimpleName();

    /**
     * When null, the logo area is hidden and the menu is never wrapped in a ScrollView;
     * getSponsorImageHeight must only run when it is set.
     */
    public static Drawable sponsorDrawable;

    /**
     * Starts at the transaction tab and is updated by every updateTab call, so a rebuilt view
     * reopens the last chosen tab.
     */
    private int mCurrentTab = Constants.TAB_TRANSACTION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "OnCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "OnCreateView");
        mRoot = inflater.inflate(R.layout.left_main_menu, null);
        View content = inflater.inflate(R.layout.left_main_menu_content, null);
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        final LinearLayout navMenu = (LinearLayout) mRoot.findViewById(R.id.nav_menu);
        // Independent agents have no dashboard button (setupUI hides it), so the height estimate
        // counts one item fewer.
        int numButtons;
        if (UserData.getInstance().getUser().getUserType() == UserType.IndependentAgent) {
            numButtons = 6;
        } else {
            numButtons = 7;
        }
        // Minimum menu height = item height × item count + logo height + 10dp. For example, 7
        // items of 96px, a 200px logo and 10dp at density 2 give 672 + 200 + 20 = 892px.
        final int minNavHeight = getResources().getDimensionPixelSize(R.dimen.fly_menu_item_height) * numButtons + getResources().getDrawable(R.drawable.logo_dre_mobile).getIntrinsicHeight() + Helper.convertDpToPixel(10f);


        final int deviceHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        // Scrolling is added only when a sponsor logo exists and the display cannot hold both. For
        // example, a 1280px display with a 400px logo and an 892px menu gives 1280 <= 1292, so the
        // content goes into a ScrollView.
        if (LeftMainMenuFragment.sponsorDrawable != null && deviceHeight <= getSponsorImageHeight() + minNavHeight) {

            final ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(content);
            navMenu.addView(scrollView);

        } else {
            navMenu.addView(content);
        }

        // This must be assigned before updateTab below adds a content fragment, because content
        // fragments write their titles into this view.
        TabsFragment.mainBarTitleTextView = (TextView) mRoot.findViewById(R.id.title_text);

        setupUI();
        updateTab(mCurrentTab);

        return mRoot;
    }

    private void setupUI() {

        RadioGroup rg = (RadioGroup) mRoot.findViewById(R.id.nav_tabs);
        // Transaction is checked by default; updateTab re-checks it only when the transaction tab
        // is chosen.
        rg.check(R.id.transaction);

        RadioButton rdDashboard = (RadioButton) mRoot.findViewById(R.id.dashboard);
        RadioButton rbInbox = (RadioButton) mRoot.findViewById(R.id.inbox);
        RadioButton rbDocs = (RadioButton) mRoot.findViewById(R.id.docs);
        RadioButton rbTransaction = (RadioButton) mRoot.findViewById(R.id.transaction);
        RadioButton rbNetwork = (RadioButton) mRoot.findViewById(R.id.network);
        RadioButton rbSettingsNew = (RadioButton) mRoot.findViewById(R.id.settings_new);
        RadioButton rbLogout = (RadioButton) mRoot.findViewById(R.id.logout);
        ImageView sponsorLogo = (ImageView) mRoot.findViewById(R.id.sponsor_logo);

        ImageView docuSignLogo = (ImageView) mRoot.findViewById(R.id.docu_sign_logo);
        // Tints every radio button and the logo with the co-branding color before any visibility
        // changes.
        setRbTextImgColor(rg, docuSignLogo);

        // Keeps the dashboard button hidden for the same user type that the height estimate counts
        // with six items.
        if (UserData.getInstance().getUser().getUserType() == UserType.IndependentAgent) {
            rdDashboard.setVisibility(View.GONE);
        }
        rdDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(Constants.TAB_DASHBOARD);
            }
        });

        rbInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(Constants.TAB_INBOX);
            }
        });
        rbDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(Constants.TAB_MY_DOCS);
            }
        });
        rbTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(Constants.TAB_TRANSACTION);
            }
        });
        rbNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(Constants.TAB_NETWORK);
            }
        });
        rbSettingsNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab(Constants.TAB_SETTINGS);
            }
        });

        // The logo fills the navigation bar width, and its height is scaled by
        // getSponsorImageHeight to keep the image's proportions.
        if (sponsorDrawable != null) {
            sponsorLogo.setImageDrawable(sponsorDrawable);
            final int width = getResources().getDimensionPixelSize(R.dimen.navigation_bar_width);
            sponsorLogo.setLayoutParams(new LinearLayout.LayoutParams(width, getSponsorImageHeight()));
        } else {
            mRoot.findViewById(R.id.sponsor_logo_layout).setVisibility(View.GONE);
        }

        rbLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout command runs through CommonCommandTask. Its callback clears the
                // stored passcode and user, starts the sign-in screen with CLEAR_TOP, and finishes
                // this activity.
                new CommonCommandTask<>(new LogoutCommand(), new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        ProfileEntity.setPassCode(null);
                        UserData.getInstance().setUser(null);

                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MainActivity.hideMainMenu();
                        getActivity().startActivity(intent);
                        getActivity().finish();

                    }
                }).execute();
            }
        });
    }

    /**
     * For each tab, picks a tag, looks up any fragment already using that tag, and builds a fresh
     * content fragment. Any index not handled by the switch falls back to the transaction screen.
     */
    public void updateTab(int index) {

        final FragmentManager fm = getFragmentManager();
        String contentFragmentTag;
        Fragment contentFragment;
        BaseFragment newContentFragment;

        switch (index) {

            case Constants.TAB_INBOX:
                // inbox
                contentFragmentTag = TransactionDocumentsFragment.TAG;
                contentFragment = fm.findFragmentByTag(contentFragmentTag);
                // The inbox is a documents screen opened with no folder.
                newContentFragment = TransactionDocumentsFragment.newInstance(null, null);
                break;

            case Constants.TAB_MY_DOCS:
                // docs: folder types when sponsor folders exist, otherwise the personal folder
                if (UserData.getInstance().getUser().isHasSponsorFolders()) {

                    contentFragmentTag = MyDocsTypesFragment.TAG;
                    contentFragment = fm.findFragmentByTag(MyDocsTypesFragment.TAG);
                    newContentFragment = new MyDocsTypesFragment();
                } else {
                    // The personal-folder screen uses the same tag as the inbox, so each replaces
                    // the other.
                    contentFragmentTag = TransactionDocumentsFragment.TAG;
                    contentFragment = fm.findFragmentByTag(TransactionDocumentsFragment.TAG);
                    // open the personal folder by rendering TransactionDocumentsFragment with a new, non-shared folder entity
                    FolderEntity personalFolder = new FolderEntity();
                    personalFolder.setShared(false);
                    newContentFragment = TransactionDocumentsFragment.newInstance(personalFolder, null);
                }
                break;

            case Constants.TAB_TRANSACTION:
                contentFragmentTag = TransactionsRoomsGridFragment.TAG;
                contentFragment = fm.findFragmentByTag(TransactionsRoomsGridFragment.TAG);
                newContentFragment = new TransactionsRoomsGridFragment();
                break;

            case Constants.TAB_NETWORK:
                contentFragmentTag = NetworkFragment.TAG;
                contentFragment = fm.findFragmentByTag(NetworkFragment.TAG);
                newContentFragment = new NetworkFragment();
                break;

            case Constants.TAB_SETTINGS:
                // Both settings variants use the tablet fragment's tag, so the lookup finds
                // whichever one was shown.
                contentFragmentTag = SettingsTabletFragment.TAG;
                contentFragment = fm.findFragmentByTag(SettingsTabletFragment.TAG);

                if (ProfileEntity.isTablet) {
                    newContentFragment = new SettingsTabletFragment() ;
                } else {
                    newContentFragment = new SettingsFragment();
                }
                break;

            case Constants.TAB_DASHBOARD:
                // dashboard
                contentFragmentTag = TasksDashboardFragment.TAG;
                contentFragment = fm.findFragmentByTag(contentFragmentTag);
                newContentFragment = TasksDashboardFragment.newInstance();
                break;

            default:
                // transaction
                contentFragmentTag = TransactionsRoomsGridFragment.TAG;
                contentFragment = fm.findFragmentByTag(TransactionsRoomsGridFragment.TAG);
                newContentFragment = new TransactionsRoomsGridFragment();
        }

        Helper.hideKeyboard(getActivity(), mRoot);

        // An existing fragment with the same tag is removed in its own commit before the replace.
        // Neither transaction uses the back stack, so back does not undo a tab switch.
        if (contentFragment != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove(contentFragment);
            fragmentTransaction.commit();
        }

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.tabs_content, newContentFragment, contentFragmentTag);
        fragmentTransaction.commit();

        // The raw index is stored even when the default case handled it. The radio group is
        // checked in code only for the transaction tab; for other tabs the user's own tap checks
        // the button.
        mCurrentTab = index;
        if (mCurrentTab == Constants.TAB_TRANSACTION) {
            RadioGroup rg = (RadioGroup) mRoot.findViewById(R.id.nav_tabs);
            rg.check(R.id.transaction);
        }

        // The menu closes after every tab switch, including the one run during view creation.
        MainActivity.hideMainMenu();
    }

    /**
     * aspect = intrinsic width / nav bar width, and height = intrinsic height / aspect. For
     * example, a 600×300 image on a 200px bar gives aspect 3 and a height of 100px.
     */
    private int getSponsorImageHeight() {
        float aspect = (float) LeftMainMenuFragment.sponsorDrawable.getIntrinsicWidth() / getResources().getDimension(R.dimen.navigation_bar_width);
        return Math.round(LeftMainMenuFragment.sponsorDrawable.getIntrinsicHeight() / aspect);
    }

    /**
     * Uses the co-branding text color when co-branding is enabled, otherwise white. Every child of
     * the group must be a RadioButton with a left compound drawable, because each one is cast and
     * its drawable at index 0 is tinted with SRC_ATOP.
     */
    private void setRbTextImgColor(RadioGroup rg, ImageView docuSignLogo) {
        UserEntity userEntity = UserData.getInstance().getUser();
        int newColor;
        if (userEntity.isCoBrandingEnabled()) {
            newColor = userEntity.getCoBrandingTextColor();
        } else {
            newColor = Color.WHITE;
        }
        for (int i = 0; i < rg.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rg.getChildAt(i);

            Drawable img = rb.getCompoundDrawables()[0];
            img.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

            rb.setTextColor(newColor);
        }
        docuSignLogo.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
    }

}
