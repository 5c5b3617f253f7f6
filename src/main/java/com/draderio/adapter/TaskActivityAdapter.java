/*
 * Shows the activity history of one task: each row shows action text, who did it, their company,
 * the date and time, and a user picture loaded through ImageLoaderHelper. Rows are recycled, with
 * an ActivityCache of looked-up child views kept in each row's tag. When an activity has comments,
 * the row shows a message button, and tapping it fills the entity with task details and opens
 * ActivityDetailDialog through the given FragmentManager. Rows for activities without comments
 * have no click action.
 */
package com.draderio.adapter;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.entity.ActivityEntity;
import com.draderio.core.entity.IconType;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TransactionActivityEntity;
import com.draderio.core.entity.TransactionActivityType;
import com.draderio.dialog.ActivityDetailDialog;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TaskActivityAdapter extends ArrayAdapter<ActivityEntity> {

    public static final String TAG = TaskActivityAdapter.class.getSimpleName();

    /**
     * Read by getCount and getItem; the superclass holds no items.
     */
    private List<ActivityEntity> activityEntityList;
    private FragmentManager fragmentManager;
    private TaskEntity taskEntity;
    private TransactionDataStorage transactionDataStorage;

    public TaskActivityAdapter(
        Context context, TransactionDataStorage transactionDataStorage, FragmentManager fragmentManager,
        TaskEntity taskEntity, List<ActivityEntity> activityEntityList
    ) {
        super(context, R.layout.envelope_activity_item);
        this.activityEntityList = activityEntityList;
        this.fragmentManager = fragmentManager;
        this.taskEntity = taskEntity;
        this.transactionDataStorage = transactionDataStorage;
    }

    /**
     * Only swaps the reference; the list view redraws from it on its next layout or a
     * notifyDataSetChanged call.
     */
    public void setActivityEntityList(List<ActivityEntity> activityEntityList) {
        this.activityEntityList = activityEntityList;
    }

    @Override
    public int getCount() {
        return activityEntityList.size();
    }

    @Override
    public ActivityEntity getItem(int position) {
        return activityEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ActivityCache activityCache;
        // First use of a row view: inflate it and find its children once; recycled views carry
        // that cache in their tag, so nothing else may replace the tag.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.task_activity_item, parent, false);
            activityCache = new ActivityCache(view);
            view.setTag(activityCache);
        } else {
            activityCache = (ActivityCache) view.getTag();
        }

        // Each item must be a TransactionActivityEntity, or this cast throws ClassCastException.
        final TransactionActivityEntity activityEntity = (TransactionActivityEntity) getItem(position);
        activityCache.activityTextView.setText(activityEntity.getAction());

        activityCache.personTextView.setText("by " + activityEntity.getUserName());
        activityCache.companyTextView.setText(activityEntity.getCompanyName());
        // The same created date is rendered twice, with the date and the time formats from UI, and
        // both results are lowercased.
        activityCache.dateTextView.setText(Helper.formatDate(UI.DATE_FORMAT, activityEntity.getCreatedDate()).toLowerCase());
        activityCache.timeTextView.setText(Helper.formatDate(UI.TIME_FORMAT, activityEntity.getCreatedDate()).toLowerCase());

        // Clears any compound drawable a recycled row may still show, then requests layout so the
        // text view is measured without it.
        activityCache.activityTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        activityCache.activityTextView.requestLayout();

        ImageLoaderHelper.displayImage(activityEntity.getDisplayImageOptions(), activityEntity.getUserPictureUrl(), activityCache.userPicture, activityCache.progressBar);

        // isBlank treats null, empty and whitespace-only comments alike, so all of them hide the
        // button and drop the click listener.
        if (!StringUtils.isBlank(activityEntity.getComments())) {
            activityCache.messageBtn.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity is filled only on tap and the same object is overwritten each
                    // time, so the dialog gets the task's values as they are at click time.
                    activityEntity.setTitle(activityEntity.getActionType());
                    activityEntity.setIconType(taskEntity.isRequiresApproval() ? IconType.task_req : IconType.task_opt);
                    // The task list is looked up by the task's list id when the row is tapped, not
                    // when it is bound.
                    activityEntity.setTaskListName(transactionDataStorage.getTaskListById(taskEntity.getTaskListId()).getTaskListName());
                    activityEntity.setTaskName(taskEntity.getItemText());
                    activityEntity.setRequiresApproval(taskEntity.isRequiresApproval());

                    ActivityDetailDialog activityDetailDialog = ActivityDetailDialog.newInstance(activityEntity, TransactionActivityType.task);
                    activityDetailDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    activityDetailDialog.show(fragmentManager, "dialog");
                }
            });
        } else {
            // Clearing is needed because a recycled row may still hold the listener from an
            // activity that had comments.
            view.setOnClickListener(null);
            activityCache.messageBtn.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holds the child views found once per inflated row, so getView does not search the view
     * hierarchy on every bind.
     */
    private static final class ActivityCache {
        private final TextView activityTextView;
        private final TextView personTextView;
        private final TextView companyTextView;
        private final TextView dateTextView;
        private final TextView timeTextView;
        private final ImageView userPicture;
        private final View messageBtn;
        private final ProgressBar progressBar;

        private ActivityCache(View base) {
            activityTextView = (TextView) base.findViewById(R.id.activity_textview);
            personTextView = (TextView) base.findViewById(R.id.person_textview);
            companyTextView = (TextView) base.findViewById(R.id.company_name);
            dateTextView = (TextView) base.findViewById(R.id.date_textview);
            timeTextView = (TextView) base.findViewById(R.id.time_textview);
            userPicture = (ImageView) base.findViewById(R.id.user_picture);
            messageBtn = base.findViewById(R.id.message_btn);
            progressBar = (ProgressBar) base.findViewById(R.id.user_picture_loading);
        }
    }
}
