/*
 * Shows items needing attention as rows in a sticky-header list, all under one shared header whose
 * column titles depend on whether the device is a tablet. Rows are read from an
 * ItemRequiringAttentionList given through setItemRequiringAttentionList, which must be called
 * before the list asks for a count. Tapping a row's comment button runs a detail request chosen by
 * the item's type on a CommonCommandTask, then shows the first returned activity in an
 * ActivityDetailDialog. Each bound row also passes its position, the adapter's Paging object and
 * the adapter itself to Paging.getNewPage.
 */
package com.draderio.adapter;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.api.CommonCommand;
import com.draderio.core.api.GetRoomActivityRoomDetailCommand;
import com.draderio.core.api.GetRoomActivityTaskDetailCommand;
import com.draderio.core.api.GetRoomActivityTaskListDetailCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ItemRequiringAttentionEntity;
import com.draderio.core.entity.ItemRequiringAttentionList;
import com.draderio.core.entity.Paging;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.TransactionActivityEntity;
import com.draderio.core.entity.TransactionActivityType;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.ActivityDetailDialog;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.widget.FTextView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The superclass gets an empty list, but getCount, getItem and getView are overridden to read
 * itemRequiringAttentionList, so the rows come from that field and not from the superclass list.
 */
public class ItemsRequiringAttentionAdapter extends StickyGridHeadersSimpleArrayAdapter<ItemRequiringAttentionEntity> implements StickyListHeadersAdapter {
    /**
     * Null until setItemRequiringAttentionList is called, and getCount and getItem read it with no
     * null check.
     */
    private ItemRequiringAttentionList itemRequiringAttentionList;
    private Context context;
    /**
     * One listener is shared by every row's comment button. It finds the tapped item through the
     * button's tag, which getView sets on each bind.
     */
    private View.OnClickListener commentClickListener;
    /**
     * Handed to Paging.getNewPage on every bind and exposed to callers through getPaging.
     */
    private Paging paging = new Paging<ItemRequiringAttentionEntity>();

