/*
 * Holds a document screen made of two child fragments: a details panel in document_details and a
 * main panel in document_main, both added through the host's fragment manager. newInstance stores
 * its arguments in fields. onCreateView hides the main bar, then creates each child only when no
 * fragment with its tag exists, and skips the details panel in share-folder mode. onDestroyView
 * removes both children and shows the main bar again, so each new view starts from fresh children.
 * The static helpers group the five mode constants into room modes and folder modes.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.R;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.DocumentSource;
import com.draderio.core.entity.RoomEntity;
import com.draderio.helper.Helper;

public class DocumentFragment extends BaseFragment  {
	/**
	 * These mode values are passed to both children; they decide whether the details panel exists
	 * and which tabs it offers.
	 */
	public static final int INBOX_MODE = 0;
	public static final int FOLDER_MODE = 1;
	public static final int SHARE_FOLDER_MODE = 2;
	public static final int ROOM_MODE = 3;
	public static final int CLOSE_ROOM_MODE = 4;

	private int mode;
	
	public static boolean isRoomMode(int mode) {
		return mode == ROOM_MODE || mode == CLOSE_ROOM_MODE;
	}

	public static boolean isFolderMode(int mode) {
		return mode == FOLDER_MODE || mode == SHARE_FOLDER_MODE;
	}
	
	public static String TAG = DocumentFragment.class.getSimpleName();
	protected TransactionDataStorage transactionDataStorage;
	private DocumentEntity document;
	private DocumentSource source;
	/**
	 * Set only when onCreateView creates that child. If a fragment with the tag already exists,
	 * the field keeps its previous value, which is null on a fresh instance.
	 */
	public DocumentMainFragment documentMainFragment;
	public DocumentDetailsFragment documentDetailsFragment;
    private View documentSeparator;
    private View documentDetailsFragmentView;
	private String backBtnText;
	private OnCallBackImpl listCallback = null;
	private Integer tab;

	public static DocumentFragment newInstance(TransactionDataStorage transactionDataStorage, DocumentEntity document, int mode, DocumentSource source, OnCallBackImpl listCallback, Integer tab) {
		DocumentFragment documentFragment = new DocumentFragment();
		
		documentFragment.document = document;
		documentFragment.backBtnText = Helper.BACK_TEXT;
		documentFragment.mode = mode;
		documentFragment.source = source;
		documentFragment.transactionDataStorage = transactionDataStorage;
		documentFragment.listCallback = listCallback;
		documentFragment.tab = tab;
		
		return documentFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The main bar stays hidden while this view exists; onDestroyView shows it again.
		TabsFragment.hideMainBar();
		
		mRoot = inflater.inflate(R.layout.document, container, false);

        documentDetailsFragmentView = mRoot.findViewById(R.id.document_details);
        documentSeparator = mRoot.findViewById(R.id.document_separator);

		FragmentManager fragmentManager = getFragmentManager();

		// Share-folder mode gets no details panel; its container and separator are hidden instead.
		if (mode != SHARE_FOLDER_MODE) {
			if (fragmentManager.findFragmentByTag(DocumentDetailsFragment.TAG) == null) {

                // canManage is true only when the source is a RoomEntity that allows managing; any
                // other source, including null, gives false.
                documentDetailsFragment = DocumentDetailsFragment.newInstance(transactionDataStorage, document, mode, source, source instanceof RoomEntity && ((RoomEntity) source).isCanManage(), tab);
				fragmentManager.beginTransaction().replace(R.id.document_details, documentDetailsFragment, DocumentDetailsFragment.TAG).commit();

            }
		}
		else {
            mRoot.findViewById(R.id.document_details).setVisibility(View.GONE);
            mRoot.findViewById(R.id.document_separator).setVisibility(View.GONE);
        }

		// The tag lookup keeps a second main child from being added when one is already attached.
		if (fragmentManager.findFragmentByTag(DocumentMainFragment.TAG) == null) {
			documentMainFragment = DocumentMainFragment.newInstance(this, transactionDataStorage, document, mode, source, backBtnText, listCallback, tab);
			fragmentManager.beginTransaction().replace(R.id.document_main, documentMainFragment, DocumentMainFragment.TAG).commit();
		}

		return mRoot;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The children are removed by tag so the next onCreateView finds no stale fragments and
		// builds new ones. Nothing is done when the activity is finishing or being destroyed.
		if (!getActivity().isFinishing() && !getFragmentManager().isDestroyed()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			
			if (fragmentManager.findFragmentByTag(DocumentMainFragment.TAG) != null) {
				transaction.remove(fragmentManager.findFragmentByTag(DocumentMainFragment.TAG));
			}
			
			if (fragmentManager.findFragmentByTag(DocumentDetailsFragment.TAG) != null) {
				transaction.remove(fragmentManager.findFragmentByTag(DocumentDetailsFragment.TAG));
			}
			
			transaction.commit();
			
			TabsFragment.showMainBar(getActivity());
		}
	}

    /**
     * isShown is true only when this view and every ancestor are visible and attached to a window.
     */
    public boolean isDocDetailsFragmentVisible() {
        return documentDetailsFragmentView.isShown();
    }

    /**
     * Both toggles do nothing in share-folder mode, which keeps its details panel hidden.
     */
    public void showDocDetailsFragment() {
        if (mode != SHARE_FOLDER_MODE) {
            documentDetailsFragmentView.setVisibility(View.VISIBLE);
            documentSeparator.setVisibility(View.VISIBLE);
        }
    }

    public void hideDocDetailsFragment() {
        if (mode != SHARE_FOLDER_MODE) {
            documentDetailsFragmentView.setVisibility(View.GONE);
            documentSeparator.setVisibility(View.GONE);
        }
    }
}
