/*
 * Backs the folder screen with a grid or list of folders that the user can also rename or delete.
 * The constructor and setFolderEntityList run the incoming list through FolderArrayList.filter,
 * using the search text held in finder and the saved FolderSortBy setting. getView binds a reused
 * row and, depending on list or grid layout and device type, wires per-row rename and delete
 * controls. changeMode swaps the host view's item click listener between the saved normal one and
 * rename or delete handlers. Both paths open a dialog whose callback refreshes the shared
 * FoldersFragment.foldersGridAdapter.
 */
package com.draderio.adapter;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.UserData;
import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.dialog.DeleteFolderDialog;
import com.draderio.dialog.RenameFolderDialog;
import com.draderio.fragments.FoldersFragment;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;

public class FoldersGridAdapter extends FoldersAdapter {
    public static final String TAG = FoldersGridAdapter.class.getSimpleName();
    public static final int NORMAL_MODE = 0;
    public static final int RENAME_MODE = 1;
    public static final int DELETE_MODE = 2;

    /**
     * Used to show the rename and delete dialogs.
     */
    private FragmentManager fragmentManager;

    //Rename and delete
    private ImageView editView;
    private ImageView deleteView;
    private int mode;
    private View absListView;
    /**
     * The host view's own click listener, saved when leaving NORMAL_MODE and put back when
     * returning to it.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private boolean isShared;
    /**
     * Search text passed to filter; it starts empty and only takes effect on the next
     * setFolderEntityList call.
     */
    private String finder = "";

    public FoldersGridAdapter(Context context,
            FragmentManager fragmentManager,
            FolderArrayList folderEntityList,
            boolean isShared,
            boolean reSort) {
        super(context, R.layout.folder_grid_item);
        this.isShared = isShared;
        // A null list becomes an empty one, so getCount and getItem never see null.
        if (folderEntityList == null) {
            this.folderEntityList = new FolderArrayList();
        } else {
            // Only reSort runs the list through filter and sorting; otherwise the given list is
            // shown in its current order.
            if (reSort) {
                setFolderEntityList(folderEntityList);
            } else {
                this.folderEntityList = folderEntityList;
            }
        }
        this.fragmentManager = fragmentManager;
    }

    public FolderArrayList getFolderEntityList() {
        return folderEntityList;
    }

    @Override
    public void setFolderEntityList(
            FolderArrayList folderEntityList) {
        // The result of filter becomes the adapter's list, matched against the current finder text
        // and ordered by the stored FolderSortBy value.
        this.folderEntityList = folderEntityList.filter(finder, (String) ProfileEntity.getFilterValue("FolderSortBy"));
    }

    @Override
    public int getCount() {
        return folderEntityList.size();
    }

