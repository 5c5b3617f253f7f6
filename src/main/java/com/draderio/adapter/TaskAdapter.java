/*
 * Supplies task rows and task-list headers to either a sticky-header grid or a sticky-header list,
 * choosing list or grid layouts from ProfileEntity.isList(). setTasksList filters the incoming
 * tasks, counts consecutive tasks per task list into groupsCounter and collapses lists that
 * storage records as hidden. getView and getHeaderView then read those counts and each list's
 * expanded flag from TransactionDataStorage. Header clicks and the tablet collapse-all button
 * change that flag, refresh the button and call notifyDataSetChanged, so collapsed groups render
 * as empty rows. Bulk mode replaces the host view's item click listener with one that toggles
 * tasks in the selected list, and removeBulkMode puts the saved listener back.
 */
package com.draderio.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.entity.TasksList;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.widget.FRadioButton;
import com.draderio.widget.FTextView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements both sticky-header adapter contracts so one instance can back a sticky grid or a
 * StickyListHeadersListView; both group rows by the id from getHeaderId(int).
 */
public class TaskAdapter extends StickyGridHeadersSimpleArrayAdapter<TaskEntity>
        implements StickyListHeadersAdapter {
    private Context context;
    /**
     * Filtered, sorted list built by setTasksList; getCount, getItem and selectAll read this
     * rather than the empty list given to the superclass, so setTasksList must run with a non-null
     * list before the adapter is shown.
     */
    private TasksList tasksList;
    /**
     * Task count per header id, rebuilt on every non-null setTasksList and shown in each header
     * title; the counting loop's starting sentinel also leaves an entry under -1.
     */
    private HashMap<Long, Integer> groupsCounter;
    private TransactionDataStorage transactionDataStorage;
    /**
     * Stays null except on tablets, and refreshCollapseExpandButton does nothing while it is null.
     */
    private FRadioButton collapseAllBtn;
    /**
     * Search text used only when setTasksList next runs; changing it alone does not refilter the
     * current list.
     */
    private String finder = "";
    private boolean isBulkMode = false;
    /**
     * Tasks ticked in bulk mode, matched with contains and so by TaskEntity's equals; emptied by
     * removeBulkMode and deselectAll.
     */
    private ArrayList<TaskEntity> selected = new ArrayList<TaskEntity>();
    /**
     * The view whose item listener bulk mode replaced, kept together with the listener below so
     * removeBulkMode can restore it.
     */
    private View absListView;
    private AdapterView.OnItemClickListener itemClickListener;

    public TaskAdapter(Context context, TransactionDataStorage transactionDataStorage) {
        super(context, new ArrayList<TaskEntity>(), R.layout.sticky_header, R.layout.tasklist_list_item);
        this.context = context;
        this.transactionDataStorage = transactionDataStorage;
    }

    @Override
    public int getCount() {
        return tasksList.size();
    }

    @Override
    public TaskEntity getItem(int position) {
        return tasksList.get(position);
    }

    /**
     * Ids are positions, so they change whenever setTasksList refilters.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskCache cache;
        // A view holding R.id.empty_layout is inflated afresh rather than reused, because only
        // freshly inflated item layouts receive a TaskCache tag.
        if (convertView == null || convertView.findViewById(R.id.empty_layout) != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(
                    ProfileEntity.isList() ? R.layout.transaction_task_list_item : R.layout.transaction_task_grid_item, parent,
                    false);
            cache = new TaskCache(convertView);
            convertView.setTag(cache);
        } else {
            cache = (TaskCache) convertView.getTag();
        }

        // Binding happens only when the cached view was built for the current list/grid mode; a
        // recycled view from the other mode is returned as it is.
        if (ProfileEntity.isList() == cache.isList) {
            final TaskEntity taskEntity = getItem(position);

            cache.taskName.setText(taskEntity.getItemText());
            // Default colour for the second line; the approval branch below overrides it with
            // red_zone.
            cache.secondLine.setTextColor(taskEntity.getTextColor());
            taskEntity.fillTaskStatusLayout(cache.statusLayout, cache.statusIcon, cache.statusText, cache.statusOwner);

            if (taskEntity.isRequiresApproval()) {
                cache.secondLine.setText(String.format("(%s)", context.getResources()
                        .getString(R.string.required)));
                cache.secondLine.setTextColor(context.getResources()
                        .getColor(R.color.red_zone));
                cache.secondLine.setVisibility(View.VISIBLE);
            } else {
                cache.secondLine.setVisibility(View.GONE);
            }

            // Tasks of a collapsed task list are drawn as a freshly inflated empty_row instead of
            // the bound item view, and that row carries no TaskCache tag.
            if (!transactionDataStorage.getTaskListById(taskEntity.getTaskListId()).isExpanded()) {
                convertView = LayoutInflater.from(context).inflate(R.layout.empty_row, parent, false);
            } else {
                // A recycled view may have been hidden or resized, so visibility and height are
                // reset to wrap content before the rest is bound.
                convertView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                convertView.setLayoutParams(lp);

                if (ProfileEntity.isList()) {
                    cache.taskIcon.setImageResource(taskEntity.getTaskListIcon());
                } else {
                    cache.taskIcon.setImageResource(taskEntity.getTaskGridIcon());
                    ImageLoaderHelper.displayImage(ImageLoaderHelper.userImageOptions, taskEntity.getOwnerPictureUrl(),
                            cache.ownerImg, cache.ownerImgLoading);
                    cache.owner.setText(taskEntity.getTaskOwner());
                    cache.ownerCompany.setText(taskEntity.getOwnerCompanyName());
                }
                cache.isNewImageView.setVisibility(taskEntity.isNew() ? View.VISIBLE : View.GONE);
                // Highlighting applies when the task is new, or when bulk mode is on and the task
                // is selected, since && binds tighter than ||.
                Helper.setNewItemBackground(convertView, isBulkMode && getSelected().contains(taskEntity) ||
                        taskEntity.isNew(), cache.background);
                if (ProfileEntity.isList()) {
                    Date dueDate = taskEntity.getTaskDueDate();
                    // A task without a due date shows an empty cell.
                    cache.dueDate.setText(dueDate == null ? "" : UI.DATE_FORMAT.format(dueDate));
                    // Tablets fill the document and assignee columns; phones hide both column
                    // layouts.
                    if (ProfileEntity.isTablet) {
                        cache.associatedDoc.setText(taskEntity.getAssociatedDocumentString());
                        cache.assignedTo.setText(taskEntity.getAssignTo());
                    } else {
                        cache.associatedDocLayout.setVisibility(View.GONE);
                        cache.assignedToLayout.setVisibility(View.GONE);
                    }
                }

                // The checkmark and, in grid mode only, the selector backdrop mirror selection;
                // outside bulk mode both are hidden.
                if (isBulkMode) {
                    cache.taskSelector.setVisibility(View.VISIBLE);
                    if (selected.contains(taskEntity)) {
                        cache.taskSelector.setImageResource(R.drawable.ico_checkmark_on);
                        if (!ProfileEntity.isList()) {
                            cache.selectorBg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cache.taskSelector.setImageResource(R.drawable.ico_checkmark_off);
                        if (!ProfileEntity.isList()) {
                            cache.selectorBg.setVisibility(View.GONE);
                        }
                    }
                } else {
                    cache.taskSelector.setVisibility(View.GONE);
                    Helper.setVisibility(cache.selectorBg, View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * Holds the child views of one item layout so recycling avoids repeated findViewById, and
     * isList records which layout it was built from so getView can detect a mode change. Ids
     * absent from a layout leave their field null, which is why getView reads list-only and
     * grid-only fields inside matching isList checks.
     */
    private static final class TaskCache {
        private final boolean isList = ProfileEntity.isList();

        private View background;
        private final ImageView taskIcon;
        private final ImageView isNewImageView;
        private final TextView taskName;
        private final TextView dueDate;
        private final TextView associatedDoc;
        private final LinearLayout associatedDocLayout;
        private final TextView assignedTo;
        private final LinearLayout assignedToLayout;
        private final TextView secondLine;
        private View statusLayout;
        private final ImageView statusIcon;
        private final TextView statusText;
        private final TextView statusOwner;
        private final LinearLayout selectorBg;
        private final ImageView taskSelector;
        private final TextView owner;
        private final TextView ownerCompany;
        private final ImageView ownerImg;
        private final ProgressBar ownerImgLoading;

        private TaskCache(View base) {
            background = base.findViewById(R.id.background_img);
            taskIcon = (ImageView) base.findViewById(R.id.task_icon);
            isNewImageView = (ImageView) base.findViewById(R.id.tag_new);
            taskName = (TextView) base.findViewById(R.id.task_name_textview);
            dueDate = (TextView) base.findViewById(R.id.due_date);
            associatedDoc = (TextView) base.findViewById(R.id.associated_doc);
            associatedDocLayout = (LinearLayout) base.findViewById(R.id.associated_doc_layout);
            assignedTo = (TextView) base.findViewById(R.id.assigned_to);
            assignedToLayout = (LinearLayout) base.findViewById(R.id.assigned_to_layout);
            secondLine = (TextView) base.findViewById(R.id.second_line);
            statusLayout = base.findViewById(R.id.status_layout);
            statusIcon = (ImageView) base.findViewById(R.id.status_icon);
            statusText = (TextView) base.findViewById(R.id.status_text);
            statusOwner = (TextView) base.findViewById(R.id.status_owner);
            selectorBg = (LinearLayout) base.findViewById(R.id.selector_bg);
            taskSelector = (ImageView) base.findViewById(R.id.task_selector);
            owner = (TextView) base.findViewById(R.id.owner);
            ownerCompany = (TextView) base.findViewById(R.id.owner_company);
            ownerImg = (ImageView) base.findViewById(R.id.owner_img);
            ownerImgLoading = (ProgressBar) base.findViewById(R.id.owner_img_loading);
        }
    }


    @Override
    public long getHeaderId(int position) {
        TaskEntity item = getItem(position);
        // The header id is the task list's id string parsed as a long, found through storage; a
        // non-numeric id makes Long.parseLong throw NumberFormatException.
        return getHeaderId(transactionDataStorage.getTaskListById(item.getTaskListId()));
    }

    public long getHeaderId(TaskListEntity item) {
        return Long.parseLong(item.getTaskListId());
    }

    /**
     * Same parse as the TaskListEntity overload, taken straight from the task without a storage
     * lookup; setTasksList and the collapse handlers use this one.
     */
    public long getHeaderId(TaskEntity item) {
        return Long.parseLong(item.getTaskListId());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final TaskEntity taskEntity = getItem(position);
        final TaskListEntity taskListEntity = transactionDataStorage.getTaskListById(taskEntity.getTaskListId());

        LayoutInflater mInflater = LayoutInflater.from(context);

        // Tapping a header asks storage to flip that list's visibility, copies the returned state
        // onto the entity, then refreshes the collapse-all button and redraws so the group's rows
        // switch between item views and empty rows.
        View.OnClickListener collapseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long headerId = getHeaderId(taskEntity);
                Boolean isVisible = transactionDataStorage.changeTaskListsFoldersVisibility(headerId);
                taskListEntity.setExpanded(isVisible);
                refreshCollapseExpandButton();
                notifyDataSetChanged();
            }
        };

        // A new header is inflated on every call from the current mode's item layout; convertView
        // is never reused, so columns hidden below never need resetting.
        convertView = mInflater.inflate(ProfileEntity.isList() ? R.layout.transaction_task_list_item : R.layout.transaction_task_grid_item,
                parent, false);

        LinearLayout layout = (LinearLayout) convertView;
        // In list mode the layout's columns container supplies the header cells: column 0 gets the
        // chevron, status icon, name and count, and columns 1 to 3 get the titles from
        // getHeaderTitle.
        if (ProfileEntity.isList()) {
            LinearLayout columns = (LinearLayout) layout.findViewById(R.id.columns);
            for (int i = 0; i < columns.getChildCount(); i++) {
                LinearLayout column = (LinearLayout) columns.getChildAt(i);
                column.setOrientation(LinearLayout.HORIZONTAL);

                // Phones keep only columns 0 and 3 (name and due date); tablets keep all four
                // while the list is expanded and only column 0 when collapsed, so a collapsed list
                // on a tablet shows just its name and count.
                if ((!ProfileEntity.isTablet && i != 0 && i != 3)
                        || ProfileEntity.isTablet && i > 0 && !taskListEntity.isExpanded()) {
                    column.setVisibility(View.GONE);
                }

                // The template's own children are dropped so only the header content added next
                // remains.
                column.removeAllViewsInLayout();

                if (i == 0) {
                    addHeaderIcons(taskListEntity, column);
                }

                column.addView(getHeaderTextView(taskListEntity, i));
                // Every column gets the collapse listener, so a tap anywhere on the visible header
                // toggles the group.
                column.setOnClickListener(collapseListener);
            }
        } else {
            // In grid mode the whole item root becomes one horizontal row of chevron, status icon
            // and name.
            layout.removeAllViewsInLayout();
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);

            int padding = context.getResources().getDimensionPixelSize(R.dimen.control_padding);
            layout.setPadding(padding, padding, padding, padding);

            addHeaderIcons(taskListEntity, layout);
            layout.addView(getHeaderTextView(taskListEntity, 0));
            convertView.setOnClickListener(collapseListener);
        }

        // Both modes then get the fixed table header height and the header background.
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = context.getResources().getDimensionPixelSize(R.dimen.table_header_height);
        layout.setLayoutParams(params);
        convertView.setBackgroundColor(context.getResources().getColor(R.color.table_header_bg));
        return convertView;
    }

    private FTextView getHeaderTextView(TaskListEntity taskListEntity, int i) {
        FTextView textView = new FTextView(context);
        // The dimension is read in pixels, so the size is set with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.list_view_header));
        textView.setTextColor(context.getResources().getColor(R.color.black));
        textView.setText(getHeaderTitle(i, taskListEntity));
        textView.setAllCaps(true);
        return textView;
    }

    private void addHeaderIcons(TaskListEntity taskListEntity, LinearLayout layout) {
        ImageView imageView = new ImageView(context);
        // The chevron points down when expanded and right when collapsed; its content description
        // joins the matching state string, an underscore and the list name, so each header's
        // toggle can be told apart.
        imageView.setImageResource(taskListEntity.isExpanded() ? R.drawable.collapse_down : R.drawable.collapse_right);
        imageView.setContentDescription(context.getString(taskListEntity.isExpanded() ? R.string.cd_expanded : R.string.cd_collapsed) + "_" + taskListEntity.getTaskListName());
        imageView.setPadding(Helper.convertDpToPixel(10.0F), 0, Helper.convertDpToPixel(10.0F), 0);
        layout.addView(imageView);

        ImageView statusImageView = new ImageView(context);
        statusImageView.setPadding(0, 0, Helper.convertDpToPixel(10.0F), 0);
        statusImageView.setImageResource(taskListEntity.getStatusIcon());
        layout.addView(statusImageView);
    }

    private String getHeaderTitle(int i, TaskListEntity taskListEntity) {
        // Column 0 shows the name with its count from groupsCounter, e.g. a list with three
        // consecutive filtered tasks reads name (3); columns 1 to 3 show fixed titles, and any
        // other index shows an empty string.
        return (i == 0) ? String.format("%s (%s)", taskListEntity.getTaskListName(), groupsCounter.get(getHeaderId(taskListEntity)))
                : (i == 1) ? context.getString(R.string.assignee) : (i == 2) ? context.getString(R.string.document)
                : (i == 3) ? context.getString(R.string.due_date) : "";
    }

    public String getFinder() {
        return finder;
    }

    public void setFinder(String finder) {
        this.finder = finder;
    }

    public TasksList getTasksList() {
        return tasksList;
    }

    public void setTasksList(TasksList tasksList) {
        if (tasksList != null) {
            // The stored list is the filtered, sorted result for the current finder and the
            // TransactionTasksSortBy profile value; a null argument leaves the previous list and
            // counts in place.
            this.tasksList = tasksList.filter(finder, (String) ProfileEntity.getFilterValue("TransactionTasksSortBy"));
            // Counting walks runs of equal header ids, so each list's tasks must be contiguous in
            // the filtered order, or a later run of the same id overwrites the earlier count.
            // headerId starts at -1 so the first task always opens a new run.
            long headerId = -1;
            int count = 0;
            groupsCounter = new HashMap<Long, Integer>();
            for (TaskEntity taskEntity : this.tasksList) {
                if (getHeaderId(taskEntity) == headerId) {
                    ++count;
                } else {
                    // When a run ends, its task list is collapsed if storage lists its id as
                    // hidden, and the null check also covers the -1 sentinel. Trace for ids 5, 5,
                    // 7: put(-1, 0), count for 5 reaches 2, at 7 put(5, 2), and after the loop
                    // put(7, 1).
                    TaskListEntity taskListEntity = transactionDataStorage.getTaskListById(String.valueOf(headerId));
                    if (taskListEntity != null && transactionDataStorage.getTaskListsFoldersHidden().contains(headerId)) {
                        taskListEntity.setExpanded(false);
                    }
                    groupsCounter.put(headerId, count);
                    headerId = getHeaderId(taskEntity);
                    count = 1;
                }
            }
            // The last run never reaches the else branch inside the loop, so it is closed here the
            // same way; for an empty list this only records -1 with 0.
            TaskListEntity taskListEntity = transactionDataStorage.getTaskListById(String.valueOf(headerId));
            if (taskListEntity != null && transactionDataStorage.getTaskListsFoldersHidden().contains(headerId)) {
                taskListEntity.setExpanded(false);
            }
            groupsCounter.put(headerId, count);
            refreshCollapseExpandButton();
        }
    }

    /**
     * Without a callback, the view's current item listener is the one saved and restored later.
     */
    public void setBulkMode(View gridView) {
        setBulkMode(gridView, null);
    }

    public void setBulkMode(View gridView, final OnListItemClick onListItemClick) {
        // Repeat calls are ignored so the saved listener is not overwritten by the bulk toggle
        // listener itself.
        if (!isBulkMode) {
            updateListeners(gridView, onListItemClick);
            isBulkMode = true;
            notifyDataSetChanged();
        }
    }

    public void removeBulkMode() {
        if (isBulkMode) {
            // Restores the listener saved by updateListeners on the same view, then drops the
            // selection.
            if  (absListView instanceof StickyListHeadersListView) {
                ((StickyListHeadersListView) absListView).setOnItemClickListener(itemClickListener);
            } else {
                ((AdapterView) absListView).setOnItemClickListener(itemClickListener);
            }
            isBulkMode = false;
            selected.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers show on the next
     * redraw.
     */
    public ArrayList<TaskEntity> getSelected() {
        return selected;
    }

    /**
     * Selects every task in the filtered list, including tasks in collapsed groups.
     */
    public void selectAll() {
        selected.clear();
        selected.addAll(tasksList);
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private void updateListeners(View gridView, final OnListItemClick onListItemClick) {
        absListView = gridView;
        final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TaskEntity taskEntity = getItem(i);
                if (selected.contains(taskEntity)) {
                    selected.remove(taskEntity);
                } else {
                    selected.add(taskEntity);
                }
                notifyDataSetChanged();
            }
        };

        if (onListItemClick == null) {
            // For a StickyListHeadersListView the current listener is read from its wrapped list.
            if  (gridView instanceof StickyListHeadersListView) {
                itemClickListener = ((StickyListHeadersListView) gridView).getWrappedList().getOnItemClickListener();
                ((StickyListHeadersListView) gridView).setOnItemClickListener(listener);
            } else {
                itemClickListener = ((AdapterView) gridView).getOnItemClickListener();
                ((AdapterView) gridView).setOnItemClickListener(listener);
            }
        } else {
            // With a callback, the listener restored later is a new one that passes the tapped
            // task to onListItemClick, not the view's previous listener.
            itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    onListItemClick.onClick(getItem(i));
                }
            };
            if  (gridView instanceof StickyListHeadersListView) {
                ((StickyListHeadersListView) gridView).setOnItemClickListener(listener);
            } else {
                ((AdapterView) gridView).setOnItemClickListener(listener);
            }
        }
    }

    /**
     * The label reads collapse_all while any listed task belongs to an expanded task list,
     * otherwise expand_all, and each branch installs the matching handler.
     */
    private void refreshCollapseExpandButton() {
        if (collapseAllBtn != null) {
            boolean needCollapse = false;
            // Scans tasks rather than task lists, so lists with no task in the filtered list do
            // not affect the label.
            for (TaskEntity taskEntity : tasksList) {
                if (transactionDataStorage.getTaskListById(taskEntity.getTaskListId()).isExpanded()) {
                    needCollapse = true;
                    break;
                }
            }

            if (needCollapse) {
                collapseAllBtn.setText(context.getString(R.string.collapse_all));
                collapseAllBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The hidden set is rebuilt: cleared, then given the header id of every
                        // listed task's list while each of those lists is marked collapsed.
                        transactionDataStorage.getTaskListsFoldersHidden().clear();

                        for (TaskEntity taskEntity : tasksList) {
                            transactionDataStorage.getTaskListById(taskEntity.getTaskListId()).setExpanded(false);
                            transactionDataStorage.getTaskListsFoldersHidden().add(getHeaderId(taskEntity));
                        }

                        transactionDataStorage.collapseAllTaskListsFoldersVisibility();
                        // Calling refresh again flips the button to the opposite action after
                        // every click.
                        refreshCollapseExpandButton();
                        notifyDataSetChanged();
                    }
                });
            } else {
                collapseAllBtn.setText(context.getString(R.string.expand_all));
                collapseAllBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This branch does not touch getTaskListsFoldersHidden directly; it marks
                        // each listed task list expanded and then calls storage's
                        // expandAllTaskListsFoldersVisibility.
                        for (TaskEntity taskEntity : tasksList) {
                            transactionDataStorage.getTaskListById(taskEntity.getTaskListId()).setExpanded(true);
                        }

                        transactionDataStorage.expandAllTaskListsFoldersVisibility();
                        refreshCollapseExpandButton();
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    public void setCollapseExpandButton(FRadioButton collapseAllBtn) {
        // Only tablets keep and show the button; elsewhere the argument is ignored and
        // refreshCollapseExpandButton has no button to update.
        if (ProfileEntity.isTablet) {
            this.collapseAllBtn = collapseAllBtn;
            this.collapseAllBtn.setVisibility(View.VISIBLE);
        }
    }
}
