/*
 * Feeds a sticky-header list or grid of documents, where each row is either a plain document or a
 * task's document slot and each header is a folder or a task list with its row count.
 * createDocTaskList merges the documents, the task slots and the room folders into one flat list
 * ordered by group, using docFolderMap to place each document in a folder and adding placeholder
 * rows so empty groups still get a header. getView and getHeaderView render rows and headers from
 * that list, with collapse state kept on the folder and task list objects and mirrored in
 * TransactionDataStorage. A bulk mode swaps the host view's item-click listener for one that
 * toggles row selection, and restores the saved listener when it ends.
 */
package com.draderio.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.UserData;
import com.draderio.core.api.GetDocumentsInFolderCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.DocTaskEntity;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.TaskDocumentEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.AddRenameDeleteRoomFolderDialog;
import com.draderio.dialog.DeleteFolderDialog;
import com.draderio.dialog.RenameFolderDialog;
import com.draderio.fragments.DocumentFragment;
import com.draderio.fragments.DocumentMainFragment;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.TransactionDocumentsFragment;
import com.draderio.fragments.TransactionRoomFragment;
import com.draderio.helper.DocumentHelper;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.widget.FRadioButton;
import com.draderio.widget.FTextView;
import com.draderio.widget.ListPopup;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Extends the grid adapter base and also implements the sticky list adapter, so one instance can
 * back either view; the base gets an empty list and every item query here is answered from
 * docTaskEntities instead.
 */
