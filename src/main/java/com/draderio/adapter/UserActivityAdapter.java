/*
 * Binds ActivityEntity records to rows that show the action, the document name, an icon, and the
 * created date split into a lowercased date and time. Rows are reused through a holder kept in the
 * view tag. When an entity carries a user photo id, a camera button appears. It opens
 * SignerPhotoIdDialog for that entity and the adapter's UserEntity, using the FragmentManager
 * given to the constructor. setActivityEntityList swaps the backing list without notifying, so the
 * caller has to refresh the view afterwards.
 */
package com.draderio.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.entity.ActivityEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.dialog.SignerPhotoIdDialog;
import com.draderio.helper.DocumentHelper;
import com.draderio.helper.Helper;

import java.util.List;

public class UserActivityAdapter extends ArrayAdapter<ActivityEntity> {

    public static final String TAG = UserActivityAdapter.class.getSimpleName();

    /**
     * Read by getCount and getItem in place of ArrayAdapter's own storage. It is replaced whole by
     * setActivityEntityList.
     */
    private List<ActivityEntity> activityEntityList;
    private FragmentManager fragmentManager;
    private UserEntity userEntity;

    public UserActivityAdapter(Context context, List<ActivityEntity> activityEntityList, FragmentManager fragmentManager,UserEntity userEntity) {
        super(context, R.layout.document_activity_item);
        this.fragmentManager = fragmentManager;
        this.activityEntityList = activityEntityList;
        this.userEntity = userEntity;
    }

    /**
     * Only swaps the reference. Rows keep the old data until notifyDataSetChanged is called.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ActivityCache activityCache;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.user_activity_item, parent, false);
            activityCache = new ActivityCache(convertView);
            convertView.setTag(activityCache);
        } else {
            activityCache = (ActivityCache) convertView.getTag();
        }

        final ActivityEntity activityEntity = getItem(position);


        activityCache.activityTextView.setText(activityEntity.getAction());
        activityCache.documentTextView.setText(activityEntity.getDocumentName());

        // The date and time come from the same created date with two format constants. Lowercasing
        // turns a formatted "PM" into "pm", if the format produces one.
        activityCache.dateTextView.setText(Helper.formatDate(UI.DATE_FORMAT, activityEntity.getCreatedDate()).toLowerCase());

        activityCache.timeTextView.setText(Helper.formatDate(UI.TIME_FORMAT, activityEntity.getCreatedDate()).toLowerCase());

        // Clears any compound drawables on the action text so a recycled row shows none, then asks
        // for a new layout since the text bounds may change.
        activityCache.activityTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        activityCache.activityTextView.requestLayout();
        activityCache.docIcon.setImageResource(DocumentHelper.getDrawableRes(activityEntity.getIconType()));

        // Visibility is set in both branches because the row may be recycled from an entity that
        // had a photo.
        if (activityEntity.getUserPhotoId() != null) {
            activityCache.signerPhotoCameraBtn.setVisibility(View.VISIBLE);
        } else {
            activityCache.signerPhotoCameraBtn.setVisibility(View.GONE);
        }


        // The listener is replaced on every bind so it captures this position's entity rather than
        // the one from the row's earlier use.
        activityCache.signerPhotoCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignerPhotoIdDialog signerPhotoIdDialog = SignerPhotoIdDialog.newInstance(activityEntity, userEntity);
                signerPhotoIdDialog.show(fragmentManager, "dialog");
            }
        });

        return convertView;
    }

    /**
     * A holder filled once per inflated row, so later binds skip findViewById.
     */
    private static final class ActivityCache {
        private final TextView activityTextView;
        private final TextView documentTextView;
        private final ImageView docIcon;
        private final TextView dateTextView;
        private final TextView timeTextView;
        private final View signerPhotoCameraBtn;

        private ActivityCache(View base) {
            activityTextView = ((TextView) base.findViewById(R.id.activity_textview));
            documentTextView = ((TextView) base.findViewById(R.id.document_textview));
            docIcon = ((ImageView) base.findViewById(R.id.document_icon));
            dateTextView = ((TextView) base.findViewById(R.id.date_textview));
            timeTextView = ((TextView) base.findViewById(R.id.time_textview));
            signerPhotoCameraBtn = base.findViewById(R.id.signer_photo_camera_btn);
        }
    }
}
