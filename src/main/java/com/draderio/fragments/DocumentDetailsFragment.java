/*
 * Shows the header of one document and hosts two child panels, an activity list and an access
 * list, which are swapped in the fragment_content container. newInstance stores the storage,
 * document, mode, source, manage flag and starting tab directly in fields, and onCreateView reads
 * them, so an instance must be built through newInstance before it is shown. onCreateView fills
 * the header through updateDocumentDetailsInfo, which can also be called later to refresh it. Both
 * a segmented control and a radio group drive the same container swap. The access choice is
 * offered only in room modes, as defined by DocumentFragment.isRoomMode.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.DocumentSource;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.TaskDocumentEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.helper.DocumentHelper;
import com.draderio.helper.Helper;
import com.draderio.widget.SegmentControl;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class DocumentDetailsFragment extends BaseFragment {
	
	public static String TAG = DocumentDetailsFragment.class.getSimpleName();
	
	private TransactionDataStorage transactionDataStorage;
	private DocumentEntity documentEntity;
	private DocumentSource source;
	private String backButtonText;
	private int mode;

	private TextView docOwner;
	private TextView docSize;
	private TextView docName;
	private TextView checklistItemTextView;
	
	/**
	 * Starting panel: 0 selects the activity list and any other value the access list. It is
	 * unboxed in onCreateView, so it must not be null.
	 */
	private Integer tab;
	
	/**
	 * Passed on to DocumentAccessFragment; DocumentFragment sets it only when the source is a room
	 * that allows managing.
	 */
	private boolean canManage;
	
	public static DocumentDetailsFragment newInstance(TransactionDataStorage transactionDataStorage, DocumentEntity documentEntity, int mode, DocumentSource source, boolean canManage, Integer tab) {
		DocumentDetailsFragment documentDetailsFragment = new DocumentDetailsFragment();
		
		documentDetailsFragment.transactionDataStorage = transactionDataStorage;
		documentDetailsFragment.documentEntity = documentEntity;
		documentDetailsFragment.backButtonText = Helper.BACK_TEXT;
		documentDetailsFragment.mode = mode;
		documentDetailsFragment.canManage = canManage;
		documentDetailsFragment.source = source;
		documentDetailsFragment.tab = tab;
		
		return documentDetailsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.document_details, container, false);
		
		Button backButton = (Button) mRoot.findViewById(R.id.back_btn);
		backButton.setText(backButtonText);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getFragmentManager().popBackStackImmediate();
			}
		});
		
		// Both children are created once per view creation and reused by every tab switch, so each
		// replace swaps between these same two instances.
		final Fragment activityListByDocumentFragment = ActivityListByDocumentFragment.newInstance(documentEntity);
		// A null source yields a null source id rather than failing.
		final Fragment documentAccessFragment = DocumentAccessFragment.newInstance(transactionDataStorage, documentEntity, source == null ? null : source.getId(), canManage);
		
		ImageView docIcon = (ImageView) mRoot.findViewById(R.id.doc_icon);

		docName = (TextView) mRoot.findViewById(R.id.title);
		docOwner = (TextView) mRoot.findViewById(R.id.doc_owner);
		docSize = (TextView) mRoot.findViewById(R.id.doc_size);
		checklistItemTextView = (TextView) mRoot.findViewById(R.id.task_name);

		docIcon.setImageResource(DocumentHelper.getDrawableRes(documentEntity.getIconType()));
		docName.setText(documentEntity.getName());
		
		// Needs the header TextViews assigned above, so it must run after these lookups.
		updateDocumentDetailsInfo();
		
		final RadioGroup radioGroup = (RadioGroup) mRoot.findViewById(R.id.activity_access_button);

		final SegmentControl segmentedControl = (SegmentControl) mRoot.findViewById(R.id.segmented_control);
		final FragmentManager fragmentManager = getFragmentManager();
		final View allBtnDetails = mRoot.findViewById(R.id.all_btn_details);

		// The index given to addButton matches the one passed to refreshView, keeping the
		// highlighted segment in step with the shown panel. The "all" button is hidden because the
		// bulk action applies only to the access list.
		segmentedControl.addButton(R.string.activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allBtnDetails.setVisibility(View.GONE);
				fragmentManager.beginTransaction().replace(R.id.fragment_content, activityListByDocumentFragment, ActivityListByDocumentFragment.TAG).commit();
				segmentedControl.refreshView(0);
			}
		}, 0);
		// The access segment is added only for room and closed-room modes, so outside them the
		// control holds just the activity segment.
		if (DocumentFragment.isRoomMode(mode)) {
			segmentedControl.addButton(R.string.access, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					allBtnDetails.setVisibility(View.VISIBLE);
					fragmentManager.beginTransaction().replace(R.id.fragment_content, documentAccessFragment, DocumentAccessFragment.TAG).commit();
					segmentedControl.refreshView(1);
				}
			}, 1);
		}
		
		// Initial selection: tab 0 shows the activity list and any other value the access list,
		// even outside room modes. The "all" button is shown only when tab equals
		// DocumentMainFragment.ACCESS_TAB.
		segmentedControl.refreshView(tab);
		allBtnDetails.setVisibility(DocumentMainFragment.ACCESS_TAB.equals(tab) ? View.VISIBLE : View.GONE);
		fragmentManager.beginTransaction().replace(R.id.fragment_content, tab.intValue() == 0 ? activityListByDocumentFragment : documentAccessFragment, tab.intValue() == 0 ? ActivityListByDocumentFragment.TAG : DocumentAccessFragment.TAG).commit();
		
		// The menu ids mix two string resource ids, for all and none, with the ordinals of
		// Side.sell, buy and refi. The listener forwards the chosen id unchanged, so
		// accessToAllUsers must tell these apart.
		final QuickAction quickAction = new QuickAction(getActivity(), 1);
        quickAction.addActionItem(new ActionItem(R.string.all, getString(R.string.all)));
        quickAction.addActionItem(new ActionItem(R.string.none, getString(R.string.none)));
        quickAction.addActionItem(new ActionItem(Side.sell.ordinal(), Side.sell.getText()));
        quickAction.addActionItem(new ActionItem(Side.buy.ordinal(), Side.buy.getText()));
        quickAction.addActionItem(new ActionItem(Side.refi.ordinal(), Side.refi.getText()));
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Reaches the access list through a static adapter on DocumentAccessFragment, not
				// through the child instance created above.
				DocumentAccessFragment.accessUserAdapter.accessToAllUsers(actionId);
			}
		});
        
        mRoot.findViewById(R.id.all_btn_details).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quickAction.show(v);
			}
		});

		// Does the same container swap as the segmented control; the group is hidden below outside
		// room modes.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.activity:
						mRoot.findViewById(R.id.all_btn_details).setVisibility(View.GONE);
						fragmentManager.beginTransaction().replace(R.id.fragment_content, activityListByDocumentFragment, ActivityListByDocumentFragment.TAG).commit();
						break;
					case R.id.access:
						mRoot.findViewById(R.id.all_btn_details).setVisibility(View.VISIBLE);
						fragmentManager.beginTransaction().replace(R.id.fragment_content, documentAccessFragment, DocumentAccessFragment.TAG).commit();
						break;
					default:
						break;
				}
			}
		});
		
		if (!DocumentFragment.isRoomMode(mode)) {
			radioGroup.setVisibility(View.GONE);
		}

		return mRoot;
	}
	
	/**
	 * Visibility of the checklist label and the size line is reset on every call, so repeated
	 * calls after a task is linked or unlinked show the right fields. A task is looked up by
	 * document id only when both the storage and its task list exist; otherwise the plain document
	 * fields are shown.
	 */
	public void updateDocumentDetailsInfo() {
		checklistItemTextView.setVisibility(View.GONE);
		
		TaskEntity task = null;
		
		if (transactionDataStorage != null && transactionDataStorage.getTasksList() != null) {
			TaskDocumentEntity taskDocument = transactionDataStorage.getTasksList().findTaskDocumentByDocumentId(documentEntity.getId());
			
			if (taskDocument != null) {
				task = taskDocument.getTaskEntity();
			}
		}
		
		if (task != null) {
			// Linked task: the owner line shows document field 3, and the size line stays hidden
			// unless the task has a nonzero status index.
			docOwner.setText(documentEntity.getString(3));
			docSize.setVisibility(View.GONE);
			
			checklistItemTextView.setVisibility(View.VISIBLE);
			checklistItemTextView.setText("(" + task.getItemText() + ")");
			checklistItemTextView.setTextColor(task.getTextColor());
			
			if (task.getStatusIndex() != 0) {
				docSize.setVisibility(View.VISIBLE);
				
				// The status line reads as status text, then formatted status date, a dash, and
				// the owner's first and last name, drawn in the status color.
				docSize.setText(String.format("%s %s - %s %s", task.getStatusText(), UI.DATE_FORMAT.format(task.getStatusDate()), task.getOwnerUserFirstName(), task.getOwnerUserLastName()));
				docSize.setTextColor(task.getStatusTextColor());
			}
		} else {
			// No task: both lines are made visible again, because an earlier call may have hidden
			// the size line. The size text is reset to black to undo any status color.
			docOwner.setVisibility(View.VISIBLE);
			docSize.setVisibility(View.VISIBLE);
			
			docOwner.setText(documentEntity.getString(2));
			docSize.setText(documentEntity.getString(5));
			docSize.setTextColor(getResources().getColor(R.color.black));
		}		
	}
}