    @Override
    public FolderEntity getItem(int position) {
        return folderEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        FolderCache folderCache;
        final FolderEntity folderEntity;
        // The layout is chosen only when a row is first inflated, and the FolderCache in its tag
        // saves later findViewById calls. A recycled view keeps the layout it was built with.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(ProfileEntity.isList() ? R.layout.folder_list_view_item : R.layout.folder_grid_item,
                    parent, false);
            folderCache = new FolderCache(convertView);
            convertView.setTag(folderCache);
        } else {
            folderCache = (FolderCache) convertView.getTag();
        }

        folderEntity = this.getItem(position);

        folderCache.folderNameTextView.setText(folderEntity.getName());
        if (ProfileEntity.isNotPhoneList()) {
            folderCache.dateTextView.setText(Helper.formatDate(UI.DATE_FORMAT, folderEntity.getCreatedDate()));
        }

        // In list layout, each row has a mode icon that reflects the current mode. Tapping it
        // opens the rename or delete dialog for that row's folder, and in NORMAL_MODE the icon is
        // hidden.
        if (ProfileEntity.isList()) {
            ImageView modeImage = (ImageView) convertView.findViewById(R.id.folder_mode);
            switch (mode) {
                case RENAME_MODE:
                    modeImage.setVisibility(View.VISIBLE);
                    modeImage.setImageResource(R.drawable.ico_rename_blue);
                    modeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRenameClick(folderEntity);
                        }
                    });
                    break;
                case DELETE_MODE:
                    modeImage.setVisibility(View.VISIBLE);
                    modeImage.setImageResource(R.drawable.ico_delete_blue);
                    modeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDeleteClick(folderEntity);
                        }
                    });
                    break;
                default:
                    modeImage.setVisibility(View.GONE);
                    break;
            }
        } else {
            final View deleteView = convertView.findViewById(R.id.delete_btn);
            final View renameView = convertView.findViewById(R.id.rename_btn);
            // In grid layout, the per-item rename and delete buttons work only on tablets for
            // folders that are not shared; otherwise they are hidden. One listener serves both
            // buttons and tells them apart by comparing views.
            if (!isShared && ProfileEntity.isTablet) {
                View.OnClickListener gridItemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v == deleteView) {
                            onDeleteClick(folderEntity);
                        } else if (v == renameView) {
                            onRenameClick(folderEntity);
                        }
                    }
                };
                deleteView.setOnClickListener(gridItemClickListener);
                renameView.setOnClickListener(gridItemClickListener);
            } else {
                deleteView.setVisibility(View.GONE);
                renameView.setVisibility(View.GONE);
            }
        }

        if (ProfileEntity.isTablet) {
            // A folder with a null id gets no extra info panel.
            if (folderEntity.getId() == null) {
                Helper.setVisibility(folderCache.additionalInfo, View.GONE);
            } else {
                Helper.setVisibility(folderCache.additionalInfo, View.VISIBLE);
            }
            if (ProfileEntity.isList()) {
                folderCache.timeTextView.setText(Helper.formatDate(UI.TIME_FORMAT, folderEntity.getCreatedDate()));
                folderCache.sizeTextView.setText(Helper.formatSize(folderEntity.getSize()));
                // A null document count shows as empty text, so a recycled row does not keep an
                // old count.
                if (folderEntity.getDocumentsCount() != null) {
                    folderCache.documentsTextView.setText(folderEntity.getDocumentsCount().toString());
                } else {
                    folderCache.documentsTextView.setText("");
                }
            }
        }

        return convertView;
    }

    /**
     * Calling this again with the mode that is already on switches back to normal. For example,
     * with mode RENAME_MODE, changeMode(RENAME_MODE, ...) sets NORMAL_MODE and restores the saved
     * listener. Going straight from RENAME_MODE to DELETE_MODE keeps the listener saved when
     * NORMAL_MODE was left. The host view must be an AdapterView for the casts to work.
     */
    public void changeMode(int mode, ImageView editView, ImageView deleteView, View absListView) {
        if (this.mode == NORMAL_MODE) {
            itemClickListener = ((AdapterView) absListView).getOnItemClickListener();
        } else if (this.mode == mode) {
            mode = NORMAL_MODE;
        }
        this.mode = mode;
        this.editView = editView;
        this.deleteView = deleteView;
        this.absListView = absListView;
        switch (mode) {
            case NORMAL_MODE:
                editView.setImageResource(R.drawable.ico_rename_selector);
                deleteView.setImageResource(R.drawable.ico_delete_selector);
                ((AdapterView) absListView).setOnItemClickListener(itemClickListener);
                break;
            case RENAME_MODE:
                editView.setImageResource(R.drawable.ico_rename_blue);
                deleteView.setImageResource(R.drawable.ico_delete_selector);
                ((AdapterView) absListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onRenameClick(FoldersGridAdapter.this.getItem(ProfileEntity.isList() ? position - 1 : position));
                    }
                });
                break;
            // Covers DELETE_MODE and any other value. The same one-row offset applies in list
            // layout.
            default:
                editView.setImageResource(R.drawable.ico_rename_selector);
                deleteView.setImageResource(R.drawable.ico_delete_blue);
                ((AdapterView) absListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onDeleteClick(FoldersGridAdapter.this.getItem(ProfileEntity.isList() ? position - 1 : position));
                    }
                });
                break;
        }

    }

    /**
     * Opens a title-less rename dialog. After a rename, list layout returns to normal mode, and
     * the shared fragment adapter is redrawn.
     */
    private void onRenameClick(FolderEntity folderEntity) {
        RenameFolderDialog renameFolderDialog = RenameFolderDialog.newInstance(folderEntity,
                new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object folderEntity) {
                        if (ProfileEntity.isList()) {
                            changeMode(NORMAL_MODE, editView, deleteView, absListView);
                        }
                        FoldersFragment.foldersGridAdapter.notifyDataSetChanged();
                    }
                });
        renameFolderDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        renameFolderDialog.show(fragmentManager, "dialog");
    }

    /**
     * Opens a title-less delete dialog. The callback's own argument, not the clicked folder,
     * decides the refresh.
     */
    private void onDeleteClick(FolderEntity folderEntity) {
        DeleteFolderDialog deleteFolderDialog = DeleteFolderDialog.newInstance(folderEntity,
                new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object folderEntity) {
                        if (ProfileEntity.isList()) {
                            changeMode(NORMAL_MODE, editView, deleteView, absListView);
                        }
                        // A null result only redraws. Otherwise that folder is removed from the
                        // cached folder list, the list is re-filtered into the shared fragment
                        // adapter, and then redrawn. If no cached list exists, nothing happens.
                        if (folderEntity == null) {
                            FoldersFragment.foldersGridAdapter.notifyDataSetChanged();
                        } else {
                            FolderArrayList folderArrayList = UserData.getCachedFolderList(false);
                            if (folderArrayList != null) {
                                folderArrayList.remove(folderEntity);
                                FoldersFragment.foldersGridAdapter.setFolderEntityList(folderArrayList);
                                FoldersFragment.foldersGridAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
        deleteFolderDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        deleteFolderDialog.show(fragmentManager, "dialog");
    }

    /**
     * Row view lookups done once per inflated row. IDs missing from the inflated layout leave the
     * matching field null.
     */
    private static final class FolderCache {
        private final TextView folderNameTextView;
        private final TextView dateTextView;

        private final TextView timeTextView;
        private final TextView sizeTextView;
        private final TextView documentsTextView;
        private final View additionalInfo;

        private FolderCache(View base) {
            folderNameTextView = (TextView) base.findViewById(R.id.folder_name_textview);
            dateTextView = (TextView) base.findViewById(R.id.folder_date);
            timeTextView = (TextView) base.findViewById(R.id.folder_time);
            sizeTextView = (TextView) base.findViewById(R.id.folder_size);
            documentsTextView = (TextView) base.findViewById(R.id.documents_count);
            additionalInfo = base.findViewById(R.id.folder_additional_info);
        }
    }

    public String getFinder() {
        return finder;
    }

    public void setFinder(String finder) {
        this.finder = finder;
    }
}
