/*
 * Lists the activity history of one document, one row per entry, showing the action, who did it,
 * the date, time and company, the user's picture and an optional side badge. Rows are recycled
 * through a holder kept in the view tag, and each bind sets every varying view again. Two buttons
 * per row open dialogs through the fragment manager given to the constructor. One shows the
 * signer's photo id, and the other builds a detail record from the document and the entry, adding
 * task text when the transaction room fragment can supply it.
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
import com.draderio.core.entity.ActivityEntity;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.TaskDocumentEntity;
import com.draderio.core.entity.TransactionActivityEntity;
import com.draderio.core.entity.TransactionActivityType;
import com.draderio.dialog.ActivityDetailDialog;
import com.draderio.dialog.SignerPhotoIdDialog;
import com.draderio.fragments.TransactionRoomFragment;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DocumentActivityAdapter extends ArrayAdapter<ActivityEntity> {

    public static final String TAG = DocumentActivityAdapter.class.getSimpleName();

    /**
     * getCount and getItem read this list directly while the ArrayAdapter's own storage stays
     * empty. setActivityEntityList does not call notifyDataSetChanged, so the caller must call it
     * for the new list to show.
     */
    private List<ActivityEntity> activityEntityList;
    /**
     * The document these activities belong to. Its icon, name, owner name and id are used by the
     * comment dialog.
     */
    private DocumentEntity documentEntity;
    private boolean isDialog;
    private FragmentManager fragmentManager;

    public DocumentActivityAdapter(
            Context context,
            DocumentEntity documentEntity,
            List<ActivityEntity> activityEntityList,
            FragmentManager fragmentManager) {
        super(context, R.layout.document_activity_item);
        this.activityEntityList = activityEntityList;
        this.documentEntity = documentEntity;
        this.fragmentManager = fragmentManager;
    }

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
        // The position is used as the id, so ids change whenever entries are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityCache activityCache;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.document_activity_item, parent, false);
            activityCache = new ActivityCache(convertView);

            convertView.setTag(activityCache);
        } else {
            activityCache = (ActivityCache) convertView.getTag();
        }

        final ActivityEntity activityEntity = getItem(position);

        activityCache.activityTextView.setText(activityEntity.getAction());
        activityCache.personTextView.setText("by " + activityEntity.getUserNameWithDocuSign());
        // Both strings are lower-cased, so any month name or AM/PM marker that the formats produce
        // appears in lower case.
        activityCache.dateTextView.setText(Helper.formatDate(UI.DATE_FORMAT, activityEntity.getCreatedDate()).toLowerCase());
        activityCache.timeTextView.setText(Helper.formatDate(UI.TIME_FORMAT, activityEntity.getCreatedDate()).toLowerCase());
        activityCache.companyTextView.setText(activityEntity.getCompanyName());
        // Removes any compound drawables a recycled row left on the action text, then requests
        // layout so the text is measured again.
        activityCache.activityTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        activityCache.activityTextView.requestLayout();

        // StringUtils.equals is null-safe, so a null user name goes to the image loader. For the
        // name matching the UI constant, a bundled drawable replaces the remote picture and no
        // download starts.
        if (StringUtils.equals(activityEntity.getUserName(), UI.DOCU_SIGN)) {
            activityCache.userPicture.setImageResource(R.drawable.thm_user_docusign_blue);
        } else {
            ImageLoaderHelper.displayImage(activityEntity.getDisplayImageOptions(), activityEntity.getUserPicture(), activityCache.userPicture, activityCache.progressBar);
        }

        if (activityEntity.getSide() != null) {
            SideHelper.setSideImage(activityCache.userSideImg, activityEntity.getSide());
        } else {
            activityCache.userSideImg.setImageDrawable(null);
        }

        if (activityEntity.getUserPhotoId() != null) {
            activityCache.signerPhotoCameraBtn.setVisibility(View.VISIBLE);
        } else {
            activityCache.signerPhotoCameraBtn.setVisibility(View.GONE);
        }

        // A new listener is set on every bind and captures this row's final entity, so a recycled
        // row's button opens the dialog for the entry it now shows.
        activityCache.signerPhotoCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignerPhotoIdDialog signerPhotoIdDialog = SignerPhotoIdDialog.newInstance(activityEntity, null);
                signerPhotoIdDialog.show(fragmentManager, "dialog");
            }
        });

        // isNotEmpty treats null and "" alike, so the button shows only when there is comment
        // text.
        if (StringUtils.isNotEmpty(activityEntity.getComment())) {
            activityCache.commentBtn.setVisibility(View.VISIBLE);
        } else {
            activityCache.commentBtn.setVisibility(View.GONE);
        }

        activityCache.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the dialog's record from the document's fields first, then the activity's
                // user, comment, action and action type.
                TransactionActivityEntity transactionActivityEntity = new TransactionActivityEntity();

                transactionActivityEntity.setIconType(documentEntity.getIconType());
                transactionActivityEntity.setDocumentName(documentEntity.getName());
                // column 2 holds the owner's full name
                transactionActivityEntity.setOwnerFullName(documentEntity.getString(2));

                transactionActivityEntity.setUserPictureUrl(activityEntity.getUserPicture());
                transactionActivityEntity.setUserName(activityEntity.getUserName());
                transactionActivityEntity.setCompanyName(activityEntity.getCompanyName());

                transactionActivityEntity.setComments(activityEntity.getComment());
                transactionActivityEntity.setTitle(activityEntity.getAction());

                transactionActivityEntity.setActionType(activityEntity.getActionType());

                TransactionRoomFragment transactionRoomFragment = (TransactionRoomFragment) fragmentManager.findFragmentByTag(TransactionRoomFragment.TAG);
                // The task lookup is optional. If no fragment is found under
                // TransactionRoomFragment.TAG, or it has no task list yet, the dialog opens
                // without task text. A matching task adds its text in parentheses, e.g. "(Sign
                // lease)".
                if (transactionRoomFragment != null && transactionRoomFragment.transactionDataStorage.getTasksList() != null) {
                    TaskDocumentEntity taskDocumentEntity = transactionRoomFragment.transactionDataStorage.getTasksList().findTaskDocumentByDocumentId(documentEntity.getId());
                    if (taskDocumentEntity != null) {
                        transactionActivityEntity.setTaskText("(" + taskDocumentEntity.getTaskEntity().getItemText() + ")");
                    }
                }

                ActivityDetailDialog activityDetailDialog = ActivityDetailDialog.newInstance(transactionActivityEntity, TransactionActivityType.document);
                // STYLE_NO_TITLE with theme 0 keeps the default theme and removes the title bar.
                // It is set before show so that it applies when the dialog is created.
                activityDetailDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                activityDetailDialog.show(fragmentManager, "dialog");
            }
        });


        return convertView;
    }

    /**
     * Looks up the row's child views once per inflated row, so binding a row does not call
     * findViewById again.
     */
    private static final class ActivityCache {

        private final TextView activityTextView;
        private final TextView personTextView;
        private final TextView dateTextView;
        private final TextView timeTextView;
        private final ImageView userPicture;
        private final ImageView userSideImg;
        private final ProgressBar progressBar;
        private final TextView companyTextView;
        private final View signerPhotoCameraBtn;
        private final View commentBtn;

        ActivityCache(View base) {
            activityTextView = (TextView)base.findViewById(R.id.activity_textview);
            personTextView = (TextView)base.findViewById(R.id.person_textview);
            dateTextView = (TextView)base.findViewById(R.id.date_textview);
            timeTextView = (TextView)base.findViewById(R.id.time_textview);
            userPicture = (ImageView)base.findViewById(R.id.user_picture);
            userSideImg = (ImageView)base.findViewById(R.id.user_side_img);
            progressBar = (ProgressBar)base.findViewById(R.id.user_picture_loading);
            companyTextView = (TextView)base.findViewById(R.id.company_textview);
            signerPhotoCameraBtn = base.findViewById(R.id.signer_photo_camera_btn);
            commentBtn = base.findViewById(R.id.comment_btn);
        }
    }


    public boolean isDialog() {
        return isDialog;
    }

    public void setDialog(boolean dialog) {
        isDialog = dialog;
    }

}