    /**
     * The fragmentManager is captured by the comment listener and used only to show the detail
     * dialog.
     */
    public ItemsRequiringAttentionAdapter(final Context context, final FragmentManager fragmentManager) {
        super(context, new ArrayList<ItemRequiringAttentionEntity>(), R.layout.sticky_header, R.layout.tasklist_list_item);
        this.context = context;
        commentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ItemRequiringAttentionEntity item = (ItemRequiringAttentionEntity) view.getTag();
                String activityType = item.getItemType();
                CommonCommand<ArrayListEntity<TransactionActivityEntity>> command;
                // Declared final so the anonymous callback below can read the chosen type after
                // the request finishes.
                final TransactionActivityType type;
                // Item types are matched ignoring case, so "room" and "ROOM" both pick the room
                // request. Any type other than the three listed returns early and sends no
                // request.
                if (activityType.equalsIgnoreCase("Room")) {
                    command = new GetRoomActivityRoomDetailCommand(item.getActivityId());
                    type = TransactionActivityType.room;
                } else if (activityType.equalsIgnoreCase("Task List")) {
                    command = new GetRoomActivityTaskListDetailCommand(item.getActivityId());
                    type = TransactionActivityType.checklist;
                } else if (activityType.equalsIgnoreCase("Task")) {
                    command = new GetRoomActivityTaskDetailCommand(item.getActivityId());
                    type = TransactionActivityType.task;
                } else {
                    return;
                }
                // The request runs through CommonCommandTask, and the callback receives the list
                // of activities it returns.
                new CommonCommandTask<ArrayListEntity<TransactionActivityEntity>>(command, new OnCallBackImpl<ArrayListEntity<TransactionActivityEntity>>() {
                    @Override
                    public void onCallBack(ArrayListEntity<TransactionActivityEntity> TransactionActivityList) {
                        // Only the first entry of the returned list is shown. The room name comes
                        // from the tapped item, not from the response.
                        ActivityDetailDialog activityDetailDialog = ActivityDetailDialog.newInstance(TransactionActivityList.get(0), type, item.getRoomName());
                        activityDetailDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        activityDetailDialog.show(fragmentManager, "dialog");

                    }
                }).execute();
            }
        };
    }

    @Override
    public int getCount() {
        return itemRequiringAttentionList.size();
    }

    @Override
    public ItemRequiringAttentionEntity getItem(int position) {
        return itemRequiringAttentionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemRequiringAttentionCache cache;
        // A recycled view that contains an empty_layout child is not reused, and a fresh row is
        // inflated instead. This way the tag cast in the else branch only meets views this method
        // built with an ItemRequiringAttentionCache.
        if (convertView == null || convertView != null && convertView.findViewById(R.id.empty_layout) != null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tasks_dashboard_item, parent, false);
            cache = new ItemRequiringAttentionCache(convertView);
            convertView.setTag(cache);
        } else {
            cache = (ItemRequiringAttentionCache) convertView.getTag();
        }
        final ItemRequiringAttentionEntity item = getItem(position);

        cache.taskIcon.setImageResource(item.getIcon());
        cache.statusIcon.setImageResource(item.getStatusIconRes());
        cache.taskName.setText(item.getNameLine1());
        // The status line is hidden when its text is null or empty. Its colour is set only when
        // the line is shown.
        if (StringUtils.isEmpty(item.getStatusText())) {
            cache.statusText.setVisibility(View.GONE);
        } else {
            cache.statusText.setVisibility(View.VISIBLE);
            cache.statusText.setText(item.getStatusText());
            cache.statusText.setTextColor(context.getResources().getColor(item.getStatusColorRes()));
        }
        // A missing due date shows as an empty string. The separate time field is always hidden.
        cache.dueDateDate.setText(item.getTaskDueDate() == null ? "" : UI.DATE_FORMAT.format(item.getTaskDueDate()));
        cache.dueDateTime.setVisibility(View.GONE);
        // On tablets the assignee, transaction name and address are filled in. On phones their
        // parent containers are hidden instead.
        if (ProfileEntity.isTablet) {
            cache.assignedTo.setText(item.getAssignees());
            // If address1 is empty, or the room name does not start with it, the name and the
            // composed address are shown on separate lines. Otherwise only the composed address is
            // shown, in the name field. For example, room "12 Oak St Unit 4" with address1 "12 Oak
            // St" takes the else branch.
            if (StringUtils.isEmpty(item.getAddress1()) || !item.getRoomName().startsWith(item.getAddress1())) {
                cache.transactionName.setText(item.getRoomName());
                cache.transactionAddress.setText(UI.getFullAddress(item.getAddress1(), item.getAddress2(), item.getCity(), item.getState() != null ? item.getState().getId() : null,null));
                // The address line collapses when the composed address text is empty.
                cache.transactionAddress.setVisibility(StringUtils.isEmpty(cache.transactionAddress.getText().toString()) ? View.GONE : View.VISIBLE);
            } else {
                cache.transactionName.setText(UI.getFullAddress(item.getAddress1(), item.getAddress2(), item.getCity(), item.getState() != null ? item.getState().getId() : null,null));
                cache.transactionAddress.setVisibility(View.GONE);
            }
        } else {
            ((View) cache.assignedTo.getParent()).setVisibility(View.GONE);
            ((View) cache.transactionName.getParent()).setVisibility(View.GONE);
            ((View) cache.transactionAddress.getParent()).setVisibility(View.GONE);
        }
        // The button is shown only for items with an activity id, but the listener and tag are
        // still set on every bind.
        cache.commentBtn.setVisibility(StringUtils.isEmpty(item.getActivityId()) ? View.GONE : View.VISIBLE);
        cache.commentBtn.setOnClickListener(commentClickListener);
        // The tag must be reset on every bind because rows are recycled. Otherwise a reused button
        // would open the details of the item it showed before.
        cache.commentBtn.setTag(item);
        Paging.getNewPage(paging, position, this);
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // Every position returns the same header id, so the whole data set sits under a single
        // header.
        return 1L;
    }

    /**
     * The header is inflated from the same tasks_dashboard_item layout as the rows, so its columns
     * line up with row columns. convertView is ignored, and a new header is inflated on every
     * call.
     */
    @Override
    public View getHeaderView(int i, View convertView, ViewGroup parent) {
        final View headerLayout = LayoutInflater.from(context).inflate(R.layout.tasks_dashboard_item, parent, false);
        LinearLayout layout = (LinearLayout) headerLayout;
        // The casts require the columns container and each of its children to be LinearLayouts.
        LinearLayout columns = (LinearLayout) layout.findViewById(R.id.columns);
        int n = columns.getChildCount();
        for (int j = 0; j < n; j++) {
            LinearLayout column = (LinearLayout) columns.getChildAt(j);
            column.setOrientation(LinearLayout.HORIZONTAL);
            // On phones, columns 0 and 1 stay visible and column 5 becomes INVISIBLE, so it keeps
            // its space. Every other column past 1 is GONE. With six columns, 2, 3 and 4 vanish
            // and 5 leaves a gap.
            if (!ProfileEntity.isTablet) {
                if (j > 1) {
                    column.setVisibility(j == 5 ? View.INVISIBLE : View.GONE);
                }
            }
            // The row content copied from the row layout is removed, and each column is filled
            // with a single header text cell.
            column.removeAllViewsInLayout();
            FTextView headerCell = getHeaderTextView(j);
            column.addView(headerCell);
        }
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Overrides the height that came with the row layout, so the header is only as tall as its
        // text.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.setLayoutParams(params);
        headerLayout.setBackgroundColor(context.getResources().getColor(R.color.table_header_bg));
        return headerLayout;
    }

    private FTextView getHeaderTextView(int position) {
        FTextView headerCell = new FTextView(context);
        // The text size is read as a pixel dimension and applied in pixels, so no further scaling
        // happens.
        headerCell.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) context.getResources().getDimensionPixelSize(R.dimen.list_view_header));
        headerCell.setTextColor(context.getResources().getColor(R.color.black));
        headerCell.setText(getHeaderTitle(position));
        headerCell.setAllCaps(true);
        return headerCell;
    }

    /**
     * Titles by column index are: 0 my tasks; 1 assignee on tablets but due date on phones, since
     * phones hide the later due-date column; 2 transaction; 3 due date. Any other index gets an
     * empty title.
     */
    private String getHeaderTitle(int position) {
        return position == 0 ? context.getString(R.string.my_tasks) :
               position == 1 ? ProfileEntity.isTablet ? context.getString(R.string.assignee) : context.getString(R.string.due_date) :
               position == 2 ? context.getString(R.string.transaction) :
               position == 3 ? context.getString(R.string.due_date) : "";
    }


    /**
     * Holds a row's subviews and is stored as the row's tag, so reused rows skip the findViewById
     * lookups.
     */
    private static final class ItemRequiringAttentionCache {
        private final ImageView taskIcon;
        private final TextView taskName;
        private final ImageView statusIcon;
        private final TextView statusText;
        private final TextView dueDateDate;
        private final TextView dueDateTime;
        private final TextView assignedTo;
        private final TextView transactionName;
        private final TextView transactionAddress;
        private final ImageView commentBtn;

        private ItemRequiringAttentionCache(View base) {
            taskIcon = (ImageView) base.findViewById(R.id.task_icon);
            taskName = (TextView) base.findViewById(R.id.task_name_textview);
            statusIcon = (ImageView) base.findViewById(R.id.status_icon);
            statusText = (TextView) base.findViewById(R.id.status_text);
            dueDateDate = (TextView) base.findViewById(R.id.due_date_date);
            dueDateTime = (TextView) base.findViewById(R.id.due_date_time);
            assignedTo = (TextView) base.findViewById(R.id.assigned_to);
            transactionName = (TextView) base.findViewById(R.id.transaction_name);
            transactionAddress = (TextView) base.findViewById(R.id.transaction_address);
            commentBtn = (ImageView) base.findViewById(R.id.comment_btn);
        }
    }

    /**
     * Only swaps the reference and does not notify the list. The caller must call
     * notifyDataSetChanged to redraw.
     */
    public void setItemRequiringAttentionList(ItemRequiringAttentionList itemRequiringAttentionList) {
        this.itemRequiringAttentionList = itemRequiringAttentionList;
    }

    public ItemRequiringAttentionList getItemRequiringAttentionList() {
        return itemRequiringAttentionList;
    }

    public Paging getPaging() {
        return paging;
    }
}
