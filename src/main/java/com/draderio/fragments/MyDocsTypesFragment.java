/*
 * Shows a fixed two-entry chooser for users with sponsor folders: the personal folder and the
 * sponsor's folder, named from string resources and the user's sponsor name. Tapping an entry
 * opens a TransactionDocumentsFragment for it on the back stack, replacing this screen. The folder
 * counts as shared when its name differs from the personal label.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.R;
import com.draderio.adapter.FoldersGridAdapter;
import com.draderio.core.UserData;
import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.helper.FragmentHelper;

public class MyDocsTypesFragment extends BaseFragment {

    public static String TAG = MyDocsTypesFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        TabsFragment.mainBarTitleTextView.setText(R.string.my_docs);
        FragmentHelper.hideMainBarBackButton();

        mRoot = inflater.inflate(R.layout.my_docs_folders_types, null);
        FolderArrayList folderList = new FolderArrayList();
        FolderEntity personal = new FolderEntity();
        folderList.add(personal);
        FolderEntity sponsor = new FolderEntity();
        folderList.add(sponsor);
        // Item 0 is the personal entry and item 1 the sponsor entry, following the order they were
        // added; their names are set through the adapter after it is built.
        final FoldersGridAdapter foldersGridAdapter = new FoldersGridAdapter(getActivity(), getFragmentManager(), folderList, true, false);
        foldersGridAdapter.getItem(0).setName(getString(R.string.personal));
        foldersGridAdapter.getItem(1).setName(UserData.getInstance().getUser().getSponsorNameString());

        showViewTypeChanger(getActivity(), mRoot, inflater.inflate(R.layout.my_docs_folders_types_header, null), foldersGridAdapter, new OnListItemClick() {
            @Override
            public void onClick(Object object) {
                FolderEntity folderEntity = (FolderEntity) object;
                // A sponsor whose name equals the personal label would be treated as personal.
                boolean isShared = !folderEntity.getName().equals(getString(R.string.personal));
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                // Same pattern as in the folder screen: back returns here, and only one documents
                // fragment stays under its tag.
                fragmentTransaction.addToBackStack(TAG);
                FragmentHelper.removeFragment(fm, fragmentTransaction, TAG);
                FragmentHelper.removeFragment(fm, fragmentTransaction, TransactionDocumentsFragment.TAG);

                folderEntity.setShared(isShared);
                Fragment fragment = TransactionDocumentsFragment.newInstance(folderEntity, null);
                fragmentTransaction.add(R.id.tabs_content, fragment, TransactionDocumentsFragment.TAG);
                fragmentTransaction.commit();
            }
        });

        return mRoot;
    }

}
