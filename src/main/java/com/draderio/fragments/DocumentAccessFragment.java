/*
 * Shows which users can access a document, in a ListView backed by an AccessUserAdapter. The
 * adapter is held in a static field shared by every instance. If no adapter is supplied,
 * onCreateView creates one and fills it from a GetSharingViewForDocumentCommand run on a
 * CommonCommandTask. The header shows the document's icon and name. When shown as a dialog, the
 * screen adds a popup that applies one access choice to all users: all, none, or a side. When
 * embedded, it shows owner and size instead. Tablets and phones also hide or show different parts
 * of the layout.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.AccessUserAdapter;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.api.GetSharingViewForDocumentCommand;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.BaseDialogFragment;
import com.draderio.helper.DocumentHelper;
import com.draderio.helper.Helper;
import com.draderio.widget.FButton;
import com.draderio.widget.SortFilterPopup;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DocumentAccessFragment extends BaseDialogFragment {
    public static String TAG = DocumentAccessFragment.class.getSimpleName();
    private String roomId;
    private DocumentEntity documentEntity;
    private TransactionDataStorage transactionDataStorage;
    private boolean canManage;

    /**
     * Static and overwritten by every newInstance call, so the most recently created instance
     * decides which adapter all instances, and the filter click handler, use.
     */
    public static AccessUserAdapter accessUserAdapter;

    public static DocumentAccessFragment newInstance(final TransactionDataStorage transactionDataStorage,
                                                     final DocumentEntity documentEntity, final String roomId,
                                                     final AccessUserAdapter adapter, final boolean canManage){
        DocumentAccessFragment documentAccessFragment = new DocumentAccessFragment();
        documentAccessFragment.roomId = roomId;
        // Assigned even when adapter is null, which clears any adapter left by an earlier instance
        // and makes onCreateView build and load a fresh one.
        DocumentAccessFragment.accessUserAdapter = adapter;
        documentAccessFragment.documentEntity = documentEntity;
        documentAccessFragment.canManage = canManage;
        documentAccessFragment.transactionDataStorage = transactionDataStorage;
        return documentAccessFragment;
    }

    /**
     * Passes a null adapter, so opening through this overload always triggers a new sharing-view
     * fetch for the document.
     */
    public static DocumentAccessFragment newInstance(final TransactionDataStorage transactionDataStorage,
                                                     final DocumentEntity documentEntity, final String roomId,
                                                     final boolean canManage){
        return newInstance(transactionDataStorage, documentEntity, roomId, null, canManage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches use a frameless style; only the theme differs, full theme on phones and
        // dialog theme on tablets.
        if (!ProfileEntity.isTablet){
            setStyle(STYLE_NO_FRAME, R.style.DraderioTheme);
        } else {
            setStyle(STYLE_NO_FRAME, R.style.DraderioDialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.document_access_fragment, container, false);
        addPreDrawListener(mRoot);
        ImageView documentImage = (ImageView) mRoot.findViewById(R.id.doc_icon);
        TextView documentName = (TextView) mRoot.findViewById(R.id.title);
        TextView documentOwner = (TextView) mRoot.findViewById(R.id.doc_owner);
        TextView documentSize = (TextView) mRoot.findViewById(R.id.doc_size);

        FButton closeButton = (FButton) mRoot.findViewById(R.id.close_btn);
        FButton backButton = (FButton) mRoot.findViewById(R.id.back_btn);

        // The icon drawable resource is chosen from the document's icon type through
        // DocumentHelper.
        documentImage.setImageResource(DocumentHelper.getDrawableRes(documentEntity.getIconType()));
        documentName.setText(documentEntity.getName());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // Tablets hide the non-dialog content and divider. The phone dialog branch below turns the
        // divider back on, so these two blocks must stay in this order.
        if (ProfileEntity.isTablet){
            mRoot.findViewById(R.id.not_dialog_content).setVisibility(View.GONE);
            mRoot.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        // getShowsDialog separates the two modes. As a dialog the screen gets a header, top
        // gravity and the bulk-access popup. Embedded, it hides the bottom bar and shows owner and
        // size instead.
        if (getShowsDialog()) {
            mRoot.findViewById(R.id.dialog_header).setVisibility(View.VISIBLE);
            getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Phone dialogs hide the size, fill the owner from field 3, and swap the close button
            // for a back button that also dismisses.
            if (!ProfileEntity.isTablet){
                documentSize.setVisibility(View.GONE);
                documentOwner.setText(documentEntity.getString(3));
                closeButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });
                mRoot.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
            View allButton = mRoot.findViewById(R.id.all_btn);
            allButton.setVisibility(View.VISIBLE);

            // Item keys are mixed: All and None use their string resource ids, while sell, buy and
            // refi use their Side ordinals. The chosen key goes unchanged to accessToAllUsers,
            // which has to tell these apart.
            ArrayList<GroupedListItemEntity> entities = new ArrayList<>() ;

            GroupedListItemEntity.SimpleListItemHeader filterAllHeader = new GroupedListItemEntity.SimpleListItemHeader("TasksDashboardSortBy", null, 0L);
            entities.add(new GroupedListItemEntity(filterAllHeader, R.string.all, getString(R.string.all)));
            entities.add(new GroupedListItemEntity(filterAllHeader, R.string.none, getString(R.string.none)));
            entities.add(new GroupedListItemEntity(filterAllHeader, Side.sell.ordinal(), Side.sell.getText()));
            entities.add(new GroupedListItemEntity(filterAllHeader, Side.buy.ordinal(), Side.buy.getText()));
            entities.add(new GroupedListItemEntity(filterAllHeader, Side.refi.ordinal(), Side.refi.getText()));

            final GroupedListAdapter accessFilterAdapter = new GroupedListAdapter(entities);

            View popUpView = inflater.inflate(R.layout.popup_layout, null, false);
            // The popup height is computed from the filter adapter before the list is attached, so
            // the popup is sized for these five fixed entries.
            final SortFilterPopup popUp = new SortFilterPopup(popUpView, R.string.empty, this ,null, Helper.getFiltersAdapterHeight(accessFilterAdapter, 1));

            StickyListHeadersListView listView = (StickyListHeadersListView) popUpView.findViewById(R.id.elements_list);
            listView.setAdapter(accessFilterAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    GroupedListItemEntity item = accessFilterAdapter.getItem(i);
                    // Reads the static adapter at click time rather than a captured one, and
                    // narrows the long key to int.
                    DocumentAccessFragment.accessUserAdapter.accessToAllUsers((int) item.getKey());
                    popUp.dismiss();
                }
            });
            allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View myButton) {
                    popUp.showAtLocationAnchor(mRoot, myButton);
                }
            });

        } else {
            // Embedded mode takes the owner from field 2, not field 3 as the phone dialog does,
            // and shows the size from field 5.
            mRoot.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
            documentOwner = (TextView) mRoot.findViewById(R.id.doc_owner);
            documentOwner.setText(documentEntity.getString(2));

            documentSize = (TextView) mRoot.findViewById(R.id.doc_size);
            documentSize.setText(documentEntity.getString(5));
        }

        ListView documentAccess = (ListView) mRoot.findViewById(R.id.document_access_listview);
        // A new adapter starts with an empty list. Its callback receives an updated user list,
        // refreshes the rows, and resets the stored documents and people lists so they no longer
        // hold pre-change data.
        if (accessUserAdapter == null) {
            accessUserAdapter = new AccessUserAdapter(getActivity(), transactionDataStorage, roomId, new ArrayList<>(),
                    documentEntity, canManage, new OnCallBackImpl() {
                @Override
                public void onCallBack(Object usersList) {
                    accessUserAdapter.setUserEntityList((UserArrayList) usersList);
                    accessUserAdapter.notifyDataSetChanged();
                    transactionDataStorage.resetDocumentsList();
                    transactionDataStorage.resetPeopleList();
                }
            });

            // Captured in a final local so the fetch result fills the adapter created here, even
            // if another instance replaces the static field before the task finishes.
            final AccessUserAdapter fetchAdapter = accessUserAdapter;
            // The fetch runs only when a new adapter was created; a supplied adapter is shown with
            // whatever rows it already holds.
            new CommonCommandTask<>(new GetSharingViewForDocumentCommand(documentEntity.getId()), new OnCallBackImpl<UserArrayList>() {
                @Override
                public void onCallBack(UserArrayList object) {
                    fetchAdapter.setUserEntityList(object);
                    fetchAdapter.notifyDataSetChanged();
                }
            }).execute();
        }
        // The list is bound to whichever adapter the static field holds, either supplied or just
        // created; rows appear when the fetch callback notifies it.
        documentAccess.setAdapter(accessUserAdapter);

        return mRoot;
    }
}
