/*
 * Lists an envelope's activity entries. Each row shows the action type's name, looked up in a
 * ConfigInfo map, plus a "by" line, the company, and the creation date and time, both lowercased.
 * It also shows a user picture, except for envelope-complete entries, which use the
 * userDocuSignImageOptions with no picture URL. Rows reuse an ActivityCache holder stored as the
 * view tag. setActivityEntityList swaps the backing list but does not notify the view.
 */
package com.draderio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.draderio.core.entity.ConfigInfo;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EnvelopeActivityAdapter extends ArrayAdapter<ActivityEntity> {

    public static final String TAG = EnvelopeActivityAdapter.class.getSimpleName();
    /**
     * This list backs getCount and getItem, so it must be non-null whenever the list view asks for
     * rows.
     */
    private List<ActivityEntity> activityEntityList;

    public EnvelopeActivityAdapter(Context context, List<ActivityEntity> activityEntityList) {
        super(context, R.layout.envelope_activity_item);
        this.activityEntityList = activityEntityList;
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
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ActivityCache activityCache;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.envelope_activity_item, parent, false);
            activityCache = new ActivityCache(convertView);
            convertView.setTag(activityCache);
        } else {
            activityCache = (ActivityCache)convertView.getTag();
        }

        ActivityEntity activityEntity = getItem(position);
        // A null entry skips binding, so a recycled row would keep the previous entry's texts.
        if(activityEntity != null) {
            activityCache.activityTextView.setText(
                    ConfigInfo.getEnvelopeActivityType().get(activityEntity.getActionType())
            );
            String firstAndLastName = activityEntity.getUserNameWithDocuSign();
            // A null or empty name gives an empty line rather than a "by" string with a blank
            // name.
            activityCache.personTextView.setText(StringUtils.isEmpty(firstAndLastName) ? "" :
                    getContext().getString(R.string.by_user, firstAndLastName));
            activityCache.companyTextView.setText(activityEntity.getCompanyName());
            // The same created date is formatted twice, once with the date pattern and once with
            // the time pattern, and each result is lowercased.
            activityCache.dateTextView.setText(Helper.formatDate(UI.DATE_FORMAT, activityEntity.getCreatedDate())
                    .toLowerCase());
            activityCache.timeTextView.setText(Helper.formatDate(UI.TIME_FORMAT, activityEntity.getCreatedDate())
                    .toLowerCase());
            // Clears any compound drawables a recycled row carried and then requests a new layout
            // pass, so the text view is measured again without them.
            activityCache.activityTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            activityCache.activityTextView.requestLayout();

            // For the "envcmplt" action type the picture uses the userDocuSignImageOptions with a
            // null URL and no progress bar, and the "by" line set above is cleared.
            if(activityEntity.getActionType().equals("envcmplt")) {
                ImageLoaderHelper.displayImage(ImageLoaderHelper.userDocuSignImageOptions, null,
                        activityCache.userPicture);
                activityCache.personTextView.setText("");
            } else {
                ImageLoaderHelper.displayImage(activityEntity.getDisplayImageOptions(), activityEntity.getUserPicture(), activityCache.userPicture,
                        activityCache.progressBar);
            }
        }

        return convertView;
    }

    /**
     * A holder for one activity row's child views, filled once when the row is inflated.
     */
    private static final class ActivityCache {
        private final TextView activityTextView;
        private final TextView personTextView;
        private final TextView companyTextView;
        private final TextView dateTextView;
        private final TextView timeTextView;
        private final ImageView userPicture;
        private final ProgressBar progressBar;

        ActivityCache(View base) {
            activityTextView = (TextView) base.findViewById(R.id.activity_textview);
            personTextView = (TextView) base.findViewById(R.id.person_textview);
            companyTextView = (TextView) base.findViewById(R.id.company_name);
            dateTextView = (TextView) base.findViewById(R.id.date_textview);
            timeTextView = (TextView) base.findViewById(R.id.time_textview);
            userPicture = (ImageView) base.findViewById(R.id.user_picture);
            progressBar = (ProgressBar) base.findViewById(R.id.user_picture_loading);
        }
    }

}
