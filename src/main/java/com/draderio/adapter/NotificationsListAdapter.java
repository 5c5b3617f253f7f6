/*
 * Lists notification categories, each with yes/no boxes for email, phone text and tablet text, and
 * sends every change to the server through UpdateNotificationCategoryCommand on a
 * CommonCommandTask. The local category is updated only when the request's callback runs, so it
 * keeps its old values until then. The phone and tablet boxes are usable only when the current
 * user's notification settings name a phone or a tablet. setLandscape picks a horizontal or
 * vertical row layout, applied the next time rows are bound.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.core.api.UpdateNotificationCategoryCommand;
import com.draderio.core.entity.CategoryEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.widget.CheckBoxYesNo;

import java.util.List;

/**
 * The superclass gets no items. Count and items come from categoryEntityList instead.
 */
public class NotificationsListAdapter extends ArrayAdapter<CategoryEntity> {


    private boolean isLandscape;
    private List<CategoryEntity> categoryEntityList;
    AdapterView.OnItemClickListener itemClickListener;

    /**
     * The list is kept by reference, so changes the caller makes to it show up on the next redraw.
     */
    public NotificationsListAdapter(Context context, List<CategoryEntity> categoryEntityList, android.widget.AdapterView.OnItemClickListener itemClickListener) {
        super(context, R.layout.notifications_item_view);
        this.itemClickListener = itemClickListener;
        this.categoryEntityList = categoryEntityList;
    }

    @Override
    public int getCount() {
        return categoryEntityList.size();
    }

    @Override
    public CategoryEntity getItem(int position) {
        return categoryEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CategoryCache cache;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.notifications_item_view, parent, false);
            cache = new CategoryCache(convertView);
            convertView.setTag(cache);
        } else {
            cache = (CategoryCache) convertView.getTag();
        }
        // Orientation and the checker title are reapplied on every bind, so a new isLandscape
        // value reaches recycled rows too.
        cache.layout.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        cache.checkerTitle.setVisibility(isLandscape ? View.GONE: View.VISIBLE);
        final CategoryEntity categoryEntity = getItem(position);
        cache.categoryEntity = categoryEntity;
        cache.name.setText(categoryEntity.getName());
        cache.description.setText(categoryEntity.getDescription());
        UserEntity userEntity = UserData.getInstance().getUser();
        // The phone and tablet names are read from the signed-in user's settings on every bind. A
        // null name disables the matching box.
        String phoneName = userEntity.getNotificationSettings().getPhoneName();
        String tabletName = userEntity.getNotificationSettings().getTabletName();

        cache.emailCheckbox.setChecked(categoryEntity.isSendEmail());
        cache.emailCheckbox.setButtonDrawable(R.drawable.btn_check_yes_no_selector);

         // With no phone name, the box is shown unchecked and disabled with the disabled drawable,
         // whatever the category has stored.
         if (phoneName != null) {
             cache.phoneCheckbox.setChecked(categoryEntity.isSendTextToPhone());
             cache.phoneCheckbox.setEnabled(true);
             cache.phoneCheckbox.setButtonDrawable(R.drawable.btn_check_yes_no_selector);
         } else {
             cache.phoneCheckbox.setChecked(false);
             cache.phoneCheckbox.setEnabled(false);
             cache.phoneCheckbox.setButtonDrawable(R.drawable.btn_check_yes_no_selector_disabled);

         }
        if (tabletName != null) {
            cache.tabletCheckbox.setChecked(categoryEntity.isSendTextToTablet());
            cache.tabletCheckbox.setEnabled(true);
            cache.tabletCheckbox.setButtonDrawable(R.drawable.btn_check_yes_no_selector);
        } else {
            cache.tabletCheckbox.setChecked(false);
            cache.tabletCheckbox.setEnabled(false);
            cache.tabletCheckbox.setButtonDrawable(R.drawable.btn_check_yes_no_selector_disabled);
        }


        // A new listener is built on each bind, capturing this row's category and cache. This way
        // a recycled row sends changes for the category it now shows, not the one it showed
        // before.
        View.OnClickListener changeChecker = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three boxes are read and sent together, whichever one was clicked, so the
                // request always carries the full set of flags.
                final boolean sendEmail = cache.emailCheckbox.isChecked();
                final boolean sendTextToPhone = cache.phoneCheckbox.isChecked();
                final boolean sendTextToTablet = cache.tabletCheckbox.isChecked();
                new CommonCommandTask<>(new UpdateNotificationCategoryCommand(categoryEntity.getId(),
                        sendEmail, sendTextToPhone, sendTextToTablet), new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object obj) {
                        // The local entity changes only when the callback runs, using the values
                        // captured at click time.
                        categoryEntity.updateCategoryEntity(sendEmail, sendTextToPhone, sendTextToTablet);
                    }
                }).execute();
            }
        };
        cache.emailCheckbox.setOnClickListener(changeChecker);
        cache.phoneCheckbox.setOnClickListener(changeChecker);
        cache.tabletCheckbox.setOnClickListener(changeChecker);

        return convertView;
    }


    /**
     * The row's subviews are cached in the view tag. categoryEntity is overwritten on each bind.
     */
    private static final class CategoryCache {
        private final CheckBoxYesNo phoneCheckbox, tabletCheckbox, emailCheckbox;
        private final TextView name, description;
        private CategoryEntity categoryEntity;
        private View checkerTitle;
        private LinearLayout layout;

        CategoryCache(View base) {
            phoneCheckbox = (CheckBoxYesNo) base.findViewById(R.id.phone_checkbox);
            tabletCheckbox = (CheckBoxYesNo) base.findViewById(R.id.tablet_checkbox);
            emailCheckbox = (CheckBoxYesNo) base.findViewById(R.id.email_checkbox);
            name = (TextView) base.findViewById(R.id.category_name);
            description = (TextView) base.findViewById(R.id.category_description);
            checkerTitle = base.findViewById(R.id.checker_title);
            layout = (LinearLayout) base.findViewById(R.id.notification_orientation);
        }

    }

    public boolean isLandscape() {
        return isLandscape;
    }

    /**
     * Does not redraw the list. The new orientation shows only when rows are bound again.
     */
    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }
}
