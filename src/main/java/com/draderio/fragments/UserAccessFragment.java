/*
 * Shows, for one user in a room, the documents that user can see and the user's
 * owner-or-participant status, and lets both be changed. The document list is loaded
 * asynchronously by GetSharingViewForOtherUserCommand into an AccessDocumentAdapter. When the
 * adapter reports a change, or the status is changed here, the list is fetched again and the
 * document and people lists in the shared TransactionDataStorage are reset; a status change also
 * resets its tasks list. An All/None quick action applies access to every document at once. The
 * factory must supply the storage, user and room before onCreate runs, and setBottomBarView must
 * be called before onCreateView to put the All button on an outside bar.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.AccessDocumentAdapter;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.api.GetSharingViewForOtherUserCommand;
import com.draderio.core.api.GetUsersInRoomCommand;
import com.draderio.core.api.UpdateOwnerStatusForUserCommand;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.helper.Helper;
import com.draderio.widget.FTextView;
import com.draderio.widget.SortFilterPopup;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class UserAccessFragment extends TransactionUserListFragment {
    public static String TAG = UserAccessFragment.class.getSimpleName();
    private TransactionUserFragment transactionUserFragment;
    private TransactionDataStorage transactionDataStorage;
    private RoomEntity roomEntity;
    private UserEntity userEntity;
    private FTextView accessSelector;
    private View bottomBarView;


    /**
     * Fields are assigned directly on the new instance, so onCreate, which reads roomEntity and
     * userEntity, relies on this factory having run; init hands the layout and list view ids to
     * the parent list fragment.
     */
    public static UserAccessFragment newInstance(TransactionUserFragment transactionUserFragment, TransactionDataStorage transactionDataStorage,  UserEntity userEntity, RoomEntity roomEntity) {
        final  UserAccessFragment fragment = new UserAccessFragment();
        fragment.init(R.layout.user_access_fragment, R.id.user_access_listview, null);
        fragment.transactionUserFragment = transactionUserFragment;
        fragment.transactionDataStorage = transactionDataStorage;
        fragment.userEntity = userEntity;
        fragment.roomEntity = roomEntity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts empty and is filled by the fetch below. Its callback refetches with
        // needReset true, so the storage lists are reset after each change made through the
        // adapter. roomEntity.isCanManage() and the room id are passed straight through to it.
        listAdapter = new AccessDocumentAdapter(getActivity(), transactionDataStorage, new ArrayList<>(), userEntity, roomEntity.isCanManage(), roomEntity.getId(), new OnCallBackImpl() {
            @Override
            public void onCallBack() {
                getSharingViewForOtherUser(true);
            }
        });
        // The first load passes false because nothing has changed yet, so the storage lists are
        // left alone.
        getSharingViewForOtherUser(false);
    }

    /**
     * Fetches the documents shared with userEntity in roomEntity, replaces the adapter's list and
     * redraws it. With needReset true, the storage's document and people lists are reset, but only
     * after the adapter has been updated.
     */
    public void getSharingViewForOtherUser(final boolean needReset) {
        new CommonCommandTask<DocumentArrayList>(new GetSharingViewForOtherUserCommand(roomEntity.getId(), userEntity.getId()), new OnCallBackImpl<DocumentArrayList>() {
            @Override
            public void onCallBack(DocumentArrayList documentList) {
                ((AccessDocumentAdapter) listAdapter).setDocumentEntityList(documentList);
                ((AccessDocumentAdapter) listAdapter).notifyDataSetChanged();
                if (needReset){
                    transactionDataStorage.resetDocumentsList();
                    transactionDataStorage.resetPeopleList();
                }
            }
        }).execute();
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super inflates the layout given to init and sets up the list and the inherited header
        // view used just below.
        final View mRoot = super.onCreateView(inflater, container, savedInstanceState);
        Helper.hideKeyboard(getActivity(), mRoot);
        ((TextView) header.findViewById(R.id.left_text)).setText(R.string.document);
        ((TextView) header.findViewById(R.id.right_text)).setText(R.string.access);
        // The root's own All button is shown in both branches below; only where its click handler
        // goes depends on whether an outside bottom bar was supplied.
        mRoot.findViewById(R.id.all_btn).setVisibility(View.VISIBLE);
        final QuickAction quickAction = new QuickAction(getActivity(), 1);
        // Each item's action id is its string resource id (R.string.all or R.string.none), and
        // onItemClick forwards that id unchanged to accessToAllDocuments.
        final ActionItem grantAction = new ActionItem(R.string.all, getString(R.string.all));
        final ActionItem revertAction = new ActionItem(R.string.none, getString(R.string.none));
        quickAction.addActionItem(grantAction);
        quickAction.addActionItem(revertAction);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {


            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                ((AccessDocumentAdapter)listAdapter).accessToAllDocuments(actionId);
            }
        });

        // When the host supplied a bottom bar, its All button opens the quick action; otherwise
        // this layout's own bottom_bar is made visible and its button is used.
        if (bottomBarView != null) {
            bottomBarView.findViewById(R.id.all_btn).setVisibility(View.VISIBLE);
            bottomBarView.findViewById(R.id.all_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quickAction.show(view);
                }
            });
        } else {
            mRoot.findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.all_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quickAction.show(view);
                }
            });
        }

        accessSelector = (FTextView) mRoot.findViewById(R.id.access_level);

        // The selector is clickable only when canChangeAccess allows a change in the current
        // direction; otherwise it is just recoloured black and acts as plain text.
        if (canChangeAccess()) {
            final ArrayList<GroupedListItemEntity> actionButtons =  new ArrayList<GroupedListItemEntity>();
            // One shared header puts both choices in a single group, and the item ids 0 and 1
            // match the list positions tested in onItemClick.
            GroupedListItemEntity.SimpleListItemHeader header = new GroupedListItemEntity.SimpleListItemHeader(null, null, 0, null);
            actionButtons.add(new GroupedListItemEntity(header, 0, getString(R.string.owner)));
            actionButtons.add(new GroupedListItemEntity(header, 1, getString(R.string.participant)));


            final GroupedListAdapter addPeopleAdapter = new GroupedListAdapter(actionButtons);

            accessSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View popupView = inflater.inflate(R.layout.popup_layout, null, false);
                    // A fresh popup view and popup are built on every click, with the height
                    // worked out from the two-item adapter.
                    final SortFilterPopup popUp = new SortFilterPopup(popupView, R.string.empty, null, null, Helper.getFiltersAdapterHeight(addPeopleAdapter, 1));

                    final StickyListHeadersListView listView = (StickyListHeadersListView)popupView.findViewById(R.id.elements_list);
                    listView.setAdapter(addPeopleAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                            // Position 0 (Owner) sends true and position 1 (Participant) sends
                            // false. When it returns, the room's users are fetched again so that
                            // the local userEntity picks up the new flags before anything is
                            // redrawn.
                            new CommonCommandTask<RootEntity>(new UpdateOwnerStatusForUserCommand(roomEntity.getId(), userEntity.getId(), (position == 0 ? true : false)), new OnCallBackImpl<RootEntity>(){

                                @Override
                                public void onCallBack(RootEntity rootEntity) {
                                    new CommonCommandTask<UserArrayList>(new GetUsersInRoomCommand(roomEntity.getId()), new OnCallBackImpl<UserArrayList>() {
                                        @Override
                                        public void onCallBack(UserArrayList users) {
                                            // Merges the server copy of this user into the shared
                                            // userEntity object, matched by id. The loop stops at
                                            // the first match, and if no id matches, userEntity is
                                            // left as it was.
                                            for (UserEntity userEntityT : users) {
                                                if (userEntity.getId().equals(userEntityT.getId())) {
                                                    userEntity.merge(userEntityT);
                                                    break;
                                                }
                                            }
                                            // Order matters: the merge above updates isOwner and
                                            // the permission flags that canChangeAccess and the
                                            // parent's updateButtons read. The popup is dismissed
                                            // only inside this last callback, so it stays open
                                            // while both requests run.
                                            getSharingViewForOtherUser(true);
                                            // The label is taken from the tapped item, so tapping
                                            // position 1 shows Participant.
                                            accessSelector.setText(addPeopleAdapter.getItem(position).getText());

                                            transactionUserFragment.updateButtons();

                                            transactionDataStorage.resetTasksList();
                                            popUp.dismiss();
                                        }
                                    }).execute();
                                }
                            }).execute();
                        }
                    });



                    // Touches outside do not close the popup; only Cancel or a completed change
                    // closes it.
                    popUp.setOutsideTouchable(false);



                    final View anchor = mRoot.findViewById(R.id.access_level);
                    // The x offset is the anchor's measured width minus 100dp in pixels, so the
                    // drop-down's left edge sits 100dp before the anchor's right edge.
                    popUp.showAsDropDown(anchor, anchor.getMeasuredWidth() - Helper.convertDpToPixel(100), 0);

                    popUp.setLeftButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popUp.dismiss();
                        }
                    });

                }
            });


        } else {
            accessSelector.setTextColor(getResources().getColor(R.color.black));
        }
        // The first label comes from the flag as it stands when the view is created; after that it
        // changes only through a completed change in the popup.
        accessSelector.setText(userEntity.isOwner() ? R.string.owner : R.string.participant);
        return mRoot;
    }

    // An owner may be demoted or a participant promoted only when the user's permissions allow it
    private boolean canChangeAccess() {
        // && binds tighter than ||. For example, an owner with canDemoteFromOwner false and
        // canPromoteToOwner true yields false, because the promote flag is checked only for
        // non-owners.
        return (userEntity.isOwner() && userEntity.isCanDemoteFromOwner() || !userEntity.isOwner() &&  userEntity.isCanPromoteToOwner());
    }

    /**
     * Takes effect only if called before onCreateView; onDestroyView hides this bar's All button
     * again.
     */
    public void setBottomBarView(View bottomBarView) {
        this.bottomBarView = bottomBarView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The outside bar belongs to the host and not to this layout, so its All button is hidden
        // when this fragment's view goes away.
        if (bottomBarView != null) {
            bottomBarView.findViewById(R.id.all_btn).setVisibility(View.GONE);
        }
    }
}
