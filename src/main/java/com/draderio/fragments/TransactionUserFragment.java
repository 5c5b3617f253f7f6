/*
 * Shows one user's header (name, company, picture) above a pane that holds one of four child
 * fragments: contact info, activity, access or shared rooms. onCreate builds all four children
 * from the entities given to newInstance. onCreateView wires either a RadioGroup (tablet) or
 * ImageButtons (phone), so that each choice goes through an update overload that swaps the child
 * in user_fragments_content. Edit and remove buttons need a transaction storage and room and user
 * permissions, and their dialogs refresh the storage or pop the back stack when done.
 * onDestroyView restores the main bar and removes any child still registered under its tag.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.UserData;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.dialog.RemoveUserFromRoomDialog;
import com.draderio.dialog.UpdateUserInRoomDialog;
import com.draderio.helper.ImageLoaderHelper;

public class TransactionUserFragment extends BaseFragment {

    public static String TAG = TransactionUserFragment.class.getSimpleName();

    /**
     * When null the screen is read-only: edit and remove are hidden, the activity and access tabs
     * are hidden, and with a room set the transactions tab is hidden too.
     */
    private TransactionDataStorage transactionDataStorage;

    /**
     * Id of the tab shown first; any id other than the four tab constants falls back to contact
     * info in getFragmentByTab and getTitleByTab.
     */
    private int tabShow;

    private UserEntity userEntity;
    /**
     * May be null; this decides whether the room count or the shared-room count controls the
     * transactions tab.
     */
    private RoomEntity roomEntity;

    /**
     * Each child is created once in onCreate and reused, so switching tabs removes and re-adds the
     * same instance.
     */
    private ActivityListByUserFragment activityListByUserFragment;
    private ContactInfoFragment contactInfoFragment;
    private UserAccessFragment userAccessFragment;
    private ShareRoomsFragment shareRoomsFragment;

    private View userEdit;
    private View userRemove;
    private TextView userRoleTextView;

    /**
     * The tab constants equal the button view ids, so a RadioGroup checked id can go straight into
     * getFragmentByTab.
     */
    public static final int CONTACT_INFO_TAB = R.id.contact_info;
    public static final int ACTIVITY_TAB = R.id.activity;
    public static final int ACCESS_TAB = R.id.access;
    public static final int TRANSACTION_TAB = R.id.transactions;

    /**
     * The child currently added to the content container; update(BaseFragment) compares against it
     * by identity.
     */
    private BaseFragment showingFragment;
    private TextView userTitle;

    /**
     * The arguments are stored directly in fields rather than in an arguments Bundle, so they
     * exist only on this instance.
     */
    public static TransactionUserFragment newInstance(
            TransactionDataStorage transactionDataStorage, UserEntity userEntity,
            RoomEntity roomEntity, int tabShow) {
        TransactionUserFragment userFragment = new TransactionUserFragment();
        userFragment.transactionDataStorage = transactionDataStorage;
        userFragment.userEntity = userEntity;
        userFragment.roomEntity = roomEntity;
        userFragment.tabShow = tabShow;

        return userFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The children are built before any view exists, so the update methods only ever add or
        // remove these instances; the access child also gets a reference to this fragment.
        contactInfoFragment = ContactInfoFragment.newInstance(userEntity);
        activityListByUserFragment = ActivityListByUserFragment
                .newInstance(userEntity, roomEntity);
        userAccessFragment = UserAccessFragment.newInstance(this, transactionDataStorage, userEntity, roomEntity);
        shareRoomsFragment = ShareRoomsFragment.newInstance(userEntity);

        // On tablet update(int) in onCreateView removes showingFragment before adding, so it is
        // given a fragment here; on phone it stays null and update(BaseFragment) does the first
        // add.
        if (ProfileEntity.isTablet) {
            showingFragment = getFragmentByTab(tabShow);
        } else {
            showingFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Hidden here and shown again in onDestroyView.
        TabsFragment.hideMainBar();

        mRoot = inflater.inflate(R.layout.user_info, container, false);

        ((RadioGroup) getActivity().findViewById(R.id.nav_tabs)).check(R.id.transaction);

        Button backButton = (Button) mRoot.findViewById(R.id.back_btn);
        userTitle = (TextView) mRoot.findViewById(R.id.user_title);
        userEdit = mRoot.findViewById(R.id.user_edit);
        userRemove = mRoot.findViewById(R.id.user_remove);
        View bottomBar = mRoot.findViewById(R.id.bottom_bar);

        TextView userNameTextView = (TextView) mRoot.findViewById(R.id.user_name);
        TextView companyNameTextView = (TextView) mRoot.findViewById(R.id.company_name);
        userRoleTextView = (TextView) mRoot.findViewById(R.id.user_role);
        ImageView userPictureImageView = (ImageView) mRoot.findViewById(R.id.user_picture);
        ProgressBar userPictureProgressBar = (ProgressBar) mRoot
                .findViewById(R.id.user_picture_loading);
        ImageView companyPictureImageView = (ImageView) mRoot
                .findViewById(R.id.company_picture);
        ProgressBar companyPictureProgressBar = (ProgressBar) mRoot
                .findViewById(R.id.company_picture_loading);
        
        // Pops only the top back-stack entry, and does it at once.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        userNameTextView.setText(userEntity.getString(1));
        companyNameTextView.setText(userEntity.getCompanyName());
        ImageLoaderHelper.displayImage(userEntity.getDisplayImageOptions(),
                userEntity.getPictureUrl(), userPictureImageView,
                userPictureProgressBar);

        View transactions;
        
        // The role and company picture are only filled on tablet; on phone those views are left as
        // inflated.
        if (ProfileEntity.isTablet) {
            // A null role shows as an empty string instead of failing on getName.
            userRoleTextView.setText(userEntity.getRole() == null ? "" : userEntity
                    .getRole().getName());
            ImageLoaderHelper.displayImage(ImageLoaderHelper.defaultImageOptions,
                    userEntity.getCompanyPictureUrl(), companyPictureImageView,
                    companyPictureProgressBar);

            RadioGroup userDetailsButtons = (RadioGroup) mRoot
                    .findViewById(R.id.user_details_button);
            RadioButton rbContactInfo = (RadioButton) mRoot
                    .findViewById(R.id.contact_info);
            RadioButton rbActivity = (RadioButton) mRoot.findViewById(R.id.activity);
            RadioButton rbAccess = (RadioButton) mRoot.findViewById(R.id.access);
            // Kept as a plain View because its class differs between layouts, RadioButton here and
            // a clickable view on phone; the visibility check after both branches uses it.
            transactions = mRoot.findViewById(R.id.transactions);

            ((RadioButton) transactions).setButtonDrawable(R.drawable.none);
            rbContactInfo.setButtonDrawable(R.drawable.none);
            // Activity and access need both a room and a storage; if either is missing those tabs
            // are removed from the layout.
            if (roomEntity != null && transactionDataStorage != null) {
                rbActivity.setButtonDrawable(R.drawable.none);
                rbAccess.setButtonDrawable(R.drawable.none);
            } else {
                rbActivity.setVisibility(View.GONE);
                rbAccess.setVisibility(View.GONE);
            }
            
            // The check happens before the listener is attached, so it does not trigger update;
            // the explicit update call below shows the first child.
            userDetailsButtons.check(tabShow);
            userDetailsButtons.refreshDrawableState();

            // If tabShow matches no button in the group the checked id is -1, and
            // getFragmentByTab(-1) falls back to contact info.
            update(userDetailsButtons.getCheckedRadioButtonId());

            userDetailsButtons
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            update(checkedId);
                        }
                    });
            // Only the tablet layout passes the bottom bar to the access child.
            userAccessFragment.setBottomBarView(bottomBar);
        } else {
            ImageButton rbContactInfo = (ImageButton) mRoot
                    .findViewById(R.id.contact_info);
            ImageButton rbActivity = (ImageButton) mRoot.findViewById(R.id.activity);
            ImageButton rbAccess = (ImageButton) mRoot.findViewById(R.id.access);
            transactions = mRoot.findViewById(R.id.transactions);
            
            // Resetting to null makes update(BaseFragment) see a change and add the first child
            // without removing anything.
            showingFragment = null;
            // For example, tabShow = ACCESS_TAB adds userAccessFragment and sets the title to the
            // access string.
            update(getFragmentByTab(tabShow));
            userTitle.setText(getTitleByTab(tabShow));

            // If this child is already showing, update does nothing, but the title is still set
            // again.
            rbContactInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update(contactInfoFragment);
                    userTitle.setText(R.string.contact_info);
                }
            });

            rbActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update(activityListByUserFragment);
                    userTitle.setText(R.string.activity);
                }
            });

            rbAccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update(userAccessFragment);
                    userTitle.setText(R.string.access);
                }
            });

            transactions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update(shareRoomsFragment);
                    userTitle.setText(R.string.common_transactions);
                }
            });
            // The listeners are attached first, so hiding these buttons only takes them out of
            // view.
            if (roomEntity == null || transactionDataStorage == null) {
                rbActivity.setVisibility(View.GONE);
                rbAccess.setVisibility(View.GONE);
            }
        }
        // Shared transactions are hidden for the current user or when there is nothing to show
        if (userEntity.getId().equals(UserData.getInstance().getUser().getId())
                || roomEntity == null && userEntity.getRoomCount() == -1
                || roomEntity != null && userEntity.getSharedRoomCount() == -1
                || roomEntity != null && transactionDataStorage == null) {
            // Because && binds tighter than ||, this runs in four separate cases: the current
            // user, no room with a room count of -1, a room with a shared-room count of -1, or a
            // room without storage.
            transactions.setVisibility(View.GONE);
        }
        // Without storage updateButtons is skipped entirely, so the room permission checks only
        // run when storage is present.
        if (transactionDataStorage == null) {
            userEdit.setVisibility(View.GONE);
            userRemove.setVisibility(View.GONE);
        } else {
            updateButtons();
        }

        return mRoot;
    }


    /**
     * Each button is shown only when the room can be managed, is not closed, and the user's own
     * flag (can update, can remove) is set; otherwise it is hidden. It can be called again to
     * recompute both.
     */
    public void updateButtons() {
        if (roomEntity.isCanManage() && !roomEntity.isClosed() && userEntity.isCanUpdate()) {
            userEdit.setVisibility(View.VISIBLE);
            userEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final UpdateUserInRoomDialog updateUserInRoomDialog = UpdateUserInRoomDialog
                            .newInstance(roomEntity, userEntity,
                                    new OnCallBackImpl<UserEntity>() {
                                        @Override
                                        public void onCallBack(
                                                final UserEntity editedUserEntity) {
                                            // Only tablet fills the role label, so the edited role
                                            // is written back only there.
                                            if (ProfileEntity.isTablet) {
                                                userRoleTextView.setText(editedUserEntity.getRole()
                                                        .getName());
                                            }
                                            // After an edit the storage reloads room details and
                                            // resets its people list, so other screens rebuild
                                            // from fresh data.
                                            transactionDataStorage.getRoomDetails();
                                            transactionDataStorage.resetPeopleList();
                                        }
                                    });
                    // Style 0 as theme lets DialogFragment choose its default theme for
                    // STYLE_NO_TITLE.
                    updateUserInRoomDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    updateUserInRoomDialog.show(getFragmentManager(), "dialog");
                }
            });
        } else {
            userEdit.setVisibility(View.GONE);
        }
        if (roomEntity.isCanManage() && !roomEntity.isClosed() && userEntity.isCanRemove()) {
            userRemove.setVisibility(View.VISIBLE);
            userRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final RemoveUserFromRoomDialog removeUserFromRoomDialog = RemoveUserFromRoomDialog
                            .newInstance(roomEntity.getId(), userEntity,
                                    new OnCallBackImpl() {
                                        @Override
                                        public void onCallBack(final Object data) {
                                            // Removing yourself pops up to and including the
                                            // TransactionsRoomsGridFragment entry; removing
                                            // someone else resets the people list and pops up to
                                            // and including the TransactionPeopleFragment entry.
                                            if (UserData.getInstance().getUser().getId()
                                                    .equals(((UserEntity) data).getId())) {
                                                getFragmentManager().popBackStackImmediate(TransactionsRoomsGridFragment.TAG,
                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            } else {
                                                transactionDataStorage.resetPeopleList();
                                                getFragmentManager().popBackStackImmediate(TransactionPeopleFragment.TAG,
                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }
                                        }
                                    });
                    removeUserFromRoomDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    removeUserFromRoomDialog.show(getFragmentManager(), "dialog");
                }
            });
        } else {
            userRemove.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the main bar that onCreateView hid. Child fragments were added to this fragment's
     * own manager, so they are removed here by tag or they would stay attached. This is skipped
     * while the activity is finishing or being destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TabsFragment.showMainBar(getActivity());

        if (!getActivity().isFinishing() && !getFragmentManager().isDestroyed()) {
            FragmentManager fm = getFragmentManager();
            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();

            if (fm.findFragmentByTag(ContactInfoFragment.TAG) != null) {
                ft.remove(fm.findFragmentByTag(ContactInfoFragment.TAG));
            }
            if (fm.findFragmentByTag(ActivityListByUserFragment.TAG) != null) {
                ft.remove(fm.findFragmentByTag(ActivityListByUserFragment.TAG));
            }
            if (fm.findFragmentByTag(UserAccessFragment.TAG) != null) {
                ft.remove(fm.findFragmentByTag(UserAccessFragment.TAG));
            }
            if (fm.findFragmentByTag(ShareRoomsFragment.TAG) != null) {
                ft.remove(fm.findFragmentByTag(ShareRoomsFragment.TAG));
            }
            ft.commit();
        }
    }

    /**
     * Does nothing when the same instance is already showing; otherwise it removes the old child
     * and adds the new one in one transaction.
     */
    private void update(BaseFragment fragment) {
        if (showingFragment != fragment) {
            android.support.v4.app.FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
            
            if (showingFragment != null) {
                ft.remove(showingFragment);
            }
            // The title is anchored right of the back button only for the shared-rooms child;
            // passing 0 drops that anchor for the others.
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) userTitle
                    .getLayoutParams(); 
            layoutParam.addRule(RelativeLayout.RIGHT_OF,
                    fragment instanceof ShareRoomsFragment ? R.id.back_btn : 0);
            userTitle.setLayoutParams(layoutParam);
            // Set before getTagByFragment, which derives the tag from showingFragment.
            showingFragment = fragment;
            ft.add(R.id.user_fragments_content, fragment, getTagByFragment())
                    .commit();
        }
    }

    /**
     * Unlike the other overload there is no identity check: the current child is removed and the
     * new one added in two separate transactions, even when the tab does not change.
     */
    private void update(final int checkedId) {
        getFragmentManager().beginTransaction().remove(showingFragment).commit();
        showingFragment = getFragmentByTab(checkedId);
        userTitle.setText(getTitleByTab(checkedId));
        getFragmentManager().beginTransaction()
                .add(R.id.user_fragments_content, showingFragment, getTagByFragment())
                .commit();
    }

    /**
     * These tags are the ones onDestroyView looks up; any other fragment type gets a null tag and
     * would not be found there.
     */
    private String getTagByFragment() {
        return showingFragment instanceof ContactInfoFragment ? ContactInfoFragment.TAG
                : showingFragment instanceof ActivityListByUserFragment ? ActivityListByUserFragment.TAG
                : showingFragment instanceof UserAccessFragment ? UserAccessFragment.TAG
                : showingFragment instanceof ShareRoomsFragment ? ShareRoomsFragment.TAG : null;
    }

    /**
     * Any unknown id, including -1 from an empty RadioGroup selection, maps to contact info.
     */
    private BaseFragment getFragmentByTab(int tabId) {
        BaseFragment fragment;
        switch (tabId) {
        case R.id.activity:
            fragment = activityListByUserFragment;
            break;
        case R.id.access:
            fragment = userAccessFragment;
            break;
        case R.id.contact_info:
            fragment = contactInfoFragment;
            break;
        case R.id.transactions:
            fragment = shareRoomsFragment;
            break;
        default:
            fragment = contactInfoFragment;
            break;
        }
        return fragment;
    }

    /**
     * Follows the same mapping and default as getFragmentByTab, so the title and the shown child
     * stay in step.
     */
    private String getTitleByTab(int tabId) {
        String title;
        switch (tabId) {
        case R.id.activity:
            title = getString(R.string.activity);
            break;
        case R.id.access:
            title = getString(R.string.access);
            break;
        case R.id.contact_info:
            title = getString(R.string.contact_info);
            break;
        case R.id.transactions:
            title = getString(R.string.common_transactions);
            break;
        default:
            title = getString(R.string.contact_info);
            break;
        }
        return title;
    }
}
