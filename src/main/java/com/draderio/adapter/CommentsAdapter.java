/*
 * Shows a list of comment entries, one row each, with the commenter's picture, an optional side
 * badge, name, an action-and-timestamp line coloured from a colour string, and the comment text.
 * getCount and getItem read the list passed to the constructor instead of the ArrayAdapter's own
 * storage. getView inflates a row only when no recycled view is given, and keeps the row's child
 * views in a holder stored as the view's tag.
 */
package com.draderio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.entity.ItemCommentsEntity;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;

import java.util.ArrayList;

public class CommentsAdapter extends ArrayAdapter<ItemCommentsEntity> {

    public static final String TAG = CommentsAdapter.class.getSimpleName();

    /**
     * Held by reference, so changes the caller makes to this list appear after the next
     * notifyDataSetChanged. A null list makes getCount throw NullPointerException.
     */
    private ArrayList<ItemCommentsEntity> commentsEntities;

    public CommentsAdapter(Context context, ArrayList<ItemCommentsEntity> commentsEntities) {
        // The layout id given to super is not used to inflate rows, because getView inflates them
        // itself. No items are passed to the superclass.
        super(context, R.layout.comments_list_item);
        this.commentsEntities = commentsEntities;
    }

    public ArrayList<ItemCommentsEntity> getCommentsEntities() {
        return commentsEntities;
    }

    @Override
    public int getCount() {
        return commentsEntities.size();
    }

    @Override
    public ItemCommentsEntity getItem(int position) {
        return commentsEntities.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentsItemCache cache;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.comments_list_item, parent, false);
            cache = new CommentsItemCache(convertView);

            convertView.setTag(cache);
        } else {
            // A recycled view carries the holder set when it was first inflated, so the cast holds
            // as long as only this adapter builds the rows.
            cache = (CommentsItemCache) convertView.getTag();
        }

        ItemCommentsEntity itemCommentsEntity = getItem(position);

        ImageLoaderHelper.displayImage(ImageLoaderHelper.userImageOptions, itemCommentsEntity.getUserPictureUrl(), cache.userPicture, cache.progressBar);
        // On recycled rows the else branch matters: without it, an entry with no side would keep
        // the badge of the entry shown before it.
        if (itemCommentsEntity.getSide() != null) {
            SideHelper.setSideImage(cache.userSideImg, itemCommentsEntity.getSide());
        } else {
            cache.userSideImg.setImageDrawable(null);
        }

        cache.userName.setText(itemCommentsEntity.getUserName());

        // Example: action "Signed" becomes "Signed - " followed by the date in
        // UI.DATE_TIME_FORMAT.
        cache.statusText.setText(String.format("%s - %s",
                itemCommentsEntity.getAction(),
                UI.DATE_TIME_FORMAT.format(itemCommentsEntity.getDate())));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
        // entity must supply a valid colour string such as "#RRGGBB".
        cache.statusText.setTextColor(Color.parseColor(itemCommentsEntity.getActionColor()));
        cache.comment.setText(itemCommentsEntity.getComment());

        return convertView;
    }

    /**
     * Looks up the row's child views once per inflated row, so binding a row does not call
     * findViewById again.
     */
    private static final class CommentsItemCache {

        private final ImageView userPicture;
        private final ImageView userSideImg;
        private final ProgressBar progressBar;
        private final TextView userName;
        private final TextView statusText;
        private final TextView comment;

        CommentsItemCache(View base) {
            userPicture = (ImageView)base.findViewById(R.id.user_picture);
            userSideImg = (ImageView)base.findViewById(R.id.user_side_img);
            progressBar = (ProgressBar)base.findViewById(R.id.user_picture_loading);
            userName = (TextView)base.findViewById(R.id.user_name);
            statusText = (TextView)base.findViewById(R.id.status_text);
            comment = (TextView)base.findViewById(R.id.comment);
        }
    }

}
