/*
 * Shows a room's envelopes in a list with a sort popup, a search box and an add button, and opens
 * an envelope's detail fragment on tap. Data arrives through refreshEnvelopeCallBack from the
 * parent's transactionDataStorage and is stored in envelopeEntities. From there it goes to both
 * the empty-state observer and envelopesAdapter; sort and search re-push that same list after
 * changing the sort key or finder. Instances must come from newInstance so that roomEntity and
 * transactionRoomFragment are set. onCreateView builds the callback that onResume later passes to
 * the data request.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.draderio.EmptyAdapterObserver;
import com.draderio.R;
import com.draderio.adapter.EnvelopesAdapter;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.core.UserData;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.EnvelopeArrayList;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.dialog.CreateEnvelopeDialog;
import com.draderio.dialog.LinkDocuSignDialog;
import com.draderio.dialog.SimpleDialog;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.widget.Search;
import com.draderio.widget.SortFilterPopup;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TransactionEnvelopeGridFragment extends BaseFragment {
    public static String TAG = TransactionEnvelopeGridFragment.class.getSimpleName();
    Search search;
    /**
     * Parent fragment that owns transactionDataStorage; it is assigned only in newInstance and is
     * dereferenced in every data request and navigation path.
     */
    TransactionRoomFragment transactionRoomFragment;

    protected EnvelopesAdapter envelopesAdapter;
    private ImageButton addEnvelope;
    private RoomEntity roomEntity;
    private EnvelopeArrayList envelopeEntities;
    private EmptyAdapterObserver dataSetObserver;
    /**
     * Set by needCreateEnvelopeDialog and consumed in onResume, so the create dialog opens only
     * once the fragment is resumed.
     */
    private boolean needOpenCreateEnvelopeDialog = false;
    /**
     * Documents handed to the deferred create dialog; an empty list, not null, when no document
     * was given.
     */
    private DocumentArrayList documentsForEnvelope;

    /**
     * Assigned in onCreateView and reused by onResume, so onResume relies on onCreateView having
     * run first.
     */
    OnCallBackImpl<EnvelopeArrayList> refreshEnvelopeCallBack;

    /**
     * Fields are set directly on the instance rather than through an arguments bundle.
     */
    public static TransactionEnvelopeGridFragment newInstance(RoomEntity rootEntity, TransactionRoomFragment transactionRoomFragment) {
            TransactionEnvelopeGridFragment fragment = new TransactionEnvelopeGridFragment();
            fragment.roomEntity = rootEntity;
            fragment.transactionRoomFragment = transactionRoomFragment;
            return fragment;
        }

    @Override
    public void onResume() {
        super.onResume();
        if( needOpenCreateEnvelopeDialog ){
            // The flag is cleared before calling createEnvelope so a later resume does not open
            // the dialog a second time.
            needOpenCreateEnvelopeDialog = false;
            createEnvelope(this.documentsForEnvelope);
        }
        // Requests the list again on each resume; on first display this repeats the request
        // already made in onCreateView.
        transactionRoomFragment.transactionDataStorage.getEnvelopesList(false, true,refreshEnvelopeCallBack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation envelopeEntities is still null; refreshEnvelopeCallBack later supplies
        // the loaded list through setDataList.
        dataSetObserver = new EmptyAdapterObserver(this, envelopeEntities);
        addResumeOnBackStackChange(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.transaction_envelopes_main, container, false);
        addEnvelope = (ImageButton )mRoot.findViewById(R.id.tr_add_envelope);

        // filters
        ArrayList<GroupedListItemEntity> sortEntities = new ArrayList<>();
        // One shared header groups all six sort options; its key matches the one used with
        // ProfileEntity.setFilterValue when an option is picked.
        GroupedListItemEntity.SimpleListItemHeader header = new GroupedListItemEntity.SimpleListItemHeader("TransactionEnvelopeSortBy", null, 0);
        sortEntities.add(new GroupedListItemEntity(header, EnvelopeArrayList.ORDER_BY_NAME_ASC, getString(R.string.tr_envelop_sort_name_asc)));
        sortEntities.add(new GroupedListItemEntity(header, EnvelopeArrayList.ORDER_BY_NAME_DESC, getString(R.string.tr_envelop_sort_name_desc)));
        sortEntities.add(new GroupedListItemEntity(header, EnvelopeArrayList.ORDER_BY_STATUS_ASC, getString(R.string.tr_envelop_sort_status_asc)));
        sortEntities.add(new GroupedListItemEntity(header, EnvelopeArrayList.ORDER_BY_STATUS_DESC, getString(R.string.tr_envelop_sort_status_desc)));
        sortEntities.add(new GroupedListItemEntity(header, EnvelopeArrayList.ORDER_BY_CREATED_ASC, getString(R.string.tr_envelop_sort_created_asc)));
        sortEntities.add(new GroupedListItemEntity(header, EnvelopeArrayList.ORDER_BY_CREATED_DESC, getString(R.string.tr_envelop_sort_created_desc)));
        // Built once per view and reused each time the popup opens, so the header's checked key
        // carries over between openings.
        final GroupedListAdapter sortAdapter = new GroupedListAdapter(sortEntities);

        RadioButton envelopeSorter = (RadioButton) mRoot.findViewById(R.id.tr_envelop_sort_buttons);
        envelopeSorter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final View popupView = inflater.inflate(R.layout.popup_layout, null, false);
                final SortFilterPopup popUp = new SortFilterPopup(popupView, R.string.empty, null, null, Helper.getFiltersAdapterHeight(sortAdapter, 1));
                popUp.showAsDropDown(view);

                final StickyListHeadersListView listView = (StickyListHeadersListView) popupView.findViewById(R.id.elements_list);
                listView.setAdapter(sortAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        GroupedListItemEntity entity = sortAdapter.getItem(position);
                        // Marks the picked key on the shared header and stores it as the profile
                        // filter value. It then re-passes the unchanged list so the adapter
                        // rebuilds its rows, which is null if no load has finished yet.
                        entity.getSimpleListItemHeader().setChecked(entity.getKey());
                        ProfileEntity.setFilterValue("TransactionEnvelopeSortBy", entity.getKey());
                        envelopesAdapter.setEnvelopeEntityList(envelopeEntities);
                        envelopesAdapter.notifyDataSetChanged();
                        popUp.dismiss();
                    }
                });
            }
        });


        // Kept across view recreation, so the observer registered here is unregistered in
        // onDestroyView to keep registrations paired.
        if (envelopesAdapter == null) {
            envelopesAdapter = new EnvelopesAdapter(getActivity(), fragmentManager);
        }
        envelopesAdapter.registerDataSetObserver(dataSetObserver);

        // Replaced on every onCreateView. The callback writes the list to the field, the observer
        // and the adapter, so all three hold the same list.
        refreshEnvelopeCallBack = new OnCallBackImpl<EnvelopeArrayList>() {
            @Override
            public void onCallBack(EnvelopeArrayList envelopeArrayList) {
                envelopeEntities = envelopeArrayList;
                dataSetObserver.setDataList(envelopeEntities);
                envelopesAdapter.setEnvelopeEntityList(envelopeEntities);
                envelopesAdapter.notifyDataSetChanged();
            }
        };

        // Initial load for this view.
        transactionRoomFragment.transactionDataStorage.getEnvelopesList(false, true,refreshEnvelopeCallBack);


        showViewTypeChanger(getActivity(), mRoot, inflater.inflate(R.layout.transaction_envelopes_header, container, false), envelopesAdapter, new OnListItemClick() {
            @Override
            public void onClick(Object item) {
                // Removes any existing EnvelopeFragment, hides the room and this grid, and adds
                // the detail fragment on the back stack under TAG, so Back returns to this list.
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.addToBackStack(TAG);
                FragmentHelper.removeFragment(fm, ft, EnvelopeFragment.TAG);
                FragmentHelper.hideFragment(fm, ft, TransactionRoomFragment.TAG);
                FragmentHelper.hideFragment(fm, ft, TransactionEnvelopeGridFragment.TAG);
                EnvelopeFragment fragment = EnvelopeFragment.newInstance(transactionRoomFragment.transactionDataStorage, envelopesAdapter,(EnvelopeEntity)item);
                ft.add(R.id.tabs_content, fragment, EnvelopeFragment.TAG);
                ft.commit();
            }
        });

        // Only users who can manage the room get a working add button; for everyone else it is
        // hidden.
        if (roomEntity.isCanManage()) {
            addEnvelope.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Free accounts only see the upgrade dialog; the envelope flow is not started.
                    if(UserData.getInstance().getUser().isFree()){
                        SimpleDialog dialog = new SimpleDialog(getActivity(),
                                getString(R.string.upgrade_your_account_title),
                                getString(R.string.upgrade_your_account_text),
                                true, false, null);
                                dialog.show();
                    }else if(ProfileEntity.isTablet){
                            // On tablets the user is first asked whether all signers are present.
                            // Yes hands control to the parent's notAllRecipientsInRoom, while No
                            // goes straight to createEnvelope with no documents.
                            final SimpleDialog simpleDialog = new SimpleDialog(getActivity(),
                                            getString(R.string.all_signers_present),
                                            getString(R.string.all_signers_present_text),
                                            true, true, null);
                                                simpleDialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    simpleDialog.dismiss();
                                                    transactionRoomFragment.notAllRecipientsInRoom(3,null);
                                                }
                                            });
                                                simpleDialog.setNegativeButton(R.string.no, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    simpleDialog.dismiss();
                                                    createEnvelope(null);
                                                }
                                            });
                            // Not cancelable, so the user has to pick one of the two buttons.
                            simpleDialog.setCancelable(false);
                            simpleDialog.show();

                    }else{
                        createEnvelope(null);
                    }

                }
            });



        } else {
            addEnvelope.setVisibility(View.GONE);
        }

        // The search callback receives the query string, stores it as the adapter's finder and
        // re-pushes the current list so the rows are filtered again.
        search = Search.newInstance(mRoot, envelopesAdapter.getFinder(), new OnCallBackImpl() {
            @Override
            public void onCallBack(Object object) {
                envelopesAdapter.setFinder((String) object);
                envelopesAdapter.setEnvelopeEntityList(envelopeEntities);
                envelopesAdapter.notifyDataSetChanged();
            }
        });
        // Applies the same manage-permission visibility rule used above.
        refreshButtons();
        return mRoot;
    }

    /**
     * If the user has neither a DocuSign bundle nor a DocuSign login, only the link dialog is
     * shown. Its callback just records the login, so the user must trigger creation again
     * afterwards. Otherwise the create dialog opens with the given documents, which may be null or
     * empty, and the room id.
     */
    public void createEnvelope(DocumentArrayList documentArrayList){
        if (!UserData.getInstance().getUser().isHasDocuSignBundle() && !UserData.getInstance().getUser().isHasDocuSignLogin()) {
            LinkDocuSignDialog linkDocuSignDialog = LinkDocuSignDialog.newInstance(LinkDocuSignDialog.ACTION_LINK, new OnCallBackImpl() {
                @Override
                public void onCallBack(Object object) {
                    UserData.getInstance().getUser().setHasDocuSignLogin(true);
                }
            });
            linkDocuSignDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            linkDocuSignDialog.show(getFragmentManager(), "dialog");
        } else {
            CreateEnvelopeDialog createEnvelopeDialog = CreateEnvelopeDialog.newInstance(documentArrayList, roomEntity.getId(), new OnCallBackImpl() {
                @Override
                public void onCallBack(Object envelopeEntity) {
                    // Clears the cached envelope list so the next getEnvelopesList call includes
                    // the newly created envelope.
                    transactionRoomFragment.transactionDataStorage.resetEnvelopeList();
                    // Removes TransactionUserFragment, hides the room fragment and shows the new
                    // envelope's detail fragment, with the step added to the back stack under TAG.
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.addToBackStack(TAG);
                    FragmentHelper.removeFragment(fm, ft, TransactionUserFragment.TAG);
                    FragmentHelper.hideFragment(fm, ft, TransactionRoomFragment.TAG);
                    EnvelopeFragment fragment = EnvelopeFragment.newInstance(transactionRoomFragment.transactionDataStorage, envelopesAdapter, (EnvelopeEntity) envelopeEntity);
                    ft.add(R.id.tabs_content, fragment, EnvelopeFragment.TAG);
                    ft.commit();
                }
            });
            createEnvelopeDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            createEnvelopeDialog.show(getFragmentManager(), "dialog");
        }
    }
    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; without it each recreated view would add
        // another observer to the retained adapter.
        envelopesAdapter.unregisterDataSetObserver(dataSetObserver);
        super.onDestroyView();
    }

    public void refreshButtons() {
        // The null check makes this a no-op before onCreateView has found the button.
        if (addEnvelope != null) {
            if (roomEntity.isCanManage()) {
                addEnvelope.setVisibility(View.VISIBLE);
            } else {
                addEnvelope.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Defers the dialog instead of opening it now: the next onResume calls createEnvelope with
     * this list. A null entity yields an empty list.
     */
    public void needCreateEnvelopeDialog(DocumentEntity documentEntity){
        needOpenCreateEnvelopeDialog = true;
        documentsForEnvelope = new DocumentArrayList();
        if(documentEntity!=null) {
            documentsForEnvelope.add(documentEntity);
        }
    }

}
