/*
 * Shows a list of users filtered by the current search text and sorted by first name, binding each
 * user's picture, name and company into a recycled row view. Filtering happens only inside
 * setUserEntityList, so setFinder must be called before a new list is set for the search to take
 * effect. Every row bind also hands its position to Paging along with this adapter's own paging
 * instance. On tablets the company moves to a second line and the separate company field is
 * hidden.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.Paging;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;

import java.util.List;

public class AddPeopleContactInformationAdapter extends PageAdapter<UserEntity>  {

    public static final String TAG = AddPeopleContactInformationAdapter.class.getSimpleName();

    /**
     * Starts empty so getCount returns zero before any list arrives; getUserEntityList casts this
     * back to UserArrayList, so anything stored here must be one.
     */
    private List<UserEntity> userEntityList = new UserArrayList();
    /**
     * Search text read by setUserEntityList; changing it does not refilter the list already
     * stored.
     */
    private String finder = "";


    public AddPeopleContactInformationAdapter(Context context) {
        super(context, R.layout.user_grid_item);
        // This adapter creates its own paging state instead of receiving a shared one from the
        // caller.
        paging = new Paging<UserEntity>();
    }

    /**
     * A null list is ignored and the previous one stays shown; the argument must be a
     * UserArrayList or the cast below fails.
     */
    public void setUserEntityList(List<UserEntity> userEntityList) {
        if (userEntityList != null) {
            List<UserEntity> userEntities = ((UserArrayList) userEntityList).filter(finder, UserArrayList.ORDER_BY_FIRST_NAME_ASC);
            // What is stored is the result of filter, not the list that was passed in.
            this.userEntityList = userEntities;
        }
    }

    @Override
    public int getCount() {
        return userEntityList.size();
    }

    @Override
    public UserEntity getItem(int position) {
        return userEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserCache userCache;
        // A view is inflated only when none is offered for reuse, and its holder is kept in the
        // tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.user_list_view_item, parent, false);

            userCache = new UserCache(convertView);
            convertView.setTag(userCache);
        } else {
            userCache = (UserCache) convertView.getTag();
        }

        UserEntity userEntity = getItem(position);
        ImageLoaderHelper.displayImage(userEntity.getDisplayImageOptions(), userEntity.getPictureUrl(), userCache.userPicture, userCache.progressBar);

        userCache.userNameTextView.setText(userEntity.getString(1));
        // isTablet is a static flag, so every row takes the same branch and recycled views never
        // mix the two layouts.
        if (ProfileEntity.isTablet) {
            userCache.line2TextView.setText(userEntity.getCompanyName());
            userCache.line2TextView.setTextColor(getContext().getResources().getColor(R.color.black));
            userCache.line2TextView.setVisibility(View.VISIBLE);
            userCache.companyTextView.setVisibility(View.GONE);
        } else {
            userCache.companyTextView.setText(userEntity.getCompanyName());
        }

        // These count, role and status fields are hidden for every row in this list.
        Helper.setVisibility(userCache.userAccessTextView, View.GONE);
        Helper.setVisibility(userCache.userTransactionsTextView, View.GONE);
        Helper.setVisibility(userCache.userSideTextView, View.GONE);
        Helper.setVisibility(userCache.roleTextView, View.GONE);
        Helper.setVisibility(userCache.userStatusTextView, View.GONE);
        // Runs on every bind so Paging can compare this position with the loaded data and start
        // loading the next page.
        Paging.getNewPage(paging, position, this);
        return convertView;
    }

    public void setFinder(String finder) {
        this.finder = finder;
    }

    public String getFinder() {
        return finder;
    }

    public UserArrayList getUserEntityList() {
        return (UserArrayList) userEntityList;
    }


    /**
     * Holds the child views of one row so they are looked up once per inflated view.
     */
    private static final class UserCache {

        public View background;
        private final ImageView userPicture;
        private final ProgressBar progressBar;
        private final TextView userNameTextView;
        private final TextView companyTextView;
        private final TextView roleTextView;
        private final TextView userSideTextView;
        private final TextView line2TextView;
        private final TextView userStatusTextView;
        private final TextView userAccessTextView;
        private final TextView userTransactionsTextView;


        UserCache(View base) {
            background = base.findViewById(R.id.background_img);
            userPicture = (ImageView)base.findViewById(R.id.user_picture);
            progressBar = (ProgressBar) base.findViewById(R.id.user_picture_loading);
            userNameTextView = (TextView)base.findViewById(R.id.user_name);
            companyTextView = (TextView)base.findViewById(R.id.company_name);
            roleTextView = (TextView)base.findViewById(R.id.role_textview);
            userSideTextView = (TextView)base.findViewById(R.id.user_side_textview);
            line2TextView = (TextView)base.findViewById(R.id.user_second_line);
            userStatusTextView = (TextView)base.findViewById(R.id.user_status_textview);

            userAccessTextView = (TextView)base.findViewById(R.id.user_access_count);
            userTransactionsTextView = (TextView)base.findViewById(R.id.user_transactions_count);

        }

    }
}
