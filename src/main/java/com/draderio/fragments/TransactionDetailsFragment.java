/*
 * Shows one transaction's properties in two grids with sticky section headers, along with the
 * action buttons that change the transaction. The factory stores the room and its data storage.
 * onCreateView wires the buttons and creates the two maps and their adapters, then asks the server
 * for the room's properties. The fetched properties are filtered and ordered by the configured
 * property list, and fillTransactionDetails splits them by section id between the two grids. Each
 * section header opens an edit dialog whose save sends the changed values, optionally uploads a
 * picture, and rebuilds the grids through propertiesUpdated.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.adapter.FieldsAdapter;
import com.draderio.adapter.GridHeader;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.api.GetRoomPropertiesCommand;
import com.draderio.core.api.SetRoomPictureCommand;
import com.draderio.core.api.UpdateRoomPropertiesCommand;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.GridField;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.Property;
import com.draderio.core.entity.PropertyArrayList;
import com.draderio.core.entity.PropertyType;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomPropertyConfig;
import com.draderio.core.entity.RoomPropertyList;
import com.draderio.core.entity.RoomPropertySection;
import com.draderio.core.entity.RoomStatus;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.ApproveRejectSubmitDialog;
import com.draderio.dialog.CloseRoomDialog;
import com.draderio.dialog.DeleteRoomDialog;
import com.draderio.dialog.LeaveRoomDialog;
import com.draderio.dialog.ReopenRoomDialog;
import com.draderio.dialog.RoomDetailsEditDialog;
import com.draderio.dialog.SimpleDialog;
import com.draderio.helper.BroadcastHelper;
import com.draderio.utils.DialogUtils;
import com.draderio.utils.PhoneUtils;
import com.draderio.widget.SegmentControl;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TransactionDetailsFragment extends BaseFragment {
    public static String TAG = TransactionDetailsFragment.class.getSimpleName();
    /**
     * Shared by every instance because the array is static: index 0 backs the first grid and index
     * 1 the second. Header click handlers read the slot only when clicked, so they use whichever
     * adapter was created most recently.
     */
    public static FieldsAdapter[] fieldsAdapters = new FieldsAdapter[2];
    /**
     * Section id of configs that are never shown; both filtering loops skip them.
     */
    private static String HIDDEN = "Hidden";
    /**
     * Keyed by property id and kept in insertion order, so each grid lists fields in configured
     * order. Putting an id that is already present replaces its field but keeps its first
     * position.
     */
    LinkedHashMap<String, GridField>[] lists = new LinkedHashMap[2];
    StickyGridHeadersGridView gridHeadersGridView;
    StickyGridHeadersGridView gridHeadersGridView2;
    RoomEntity roomEntity;
    RoomPropertyList properties;
    TransactionDataStorage transactionDataStorage;
    View closeTransactionBtn;
    View reopenTransactionBtn;
    View submitBtn;
    View approveBtn;
    View rejectBtn;
    View deleteTransactionBtn;
    View leaveTransactionBtn;

    /**
     * Fields are set directly on the new instance. roomEntity is the storage's room object at this
     * moment, and every later visibility and permission check reads that object.
     */
    public static TransactionDetailsFragment newInstance(TransactionDataStorage transactionDataStorage) {
        TransactionDetailsFragment pane = new TransactionDetailsFragment();
        pane.roomEntity = transactionDataStorage.getRoomEntity();
        pane.transactionDataStorage = transactionDataStorage;
        return pane;
    }

    /**
     * Section ids whose properties go to the second grid; all other sections go to the first.
     */
    private static String[] secondColumnIds = {
            "Seller1",
            "Seller2",
            "ListingAgent1",
            "ListingAgent2",
            "Buyer1",
            "Buyer2",
            "BuyerAgent1",
            "BuyerAgent2",
            "AdditionalBuyerSellerInfo"
    };

    /**
     * Built from secondColumnIds in each onCreateView and emptied in onDestroyView. While it is
     * empty, getCorrectList and getCorrectIds send every property to the first grid.
     */
    public static List<String> secondColumnIdsList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Rebuilt here because onDestroyView cleared the previous copy.
        secondColumnIdsList = new ArrayList<>(Arrays.asList(secondColumnIds));
        mRoot = inflater.inflate(R.layout.transaction_details_main, container, false);

        // On phones the two grids share the screen through a two-tab control instead of appearing
        // side by side. The first grid is stretched to full width, and the second stays hidden
        // until its tab is chosen.
        if (!ProfileEntity.isTablet) {
            final SegmentControl segmentControl = (SegmentControl) mRoot.findViewById(R.id.segmented_control);
            segmentControl.addButton(R.string.detais, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRoot.findViewById(R.id.grid_layout).setVisibility(View.VISIBLE);
                    mRoot.findViewById(R.id.grid_layout2).setVisibility(View.GONE);
                    // Marks tab 0 as selected after swapping which grid is visible.
                    segmentControl.refreshView(0);
                }
            }, 0);
            segmentControl.addButton(R.string.contacts, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRoot.findViewById(R.id.grid_layout).setVisibility(View.GONE);
                    mRoot.findViewById(R.id.grid_layout2).setVisibility(View.VISIBLE);
                    segmentControl.refreshView(1);
                }
            }, 1);
            // Starts on the details tab, hiding the separator and the second grid.
            segmentControl.refreshView(0);
            mRoot.findViewById(R.id.separator).setVisibility(View.GONE);
            mRoot.findViewById(R.id.grid_layout2).setVisibility(View.GONE);
            mRoot.findViewById(R.id.grid_layout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Shared by submit, approve and reject. It broadcasts the change and redraws from the
        // current properties at once. It clears the cached task and document lists, starts a fresh
        // property fetch that redraws again when it returns, and updates the buttons for the
        // room's current flags.
        final OnCallBackImpl onCallBack = new OnCallBackImpl() {
            @Override
            public void onCallBack(Object object) {
                BroadcastHelper.sendMessage(BroadcastHelper.TRANSACTION_CHANGED);
                fillTransactionDetails();
                //do refresh
                transactionDataStorage.resetTasksList();
                transactionDataStorage.resetDocumentsList();

                getRoomProperties();
                refreshButtons();
            }
        };
        submitBtn = mRoot.findViewById(R.id.submit_transaction_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveRejectSubmitDialog.newInstance(transactionDataStorage, roomEntity, ApproveRejectSubmitDialog.ROOM, ApproveRejectSubmitDialog.SUBMIT_TYPE, onCallBack).show(getFragmentManager(), "dialog");
            }
        });
        approveBtn = mRoot.findViewById(R.id.approve_transaction_btn);
        approveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveRejectSubmitDialog.newInstance(transactionDataStorage, roomEntity, ApproveRejectSubmitDialog.ROOM, ApproveRejectSubmitDialog.APPROVE_TYPE, onCallBack).show(getFragmentManager(), "dialog");
            }
        });
        rejectBtn = mRoot.findViewById(R.id.reject_transaction_btn);
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveRejectSubmitDialog.newInstance(transactionDataStorage, roomEntity, ApproveRejectSubmitDialog.ROOM, ApproveRejectSubmitDialog.REJECT_TYPE, onCallBack).show(getFragmentManager(), "dialog");
            }
        });

        closeTransactionBtn = mRoot.findViewById(R.id.close_transaction_btn);
        closeTransactionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After closing, the room details and properties are reloaded. Button visibility
                // is not recomputed in this callback.
                CloseRoomDialog.newInstance(roomEntity, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        BroadcastHelper.sendMessage(BroadcastHelper.TRANSACTION_CHANGED);
                        transactionDataStorage.getRoomDetails();

                        getRoomProperties();
                    }
                }).show(getFragmentManager(), "close");
            }
        });
        reopenTransactionBtn = mRoot.findViewById(R.id.reopen_transaction_btn);
        reopenTransactionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopening also clears the cached task and document lists, because the room's
                // content may have changed.
                ReopenRoomDialog.newInstance(roomEntity, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        BroadcastHelper.sendMessage(BroadcastHelper.TRANSACTION_CHANGED);
                        transactionDataStorage.getRoomDetails();
                        transactionDataStorage.resetTasksList();
                        transactionDataStorage.resetDocumentsList();
                        getRoomProperties();
                    }
                }).show(getFragmentManager(), "reopen");
            }
        });

        deleteTransactionBtn = mRoot.findViewById(R.id.delete_transaction_btn);
        deleteTransactionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteRoomDialog.newInstance(roomEntity, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        BroadcastHelper.sendMessage(BroadcastHelper.TRANSACTION_CHANGED);
                        // The room no longer exists, so this fragment is popped off the back
                        // stack.
                        getFragmentManager().popBackStack();
                    }
                }).show(getFragmentManager(), "delete");
            }
        });

        leaveTransactionBtn = mRoot.findViewById(R.id.leave_transaction_btn);
        leaveTransactionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is a string. "true" in any letter case opens the leave dialog; any
                // other text is shown as the message of a dialog with an empty title.
                if(roomEntity.getCanRemoveSelf().equalsIgnoreCase("true")) {




                    LeaveRoomDialog leaveRoomDialog = LeaveRoomDialog.newInstance(roomEntity, new OnCallBackImpl<RootEntity>() {


                        @Override
                        public void onCallBack(RootEntity rootEntity) {
                            // When the rooms grid fragment is present, the stack is popped back to
                            // the entry of that name. Flag 1 is POP_BACK_STACK_INCLUSIVE, so that
                            // entry is removed too. Otherwise only the top entry is popped.
                            if(getFragmentManager().findFragmentByTag(TransactionsRoomsGridFragment.TAG)!=null){
                                BroadcastHelper.sendMessage(BroadcastHelper.TRANSACTION_CHANGED);
                                getFragmentManager().popBackStackImmediate(TransactionsRoomsGridFragment.TAG, 1);
                            }else{
                                getFragmentManager().popBackStackImmediate();
                            }
                        }
                    });

                    leaveRoomDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    leaveRoomDialog.show(getFragmentManager(), "dialog");


                }else{
                    SimpleDialog simpleDialog= DialogUtils.create(getActivity(), ""
                            , roomEntity.getCanRemoveSelf());
                    simpleDialog.show();
                }
            }
        });
        // Both adapters start with empty lists and are refilled by fillTransactionDetails once
        // properties arrive. fillTransactionDetails must not run before these maps exist.
        lists[0] = new LinkedHashMap<>();
        fieldsAdapters[0] = new FieldsAdapter(getActivity(), new ArrayList<GridField>(lists[0].values()));
        gridHeadersGridView = (StickyGridHeadersGridView) mRoot.findViewById(R.id.sticky_grid_view);
        gridHeadersGridView.setAdapter(fieldsAdapters[0]);
        fieldsAdapters[0].setView(gridHeadersGridView);

        lists[1] = new LinkedHashMap<>();
        fieldsAdapters[1] = new FieldsAdapter(getActivity(), new ArrayList<GridField>(lists[1].values()));
        gridHeadersGridView2 = (StickyGridHeadersGridView) mRoot.findViewById(R.id.sticky_grid_view2);
        gridHeadersGridView2.setAdapter(fieldsAdapters[1]);
        fieldsAdapters[1].setView(gridHeadersGridView2);
        // Starts the property fetch and the room details reload, then sets the buttons from the
        // room's current flags.
        getRoomProperties();
        transactionDataStorage.getRoomDetails();
        refreshButtons();
        return mRoot;
    }

    /**
     * Keeps only configured properties that are present in the response and not in the Hidden
     * section, in config order, and attaches its config to each. For example, with configs
     * A(Sec1), B(Hidden), C(Sec2) and a response containing A and B, the list is just [A].
     */
    private void getRoomProperties() {
        new CommonCommandTask<RoomPropertyList>(new GetRoomPropertiesCommand(roomEntity.getId()),
            new OnCallBackImpl<RoomPropertyList>() {
                @Override
                public void onCallBack(RoomPropertyList propertiesTemp) {
                    properties = new PropertyArrayList();
                    for (RoomPropertyConfig roomPropertyConfig : ConfigInfo.getRoomProperties()) {
                        if (!roomPropertyConfig.getSectionId().equals(HIDDEN)) {
                            Property property = propertiesTemp.getProperty(roomPropertyConfig.getId());
                            if (property != null) {
                                property.setConfig(roomPropertyConfig);
                                properties.add(property);
                            }
                        }
                    }
                    fillTransactionDetails();
                }
        }).execute();
    }

    /**
     * Requires properties to be set. A new header starts whenever the section id differs from the
     * previous property's, so a section that appears in two separate runs gets two headers.
     */
    public void fillTransactionDetails() {
        lists[0].clear();
        lists[1].clear();

        // Running header counter for each grid, indexed like lists and fieldsAdapters.
        int ids[] = new int[]{
                0, 0
        };

        Property lastProperty = null;
        String lastSectionId = "";
        GridHeader gridHeader = null;
        for (final Property property : properties) {
            if (!lastSectionId.equals(property.getConfig().getSectionId())) {
                if (gridHeader != null) {
                    // Closes the previous section: its header ends at the last index of the list
                    // that section went to. That grid's counter then advances.
                    gridHeader.setEndPos(getCorrectList(lastProperty).size() - 1);
                    ids[getCorrectIds(lastProperty)]++;
                }
                lastSectionId = property.getConfig().getSectionId();
                final RoomPropertySection roomPropertySection = ConfigInfo.getRoomPropertySection(lastSectionId);
                // The header id is grid index times 1000000 plus that grid's counter. For example,
                // the third header in the second grid gets 1*1000000+2 = 1000002, which keeps ids
                // from the two grids apart.
                gridHeader =
                        new GridHeader(getCorrectIds(property) * 1000000 + ids[getCorrectIds(property)], roomPropertySection.getId(),
                                roomPropertySection.getLabel(), new OnListItemClick() {
                            @Override
                            public void onClick(final Object object) {
                                // Closed rooms are read-only, so tapping does nothing.
                                if (roomEntity.getRoomStatus() == RoomStatus.Closed) {
                                    return;
                                }

                                // The dialog gets the tapped header and the adapter of the grid
                                // this section belongs to.
                                final RoomDetailsEditDialog roomDetailsEditDialog = RoomDetailsEditDialog.newInstance(R.string.cancel, R.string.ok, roomPropertySection.getLabel(), ((GridHeader) object),
                                        fieldsAdapters[getCorrectIds(property)], roomEntity, null);

                                roomDetailsEditDialog.setOnCallBack(new OnCallBackImpl<LinkedHashMap<Object, GridField>>() {
                                    // Kept as a field of the callback so the nested upload
                                    // callback can read and delete the chosen file.
                                    File image = null;

                                    @Override
                                    public void onCallBack(LinkedHashMap<Object, GridField> updatedList) {
                                        HashMap<String, String> updateValues = new HashMap<>();
                                        // Only updatable fields are sent. A Photo field adds no
                                        // value and only records a File. Currency values lose "$"
                                        // (so "$1,200" becomes "1,200"), and percentages lose "%"
                                        // (so "7.5%" becomes "7.5").
                                        for (GridField field : updatedList.values()) {
                                            if (field.getProperty().isCanUpdate()) {
                                                if (field.getProperty().getConfig().getType() == PropertyType.Photo) {
                                                    // A Photo value that is not a File, such as the
                                                    // existing picture URL, means no upload.
                                                    if (field.getValue() instanceof File) {
                                                        image = (File) field.getValue();
                                                    }
                                                } else if (field.getProperty().getConfig().getType() == PropertyType.LocalCurrency
                                                        || field.getProperty().getConfig().getType() == PropertyType.PrimaryCurrency) {
                                                    updateValues.put(field.getProperty().getId(), field.getValue().toString().replace("$", ""));
                                                } else if (field.getProperty().getConfig().getType() == PropertyType.Percentage) {
                                                    updateValues.put(field.getProperty().getId(), field.getValue().toString().replace("%", ""));
                                                }else {
                                                    updateValues.put(field.getProperty().getId(), field.getValue().toString());
                                                }
                                            }
                                        }

                                        // Values are saved first. The picture, if any, is uploaded
                                        // only after that call returns. propertiesUpdated runs
                                        // exactly once on either path.
                                        new CommonCommandTask<RoomPropertyList>(new UpdateRoomPropertiesCommand(roomEntity.getId(), updateValues),
                                                new OnCallBackImpl<RoomPropertyList>(){
                                                    @Override
                                                    public void onCallBack(RoomPropertyList propertiesTemp) {

          
                                                        if (image != null) {
                                                            new CommonCommandTask<RootEntity>(new SetRoomPictureCommand(roomEntity, image), new OnCallBackImpl<RootEntity>() {
                                                                @Override
                                                                public void onCallBack(RootEntity rootEntity) {
                                                                    // Updates the room's picture URL from the upload
                                                                    // response, so the redraw shows the new picture,
                                                                    // then deletes the local file.
                                                                    roomEntity.setPictureUrl(rootEntity.getPictureUrl());
                                                                    image.delete();
                                                                    propertiesUpdated(propertiesTemp, roomDetailsEditDialog);
                                                                }
                                                            }).execute();
                                                        } else {
                                                            propertiesUpdated(propertiesTemp, roomDetailsEditDialog);
                                                        }
                                                    }
                                                }).execute();
                                    }
                                });

                                roomDetailsEditDialog.show(fragmentManager, "dialog");
                            }
                        }, roomEntity);
                // The section starts at the current size of its target list, which is the index
                // its first field will get.
                gridHeader.setStartPos(getCorrectList(property).size());
            }

            // Photo fields show the room's picture URL instead of the property's own value.
            GridField gridField = new GridField<>(property, gridHeader,
                    (property.getConfig().getType() == PropertyType.Photo) ? roomEntity.getPictureUrl() : property.getValue());
            getCorrectList(property).put(property.getId(), gridField);
            lastProperty = property;
        }

        // Closes the last section. When properties is empty there is no header, and both grids end
        // up empty.
        if(gridHeader!=null){
            gridHeader.setEndPos(getCorrectList(lastProperty).size() - 1);
        }

        // Each adapter gets a new list copied from its map's values.
        fieldsAdapters[0].setGridFields(new ArrayList<GridField>(lists[0].values()));

        fieldsAdapters[0].notifyDataSetChanged();

        fieldsAdapters[1].setGridFields(new ArrayList<GridField>(lists[1].values()));
        fieldsAdapters[1].notifyDataSetChanged();

        // A tap on an updatable field in the first grid opens the edit dialog for that field's
        // whole section, through its header's listener.
        gridHeadersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                if (fieldsAdapters[0].getItem(position).getProperty().isCanUpdate()) {
                    GridHeader gridHeader = fieldsAdapters[0].getItem(position).getHeader();
                    gridHeader.getOnClickListener().onClick(gridHeader);
                }
            }
        });

        // The second grid appears only when it has at least one field; on phones the phone_buttons
        // view is shown as well.
        if (lists[1].values().size() > 0) {
            if (!ProfileEntity.isTablet) {
                mRoot.findViewById(R.id.phone_buttons).setVisibility(View.VISIBLE);
            }
            mRoot.findViewById(R.id.grid_layout2).setVisibility(View.VISIBLE);
            gridHeadersGridView2.setVisibility(View.VISIBLE);
            gridHeadersGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    // A non-empty value in a property whose id ends in "Phone" starts a call, and
                    // handling stops if PhoneUtils.call returns true. One ending in "Email" always
                    // sends mail and stops. Any other case falls through to editing, so
                    // "Seller1Phone" with an empty value opens the section editor if it is
                    // updatable.
                    Property property = fieldsAdapters[1].getItem(position).getProperty();
                    if (!StringUtils.isEmpty(property.getValue())) {
                        if (property.getId().endsWith("Phone")) {
                            if (PhoneUtils.call(property.getValue()))
                                return;
                        } else if(property.getId().endsWith("Email")) {
                            PhoneUtils.sendEmail(property.getValue());
                            return;
                        }
                    }

                    if (property.isCanUpdate()) {
                        GridHeader gridHeader = fieldsAdapters[1].getItem(position).getHeader();
                        gridHeader.getOnClickListener().onClick(gridHeader);
                    }
                }
            });
        }
        else {
            // With no contact fields, the second grid and the phone tab buttons are hidden.
            mRoot.findViewById(R.id.phone_buttons).setVisibility(View.GONE);
            mRoot.findViewById(R.id.grid_layout2).setVisibility(View.GONE);
        }
    }

    /**
     * Runs the same filtering as getRoomProperties on the update response, then redraws and closes
     * the edit dialog. After that it reloads room details and clears the cached people list.
     * Button visibility is not recomputed here.
     */
    public void propertiesUpdated(RoomPropertyList propertiesTemp, RoomDetailsEditDialog roomDetailsEditDialog) {
        properties = new PropertyArrayList();
        for (RoomPropertyConfig roomPropertyConfig : ConfigInfo.getRoomProperties()) {
            if (!roomPropertyConfig.getSectionId().equals(HIDDEN)) {
                Property property = propertiesTemp.getProperty(roomPropertyConfig.getId());
                if (property != null) {
                    property.setConfig(roomPropertyConfig);
                    properties.add(property);
                }
            }
        }
        fillTransactionDetails();
        roomDetailsEditDialog.dismiss();
        transactionDataStorage.getRoomDetails();
        transactionDataStorage.resetPeopleList();
    }

    /**
     * Must agree with getCorrectIds, since headers and adapters are chosen through one and fields
     * are stored through the other.
     */
    private LinkedHashMap<String, GridField> getCorrectList(Property property) {
        return secondColumnIdsList.contains(property.getConfig().getSectionId()) ?
                lists[1] : lists[0];
    }

    /**
     * Gives 1 for sections listed in secondColumnIdsList and 0 otherwise, matching the indexes of
     * lists and fieldsAdapters.
     */
    private int getCorrectIds(Property property) {
        return secondColumnIdsList.contains(property.getConfig().getSectionId()) ?
                1 : 0;
    }

    public void refreshButtons() {
        // The null check skips everything until onCreateView has found the buttons.
        if(reopenTransactionBtn!=null) {

            deleteTransactionBtn.setVisibility(roomEntity.isCanDelete() ? View.VISIBLE : View.GONE);

            // Reads as (not Closed and not UnderReview) or not canOpen, which hides the button. So
            // Closed with canOpen shows it, while an open room is hidden even with canOpen.
            reopenTransactionBtn.setVisibility(roomEntity.getRoomStatus() != RoomStatus.Closed && roomEntity.getRoomStatus() != RoomStatus.UnderReview ||
                    !roomEntity.isCanOpen() ? View.GONE : View.VISIBLE);
            // During review, close is replaced by approve, which is gated by the canClose flag,
            // and by reject.
            if (roomEntity.getRoomStatus() == RoomStatus.UnderReview) {
                closeTransactionBtn.setVisibility(View.GONE);
                approveBtn.setVisibility(roomEntity.isCanClose() ? View.VISIBLE : View.GONE);
                rejectBtn.setVisibility(roomEntity.isCanReject() ? View.VISIBLE : View.GONE);
            } else {
                approveBtn.setVisibility(View.GONE);
                rejectBtn.setVisibility(View.GONE);
                closeTransactionBtn.setVisibility(roomEntity.isCanClose() ? View.VISIBLE : View.GONE);
            }
            submitBtn.setVisibility(roomEntity.isCanSubmitForReview() ? View.VISIBLE : View.GONE);

            // Hidden only when the flag is "false" in any letter case. Any other text shows the
            // button, and tapping it then shows that text in a dialog.
            leaveTransactionBtn.setVisibility(roomEntity.getCanRemoveSelf().equalsIgnoreCase("false") ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the static routing list when the view goes away; the next onCreateView refills
        // it.
        secondColumnIdsList.clear();
    }
}
