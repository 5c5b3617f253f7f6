/*
 * Shows users in a paged list or grid, in one of two modes: room mode for the people of one
 * RoomEntity and network mode for all contacts. setUserEntityList filters the incoming
 * UserArrayList by the finder text and sorts it by a profile setting chosen by mode. getView binds
 * each user into a row whose layout follows ProfileEntity.isList(), and it rebuilds any recycled
 * row that was made for the other layout. Clicks on the access and transaction counters go to the
 * listener given to setShareTransactionClickListener.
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
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.Paging;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UserAdapter extends PageAdapter<UserEntity> {

    public static final String TAG = UserAdapter.class.getSimpleName();

    /**
     * Mode constants chosen by the constructors. Room mode shows roles, owner notes and shared
     * document counts. The other mode shows room counts instead.
     */
    public static final int ROOM_MODE = 1;
    public static final int NETWORK_MODE = 2;

    /**
     * Holds the filtered and sorted users. getCount and getItem read it, and getUserEntityList
     * casts it back to UserArrayList.
     */
    private List<UserEntity> userEntityList = new UserArrayList();

    private OnListItemClick shareTransactionClickListener;

    /**
     * Search text handed to the filter. It is applied only inside setUserEntityList, so a change
     * made with setFinder has no effect until the list is set again.
     */
    private String finder = "";

    private int mode;

    private RoomEntity roomEntity;

    private Context context;

    public UserAdapter(Context context, RoomEntity roomEntity) {
        this(context, ROOM_MODE, roomEntity);
    }

    public UserAdapter(Context context) {
        this(context, NETWORK_MODE, null);
    }

    /**
     * paging is not declared here, so it is inherited. Each adapter gets its own new Paging.
     */
    public UserAdapter(Context context, int mode, RoomEntity roomEntity) {
        super(context, R.layout.user_grid_item);
        this.context = context;
        this.mode = mode;
        this.roomEntity = roomEntity;
        paging = new Paging<UserEntity>();
    }

    /**
     * A null argument keeps the current list. Any other argument must be a UserArrayList, or the
     * cast throws ClassCastException. The sort key is the profile filter value
     * TransactionPeopleSortBy in room mode and NetworkSortBy otherwise. No notify happens here.
     */
    public void setUserEntityList(List<UserEntity> userEntityList) {
        if (userEntityList != null) {
            this.userEntityList = ((UserArrayList) userEntityList).filter(finder, (String) ProfileEntity.getFilterValue(mode == ROOM_MODE ? "TransactionPeopleSortBy" : "NetworkSortBy"));
        }
    }

    @Override
    public int getCount() {
        return this.userEntityList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserCache userCache;

        // A reused row is kept only if its holder was built for the current list-or-grid setting.
        // For example, a grid cell offered after the user switches to list view is dropped, and a
        // list row is inflated in its place.
        if (convertView == null || ((UserCache) convertView.getTag()).isList != ProfileEntity.isList()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(ProfileEntity.isList() ? R.layout.user_list_view_item : R.layout.user_grid_item, parent, false);

            userCache = new UserCache(convertView);
            convertView.setTag(userCache);

        } else {
            userCache = (UserCache) convertView.getTag();
        }

        // A recycled row inflated for the other layout is replaced above, so the row matches the
        // current layout here.
        if (ProfileEntity.isList() == userCache.isList) {
            final UserEntity userEntity = getItem(position);
            ImageLoaderHelper.displayImage(userEntity.getDisplayImageOptions(), userEntity.getPictureUrl(), userCache.userPicture, userCache.progressBar);

            if (userEntity.getSide() == null) {
                userCache.userSide.setVisibility(View.GONE);
            } else {
                SideHelper.setSideImage(userCache.userSide, userEntity.getSide());
                userCache.userSide.setVisibility(View.VISIBLE);
            }
            userCache.userNameTextView.setText(userEntity.getString(1));

            // The access count appears only in non-phone list layouts in room mode, and a click
            // reports the user with R.id.access. The listener is called without a null check, so
            // it must be set before rows can be clicked.
            if (ProfileEntity.isNotPhoneList() && mode == ROOM_MODE) {
                userCache.userAccessTextView.setVisibility(View.VISIBLE);
                userCache.userAccessTextView.setText(userEntity.getSharedDocumentCount().toString());
                userCache.userAccessTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareTransactionClickListener.onClick(userEntity, R.id.access);
                    }
                });
            } else {
                Helper.setVisibility(userCache.userAccessTextView, View.GONE);
            }

            // A room count of -1 hides the transactions counter. INVISIBLE rather than GONE keeps
            // its space in the row.
            if (ProfileEntity.isNotPhoneList() && mode != ROOM_MODE && userEntity.getRoomCount() != -1) {
                userCache.userTransactionsTextView.setVisibility(View.VISIBLE);
                userCache.userTransactionsTextView.setText(userEntity.getRoomCount().toString());
                userCache.userTransactionsTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareTransactionClickListener.onClick(userEntity, R.id.transactions);
                    }
                });
            } else {
                Helper.setVisibility(userCache.userTransactionsTextView, View.INVISIBLE);
            }

            if (ProfileEntity.isList()) {
                userCache.companyTextView.setText(userEntity.getCompanyName());
                // Hidden first so a recycled row never keeps an old owner note. In room mode an
                // owner gets it back just below.
                Helper.setVisibility(userCache.secondLine, View.GONE);

                if (mode == ROOM_MODE) {

                    userCache.roleTextView.setVisibility(View.VISIBLE);
                    userCache.roleTextView.setText(userEntity.getRole().getName());

                    if (userEntity.isOwner()) {
                        userCache.secondLine.setVisibility(View.VISIBLE);
                        // Tablets use the plain owner string and other devices use the bracketed
                        // form.
                        userCache.secondLine.setText(ProfileEntity.isTablet ? R.string.transaction_owner : R.string.transaction_owner_bracket);
                    } else {
                        userCache.secondLine.setVisibility(View.GONE);
                    }
                } else {
                    userCache.roleTextView.setVisibility(View.GONE);
                }

                // On tablets in room mode, the side and the registration status get their own
                // columns, and the transactions counter handled above is hidden again.
                if (ProfileEntity.isTablet) {
                    if (mode == ROOM_MODE) {
                        userCache.userSideTextView.setText(userEntity.getSide().getShortText());
                        userCache.userStatusTextView.setText(userEntity.isRegistered() ? R.string.active : R.string.invited);
                        userCache.userTransactionsTextView.setVisibility(View.GONE);
                        userCache.userSideTextView.setVisibility(View.VISIBLE);
                        userCache.userStatusTextView.setVisibility(View.VISIBLE);
                    } else {
                        userCache.userSideTextView.setVisibility(View.GONE);
                        userCache.userStatusTextView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Grid cells: an owner gets a status band coloured blue_zone, showing the
                // transaction and owner strings. Other users get no band.
                if (userEntity.isOwner()) {
                    userCache.statusLayout.setVisibility(View.VISIBLE);
                    userCache.statusLayout.setBackgroundColor(context.getResources().getColor(R.color.blue_zone));
                    userCache.statusText.setText(R.string.transaction);
                    userCache.statusOwner.setText(R.string.owner);
                } else {
                    userCache.statusLayout.setVisibility(View.GONE);
                }
                // line2 and line3 are the company and role widgets, so the text moves up when
                // there is no company. No company with a role named Agent gives line2 Agent and an
                // invisible line3. Company Acme with role Agent gives Acme, then Agent.
                if (StringUtils.isEmpty(userEntity.getCompanyName())) {
                    if (userEntity.getRole() == null) {
                        userCache.line2TextView.setVisibility(View.INVISIBLE);
                    } else {
                        userCache.line2TextView.setText(userEntity.getRole().getName());
                        userCache.line2TextView.setVisibility(View.VISIBLE);
                    }
                    userCache.line3TextView.setVisibility(View.INVISIBLE);

                } else {
                    userCache.line2TextView.setText(userEntity.getCompanyName());
                    userCache.line2TextView.setVisibility(View.VISIBLE);
                    if (userEntity.getRole() == null) {
                        userCache.line3TextView.setVisibility(View.INVISIBLE);
                    } else {
                        userCache.line3TextView.setText(userEntity.getRole().getName());
                        userCache.line3TextView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Runs for every row bound in this pass, with the row's position and this adapter.
            Paging.getNewPage(paging, position, this);
        }

        return convertView;

    }

    public void setShareTransactionClickListener(OnListItemClick shareTransactionClickListener) {
        this.shareTransactionClickListener = shareTransactionClickListener;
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


    private static final class UserCache {
        /**
         * Records the layout setting when the holder is built. getView compares it with the
         * current setting to spot rows inflated for the other layout.
         */
        private final boolean isList = ProfileEntity.isList();
        public View background;
        private final ImageView userSide;
        private final ImageView userPicture;
        private final ProgressBar progressBar;
        private final TextView userNameTextView;
        private final TextView secondLine;
        private final TextView companyTextView;
        private final TextView roleTextView;
        private final TextView userSideTextView;
        private final TextView line2TextView;
        private final TextView line3TextView;
        private final TextView userStatusTextView;
        private final TextView userAccessTextView;
        private final TextView userTransactionsTextView;
        private final View statusLayout;
        private final TextView statusText;
        private final TextView statusOwner;

        UserCache(View base) {
            // IDs that a layout lacks make findViewById return null, so each branch of getView
            // touches only the views its layout provides.
            background = base.findViewById(R.id.background_img);
            userSide = (ImageView) base.findViewById(R.id.user_side_img);
            userPicture = (ImageView) base.findViewById(R.id.user_picture);
            progressBar = (ProgressBar) base.findViewById(R.id.user_picture_loading);
            userNameTextView = (TextView) base.findViewById(R.id.user_name);
            secondLine = (TextView) base.findViewById(R.id.user_second_line);

            companyTextView = (TextView) base.findViewById(R.id.company_name);
            roleTextView = (TextView) base.findViewById(R.id.role_textview);
            userSideTextView = (TextView) base.findViewById(R.id.user_side_textview);

            // The line names reuse the company and role widgets, so writing through either name
            // changes the same view.
            line2TextView = companyTextView;
            line3TextView = roleTextView;
            userStatusTextView = ((TextView) base.findViewById(R.id.user_status_textview));
            userAccessTextView = ((TextView) base.findViewById(R.id.user_access_count));
            userTransactionsTextView = ((TextView) base.findViewById(R.id.user_transactions_count));
            statusLayout = base.findViewById(R.id.status_layout);
            statusText = (TextView) base.findViewById(R.id.status_text);
            statusOwner = (TextView) base.findViewById(R.id.status_owner);
        }
    }
}
