/*
 * Supplies envelope rows for a list or grid and binds each row's views from an EnvelopeEntity.
 * setEnvelopeEntityList filters and sorts the incoming list with the current finder text and the
 * stored sort preference. getCount, getItem, getItemById and getView all read that filtered list.
 * getView inflates a list-row or grid-cell layout according to ProfileEntity.isList(), caches the
 * row's views in an EnvelopeCache tag, and fills fields according to the list, tablet and phone
 * flags in ProfileEntity. Call setFinder before setEnvelopeEntityList for new search text to take
 * effect.
 */
package com.draderio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.entity.EnvelopeArrayList;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.entity.EnvelopeStatus;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class EnvelopesAdapter extends ArrayAdapter<EnvelopeEntity> {

    public  static final String TAG = EnvelopesAdapter.class.getSimpleName();

    /**
     * Starts empty, so getCount is 0 until setEnvelopeEntityList runs; the ArrayAdapter's own item
     * store also stays empty because the constructor passes it no objects.
     */
    private List<EnvelopeEntity> envelopeEntityList = new ArrayList<>();
    private FragmentManager fragmentManager;

    private String finder = "";


    /**
     * Holds the row's child views, found once when the row is inflated and kept as the row's tag
     * so a recycled row is rebound without repeated findViewById calls.
     */
    private static final class EnvelopeCache{
        public View background;
        private ImageView status;
        private LinearLayout statusLayout;
        private final TextView envelopeNameTextView;
        private final TextView envelopeCreateDateTextView;
        private final TextView envelopeDateTextView;
        private final TextView envelopeTimeTextView;
        private final TextView envelopeStatusTextView;
        private final TextView documentsCountTextView;
        private final TextView peopleCountTextView;
        private final ImageView isNewImageView;
        private final View ownerLayout;
        private final TextView owner;
        private final TextView ownerCompany;
        private final ImageView ownerImg;
        private final ProgressBar ownerImgLoading;

        EnvelopeCache(View base){
            background = base.findViewById(R.id.background_img);
            status = (ImageView)base.findViewById(R.id.envelope_status);
            statusLayout = (LinearLayout)base.findViewById(R.id.envelope_status_layout);
            envelopeNameTextView = (TextView)base.findViewById(R.id.envelope_name_textview);
            envelopeCreateDateTextView = (TextView)base.findViewById(R.id.envelope_create_date);
            envelopeDateTextView = (TextView)base.findViewById(R.id.envelope_date);
            envelopeTimeTextView = (TextView)base.findViewById(R.id.envelope_time);
            envelopeStatusTextView = (TextView)base.findViewById(R.id.envelope_status_text);
            documentsCountTextView = (TextView)base.findViewById(R.id.documents_count);
            peopleCountTextView = (TextView)base.findViewById(R.id.people_count);
            isNewImageView = (ImageView)base.findViewById(R.id.tag_new);
            ownerLayout = base.findViewById(R.id.owner_layout);
            owner = (TextView)base.findViewById(R.id.owner);
            ownerCompany = (TextView)base.findViewById(R.id.owner_company);
            ownerImg = (ImageView)base.findViewById(R.id.owner_img);
            ownerImgLoading = (ProgressBar) base.findViewById(R.id.owner_img_loading);
        }
    }

    /**
     * The grid layout id given to ArrayAdapter does not decide the row layout here, because
     * getView inflates its own layout based on ProfileEntity.isList().
     */
    public EnvelopesAdapter(final Context context, final FragmentManager fragmentManager){
        super(context, R.layout.envelope_grid_item);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Returns the stored filtered list itself, so changes made through it change what the adapter
     * reports.
     */
    public List<EnvelopeEntity> getEnvelopeEntityList() {
        return envelopeEntityList;
    }

    public void setEnvelopeEntityList(List<EnvelopeEntity> envelopeEntityList) {
        // The argument must be an EnvelopeArrayList or the cast throws ClassCastException. The
        // stored list is whatever filter returns for the current finder and the
        // TransactionEnvelopeSortBy profile value, so a later finder change needs another call
        // here.
        this.envelopeEntityList = ((EnvelopeArrayList)envelopeEntityList).filter(finder, (String) ProfileEntity.getFilterValue("TransactionEnvelopeSortBy"));
    }

    @Override
    public int getCount() {
        return envelopeEntityList.size();
    }

    @NonNull
    @Override
    public EnvelopeEntity getItem(final int pos) {
        return envelopeEntityList.get(pos);
    }

    public EnvelopeEntity getItemById(final String id){
        return getItemById(id, new int[1]);
    }
    /**
     * Linear search by id that also reports the index through pos[0], so pos needs at least one
     * slot. For ids a, b, c and a lookup of b, pos[0] ends at 1. When no id matches, it returns
     * null and pos[0] equals the list size, here 3.
     */
    public EnvelopeEntity getItemById(final String id, int[] pos){
        pos[0] = 0;
            for (final EnvelopeEntity entity : envelopeEntityList) {
                if (entity.getId().equals(id)) {
                    return entity;
                }
                pos[0]++;
            }
        return null;
    }

    @Override
    public long getItemId(final int position) {
        // Ids are just positions, so they change whenever the filtered list is replaced.
        return position;
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        final View root;
        final EnvelopeCache viewCache;
        // A null convertView means there is no row to recycle: inflate the layout for the current
        // display mode and attach a new cache as its tag. Otherwise reuse the cache stored on the
        // recycled row.
        if(convertView == null){
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            root = layoutInflater.inflate(ProfileEntity.isList() ? R.layout.envelopes_list_view_item : R.layout.envelope_grid_item, parent, false);
            viewCache = new EnvelopeCache(root);
            root.setTag(viewCache);
        }else{
            root = convertView;
            viewCache = (EnvelopeCache)root.getTag();
        }

        final EnvelopeEntity envelopeEntity = getItem(position);
        viewCache.envelopeNameTextView.setText(envelopeEntity.getName());
        viewCache.isNewImageView.setVisibility(envelopeEntity.isNew() ? View.VISIBLE : View.GONE);
        viewCache.envelopeStatusTextView.setText(envelopeEntity.getStatusMessage());

        // Counts and owner details are bound only when ProfileEntity.isNotPhoneList() holds, so
        // the phone list row never touches these cached views.
        if (ProfileEntity.isNotPhoneList()) {
            viewCache.documentsCountTextView.setText(String.valueOf(envelopeEntity.getDocumentCount()));
            viewCache.peopleCountTextView.setText(String.valueOf(envelopeEntity.getPeopleCount()));

            ImageLoaderHelper.displayImage(ImageLoaderHelper.userImageOptions, envelopeEntity.getOwner().getPictureUrl(), viewCache.ownerImg, viewCache.ownerImgLoading);
            viewCache.owner.setText(envelopeEntity.getOwner().getString(1));
            viewCache.ownerCompany.setText(envelopeEntity.getOwner().getCompanyName());
        }

        // List rows use the small status icon and the new-item background; only tablets also show
        // created date and time, both formatted from getCreatedDate.
        if (ProfileEntity.isList()) { // if List view
            viewCache.status.setImageResource(EnvelopeStatus.getIconSM(envelopeEntity.getEnvelopeStatus()));

            // Set item background
            Helper.setNewItemBackground(root, envelopeEntity.isNew(), viewCache.background);

            if (ProfileEntity.isTablet) {
                viewCache.envelopeCreateDateTextView.setText(Helper.formatDate(UI.DATE_FORMAT, envelopeEntity.getCreatedDate()));
                viewCache.envelopeTimeTextView.setText(Helper.formatDate(UI.TIME_FORMAT, envelopeEntity.getCreatedDate()));
            }
        } else {
            // Grid cells show the white status icon on a background coloured for the status, plus
            // created and completed dates.
            viewCache.status.setImageResource(EnvelopeStatus.getIconWhite(envelopeEntity.getEnvelopeStatus()));
            viewCache.statusLayout.setBackgroundColor(EnvelopeStatus.getIconColor(envelopeEntity.getEnvelopeStatus()));
            viewCache.envelopeCreateDateTextView.setText(Helper.formatDate(UI.DATE_FORMAT, envelopeEntity.getCreatedDate()));
            viewCache.envelopeDateTextView.setText(Helper.formatDate(UI.DATE_FORMAT, envelopeEntity.getCompletedDate()));

            // A fresh listener is set on every bind, so a recycled cell opens the owner of the
            // envelope now shown in it, not the one it held before.
            viewCache.ownerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    FragmentHelper.showOwnerUserFragment(fragmentManager, TAG, getContext(), envelopeEntity.getOwner().getId());
                }
            });
        }

        return root;
    }

    public String getFinder() {
        return finder;
    }

    /**
     * Only stores the text; rows change after the next setEnvelopeEntityList call.
     */
    public void setFinder(final String finder) {
        this.finder = finder;
    }
}
