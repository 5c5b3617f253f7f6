/*
 * Shows a read-only detail view of one transaction activity inside the shared dialog frame, with
 * only a close button. A factory stores the entity and its type, then onCreateView hides the room,
 * document and checklist sections and reveals and fills at most one, chosen by the type. Every
 * type then gets the same user, company, role and comment rows. fillStatusLayout is shared by the
 * branches to overwrite the shown section's status row when the entity carries an approval or
 * rejection date.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.entity.IconType;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.TransactionActivityEntity;
import com.draderio.core.entity.TransactionActivityType;
import com.draderio.helper.DocumentHelper;
import com.draderio.helper.ImageLoaderHelper;

import org.apache.commons.lang.StringUtils;

public class ActivityDetailDialog extends SimpleDialogFragment {

    public static String TAG = ActivityDetailDialog.class.getSimpleName();

    private TransactionActivityEntity activityEntity;
    private TransactionActivityType activityType;
    /**
     * Used only as the room name in the room branch; it stays null when the two-argument factory
     * is used.
     */
    private String roomName;

    /**
     * Factory that also records the room name; the fields are set on the new instance directly,
     * not through fragment arguments.
     */
    public static ActivityDetailDialog newInstance(TransactionActivityEntity activityEntity, TransactionActivityType activityType, String roomName) {
        ActivityDetailDialog dialog = new ActivityDetailDialog();
        dialog.init(R.string.close, null, null, false, false, null);
        dialog.activityEntity = activityEntity;
        dialog.activityType = activityType;
        dialog.roomName = roomName;
        return dialog;
    }

    /**
     * Same as the three-argument factory but leaves roomName null, so a room-type activity built
     * this way gets a null room name.
     */
    public static ActivityDetailDialog newInstance(TransactionActivityEntity activityEntity, TransactionActivityType activityType) {
        ActivityDetailDialog dialog = new ActivityDetailDialog();
        dialog.init(R.string.close, null, null, false, false, null);
        dialog.activityEntity = activityEntity;
        dialog.activityType = activityType;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the frame view returned at the end; dialogContent and
        // titleTextView used below are read from the superclass.
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // With a non-null root and no attach flag, inflate attaches the layout to dialogContent
        // and returns dialogContent itself, so lookups on mRoot search the whole content area.
        View mRoot = inflater.inflate(R.layout.dlg_room_activity_details_view, dialogContent);

        View roomView = mRoot.findViewById(R.id.room);
        View docView = mRoot.findViewById(R.id.doc);
        View checklistView = mRoot.findViewById(R.id.tasklist);
        TextView commentsTextView = (TextView) mRoot.findViewById(R.id.comments);
        // All three sections start hidden so each branch below reveals at most one; a type
        // matching no branch shows only the shared user and comment rows.
        roomView.setVisibility(View.GONE);
        docView.setVisibility(View.GONE);
        checklistView.setVisibility(View.GONE);

        titleTextView.setText(activityEntity.getTitle());

        if (activityType == TransactionActivityType.room) {
            roomView.setVisibility(View.VISIBLE);
            // A temporary RoomEntity is assembled from the activity's name, address fields and
            // room picture so that fillRoomInfo renders the room section from them.
            RoomEntity roomEntity = new RoomEntity();
            roomEntity.setName(roomName);
            roomEntity.setAddress1(activityEntity.getAddress1());
            roomEntity.setAddress2(activityEntity.getAddress2());
            roomEntity.setCity(activityEntity.getCity());
            roomEntity.setStateId(activityEntity.getStateId());
            roomEntity.setPostalCode(activityEntity.getPostalCode());
            roomEntity.setCountryId(activityEntity.getCountryId());
            roomEntity.setPictureUrl(activityEntity.getRoomPictureUrl());
            roomEntity.fillRoomInfo(mRoot);

            fillStatusLayout(roomView);
            // Hidden after fillRoomInfo and fillStatusLayout, so the room date row stays hidden
            // whatever those calls set.
            mRoot.findViewById(R.id.room_date).setVisibility(View.GONE);

        } else if (activityType == TransactionActivityType.checklist) {
            // The heading uses the task list name, falling back to the task name when the list
            // name is null or empty.
            checklistView.setVisibility(View.VISIBLE);

            ((TextView) checklistView.findViewById(R.id.tasklist_name))
                    .setText(StringUtils.isEmpty(activityEntity.getTaskListName()) ? activityEntity.getTaskName() : activityEntity.getTaskListName());
            // Counters are shown only when a required count exists; each passes assigned then
            // total, e.g. 2 assigned of 5 required gives the required format (2, 5). Without it
            // the required row is hidden and the optional row keeps its layout text.
            if (activityEntity.getRequiredCount() != null) {
                ((TextView) checklistView.findViewById(R.id.doc_optional))
                        .setText(getString(R.string.tasklist_optional_counter, activityEntity.getOptionalAndAssignedCount(), activityEntity.getOptionalCount()));
                ((TextView) checklistView.findViewById(R.id.doc_required))
                        .setText(getString(R.string.tasklist_required_counter, activityEntity.getRequiredAndAssignedCount(), activityEntity.getRequiredCount()));
            } else {
                checklistView.findViewById(R.id.doc_required).setVisibility(View.GONE);
            }

            fillStatusLayout(checklistView);
        } else if (activityType == TransactionActivityType.document) {
            // Document activities fill the document section with the icon for the entity's icon
            // type, the activity status icon, document name and owner; the size row is hidden.
            docView.setVisibility(View.VISIBLE);
            ((ImageView) mRoot.findViewById(R.id.doc_icon)).setImageResource(DocumentHelper.getDrawableRes(activityEntity.getIconType()));
            ((ImageView) mRoot.findViewById(R.id.status_icon)).setImageResource(activityEntity.getActivityIcon());
            ((TextView) mRoot.findViewById(R.id.title)).setText(activityEntity.getDocumentName());
            // task_name is revealed only for non-empty task text; otherwise it keeps the
            // visibility the layout gives it.
            if (!StringUtils.isEmpty(activityEntity.getTaskText())) {
                mRoot.findViewById(R.id.task_name).setVisibility(View.VISIBLE);
                ((TextView) mRoot.findViewById(R.id.task_name)).setText(activityEntity.getTaskText());
            }
            ((TextView) mRoot.findViewById(R.id.doc_owner)).setText(activityEntity.getOwnerFullName());
            mRoot.findViewById(R.id.doc_size).setVisibility(View.GONE);
            // Called after the activity icon is set, so when an approval or rejection date exists
            // the status icon inside docView is overwritten.
            fillStatusLayout(docView);
        } else if (activityType == TransactionActivityType.task) {
            // Tasks reuse the document section without divider, owner and size rows; the icon
            // depends on whether approval is required, and task_name shows the task list name.
            docView.setVisibility(View.VISIBLE);
            docView.findViewById(R.id.divider).setVisibility(View.GONE);
            ((ImageView) mRoot.findViewById(R.id.doc_icon)).setImageResource(DocumentHelper.getDrawableRes(
                    activityEntity.isRequiresApproval() ? IconType.task_req : IconType.task_opt));
            ((ImageView) mRoot.findViewById(R.id.status_icon)).setImageResource(activityEntity.getActivityIcon());
            ((TextView) mRoot.findViewById(R.id.title)).setText(activityEntity.getTaskName());
            mRoot.findViewById(R.id.task_name).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.task_name)).setText(activityEntity.getTaskListName());
            mRoot.findViewById(R.id.doc_owner).setVisibility(View.GONE);
            mRoot.findViewById(R.id.doc_size).setVisibility(View.GONE);
            fillStatusLayout(docView);
        }

        ImageLoaderHelper.displayImage(ImageLoaderHelper.userImageOptions, activityEntity.getUserPictureUrl(),
                (ImageView) mRoot.findViewById(R.id.user_picture), (ProgressBar) mRoot.findViewById(R.id.user_picture_loading));

        ((TextView) mRoot.findViewById(R.id.user_name)).setText(activityEntity.getUserName());
        ((TextView) mRoot.findViewById(R.id.company_name)).setText(activityEntity.getCompanyName());
        ((TextView) mRoot.findViewById(R.id.role_name)).setText(activityEntity.getRoleName());

        commentsTextView.setText(activityEntity.getComments());

        return parentView;
    }

    /**
     * Changes the status icon, text and colour inside the given section only when a date is
     * present, and approval wins when both dates are set. Example: an approved date gives the
     * approved icon, green_zone colour and "approved text - date" formatted with UI.DATE_FORMAT;
     * with neither date the section keeps what the branch or layout set.
     */
    private void fillStatusLayout(View view) {
        boolean isApproved = activityEntity.getApprovedDate() != null ? true : false;
        boolean isRejected = activityEntity.getRejectedDate() != null ? true : false;

        if (isApproved || isRejected) {
            ImageView statusIcon = (ImageView) view.findViewById(R.id.status_icon);
            TextView statusText = (TextView) view.findViewById(R.id.status_text);
            statusIcon.setImageResource(isApproved ? R.drawable.ico_status_signed_approved_sm : R.drawable.ico_status_rejected_sm);
            statusText.setText(String.format("%s - %s",
                    isApproved ? getString(R.string.approved) : getString(R.string.correction_required),
                    UI.DATE_FORMAT.format(isApproved ? activityEntity.getApprovedDate() : activityEntity.getRejectedDate())));
            statusText.setTextColor(isApproved ?
                    getResources().getColor(R.color.green_zone) : getResources().getColor(R.color.red_zone));
        }
    }
}
