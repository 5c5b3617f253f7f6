/*
 * Shows the user's folders, either personal or sponsor-shared, in a grid or list, with a sort
 * popup, a search box, add, rename and delete modes, and opens a folder's documents when one is
 * tapped. The folder adapter is a static field shared by all instances: newInstance clears it, so
 * the next onCreateView builds a fresh adapter, while a view rebuilt on the same instance reuses
 * it. The folder list comes from the UserData cache; when nothing is cached, an empty list is
 * created and refreshFolders is asked to fill it. onCreate must run before onCreateView, because
 * the empty-state observer it creates is updated there.
 */
package com.draderio.fragments;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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
import com.draderio.adapter.FoldersGridAdapter;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.core.UserData;
import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.dialog.AddFolderDialog;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.widget.Search;
import com.draderio.widget.SortFilterPopup;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FoldersFragment extends BaseFragment {

    public static String TAG = FoldersFragment.class.getSimpleName();
    /**
     * Static, so every instance shares these two buttons; they are reassigned on each onCreateView
     * and read by updateToolbarButtons and by every changeMode call.
     */
    private static ImageButton deleteFolder;
    private static ImageButton renameFolder;
    Search search;
    private boolean isShared;
    private EmptyAdapterObserver dataSetObserver;
    private FolderArrayList folderEntities;

    /**
     * Clearing the shared adapter means the next onCreateView creates a new one with this
     * instance's isShared value, instead of reusing one built for the other folder kind.
     */
    public static FoldersFragment newInstance(boolean isShared) {
        FoldersFragment fragment = new FoldersFragment();
        fragment.isShared = isShared;
        foldersGridAdapter = null;
        return fragment;
    }

    /**
     * Outlives individual views. The observer that makes the list visible is registered only when
     * this adapter is created, not on every view rebuild.
     */
    public static FoldersGridAdapter foldersGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation folderEntities is still null here, because it is only assigned in
        // onCreateView, which then passes the real list through setDataList.
        dataSetObserver = new EmptyAdapterObserver(this, folderEntities);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With sponsor folders this screen sits below the folder-type chooser, so it gets a title
        // naming the folder kind and a back button; otherwise it is the top-level docs screen and
        // has no back button.
        if (UserData.getInstance().getUser().isHasSponsorFolders()) {
            TabsFragment.mainBarTitleTextView.setText(isShared ? UserData.getInstance().getUser().getSponsorNameString() : getString(R.string.personal));
            FragmentHelper.showMainBarBackButton();
            TabsFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            TabsFragment.mainBarTitleTextView.setText(getString(R.string.my_docs));
            FragmentHelper.hideMainBarBackButton();
        }

        mRoot = inflater.inflate(R.layout.my_docs_folders, container, false);
        // Shared folders cannot be added to, renamed or deleted from here. INVISIBLE hides the
        // toolbar but keeps its layout space.
        if (isShared) {
            mRoot.findViewById(R.id.folders_toolbar_buttons).setVisibility(View.INVISIBLE);
        }
        deleteFolder       = (ImageButton) mRoot.findViewById(R.id.my_docs_delete_folder);
        renameFolder       = (ImageButton) mRoot.findViewById(R.id.my_docs_rename_folder);

        ImageButton addFolder = (ImageButton) mRoot.findViewById(R.id.my_docs_add_folder);

        //setup grouped list
        ArrayList<GroupedListItemEntity> sortEntities = new ArrayList<>();
        // The header key "FolderSortBy" matches the key used with ProfileEntity.setFilterValue,
        // and each option's key is one of the FolderArrayList order constants.
        GroupedListItemEntity.SimpleListItemHeader header = new GroupedListItemEntity.SimpleListItemHeader("FolderSortBy", null, 0);
        sortEntities.add(new GroupedListItemEntity(header, FolderArrayList.ORDER_BY_NAME_ASC, getString(R.string.tr_doc_sort_name_asc)));
        sortEntities.add(new GroupedListItemEntity(header, FolderArrayList.ORDER_BY_NAME_DESC, getString(R.string.tr_doc_sort_name_desc)));
        sortEntities.add(new GroupedListItemEntity(header, FolderArrayList.ORDER_BY_DATE_ASC, getString(R.string.tr_doc_sort_date_asc)));
        sortEntities.add(new GroupedListItemEntity(header, FolderArrayList.ORDER_BY_DATE_DESC, getString(R.string.tr_doc_sort_date_desc)));

        final GroupedListAdapter sortAdapter = new GroupedListAdapter(sortEntities);


        RadioButton folderSorter = (RadioButton) mRoot.findViewById(R.id.folders_sort_buttons);
        folderSorter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                View popupView = inflater.inflate(R.layout.popup_layout, null, false);
                final SortFilterPopup popUp = new SortFilterPopup(popupView,
                        R.string.empty, null, null, Helper.getFiltersAdapterHeight(sortAdapter, 1));
                popUp.showAsDropDown(v);
                StickyListHeadersListView listView = (StickyListHeadersListView) popupView.findViewById(R.id.elements_list);
                listView.setAdapter(sortAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                                                // set chosen sort option
                        header.setChecked(sortAdapter.getItem(position).getKey());
                        // The chosen order is stored under the same key as the header. The list is
                        // then handed to the adapter again and notifyDataSetChanged redraws it.
                        ProfileEntity.setFilterValue("FolderSortBy", sortAdapter.getItem(position).getKey());
                        foldersGridAdapter.setFolderEntityList(folderEntities);
                        foldersGridAdapter.notifyDataSetChanged();
                        popUp.dismiss();
                    }
                });
            }
        });

        // May be null when no folder list is cached for this kind; that case is handled after the
        // adapter is set up.
        folderEntities = UserData.getCachedFolderList(isShared);
        dataSetObserver.setDataList(folderEntities);

        // The adapter is built only when none exists. When the cache was empty, it is built here
        // with a null list, and the list is supplied later by refreshFolders.
        if (foldersGridAdapter == null) {
            foldersGridAdapter = new FoldersGridAdapter(getActivity(), getFragmentManager(), folderEntities, isShared, true);
            foldersGridAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // Any data change makes the list view visible again.
                    FoldersFragment.this.absListView.setVisibility(View.VISIBLE);
                }
            });
        }

        // Registered on every view creation and removed in onDestroyView, so the shared adapter
        // holds at most one registration of this fragment's observer at a time.
        foldersGridAdapter.registerDataSetObserver(dataSetObserver);

        // No cached list: an empty list replaces the null one, and the observer is pointed at it.
        // refreshFolders receives both the list and the adapter, so it can fill one and notify the
        // other.
        if (folderEntities == null) {
            folderEntities = new FolderArrayList();
            dataSetObserver.setDataList(folderEntities);
            UserData.getInstance().refreshFolders(folderEntities, foldersGridAdapter, isShared);
        }

        // The second callback reruns updateToolbarButtons, whose result depends on
        // ProfileEntity.isList(), so the rename and delete buttons follow the current view type.
        showViewTypeChanger(getActivity(), mRoot, inflater.inflate(R.layout.my_docs_folders_header, container, false), foldersGridAdapter, new OnListItemClick() {
            @Override
            public void onClick(Object object) {
                FolderEntity folderEntity = (FolderEntity) object;
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                // The transaction goes on the back stack so back returns to this screen. This
                // fragment and any existing documents fragment are removed in the same transaction
                // before the new one is added under the same tag, so only one documents fragment
                // is present.
                fragmentTransaction.addToBackStack(TAG);
                FragmentHelper.removeFragment(fm, fragmentTransaction, TAG);
                FragmentHelper.removeFragment(fm, fragmentTransaction, TransactionDocumentsFragment.TAG);
                // The documents screen learns from the entity whether it shows a shared or a
                // personal folder.
                folderEntity.setShared(isShared);
                Fragment fragment = TransactionDocumentsFragment.newInstance(folderEntity, null);
                fragmentTransaction.add(R.id.tabs_content, fragment, TransactionDocumentsFragment.TAG);
                fragmentTransaction.commit();
            }
        }, new OnCallBackImpl() {
            @Override
            public void onCallBack(Object object) {
                updateToolbarButtons();
            }
        });
        // The search box starts with the adapter's current finder text, so a reused adapter keeps
        // its earlier query. Each new text is stored, then the list is reapplied and redrawn.
        search = Search.newInstance(mRoot, foldersGridAdapter.getFinder(), new OnCallBackImpl() {
            @Override
            public void onCallBack(Object object) {
                String text = (String) object;
                foldersGridAdapter.setFinder(text);
                foldersGridAdapter.setFolderEntityList(folderEntities);
                foldersGridAdapter.notifyDataSetChanged();
            }
        });

        addFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AddFolderDialog addFolderDialog = AddFolderDialog.newInstance(new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        // The new folder is appended to the same list the empty-state observer
                        // watches, then pushed to the adapter.
                        folderEntities.add((FolderEntity) object);
                        foldersGridAdapter.setFolderEntityList(folderEntities);
                        foldersGridAdapter.notifyDataSetChanged();
                    }
                });
                addFolderDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                addFolderDialog.show(getFragmentManager(), "dialog");
                // default mode
                foldersGridAdapter.changeMode(0, renameFolder, deleteFolder, absListView);
                foldersGridAdapter.notifyDataSetChanged();
            }
        });
        deleteFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete mode
                foldersGridAdapter.changeMode(2, renameFolder, deleteFolder, absListView);
                foldersGridAdapter.notifyDataSetChanged();

            }
        });
        renameFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // rename mode
                foldersGridAdapter.changeMode(1, renameFolder, deleteFolder, absListView);
                foldersGridAdapter.notifyDataSetChanged();
            }
        });

        updateToolbarButtons();

        return mRoot;
    }

    /**
     * Rename and delete buttons appear only on tablets in list view; in every other case they are
     * GONE, so they take no space.
     */
    private void updateToolbarButtons() {
        if (ProfileEntity.isTablet && ProfileEntity.isList()) {
            deleteFolder.setVisibility(View.VISIBLE);
            renameFolder.setVisibility(View.VISIBLE);
        } else {
            deleteFolder.setVisibility(View.GONE);
            renameFolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The static adapter outlives this view, so the observer is unregistered here to stop
        // notifying a fragment whose view is gone.
        FragmentHelper.hideMainBarBackButton();
        if (foldersGridAdapter != null && dataSetObserver != null) {
            foldersGridAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        super.onDestroyView();
    }

}