public class DocumentsAdapter extends StickyGridHeadersSimpleArrayAdapter<DocTaskEntity>
	implements StickyListHeadersAdapter {
	/**
	 * Also passed as the fragment tag when a row's owner picture opens the owner screen.
	 */
	public static final String TAG = DocumentsAdapter.class.getSimpleName();
	/**
	 * Column keys compared against the tag of each child in the list-mode header's columns layout;
	 * COL_GROUP_MENU marks the column that keeps its views and may carry the folder menu.
	 */
	private static final String COL_NAME = "name";
	private static final String COL_OWNER = "owner";
	private static final String COL_ADDED = "added";
	private static final String COL_SIZE = "size";
	private static final String COL_ACCESS = "access";
	private static final String COL_GROUP_MENU = "group_menu";

	private Context context;
	/**
	 * Flat row list the adapter serves: task slots first, then folder documents grouped by folder,
	 * with the default group last; replaced whole on each rebuild.
	 */
	private List<DocTaskEntity> docTaskEntities = new ArrayList<DocTaskEntity>();
	/**
	 * Documents after filtering by finder and sorting for the mode, kept so later rebuilds
	 * (folders or tasks changing) reuse them.
	 */
	private DocumentArrayList documentEntityList;
	/**
	 * Document slots from all tasks; a slot whose document id matches a listed document gets that
	 * document attached and is shown in its place.
	 */
	private List<TaskDocumentEntity> taskDocumentEntityList;
	private FragmentManager fragmentManager;
	private TransactionDataStorage transactionDataStorage;
	/**
	 * One of DocumentFragment's mode constants; decides sorting, whether a default group is added,
	 * which columns show and whether headers collapse (inbox headers do not).
	 */
	private int mode;
	/**
	 * Search text; when non-empty in folder modes, documents use the folder sort and unfiled ones
	 * are gathered under a default group.
	 */
	private String finder = "";
	private boolean isBulkMode = false;
	/**
	 * Selected rows in bulk mode; holds rows, not documents, and getSelectedDocuments maps them.
	 * Cleared when bulk mode ends.
	 */
	private ArrayList<DocTaskEntity> selected = new ArrayList<DocTaskEntity>();
	/**
	 * The list or grid whose click listener bulk mode replaces, kept so removeBulkMode restores
	 * the listener on the same view.
	 */
	private View absListView;
	/**
	 * Listener to put back when bulk mode ends: the view's previous listener, or a wrapper around
	 * the caller's OnListItemClick.
	 */
	private AdapterView.OnItemClickListener itemClickListener;
	private FRadioButton collapseAllBtn;
	/**
	 * Folders in display order; createDocTaskList empties and refills each folder's document list
	 * and may append the default group.
	 */
	private FolderArrayList roomFolders = new FolderArrayList();
	/**
	 * Maps a document id, or a placeholder id "-" + folder id, to the folder whose header the row
	 * sits under; every document row needs an entry because getHeaderId and the header helpers
	 * dereference the lookup. Entries survive rebuilds until setRoomFolders replaces the map.
	 */
	private HashMap<String, FolderEntity> docFolderMap = new HashMap<String, FolderEntity>();
	/**
	 * Count of real rows per header id, rebuilt by createDocTaskList and read by getHeaderTitle;
	 * placeholder rows count zero.
	 */
	private HashMap<Long, Integer> groupsCounter;
	/**
	 * Called with ACCESS_TAB when a row's access count is tapped.
	 */
	private OnListItemClick icoClickListener;

	/**
	 * The base receives an empty list and two layouts, but getView and getHeaderView here inflate
	 * their own layouts.
	 */
	public DocumentsAdapter(Context context, TransactionDataStorage transactionDataStorage,
			FragmentManager fragmentManager, int mode) {
		super(context, new ArrayList<DocTaskEntity>(), R.layout.sticky_header, R.layout.room_grid_item);
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.transactionDataStorage = transactionDataStorage;
		this.mode = mode;
	}

	/**
	 * Rebuilds the flat rows and per-group counts, storing them in docTaskEntities as well as
	 * returning them. Documents matched to a task slot stay out of the folders; others go to their
	 * mapped folder or to a default group whose id is Long.MAX_VALUE. Example in room mode: A
	 * mapped to folder 42, B unmapped, C matching a slot in task list 7 gives rows C, A, B under
	 * headers 7, -42 and -Long.MAX_VALUE.
	 */
	private List<DocTaskEntity> createDocTaskList(DocumentArrayList documentEntityList,
			List<TaskDocumentEntity> taskDocumentEntityList) {
		List<DocTaskEntity> docTaskEntities = new ArrayList<DocTaskEntity>();
		boolean needDefFolder;
		FolderEntity roomFolder;
		// Fresh default group; replaced below by a listed folder that already carries the default
		// id, and only given that id when needDefFolder stays true.
		FolderEntity defFolder = new FolderEntity();
		defFolder.setDocuments(new DocumentArrayList());
		// Re-sorts the folders by the saved folder sort, filtering with an empty query.
		if (mode == DocumentFragment.FOLDER_MODE || mode == DocumentFragment.SHARE_FOLDER_MODE) {
			this.roomFolders = roomFolders.filter("", (String) ProfileEntity.getFilterValue("FolderSortBy"));
		}
		// && binds tighter than ||: a default group is wanted in room and inbox modes, or in
		// folder modes while a search is active.
		needDefFolder = DocumentFragment.isRoomMode(mode) || mode == DocumentFragment.INBOX_MODE || DocumentFragment.isFolderMode(mode) && !StringUtils.isEmpty(finder);
		// Empties every folder so it can be refilled from docFolderMap; a folder already using the
		// default id becomes the default group, which stops a second one being created.
		for (Iterator<FolderEntity> it = this.roomFolders.iterator(); it.hasNext(); ) {
			roomFolder = it.next();
			roomFolder.setDocuments(new DocumentArrayList());
			if (needDefFolder && roomFolder.getId().equals(String.valueOf(Long.MAX_VALUE))) {
				needDefFolder = false;
				defFolder = roomFolder;
			}
		}
		// The new default group is expanded and named per mode: transaction docs in room modes,
		// documents otherwise.
		if (needDefFolder) {
			defFolder.setId(String.valueOf(Long.MAX_VALUE));
			defFolder.setName(context.getString(DocumentFragment.isRoomMode(mode) ? R.string.transaction_docs : R.string.documents));
			defFolder.setExpanded(true);
		}

		if (documentEntityList != null) {
			DocumentArrayList mocDocuments = new DocumentArrayList();
			boolean foundTask;
			FolderEntity docFolder;
			DocumentEntity mocDoc;
			// Places each document once: with the first task slot of the same id, else in its
			// mapped folder, else in the default group, recording that mapping.
			for (DocumentEntity document : documentEntityList) {
				foundTask = false;
				if (taskDocumentEntityList != null) {
					for (TaskDocumentEntity taskDoc : taskDocumentEntityList) {
						if (document.getId().equals(taskDoc.getDocumentId())) {
							taskDoc.setDocumentEntity(document);
							foundTask = true;
							break;
						}
					}
				}
				if (!foundTask) {
					docFolder = docFolderMap.get(document.getId());
					// A document mapped to the default group takes the else branch too, so it is
					// placed there again on each rebuild.
					if (docFolder != null && docFolder != defFolder) {
						docFolder.getDocuments().add(document);
					}
					else {
						// Unmapped documents are mapped to the current defFolder; in inbox mode
						// they go straight in, elsewhere they are queued in mocDocuments and moved
						// in below.
						docFolderMap.put(document.getId(), defFolder);
						if (mode == DocumentFragment.INBOX_MODE) {
							defFolder.getDocuments().add(document);
						}
						else {
							mocDocuments.add(document);
						}
					}
				}
			}

			// Empty groups get a placeholder document whose id is "-" + folder id so the header is still shown
			if (!needDefFolder || mocDocuments.size() != 0 || defFolder.getDocuments().size() != 0) {
				for (DocumentEntity doc : mocDocuments) {
					defFolder.getDocuments().add(doc);
				}
			}
			else {
				mocDoc = new DocumentEntity();
				mocDoc.setId("-" + defFolder.getId());
				docFolderMap.put(mocDoc.getId(), defFolder);
				defFolder.getDocuments().add(mocDoc);
			}
			// Every folder still empty gets a placeholder so its header, with its collapse arrow
			// and menu, still shows; the placeholder is mapped so header lookups find the folder.
			for (Iterator<FolderEntity> it = this.roomFolders.iterator(); it.hasNext(); ) {
				roomFolder = it.next();
				if (roomFolder.getDocuments() == null || roomFolder.getDocuments().size() == 0) {
					roomFolder.setDocuments(new DocumentArrayList());
					mocDoc = new DocumentEntity();
					mocDoc.setId("-" + roomFolder.getId());
					docFolderMap.put(mocDoc.getId(), roomFolder);
					roomFolder.getDocuments().add(mocDoc);
				}
			}
			// On later rebuilds the first loop finds this folder by its id and reuses it, so it is
			// never appended twice.
			if (needDefFolder) {
				if (!this.roomFolders.contains(defFolder)) {
					this.roomFolders.add(defFolder);
				}
			}
			// Folder groups follow folder order and the default group always comes last; a default
			// group without an id adds no rows.
			for (Iterator<FolderEntity> it = this.roomFolders.iterator(); it.hasNext(); ) {
				roomFolder = it.next();
				if (roomFolder != defFolder) {
					docTaskEntities.addAll(roomFolder.getDocuments());
				}
			}
			if (defFolder.getId() != null) {
				docTaskEntities.addAll(defFolder.getDocuments());
			}

			// Task slots go in front of every folder row.
			if (taskDocumentEntityList != null) {
				docTaskEntities.addAll(0, taskDocumentEntityList);
			}

			// Counts real rows per consecutive run of one header id. When the id changes the
			// finished run is stored, and if its id is in the stored hidden set its last row is
			// used to collapse the run's folder or task list. Example: ids 7, 7, -42, -43
			// (placeholder) give 7→2, -42→1, -43→0; the first change also stores the starting key
			// -1 with 0.
			long lastGroupId = -1;
			long currentGroupId = -1;
			int count = 0;
			DocTaskEntity lastDocTask = null;
			groupsCounter = new HashMap<Long, Integer>();
			for (DocTaskEntity docTaskEntity : docTaskEntities) {
				boolean isMocDocument =
					docTaskEntity instanceof DocumentEntity && ((DocumentEntity)docTaskEntity).getId().startsWith("-");
				currentGroupId = getHeaderId(docTaskEntity);
				if (currentGroupId == lastGroupId) {
					count += isMocDocument ? 0 : 1;
				}
				else {
					if (transactionDataStorage != null && transactionDataStorage.getTaskListsFoldersHidden().contains(lastGroupId)) {
						docTaskEntitySetVisibility(lastDocTask, false);
					}
					groupsCounter.put(lastGroupId, count);
					lastGroupId = currentGroupId;
					count = isMocDocument ? 0 : 1;
				}
				lastDocTask = docTaskEntity;
			}
			// Same step for the final run, which the loop never closes.
			if (transactionDataStorage != null && transactionDataStorage.getTaskListsFoldersHidden().contains(lastGroupId)) {
				docTaskEntitySetVisibility(lastDocTask, false);
			}
			groupsCounter.put(lastGroupId, count);
		}
		// Stored here too, so callers that ignore the return still see the new rows; then the
		// collapse-all button is relabelled from the new visibility.
		this.docTaskEntities = docTaskEntities;
		refreshCollapseExpandButton();
		return docTaskEntities;
	}

	public DocumentArrayList getDocumentEntityList() {
		return documentEntityList;
	}

	/**
	 * Filters by finder and sorts by the mode's sort before rebuilding; the argument must not be
	 * null here, although createDocTaskList itself accepts a null list.
	 */
	public void setDocumentEntityList(DocumentArrayList documentEntityList) {
		this.documentEntityList = documentEntityList.filter(finder, getSort(mode));
		this.docTaskEntities = createDocTaskList(this.documentEntityList, taskDocumentEntityList);
	}

	public List<TaskDocumentEntity> getTaskDocumentEntityList() {
		return taskDocumentEntityList;
	}

	/**
	 * Flattens every task's document slots, in task order, into one list and rebuilds; a null task
	 * list leaves an empty slot list.
	 */
	public void setTaskDocumentEntityList(List<TaskEntity> taskEntityList) {
		taskDocumentEntityList = new ArrayListEntity<TaskDocumentEntity>();
		if (taskEntityList != null) {
			for (TaskEntity task : taskEntityList) {
				for (TaskDocumentEntity taskDocument : task.getDocuments()) {
					taskDocumentEntityList.add(taskDocument);
				}
			}
		}
		this.docTaskEntities = createDocTaskList(documentEntityList, taskDocumentEntityList);
	}

	public List<DocTaskEntity> getDocTaskEntities() {
		return docTaskEntities;
	}

	/**
	 * Replaces the rows without recomputing folder placement or group counts.
	 */
	public void setDocTaskEntities(List<DocTaskEntity> docTaskEntities) {
		this.docTaskEntities = docTaskEntities;
	}

	@Override
	public int getCount() {
		return docTaskEntities.size();
	}

	@Override
	public DocTaskEntity getItem(int i) {
		return docTaskEntities.get(i);
	}

	/**
	 * Row ids are positions, so they change whenever the list is rebuilt.
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final DocTaskEntity docTaskEntity = getItem(position);
		DocumentCache holder = null;
		// A convertView holding empty_layout has no holder, so it is replaced rather than reused.
		if (view == null || view.findViewById(R.id.empty_layout) != null) {
			LayoutInflater vi = LayoutInflater.from(context);
			view = vi.inflate(ProfileEntity.isList() ? R.layout.document_list_view_item : R.layout.document_item, viewGroup, false);
			holder = new DocumentCache(view);
			view.setTag(holder);
		}
		else {
			holder = (DocumentCache)view.getTag();
		}
		// Collapsed rows and placeholders ("-" ids) return a freshly inflated empty row every
		// time.
		if (!docTaskEntityIsVisible(docTaskEntity) || (docTaskEntity instanceof DocumentEntity && ((DocumentEntity)docTaskEntity).getId().startsWith("-"))) {
			view = LayoutInflater.from(context).inflate(R.layout.empty_row, viewGroup, false);
			return view;
		}
		// A recycled view may carry another height or visibility, so both are restored.
		view.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(layoutParams);

		final DocumentEntity documentEntity;
		// Resets every optional part, since a recycled view may still show another row's state;
		// some holder fields are null in one of the two layouts, hence the null checks.
		Helper.setVisibility(holder.signed, View.GONE);
		Helper.setVisibility(holder.statusLayout, View.VISIBLE);
		if (holder.statusLayout != null) {
			holder.statusLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		Helper.setVisibility(holder.statusIcon, View.GONE);
		Helper.setVisibility(holder.statusText, View.GONE);
		Helper.setVisibility(holder.statusOwner, View.GONE);
		Helper.setVisibility(holder.thirdLine, View.GONE);
		Helper.setVisibility(holder.secondLine, View.GONE);
		Helper.setVisibility(holder.selector, View.GONE);
		Helper.setVisibility(holder.selectorBg, View.GONE);
		holder.documentNameTextView.setTextColor(context.getResources().getColor(R.color.black));
		holder.secondLine.setTextColor(context.getResources().getColor(R.color.grid_secondary_text));
		if (holder.thirdLine != null) {
			holder.thirdLine.setTextColor(context.getResources().getColor(R.color.grid_secondary_text));
		}
		// A holder built for the other layout mode is returned after the reset without binding.
		if (ProfileEntity.isList() != holder.isList) {
			return view;
		}
		holder.docTaskEntity = docTaskEntity;
		// Task slots: the new flag and highlighted background come from the task, and selection is
		// checked through the attached document.
		if (docTaskEntity instanceof TaskDocumentEntity) {
			final TaskDocumentEntity taskDocumentEntity = (TaskDocumentEntity)docTaskEntity;
			holder.isNewImageView.setVisibility(taskDocumentEntity.getTaskEntity().isNew() ? View.VISIBLE : View.GONE);
			Helper.setNewItemBackground(view,
				(isBulkMode && getSelectedDocuments().contains(taskDocumentEntity.getDocumentEntity())
					|| taskDocumentEntity.getTaskEntity().isNew()), holder.background);
			// A slot with no document yet, or without access, shows its placeholder text in the
			// task's colour and an add icon (required or optional) or a no-access icon, then
			// returns without any document data.
			if (StringUtils.isEmpty(taskDocumentEntity.getDocumentId()) || !taskDocumentEntity.isHasAccess()) {
				boolean required = taskDocumentEntity.getTaskEntity().isRequiresApproval();
				holder.documentNameTextView.setText(taskDocumentEntity.getDocumentPlaceholderText());
				int textColor = taskDocumentEntity.getTaskEntity().getTextColor();
				holder.documentNameTextView.setTextColor(textColor);
				Helper.setVisibility(holder.thirdLine, View.GONE);
				if (ProfileEntity.isList()) {
					holder.secondLine.setVisibility(View.GONE);
					Helper.setVisibility(holder.ownerLayout, View.GONE);
					if (StringUtils.isEmpty(taskDocumentEntity.getDocumentId())) {
						holder.icon.setImageResource(required ? R.drawable.ico_add_doc_required : R.drawable.ico_add_doc_optional);
					}
					else {
						holder.icon.setImageResource(R.drawable.ico_doc_na_lg);
					}
					Helper.setVisibility(holder.addedDateTextView, View.GONE);
					if (ProfileEntity.isTablet) {
						holder.addedTimeTextView.setText("");
						holder.sizeTextView.setText("");
					}
				}
				else {
					// Grid mode puts "(required)" or "(optional)" on the second line and shows a
					// thumbnail instead of an icon; the owner areas become INVISIBLE so they still
					// take their space.
					holder.secondLine.setVisibility(View.VISIBLE);
					holder.secondLine.setTextColor(textColor);
					holder.secondLine.setText(String.format("(%s)", required ? context.getResources().getString(R.string.required)
						: context.getResources().getString(R.string.optional)));
					Helper.setVisibility(holder.ownerLayout, View.INVISIBLE);
					Helper.setVisibility(holder.ownerLayoutSeparator, View.INVISIBLE);
					if (StringUtils.isEmpty(taskDocumentEntity.getDocumentId())) {
						ImageLoaderHelper.displayImage(
							ImageLoaderHelper.buildDisplayImageOptions(required ? R.drawable.thm_doc_add_required : R.drawable.thm_doc_add),
							null, holder.thumbnailImg);
					}
					else {
						ImageLoaderHelper.displayImage(
							ImageLoaderHelper.buildDisplayImageOptions(R.drawable.thm_doc_no_access), null, holder.thumbnailImg);
					}
				}
				Helper.setVisibility(holder.accessTextView, View.GONE);
				Helper.setVisibility(holder.rightIcon, View.GONE);
				Helper.setVisibility(holder.statusLayout, View.GONE);
				return view;
			}
			// A slot with a document id but no matching document in the current list stays
			// attached to nothing and is returned as reset.
			documentEntity = taskDocumentEntity.getDocumentEntity();
			if (documentEntity == null) {
				return view;
			}
			// Matched slots show the placeholder text in brackets on the second line and fill the
			// status area from the task.
			holder.secondLine.setVisibility(View.VISIBLE);
			holder.secondLine.setTextColor(taskDocumentEntity.getTaskEntity().getTextColor());
			holder.secondLine.setText("(" + taskDocumentEntity.getDocumentPlaceholderText() + ")");
			Helper.setVisibility(holder.ownerLayout, View.VISIBLE);
			Helper.setVisibility(holder.ownerLayoutSeparator, View.VISIBLE);

			// On phones the date appears only for tasks whose status index is 0.
			if (!ProfileEntity.isTablet) {
				Helper.setVisibility(holder.addedDateTextView,
					taskDocumentEntity.getTaskEntity().getStatusIndex() == 0 ? View.VISIBLE : View.GONE);
			}

			holder.documentNameTextView.setTextColor(context.getResources().getColor(R.color.black));
			Helper.setVisibility(holder.accessTextView, View.VISIBLE);
			taskDocumentEntity.getTaskEntity().fillTaskStatusLayout(holder.statusLayout, holder.statusIcon, holder.statusText,
				holder.statusOwner);
		}
		else {
			// Plain document rows always show the date field.
			documentEntity = (DocumentEntity)docTaskEntity;
			Helper.setVisibility(holder.addedDateTextView, View.VISIBLE);
		}

		// The type icon sits on the left in list mode and on the right in grid mode.
		if (ProfileEntity.isList()) {
			holder.icon.setImageResource(DocumentHelper.getDrawableRes(documentEntity.getIconType()));
		}
		else {
			holder.rightIcon.setVisibility(View.VISIBLE);
			holder.rightIcon.setImageResource(DocumentHelper.getDrawableRes(documentEntity.getIconType()));
		}
		holder.documentNameTextView.setText(documentEntity.getName());
		holder.isNewImageView.setVisibility(documentEntity.isNew() ? View.VISIBLE : View.GONE);
		// Owner text shows only outside phone list mode in room or inbox modes; owner pictures and
		// the access count only in room modes.
		if (ProfileEntity.isNotPhoneList() && (DocumentFragment.isRoomMode(mode) || mode == DocumentFragment.INBOX_MODE)) {
			holder.owner.setText(documentEntity.getString(2));
			if (DocumentFragment.isRoomMode(mode)) {
				holder.ownerLayout.setVisibility(View.VISIBLE);
				holder.ownersImage.removeAllViewsInLayout();
				int ownersAdded = 0;
				// Up to 2 owner pictures in portrait list mode, 4 otherwise; extra owners collapse
				// into a "+N" label. Example: 6 owners with limit 4 gives four pictures, then
				// "+2". With exactly 4 owners all four are pictured, since size <= limit keeps the
				// first branch.
				int maxOwner = maxOwnersCount();
				// One shared listener; each picture's tag holds its owner id, which opens that
				// owner's screen.
				final View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentHelper.showOwnerUserFragment(fragmentManager, TAG, context, (String)v.getTag());
					}
				};
				for (UserEntity owner : documentEntity.getOwners()) {
					if (ownersAdded != maxOwner || documentEntity.getOwners().size() <= maxOwner) {
						holder.ownerInfo.setVisibility(View.GONE);
						LayoutInflater vi = LayoutInflater.from(context);
						View ownerImgLayout = vi.inflate(ProfileEntity.isList() ? R.layout.owner_image_large : R.layout.owner_image_small, null, false);
						holder.ownersImage.addView(ownerImgLayout);
						ImageView ownerImg = (ImageView)ownerImgLayout.findViewById(R.id.owner_img);
						ownerImg.setContentDescription(ProfileEntity.getContext().getString(R.string.cd_owner_picture, owner.getString(1)));
						ImageLoaderHelper.displayImage(ImageLoaderHelper.userImageOptions, owner.getPictureUrl(), ownerImg,
							(ProgressBar)ownerImgLayout.findViewById(R.id.owner_img_loading));
						ownerImg.setTag(owner.getId());
						ownerImg.setOnClickListener(onClickListener);
						// A single owner also gets name and company text; with several, pictures
						// after the first get a small left margin and the text is hidden.
						if (documentEntity.getOwners().size() == 1) {
							holder.owner.setText(documentEntity.getOwners().get(0).getString(1));
							holder.ownerCompany.setText(documentEntity.getOwners().get(0).getCompanyName());
							holder.ownerInfo.setVisibility(View.VISIBLE);
							holder.owner.setVisibility(View.VISIBLE);
							holder.ownerCompany.setVisibility(View.VISIBLE);
						}
						else {
							if (ownersAdded > 0) {
								RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams)ownerImg.getLayoutParams();
								imgLayoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.tiny_padding), 0, 0, 0);
								ownerImg.setLayoutParams(imgLayoutParams);
							}
							holder.ownerInfo.setVisibility(View.GONE);
						}
						++ownersAdded;
					}
					else {
						// Tapping "+N" asks the room fragment, if found, to call changeRoomTab(2);
						// the loop stops after placing the label.
						holder.ownerInfo.setVisibility(View.VISIBLE);
						holder.owner.setText("+" + (documentEntity.getOwners().size() - ownersAdded));
						holder.ownerCompany.setVisibility(View.GONE);
						holder.ownerInfo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TransactionRoomFragment fragment = (TransactionRoomFragment)fragmentManager.findFragmentByTag(TransactionRoomFragment.TAG);
								if (fragment != null) {
									fragment.changeRoomTab(2);
								}
							}
						});
						holder.ownerInfo.setContentDescription(ProfileEntity.getContext().getString(R.string.cd_owner_extra));
						break;
					}
				}
				// Tapping the count reports the document with ACCESS_TAB, so icoClickListener must
				// be set before rows in room modes are tapped.
				holder.accessTextView.setVisibility(View.VISIBLE);
				holder.accessTextView.setText(documentEntity.getAccessCount().toString());
				holder.accessTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						icoClickListener.onClick(documentEntity, DocumentMainFragment.ACCESS_TAB);
					}
				});
			}
			else {
				holder.ownersImage.setVisibility(View.GONE);
				holder.ownerCompany.setVisibility(View.GONE);
				Helper.setVisibility(holder.accessTextView, View.GONE);
			}
		}
		else {
			Helper.setVisibility(holder.accessTextView, View.GONE);
		}
		// List mode marks new or selected documents by background. Tablets fill separate date,
		// size and time columns; phones use the single date field for the sender, getString(2) or
		// the date, picked by the prefix of the current sort.
		if (ProfileEntity.isList()) {
			Helper.setNewItemBackground(view, (isBulkMode && getSelectedDocuments().contains(documentEntity) || documentEntity.isNew()),
				holder.background);
			if (ProfileEntity.isTablet) {
				holder.addedDateTextView.setText(Helper.formatDate(UI.DATE_FORMAT, documentEntity.getCreatedDate()));
				if (mode == DocumentFragment.FOLDER_MODE || mode == DocumentFragment.SHARE_FOLDER_MODE) {
					holder.ownerLayout.setVisibility(View.GONE);
				}
				holder.sizeTextView.setText(documentEntity.getString(4));
				holder.addedTimeTextView.setText(Helper.formatDate(UI.TIME_FORMAT, documentEntity.getCreatedDate()));
			}
			else {
				String sort = getSort(mode);
				if (sort.startsWith(DocumentArrayList.ORDER_BY_SENDER)) {
					holder.addedDateTextView.setText(documentEntity.getSentFrom());
				}
				else if (sort.startsWith(DocumentArrayList.ORDER_BY_OWNER)) {
					holder.addedDateTextView.setText(documentEntity.getString(2));
				}
				else {
					holder.addedDateTextView.setText(Helper.formatDate(UI.DATE_FORMAT, documentEntity.getCreatedDate()));
				}
			}
		}
		else {
			// Grid mode loads the thumbnail; task slots put the date on the third line because the
			// second holds the placeholder text, plain documents on the second.
			ImageLoaderHelper.displayImage(ImageLoaderHelper.documentImageOptions, documentEntity.getThumbnailUrl(), holder.thumbnailImg, holder.loading);
			if (docTaskEntity instanceof TaskDocumentEntity) {
				holder.thirdLine.setVisibility(View.VISIBLE);
				holder.thirdLine.setTextColor(context.getResources().getColor(R.color.grid_secondary_text));
				holder.thirdLine.setText(Helper.formatDate(UI.DATE_FORMAT, documentEntity.getCreatedDate()));
			}
			else {
				holder.secondLine.setVisibility(View.VISIBLE);
				holder.secondLine.setTextColor(context.getResources().getColor(R.color.grid_secondary_text));
				holder.secondLine.setText(Helper.formatDate(UI.DATE_FORMAT, documentEntity.getCreatedDate()));
			}
			// Outside room modes the owner block is hidden and the third line shows the sender.
			if (DocumentFragment.isRoomMode(mode)) {
				holder.ownerLayoutSeparator.setVisibility(View.VISIBLE);
			}
			else {
				holder.ownerLayout.setVisibility(View.GONE);
				holder.ownerLayoutSeparator.setVisibility(View.GONE);
				holder.thirdLine.setVisibility(View.VISIBLE);
				holder.thirdLine.setText(documentEntity.getSentFrom());
			}
		}

		// The checkbox follows selected; in grid mode selectorBg is shown only for a checked cell.
		if (isSelectable(docTaskEntity)) {
			holder.selector.setVisibility(View.VISIBLE);
			if (!ProfileEntity.isList()) {
				holder.selectorBg.setVisibility(View.GONE);
			}
			if (selected.contains(docTaskEntity)) {
				holder.selector.setImageResource(R.drawable.ico_checkmark_on);
				if (!ProfileEntity.isList()) {
					holder.selectorBg.setVisibility(View.VISIBLE);
				}
			}
			else {
				holder.selector.setImageResource(R.drawable.ico_checkmark_off);
				if (!ProfileEntity.isList()) {
					holder.selectorBg.setVisibility(View.GONE);
				}
			}
		}
		else {
			holder.selector.setVisibility(View.GONE);
			if (!ProfileEntity.isList()) {
				holder.selectorBg.setVisibility(View.GONE);
			}
		}

		return view;
	}

	/**
	 * True only in bulk mode and only for real rows: documents that are not placeholders, and task
	 * slots with an attached document.
	 */
	private boolean isSelectable(DocTaskEntity docTaskEntity) {
		return isBulkMode
			&& ((docTaskEntity instanceof DocumentEntity && !((DocumentEntity)docTaskEntity).getId().startsWith("-"))
			|| (docTaskEntity instanceof TaskDocumentEntity && ((TaskDocumentEntity)docTaskEntity).getDocumentEntity() != null));
	}

	/**
	 * Inbox, room and searching folder modes read their saved sort setting; every other case sorts
	 * by name ascending.
	 */
	private String getSort(int mode) {
		return mode == DocumentFragment.INBOX_MODE ? (String) ProfileEntity.getFilterValue("InboxSortBy") :
			DocumentFragment.isRoomMode(mode) ? (String) ProfileEntity.getFilterValue("TransactionDocumentSortBy") :
				DocumentFragment.isFolderMode(mode) && !StringUtils.isEmpty(finder) ? (String) ProfileEntity.getFilterValue("FolderSortBy") :
				DocumentArrayList.ORDER_BY_NAME_ASC;
	}

	/**
	 * Installs a listener that toggles selection of selectable rows and redraws, keeping the
	 * listener to restore in itemClickListener. Without onListItemClick the view's existing
	 * listener is saved, read from the wrapped list for a sticky list view; with one, the saved
	 * listener is a wrapper passing getItem(position) to it.
	 */
	private void updateListeners(View absListView, final OnListItemClick onListItemClick) {
		this.absListView = absListView;

		AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// In list mode on a plain AdapterView the clicked position is shifted down by one
				// before the lookup.
				DocTaskEntity docTaskEntity = getItem(ProfileEntity.isList() && DocumentsAdapter.this.absListView instanceof AdapterView ? position - 1 : position);
				if (isSelectable(docTaskEntity)) {
					if (selected.contains(docTaskEntity)) {
						selected.remove(docTaskEntity);
					}
					else {
						selected.add(docTaskEntity);
					}
					DocumentsAdapter.this.notifyDataSetChanged();
				}
			}
		};

		if (onListItemClick == null) {
			if (absListView instanceof StickyListHeadersListView) {
				itemClickListener = ((StickyListHeadersListView)absListView).getWrappedList().getOnItemClickListener();
				((StickyListHeadersListView)absListView).setOnItemClickListener(myItemClickListener);
			}
			else {
				itemClickListener = ((AdapterView)absListView).getOnItemClickListener();
				((AdapterView)absListView).setOnItemClickListener(myItemClickListener);
			}

		}
		else {
			itemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					onListItemClick.onClick(getItem(position));
				}
			};
			if (absListView instanceof StickyListHeadersListView) {
				((StickyListHeadersListView)absListView).setOnItemClickListener(myItemClickListener);
			}
			else {
				((AdapterView)absListView).setOnItemClickListener(myItemClickListener);
			}
		}
	}

	/**
	 * Re-attaches the bulk-mode listener to a possibly different view; does nothing outside bulk
	 * mode.
	 */
	public void updateView(View absListView, OnListItemClick onListItemClick) {
		if (isBulkMode) {
			updateListeners(absListView, onListItemClick);
		}
	}

	public void setBulkMode(View absListView) {
		setBulkMode(absListView, null);
	}

	/**
	 * A second call while in bulk mode is ignored, so the saved listener is never overwritten with
	 * the bulk one.
	 */
	public void setBulkMode(View absListView, OnListItemClick onListItemClick) {
		if (!isBulkMode) {
			updateListeners(absListView, onListItemClick);
			isBulkMode = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * Puts the saved listener back on the view bulk mode was started on, then drops the selection
	 * and redraws.
	 */
	public void removeBulkMode() {
		if (isBulkMode) {
			if (absListView instanceof StickyListHeadersListView) {
				((StickyListHeadersListView)absListView).setOnItemClickListener(itemClickListener);
			}
			else {
				((AdapterView)absListView).setOnItemClickListener(itemClickListener);
			}
			isBulkMode = false;
			selected.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Counts rows that can be selected, which is zero outside bulk mode.
	 */
	public int getSelectableCount() {
		int selectableCount = 0;
		for (DocTaskEntity docTaskEntity : docTaskEntities) {
			if (isSelectable(docTaskEntity)) {
				++selectableCount;
			}
		}
		return selectableCount;
	}

	/**
	 * Replaces the selection with every selectable row, so outside bulk mode it ends up empty.
	 */
	public void selectAll() {
		selected.clear();
		for (DocTaskEntity docTaskEntity : docTaskEntities) {
			if (isSelectable(docTaskEntity)) {
				selected.add(docTaskEntity);
			}
		}
		notifyDataSetChanged();
	}

	public void deselectAll() {
		selected.clear();
		notifyDataSetChanged();
	}

	public String getFinder() {
		return finder;
	}

	/**
	 * Only stored; takes effect at the next setDocumentEntityList or rebuild.
	 */
	public void setFinder(String finder) {
		this.finder = finder;
	}

	/**
	 * Returns the live list, so the caller's changes alter the selection directly.
	 */
	public List<DocTaskEntity> getSelected() {
		return selected;
	}

	/**
	 * Unlike deselectAll, does not redraw.
	 */
	public void clearSelection() {
		selected.clear();
	}

	/**
	 * Task slots give their attached document, which isSelectable requires to be set before a slot
	 * can be selected.
	 */
	public DocumentArrayList getSelectedDocuments() {
		DocumentArrayList selectedDocs = new DocumentArrayList();
		for (DocTaskEntity docTaskEntity : selected) {
			if (docTaskEntity instanceof DocumentEntity) {
				selectedDocs.add((DocumentEntity)docTaskEntity);
			}
			else {
				selectedDocs.add(((TaskDocumentEntity)docTaskEntity).getDocumentEntity());
			}
		}
		return selectedDocs;
	}

	@Override
	public long getHeaderId(int position) {
		DocTaskEntity docTaskEntity = getItem(position);
		return getHeaderId(docTaskEntity);
	}

	/**
	 * Task slots use their task list id, or Long.MAX_VALUE when the list is not found; documents
	 * use the negated folder id, keeping folder groups apart from task list groups when ids are
	 * positive. Example: list "7" gives 7, folder "42" gives -42, the default group
	 * -Long.MAX_VALUE. Ids must be numeric strings for parseLong.
	 */
	public long getHeaderId(DocTaskEntity docTaskEntity) {
		long headerId;
		if (docTaskEntity instanceof TaskDocumentEntity) {
			TaskListEntity taskListEntity = getTaskListById(docTaskEntity);
			headerId = taskListEntity == null ? Long.MAX_VALUE : Long.parseLong(taskListEntity.getTaskListId());
		}
		else {
			headerId = -1 * Long.parseLong(docFolderMap.get(((DocumentEntity)docTaskEntity).getId()).getId());
		}
		return headerId;
	}

	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {
		final DocTaskEntity docTaskEntity = getItem(position);
		LayoutInflater mInflater = LayoutInflater.from(context);
		final View.OnClickListener collapseListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inbox headers don't collapse. The stored hidden set is toggled first when
				// present and its result sets the new state; otherwise the folder or task list
				// flips its own flag.
				if (mode != DocumentFragment.INBOX_MODE) {
					final long currentGroupId = getHeaderId(position);
					Boolean isVisible = null;
					if (transactionDataStorage != null) {
						isVisible = transactionDataStorage.changeTaskListsFoldersVisibility(currentGroupId);
					}
					if (docTaskEntity instanceof TaskDocumentEntity) {
						TaskListEntity taskListEntity = getTaskListById(docTaskEntity);
						taskListEntity.setExpanded(isVisible == null ? !taskListEntity.isExpanded() : isVisible);
					}
					else {
						final FolderEntity folder = docFolderMap.get(((DocumentEntity)docTaskEntity).getId());
						folder.setExpanded(isVisible == null ? !folder.isExpanded() : isVisible);
						// A folder whose documents were never loaded fetches them in the
						// background when toggled; the result fills and expands the folder, maps
						// each document to it, is appended to the documents fragment's list, and
						// the whole list is rebuilt from that.
						if (folder.isNeedRefreshDocs()) {
							new CommonCommandTask<DocumentArrayList>(new GetDocumentsInFolderCommand(folder.getId()),
								new OnCallBackImpl<DocumentArrayList>() {
									@Override
									public void onCallBack(DocumentArrayList documentEntities) {
										folder.getDocuments().clear();
										folder.getDocuments().addAll(documentEntities);
										folder.setNeedRefreshDocs(false);
										folder.setExpanded(true);
										for (DocumentEntity documentEntity : documentEntities) {
											docFolderMap.put(documentEntity.getId(), folder);
										}
										TransactionDocumentsFragment fragment = (TransactionDocumentsFragment)fragmentManager.findFragmentByTag(TransactionDocumentsFragment.TAG);
										fragment.documentEntities.addAll(documentEntities);
										setDocumentEntityList(fragment.documentEntities);
										notifyDataSetChanged();
									}
								}).execute();
						}
					}
					refreshCollapseExpandButton();
					notifyDataSetChanged();
				}
			}
		};

		View vi = mInflater
			.inflate(ProfileEntity.isList() ? R.layout.document_list_view_item : R.layout.document_item, parent, false);
		LinearLayout layout = (LinearLayout)vi;
		// Opens a two-entry popup, rename then delete, for the header's folder; only attached to
		// document headers.
		View.OnClickListener groupMenuButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FolderEntity roomFolder = docFolderMap.get(((DocumentEntity) docTaskEntity).getId());
				final ListPopup listPopup = new ListPopup(context, 2, R.string.empty, null);
				listPopup.addListItem(1, context.getResources().getString(R.string.rename), R.drawable.ico_rename_dark);
				listPopup.addListItem(2, context.getResources().getString(R.string.delete), R.drawable.ico_delete_dark);
				listPopup.setClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						listPopup.dismiss();
						// Room modes open the room folder dialog, passing 20 for the first entry
						// and 30 otherwise, and on completion reload the room's folders and reset
						// them here.
						if (DocumentFragment.isRoomMode(mode)) {
							final OnCallBackImpl folderRefreshCallback = new OnCallBackImpl() {
								@Override
								public void onCallBack() {
									Fragment fragment = fragmentManager.findFragmentByTag(TransactionRoomFragment.TAG);
									if (fragment != null) {
										roomFolders = ((TransactionRoomFragment)fragment).transactionDataStorage.getRoomFoldersList(true, new OnCallBackImpl() {
											@Override
											public void onCallBack() {
												setRoomFolders(roomFolders);
												notifyDataSetChanged();
											}
										});
									}
								}
							};
							if (position == 0) {
								AddRenameDeleteRoomFolderDialog.newInstance(roomFolder, 20, folderRefreshCallback)
									.show(fragmentManager, AddRenameDeleteRoomFolderDialog.TAG);
							}
							else {
								AddRenameDeleteRoomFolderDialog.newInstance(roomFolder, 30, folderRefreshCallback)
									.show(fragmentManager, AddRenameDeleteRoomFolderDialog.TAG);
							}
						}
						else {
							// Other modes open the rename or delete dialog and ask the documents
							// fragment to refresh its folders; both callback forms do the same.
							final OnCallBackImpl folderRefreshCallback = new OnCallBackImpl() {
								@Override
								public void onCallBack() {
									TransactionDocumentsFragment fragment = (TransactionDocumentsFragment)fragmentManager.findFragmentByTag(TransactionDocumentsFragment.TAG);
									if (fragment != null) {
										fragment.refreshFolders();
									}
								}
								@Override
								public void onCallBack(Object result) {
									onCallBack();
								}
							};
							if (position == 0) {
								RenameFolderDialog dialog = RenameFolderDialog.newInstance(roomFolder, folderRefreshCallback);
								dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
								dialog.show(fragmentManager, "dialog");
							}
							else {
								DeleteFolderDialog dialog = DeleteFolderDialog.newInstance(roomFolder, folderRefreshCallback);
								dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
								dialog.show(fragmentManager, "dialog");
							}
						}
					}
				});
				listPopup.showAtLocation(v, v, Gravity.TOP | Gravity.LEFT);
			}
		};

		// List mode: each column child is tagged with a COL_ key. Non-menu columns are emptied and
		// refilled; name and menu columns are always filled, the others only on tablets while the
		// group is expanded, and the rest turn INVISIBLE so they keep their width.
		if (ProfileEntity.isList()) {
			LinearLayout items = (LinearLayout)layout.findViewById(R.id.columns);
			LinearLayout item;
			String tag;
			for (int i = 0, cnt = items.getChildCount(); i < cnt; ++i) {
				item = (LinearLayout)items.getChildAt(i);
				tag = (String)item.getTag();
				if (!StringUtils.equals(tag, COL_GROUP_MENU)) {
					item.removeAllViewsInLayout();
				}
				if (ProfileEntity.isTablet && docTaskEntityIsVisible(docTaskEntity)
					|| StringUtils.equals(tag, COL_NAME) || StringUtils.equals(tag, COL_GROUP_MENU)) {
					boolean displayFolder;
					// The access column is only for room modes; the owner column is dropped
					// entirely in folder modes.
					if (StringUtils.equals(tag, COL_ACCESS) && !DocumentFragment.isRoomMode(mode)) {
						item.setVisibility(View.INVISIBLE);
					}
					else if (StringUtils.equals(tag, COL_OWNER) && (mode == DocumentFragment.FOLDER_MODE || mode == DocumentFragment.SHARE_FOLDER_MODE)) {
						item.setVisibility(View.GONE);
					}
					else {
						// The folder menu is offered only for real folders, not the default group
						// or the user's default My Docs folder, and never in share folder mode;
						// every other column toggles collapse.
						displayFolder = false;
						if (docTaskEntity instanceof DocumentEntity) {
							FolderEntity folder = docFolderMap.get(((DocumentEntity)docTaskEntity).getId());
							if (!StringUtils.equals(folder.getId(), String.valueOf(Long.MAX_VALUE))
								&& !StringUtils.equals(folder.getId(), UserData.getInstance().getUser().getMyDocsDefaultFolderId())) {
								displayFolder = true;
							}
							else {
								displayFolder = false;
							}
						}
						if (StringUtils.equals(tag, COL_GROUP_MENU) && mode != DocumentFragment.SHARE_FOLDER_MODE && displayFolder) {
							item.setVisibility(View.VISIBLE);
							item.setOnClickListener(groupMenuButtonClickListener);
							item.setContentDescription(context.getResources().getString(R.string.cd_group_menu));
						}
						else {
							item.setOnClickListener(collapseListener);
						}
						if (StringUtils.equals("name", tag)) {
							addHeaderIcons(docTaskEntity, item);
							vi.setContentDescription(getHeaderContentDescription(docTaskEntity));
						}
						item.addView(getHeaderTextView(position, docTaskEntity, tag));
					}
				}
				else {
					item.setVisibility(View.INVISIBLE);
				}
			}
		}
		else {
			// Grid mode empties the inflated layout into a vertical container holding a new
			// horizontal row and a divider below it; layout now points at the row, so the height
			// set at the end applies to it.
			layout.removeAllViewsInLayout();
			layout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams layoutParams;
			layout = new LinearLayout(context);
			layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			((LinearLayout)vi).addView(layout);

			LinearLayout divider = new LinearLayout(context);
			layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.dividerHeight));
			divider.setLayoutParams(layoutParams);
			divider.setBackgroundColor(context.getResources().getColor(R.color.divider_light));
			((LinearLayout)vi).addView(divider);

			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			int padding = context.getResources().getDimensionPixelSize(R.dimen.control_padding);
			layout.setPadding(padding, 0, padding, 0);
			FTextView headerView = getHeaderTextView(position, docTaskEntity, (String)((LinearLayout)vi).getTag());
			vi.setContentDescription(getHeaderContentDescription(docTaskEntity));
			addHeaderIcons(docTaskEntity, layout);
			headerView.setPadding(0, 0, 100, 0);
			// Same folder test as in list mode, plus a null check on the mapping.
			if (docTaskEntity instanceof DocumentEntity && mode != DocumentFragment.SHARE_FOLDER_MODE
				&& docFolderMap.get(((DocumentEntity)docTaskEntity).getId()) != null &&
				!StringUtils.equals(docFolderMap.get(((DocumentEntity)docTaskEntity).getId()).getId(), UserData.getInstance().getUser().getMyDocsDefaultFolderId()) &&
				!StringUtils.equals(docFolderMap.get(((DocumentEntity)docTaskEntity).getId()).getId(), String.valueOf(Long.MAX_VALUE))) {
				LinearLayout menuLayout = new LinearLayout(context);
				layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				menuLayout.setGravity(Gravity.RIGHT);
				menuLayout.setLayoutParams(layoutParams);
				ImageButton groupMenuButton = new ImageButton(context);
				groupMenuButton.setPadding(Helper.convertDpToPixel(10), 0, 0, 0);
				groupMenuButton.setImageResource(R.drawable.ico_group_actions);
				groupMenuButton.setBackgroundResource(R.color.transparent);
				groupMenuButton.setOnClickListener(groupMenuButtonClickListener);
				menuLayout.addView(groupMenuButton);
				// A 1x1 button carries the menu's content description and click, so accessibility
				// services can reach the menu.
				ImageButton cdButton = new ImageButton(context);
				cdButton.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
				cdButton.setContentDescription(context.getResources().getString(R.string.cd_group_menu));
				cdButton.setOnClickListener(groupMenuButtonClickListener);
				layout.addView(cdButton);
				layout.addView(headerView);
				layout.addView(menuLayout);
			}
			else {
				layout.addView(headerView);
			}
			vi.setOnClickListener(collapseListener);
		}
		// Sets the header height on the row in grid mode, or on the whole inflated view in list
		// mode.
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.table_header_height);
		layout.setLayoutParams(layoutParams);
		vi.setBackgroundColor(context.getResources().getColor(R.color.table_header_bg));
		return vi;
	}

	/**
	 * Single-line, ellipsized, all-caps black text at the list header size.
	 */
	private FTextView getHeaderTextView(int position, DocTaskEntity docTaskEntity, String tag) {
		FTextView headerView = new FTextView(context);
		headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			context.getResources().getDimensionPixelSize(R.dimen.list_view_header));
		headerView.setTextColor(context.getResources().getColor(R.color.black));
		headerView.setSingleLine(true);
		headerView.setEllipsize(TextUtils.TruncateAt.END);
		headerView.setText(getHeaderTitle(tag, docTaskEntity, position));
		headerView.setAllCaps(true);
		return headerView;
	}

	/**
	 * Adds an expand/collapse arrow and a group icon (the task list's status icon or a folder
	 * icon), except in inbox mode; the arrow's description joins the state word and the group name
	 * with "_".
	 */
	private void addHeaderIcons(DocTaskEntity docTaskEntity, LinearLayout layout) {
		if (mode != DocumentFragment.INBOX_MODE) {
			ImageView img = new ImageView(context);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			img.setPadding(Helper.convertDpToPixel(10), 0, Helper.convertDpToPixel(10), 0);
            boolean isDocVisible = docTaskEntityIsVisible(docTaskEntity);
			img.setImageResource(isDocVisible ? R.drawable.collapse_down : R.drawable.collapse_right);
			String descr = context.getString(isDocVisible ? R.string.cd_expanded : R.string.cd_collapsed) + "_";
			if (docTaskEntity instanceof TaskDocumentEntity) {
				descr += getTaskListById(docTaskEntity).getTaskListName();
			}
			else {
				descr += docFolderMap.get(((DocumentEntity)docTaskEntity).getId()).getName();
			}
			img.setContentDescription(descr);
			layout.addView(img);
			ImageView statusIcon = new ImageView(context);
			statusIcon.setPadding(0, 0, Helper.convertDpToPixel(10), 0);
			statusIcon.setImageResource(docTaskEntity instanceof TaskDocumentEntity
				? getTaskListById(docTaskEntity).getStatusIcon() : R.drawable.ico_group_folder);
			layout.addView(statusIcon);
		}
	}

	/**
	 * The group name, used as the header's accessibility text.
	 */
	private String getHeaderContentDescription(DocTaskEntity docTaskEntity) {
		String headerContentDescription;
		if (docTaskEntity instanceof TaskDocumentEntity) {
			headerContentDescription = getTaskListById(docTaskEntity).getTaskListName();
		}
		else {
			FolderEntity roomFolderEntity = docFolderMap.get(((DocumentEntity)docTaskEntity).getId());
			headerContentDescription = roomFolderEntity.getName();
		}
		return headerContentDescription;
	}

	/**
	 * Column title: the name column gets the group name with its row count, such as "Contracts
	 * (3)"; the others get fixed labels, with the owner column reading Owner in room modes and
	 * From in inbox mode.
	 */
	private String getHeaderTitle(String tag, DocTaskEntity docTaskEntity, int position) {
		String ret = "";
		if (StringUtils.equals(tag, COL_NAME)) {
			// Number of real rows in this group as of the last rebuild.
			Integer count = groupsCounter.get(getHeaderId(position));
			if (docTaskEntity instanceof TaskDocumentEntity) {
				ret = getTaskListById(docTaskEntity).getTaskListName();
			}
			else {
				FolderEntity roomFolderEntity = docFolderMap.get(((DocumentEntity)docTaskEntity).getId());
				ret = roomFolderEntity.getName();
				// A group whose only row is a placeholder counts 0 here, so the folder's own
				// document count is shown instead while its documents are not loaded.
				if (count == 0 && roomFolderEntity.isNeedRefreshDocs()) {
					count = roomFolderEntity.getDocumentsCount();
				}
			}
			if (groupsCounter != null) {
				ret = String.format("%s (%s)", ret, count == null ? 0 : count);
			}
		}
		else if (StringUtils.equals(tag, COL_OWNER)) {
			if (DocumentFragment.isRoomMode(mode)) {
				ret = context.getString(R.string.owner);
			}
			else if (mode == DocumentFragment.INBOX_MODE) {
				ret = context.getString(R.string.from);
			}
		}
		else if (StringUtils.equals(tag, COL_ADDED)) {
			ret = context.getString(R.string.added);
		}
		else if (StringUtils.equals(tag, COL_SIZE)) {
			ret = context.getString(R.string.size);
		}
		else if (StringUtils.equals(tag, COL_ACCESS)) {
			ret = context.getString(R.string.access);
		}
		return ret;
	}

	public void setIcoClickListener(OnListItemClick icoClickListener) {
		this.icoClickListener = icoClickListener;
	}

	/**
	 * Rebuilds from the last documents and task slots given to the setters.
	 */
	public List<DocTaskEntity> createDocTaskList() {
		return createDocTaskList(documentEntityList, taskDocumentEntityList);
	}

	/**
	 * Replaces the folders, rebuilds docFolderMap from each folder's documents, then rebuilds the
	 * rows. Folders with no document list are marked to load lazily and start collapsed; their
	 * headers show the folder's own count until loaded.
	 */
	public void setRoomFolders(FolderArrayList roomFolders) {
		this.roomFolders = roomFolders;
		this.docFolderMap = new HashMap<String, FolderEntity>();
		for (Iterator<FolderEntity> fit = roomFolders.iterator(); fit.hasNext(); ) {
			FolderEntity roomFolder = fit.next();
			if (roomFolder.getDocuments() == null) {
				roomFolder.setDocuments(new DocumentArrayList());
				roomFolder.setNeedRefreshDocs(true);
				roomFolder.setExpanded(false);
			}
			for (Iterator<DocumentEntity> dit = roomFolder.getDocuments().iterator(); dit.hasNext(); ) {
				DocumentEntity documentEntity = dit.next();
				docFolderMap.put(documentEntity.getId(), roomFolder);
			}
		}
		this.docTaskEntities = createDocTaskList();
	}

	/**
	 * Runs only when a button was attached. If any row is visible the button reads collapse all,
	 * otherwise expand all; its click updates every folder and task list and the stored state,
	 * redraws and relabels itself, so transactionDataStorage must be non-null.
	 */
	private void refreshCollapseExpandButton() {
		if (collapseAllBtn != null) {
			boolean collapse = false;
			for (DocTaskEntity taskDocumentEntity : docTaskEntities) {
				if (docTaskEntityIsVisible(taskDocumentEntity)) {
					collapse = true;
					break;
				}
			}
			if (collapse) {
				collapseAllBtn.setText(context.getString(R.string.collapse_all));
				collapseAllBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (DocTaskEntity t : docTaskEntities) {
							docTaskEntitySetVisibility(t, false);
						}
						// The hidden set is rebuilt to hold the header id of every row's group.
						transactionDataStorage.getTaskListsFoldersHidden().clear();
						for (DocTaskEntity t : docTaskEntities) {
							transactionDataStorage.getTaskListsFoldersHidden().add(getHeaderId(t));
						}

						transactionDataStorage.collapseAllTaskListsFoldersVisibility();
						notifyDataSetChanged();
						refreshCollapseExpandButton();
					}
				});
			}
			else {
				collapseAllBtn.setText(context.getString(R.string.expand_all));
				collapseAllBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (DocTaskEntity t : docTaskEntities) {
							docTaskEntitySetVisibility(t, true);
						}
						transactionDataStorage.expandAllTaskListsFoldersVisibility();
						notifyDataSetChanged();
						refreshCollapseExpandButton();
					}
				});
			}
		}
	}

	/**
	 * Only tablets use the button; on other devices it is left untouched.
	 */
	public void setCollapseExpandButton(FRadioButton btn) {
		if (ProfileEntity.isTablet) {
			collapseAllBtn = btn;
			collapseAllBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Expansion lives on the folder or task list, so all rows of a group share it; rows whose
	 * folder or task list is not found count as visible.
	 */
	private boolean docTaskEntityIsVisible(DocTaskEntity docTaskEntity) {
		boolean expanded = true;
		if (docTaskEntity instanceof TaskDocumentEntity) {
			TaskListEntity taskListEntity = getTaskListById(docTaskEntity);
			if (taskListEntity != null) {
				expanded = getTaskListById(docTaskEntity).isExpanded();
			}
		}
		else {
			FolderEntity roomFolder = docFolderMap.get(((DocumentEntity)docTaskEntity).getId());
			if (roomFolder != null) {
				expanded = roomFolder.isExpanded();
			}
		}
		return expanded;
	}

	/**
	 * Setting one row sets its whole group; null is ignored.
	 */
	private void docTaskEntitySetVisibility(DocTaskEntity docTaskEntity, boolean isExpand) {
		if (docTaskEntity != null) {
			if (docTaskEntity instanceof TaskDocumentEntity) {
				getTaskListById(docTaskEntity).setExpanded(isExpand);
			}
			else {
				docFolderMap.get(((DocumentEntity)docTaskEntity).getId()).setExpanded(isExpand);
			}
		}
	}

	/**
	 * Looks up the slot's task list in TransactionDataStorage by the task's list id; getHeaderId
	 * and docTaskEntityIsVisible allow a null result.
	 */
	private TaskListEntity getTaskListById(DocTaskEntity docTaskEntity) {
		return transactionDataStorage.getTaskListById(((TaskDocumentEntity)docTaskEntity).getTaskEntity().getTaskListId());
	}

	/**
	 * 2 in portrait list mode, 4 otherwise.
	 */
	private int maxOwnersCount() {
		return ProfileEntity.isList() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4;
	}

	/**
	 * View holder kept in the item view's tag; isList records the layout mode it was built for, so
	 * getView can skip binding a view of the other mode.
	 */
	private static final class DocumentCache {
		private DocTaskEntity docTaskEntity;
		private final boolean isList = ProfileEntity.isList();
		private View background;
		private ImageView icon;
		private ImageView signed;
		private ImageView selector;
		private final ImageView thumbnailImg;
		private final TextView documentNameTextView;
		private final TextView secondLine;
		private final TextView thirdLine;
		private final TextView addedDateTextView;
		private final TextView addedTimeTextView;
		private final TextView sizeTextView;
		private final TextView accessTextView;
		private final ProgressBar loading;
		private final LinearLayout selectorBg;
		private final ImageView isNewImageView;
		private final View ownerLayout;
		private final View ownerLayoutSeparator;
		private final TextView owner;
		private final TextView ownerCompany;
		private final LinearLayout ownersImage;
		private final View ownerInfo;
		private View statusLayout;
		private ImageView statusIcon;
		private TextView statusText;
		private TextView statusOwner;
		private ImageView rightIcon;

		/**
		 * findViewById returns null for ids missing from the inflated layout, so some fields are
		 * null in the list or grid layout.
		 */
		private DocumentCache(View vi) {
			background = vi.findViewById(R.id.background_img);
			icon = (ImageView)vi.findViewById(R.id.doc_icon);
			signed = (ImageView)vi.findViewById(R.id.signed);
			selector = (ImageView)vi.findViewById(R.id.doc_selector);
			thumbnailImg = (ImageView)vi.findViewById(R.id.doc_thumbnail);
			documentNameTextView = (TextView)vi.findViewById(R.id.document_name_textview);
			secondLine = (TextView)vi.findViewById(R.id.second_line);
			thirdLine = (TextView)vi.findViewById(R.id.third_line);
			addedDateTextView = (TextView)vi.findViewById(R.id.doc_added_date);
			addedTimeTextView = (TextView)vi.findViewById(R.id.doc_added_time);
			sizeTextView = (TextView)vi.findViewById(R.id.doc_size);
			accessTextView = (TextView)vi.findViewById(R.id.doc_access_count);
			loading = (ProgressBar)vi.findViewById(R.id.room_picture_loading);
			selectorBg = (LinearLayout)vi.findViewById(R.id.selector_bg);
			isNewImageView = (ImageView)vi.findViewById(R.id.tag_new);
			ownerLayout = vi.findViewById(R.id.owner_layout);
			ownerLayoutSeparator = vi.findViewById(R.id.owner_layout_separator);
			owner = (TextView)vi.findViewById(R.id.owner);
			ownerCompany = (TextView)vi.findViewById(R.id.owner_company);
			ownersImage = (LinearLayout)vi.findViewById(R.id.owners_image);
			ownerInfo = vi.findViewById(R.id.owner_info);
			statusLayout = vi.findViewById(R.id.status_layout);
			statusIcon = (ImageView)vi.findViewById(R.id.status_icon);
			statusText = (TextView)vi.findViewById(R.id.status_text);
			statusOwner = (TextView)vi.findViewById(R.id.status_owner);
			rightIcon = (ImageView)vi.findViewById(R.id.right_icon);
		}
	}
}
