/*
 * Runs a bulk-action bar for tasks selected in a TaskAdapter: closing the bar, toggling
 * select-all, and opening an ApproveRejectSubmitDialog to complete, review, remind or delete. The
 * adapter, transaction storage and panel callback must be set before any button is pressed, since
 * the listeners read them at click time. Closing the bar, or finishing an action through the
 * dialog, hides this panel, shows the parent's bottom_bar and takes the adapter out of bulk mode.
 * Only a finished action also notifies the panel callback.
 */
package com.draderio.widget;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.adapter.TaskAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.UserData;
import com.draderio.core.entity.UserType;
import com.draderio.dialog.ApproveRejectSubmitDialog;
import com.draderio.fragments.BaseFragment;
import com.draderio.fragments.OnCallBackImpl;

public class TaskBulkPanelView extends LinearLayout {
    private View mRoot, bottomBar;
    protected FButton closePanelBtn;
    protected ImageButton selectAllBtn;
    private int mode;
    private TaskAdapter taskAdapter;
    private OnCallBackImpl bulkPanelCallback;
    private TransactionDataStorage transactionDataStorage;
    private View completeBtn, reviewBtn, reminderBtn, deleteBtn;

    /**
     * Does nothing when the selection is empty; otherwise passes the selected tasks, the action
     * type and a completion callback to a new dialog shown through the shared BaseFragment
     * manager.
     */
    private void createApproveRejectSubmitDialog(Integer status) {
        int count = taskAdapter.getSelected().size();
        if (count == 0)
            return;
        ApproveRejectSubmitDialog approveRejectSubmitDialog =
                ApproveRejectSubmitDialog.newInstance(transactionDataStorage, taskAdapter.getSelected(), ApproveRejectSubmitDialog.TASK, status, getCompleteReviewDeleteCallback());
        // style 1: no title
        approveRejectSubmitDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        approveRejectSubmitDialog.show(BaseFragment.fragmentManager, "dialog");
    }

    private OnCallBackImpl getCompleteReviewDeleteCallback() {
        // Runs when the dialog reports completion; it repeats the close button's steps and then
        // informs the owner through bulkPanelCallback.
        return new OnCallBackImpl() {
            @Override
            public void onCallBack() {
                ((View) mRoot.getParent()).findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
                mRoot.setVisibility(View.GONE);
                taskAdapter.removeBulkMode();
                bulkPanelCallback.onCallBack();
            }
        };
    }

    public TaskAdapter getTaskAdapter() {
        return taskAdapter;
    }

    public void setTaskAdapter(TaskAdapter taskAdapter) {
        this.taskAdapter = taskAdapter;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public ImageButton getSelectAllBtn() {
        return selectAllBtn;
    }

    public void setBottomBar(View bottomBar) {
        this.bottomBar = bottomBar;
    }

    public void setBulkPanelCallback(OnCallBackImpl bulkPanelCallback) {
        this.bulkPanelCallback = bulkPanelCallback;
    }

    public void setTransactionDataStorage(TransactionDataStorage transactionDataStorage) {
        this.transactionDataStorage = transactionDataStorage;
    }

    public TaskBulkPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to the panel and returns the panel
        // itself, so mRoot is this view.
        mRoot = li.inflate(R.layout.task_bulk_panel_view, this);

        closePanelBtn = (FButton) mRoot.findViewById(R.id.bulk_close_btn);
        selectAllBtn = (ImageButton) mRoot.findViewById(R.id.bulk_all_btn);
        // The bottom bar is looked up through the parent, so the panel must already be attached
        // when this button is clicked.
        closePanelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((View) mRoot.getParent()).findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
                mRoot.setVisibility(View.GONE);
                taskAdapter.removeBulkMode();
            }
        });
        selectAllBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When every item is selected this clears the selection, otherwise it selects all;
                // an empty adapter counts as fully selected.
                if (taskAdapter.getSelected().size() == taskAdapter.getCount())
                    taskAdapter.deselectAll();
                else
                    taskAdapter.selectAll();
            }
        });

        completeBtn = mRoot.findViewById(R.id.complete);
        completeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createApproveRejectSubmitDialog(ApproveRejectSubmitDialog.MARK_COMPLETE_TYPE);
            }
        });
        reviewBtn = mRoot.findViewById(R.id.review);
        // The review action is wired only for company managers and hidden for everyone else, based
        // on the user at construction time.
        if (UserData.getInstance().getUser().getUserType() == UserType.CompanyManager)
            reviewBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    createApproveRejectSubmitDialog(ApproveRejectSubmitDialog.REVIEW_TYPE);
                }
            });
        else
            reviewBtn.setVisibility(View.GONE);
        reminderBtn = mRoot.findViewById(R.id.reminder);
        reminderBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createApproveRejectSubmitDialog(ApproveRejectSubmitDialog.SEND_TASK_REMINDER_TYPE);
            }
        });
        deleteBtn = mRoot.findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createApproveRejectSubmitDialog(ApproveRejectSubmitDialog.REMOVE_TASK_TYPE);
            }
        });
    }
}
