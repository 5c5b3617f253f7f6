/*
 * Lists the room's users so that they can be added to an envelope as recipients, have their
 * recipient type changed, or be removed. Tapping a row finds the matching envelope user and then
 * opens a popup of recipient types from ConfigInfo. The chosen type sends AddEnvelopeUserCommand
 * for a new recipient or UpdateEnvelopeUserCommand for an existing one, and the remove listener
 * sends RemoveEnvelopeUserCommand. Each command's callback edits envelopeEntity's user list in
 * place and refreshes the adapter. The adapter is held in a static field that onDestroyView
 * clears, and search text in finder refilters the same adapter.
 */
package com.draderio.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draderio.R;
import com.draderio.adapter.EnvelopPeopleListAdapter;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.core.api.AddEnvelopeUserCommand;
import com.draderio.core.api.RemoveEnvelopeUserCommand;
import com.draderio.core.api.UpdateEnvelopeUserCommand;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.entity.EnvelopeUserEntity;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.TabsFragment;
import com.draderio.helper.Helper;
import com.draderio.widget.Search;
import com.draderio.widget.SortFilterPopup;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EnvelopePeopleDialog extends SimpleDialogFragment {
    private View mRoot;
    public static String TAG = EnvelopePeopleDialog.class.getSimpleName();
    private OnCallBackImpl onCallBack;
    private EnvelopeEntity envelopeEntity;
    private UserArrayList roomUsers;
    /**
     * Current search text; it stays null until the Search widget reports a value, and it is passed
     * to the adapter on every setUsers call.
     */
    private String finder;
    /**
     * The user whose row was last tapped; the type popup's command callbacks read it after the
     * network call returns.
     */
    private UserEntity selectedUser;
    /**
     * The envelope user that matches selectedUser, or null if that user is not yet a recipient;
     * this null check decides between the add and update commands.
     */
    private EnvelopeUserEntity selectedEnvelopeUser;
    /**
     * Static so that the command callbacks can reach it; each callback checks it for null, because
     * onDestroyView sets it to null.
     */
    public static EnvelopPeopleListAdapter envelopPeopleListAdapter;
    
    public static EnvelopePeopleDialog newInstance(EnvelopeEntity envelopeEntity, UserArrayList roomUsers, OnCallBackImpl onCallBack) {
        EnvelopePeopleDialog dialog = new EnvelopePeopleDialog();
        // A null cancel label is passed to init, and the callback is also kept in this class's own
        // field, which the done click uses.
        dialog.init(null, R.string.done, R.string.envelope_add_recipients_title, onCallBack);
        dialog.envelopeEntity = envelopeEntity;
        dialog.roomUsers = roomUsers;
        dialog.onCallBack = onCallBack;
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        
        mRoot = inflater.inflate(R.layout.dlg_envelope_add_people, container);
        
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideKeyboard(getDialog().getContext(), view);
                // The caller receives null, so it must read recipient changes from the
                // envelopeEntity it passed in; the command callbacks have already changed that
                // object.
                onCallBack.onCallBack(null);
                dismiss();
            }
        });
        
        final ListView peopleListView = (ListView) mRoot.findViewById(R.id.people_listview);
        AdapterView.OnItemClickListener peopleAddClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter's current rows, which depend on finder, so the
                // user is taken from the adapter rather than from roomUsers.
                selectedUser = envelopPeopleListAdapter.getItem(i);
                selectedEnvelopeUser = null;
                // A linear scan by user id in which the first match wins; if no entry matches,
                // selectedEnvelopeUser stays null and the user counts as new.
                for (EnvelopeUserEntity envelopeUserEntityT : envelopeEntity.getEnvelopeUsers()) {
                    if (selectedUser.getId().equals(envelopeUserEntityT.getUserId())) {
                        selectedEnvelopeUser = envelopeUserEntityT;
                        break;
                    }
                }
                
                final ArrayList<GroupedListItemEntity> actionButtons = new ArrayList<GroupedListItemEntity>();
                // Every action row is given this same header object.
                GroupedListItemEntity.SimpleListItemHeader header = new GroupedListItemEntity.SimpleListItemHeader(null, null, 0L, null);
                int actionIndex = 0;
                // Row ids are list positions: with three types A, B and C, the rows get ids 0, 1
                // and 2 and each shows its type's text.
                for (String action : ConfigInfo.getEnvelopeUserTypeList()) {
                    actionButtons.add(new GroupedListItemEntity(header, Integer.valueOf(actionIndex), action));
                    actionIndex++;
                }
                
                final GroupedListAdapter addPeopleAdapter = new GroupedListAdapter(actionButtons);

                View popupView = inflater.inflate(R.layout.popup_layout, null, false);
                StickyListHeadersListView listView = (StickyListHeadersListView) popupView.findViewById(R.id.elements_list);
                listView.setAdapter(addPeopleAdapter);
                final SortFilterPopup popUp = new SortFilterPopup(popupView, R.string.envelope_action_select, EnvelopePeopleDialog.this, null, Helper.getFiltersAdapterHeight(addPeopleAdapter, 1));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The type id is looked up from the row's display text, so each type name
                        // must map back through ConfigInfo.getEnvelopeUserTypeId.
                        final String type = ConfigInfo.getEnvelopeUserTypeId(actionButtons.get(i).getText());
                        if (selectedEnvelopeUser == null) {
                            // For a new recipient, only the envelope id, user id and type are
                            // sent; after success, the rest of the local entity is filled in from
                            // selectedUser.
                            new CommonCommandTask<RootEntity>(new AddEnvelopeUserCommand(envelopeEntity.getId(), selectedUser.getId(), type), new OnCallBackImpl<RootEntity>() {
                                @Override
                                public void onCallBack(final RootEntity rootEntity) {
                                    EnvelopeUserEntity envelopeUserEntity = new EnvelopeUserEntity();
                                    // The new envelope user id comes from the server response;
                                    // every other field is copied from the tapped user.
                                    envelopeUserEntity.setEnvelopeUserId(rootEntity.getEnvelopeUserId());
                                    envelopeUserEntity.setUserId(selectedUser.getId());
                                    envelopeUserEntity.setTypeId(type);
                                    // A new recipient starts with routing order 1 and an empty
                                    // email message, and later UpdateEnvelopeUserCommand calls
                                    // resend these values.
                                    envelopeUserEntity.setRoutingOrder(1);
                                    envelopeUserEntity.setEmailMessage("");
                                    envelopeUserEntity.setUserName(selectedUser.getString(1));
                                    envelopeUserEntity.setCompanyName(selectedUser.getCompanyName());
                                    envelopeUserEntity.setPictureUrl(selectedUser.getPictureUrl());
                                    envelopeUserEntity.setRole(selectedUser.getRole());
                                    envelopeUserEntity.setSide(selectedUser.getSide());
                                    envelopeUserEntity.setRegistered(selectedUser.isRegistered());
                                    // The envelope's own list is changed in place; the adapter
                                    // received this list through setUsers and is only told to
                                    // redraw.
                                    envelopeEntity.getEnvelopeUsers().add(envelopeUserEntity);
                                    if (envelopPeopleListAdapter != null)
                                        envelopPeopleListAdapter.notifyDataSetChanged();
                                    // The popup is closed from the command's callback, so it stays
                                    // open while the request runs.
                                    popUp.dismiss();
                                }
                            }).execute();
                        } else {
                            // For an existing recipient, only the type changes; the routing order
                            // and email message are resent from the stored entity so that they are
                            // kept.
                            new CommonCommandTask<RootEntity>(new UpdateEnvelopeUserCommand(envelopeEntity.getId(), selectedUser.getId(), type, selectedEnvelopeUser.getRoutingOrder(), selectedEnvelopeUser.getEmailMessage()), new OnCallBackImpl<RootEntity>() {
                                @Override
                                public void onCallBack(RootEntity rootEntity) {
                                    selectedEnvelopeUser.setTypeId(type);
                                    if (envelopPeopleListAdapter != null)
                                        envelopPeopleListAdapter.notifyDataSetChanged();
                                    popUp.dismiss();
                                }
                            }).execute();
                        }
                    }
                });
                // With outside touches turned off, the popup closes through the cancel button or
                // through a chosen type's command callback.
                popUp.setOutsideTouchable(false);
                popUp.setLeftButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popUp.dismiss();
                    }
                });
                // The popup is anchored to the tapped row: to its action_layout on tablets and to
                // its company view otherwise.
                popUp.showAtLocationAnchor(mRoot, view.findViewById(ProfileEntity.isTablet ? R.id.action_layout : R.id.company));
            }
        };
        AdapterView.OnItemClickListener peopleRemoveClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // The tapped user is taken once here, so a search that changes the rows before
                // the response arrives does not change which user is removed locally.
                final UserEntity removedUser = envelopPeopleListAdapter.getItem(i);
                // Only the envelope id and the user id are sent to identify the recipient to
                // remove.
                new CommonCommandTask<RootEntity>(new RemoveEnvelopeUserCommand(envelopeEntity.getId(), removedUser.getId()), new OnCallBackImpl<RootEntity>() {
                    @Override
                    public void onCallBack(RootEntity rootEntity) {
                        // Removes the first envelope user with that user id; the break right after
                        // remove ends the for-each loop before its iterator would run over the
                        // changed list and throw ConcurrentModificationException.
                        for (EnvelopeUserEntity envelopeUserEntityT : envelopeEntity.getEnvelopeUsers()) {
                            if (removedUser.getId().equals(envelopeUserEntityT.getUserId())) {
                                envelopeEntity.getEnvelopeUsers().remove(envelopeUserEntityT);
                                break;
                            }
                        }
                        if (envelopPeopleListAdapter != null)
                            envelopPeopleListAdapter.notifyDataSetChanged();
                    }
                }).execute();
            }
        };
        // Both listeners are handed to the adapter; the add listener is also set on the list view
        // below.
        envelopPeopleListAdapter = new EnvelopPeopleListAdapter(getActivity(), peopleAddClickListener, peopleRemoveClickListener);
        // finder keeps the last search text across view rebuilds, so a recreated view starts with
        // the same filter.
        envelopPeopleListAdapter.setUsers(roomUsers, envelopeEntity.getEnvelopeUsers(), finder);
        peopleListView.setAdapter(envelopPeopleListAdapter);
        peopleListView.setOnItemClickListener(peopleAddClickListener);
        

        // Each search change rebuilds the adapter's rows from the full roomUsers list and the
        // envelope's current users, then redraws the list.
        Search.noViewNewInstance(mRoot, finder, new OnCallBackImpl() {
            @Override
            public void onCallBack(Object object) {
                finder = (String) object;
                envelopPeopleListAdapter.setUsers(roomUsers, envelopeEntity.getEnvelopeUsers(), finder);
                envelopPeopleListAdapter.notifyDataSetChanged();
            }
        });
        
        if (ProfileEntity.isTablet) {
            mRoot.findViewById(R.id.instructional_text).setVisibility(View.VISIBLE);
        }
        
        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);
        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static reference lets pending command callbacks skip their refresh once the
        // view is gone, and stops the static field from holding on to the adapter.
        envelopPeopleListAdapter = null;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // The dark frame in TabsFragment is hidden on every dismiss, whether it came from the done
        // button or elsewhere.
        TabsFragment.hideDarkFrame();
    }
}
