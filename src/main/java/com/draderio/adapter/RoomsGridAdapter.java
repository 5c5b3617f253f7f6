/*
 * Feeds room entities into a sticky-header view that shows each room either as a grid cell or as a
 * list row, picking the layout from ProfileEntity.isList() on every bind. When the status filter
 * is UnderReview, setRoomEntityList puts the rooms that need the user's own review first and the
 * rooms waiting on others after them, and it counts the first group. getHeaderId splits the rows
 * on the same flag, so each group gets its own sticky header. getView reuses rows through the
 * RoomCache tag and fills in counts, owner pictures, status, names and dates. Taps on the count
 * views go to the OnListItemClick set through setOnListItemClick, so it must be set before those
 * views can be tapped.
 */
package com.draderio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.UserData;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomStatus;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.entity.UserType;
import com.draderio.fragments.TransactionsRoomsGridFragment;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;
import com.draderio.widget.FTextView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RoomsGridAdapter extends StickyGridHeadersSimpleArrayAdapter<RoomEntity> implements
        StickyListHeadersAdapter {
    public final static String CHECKLIST = "Checklist";

    /**
     * Also passed as the back-stack tag when an owner picture opens the owner fragment.
     */
    public final static String TAG = RoomsGridAdapter.class.getSimpleName();

    /**
     * The list that getCount, getItem and getHeaderId read from. It can be a reordered copy of the
     * caller's list and differ from the one handed to the superclass.
     */
    protected List<RoomEntity> roomEntityList;

    protected Context context;

    private FragmentManager fragmentManager;

    private String finder = "";

    private OnListItemClick onListItemClick;

    /**
     * Set only by an UnderReview pass of setRoomEntityList. Otherwise it keeps its last value,
     * which starts at zero.
     */
    private int needsMyReviewCount = 0;

    /**
     * The caller's list goes to the superclass as given, but the overridden getCount and getItem
     * read the field set below. A null list becomes an empty RoomArrayList.
     */
    public RoomsGridAdapter(Context context, FragmentManager fragmentManager, List<RoomEntity> roomEntityList) {
        super(context, roomEntityList, R.layout.sticky_header, R.layout.room_grid_item);
        this.context = context;

        this.fragmentManager = fragmentManager;
        if (roomEntityList == null) {
            this.roomEntityList = new RoomArrayList();
        } else {
            setRoomEntityList(roomEntityList);
        }
    }

    public List<RoomEntity> getRoomEntityList() {
        return roomEntityList;
    }

    /**
     * Under the UnderReview filter, two passes make a stable split: rooms not waiting on others
     * keep their relative order and come first, then the rest. For example, with rooms A(waiting),
     * B, C(waiting), D the order becomes B, D, A, C and needsMyReviewCount is 2. Under any other
     * filter the caller's list reference is stored unchanged.
     */
    public void setRoomEntityList(List<RoomEntity> roomEntityList) {
        if (ProfileEntity.getFilterValue("TransactionStatusFilter") == RoomStatus.UnderReview) {
            List<RoomEntity> newRoomEntityList = new RoomArrayList();
            needsMyReviewCount = 0;
            for (RoomEntity roomEntity : roomEntityList) {
                if (!roomEntity.getUnderReviewAwaitingViewingOther()) {
                    needsMyReviewCount++;
                    newRoomEntityList.add(roomEntity);
                }
            }

            for (RoomEntity roomEntity : roomEntityList) {
                if (roomEntity.getUnderReviewAwaitingViewingOther()) {
                    newRoomEntityList.add(roomEntity);
                }
            }

            this.roomEntityList = newRoomEntityList;
        } else {
            this.roomEntityList = roomEntityList;
        }
    }

    public int getCount() {
        return roomEntityList.size();
    }

    public RoomEntity getItem(int position) {
        return roomEntityList.get(position);
    }

    /**
     * The id is only the position, so it does not follow a room when the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    // Invoked by the main UI thread
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // RoomCache remembers whether its row was inflated in list or grid mode. A recycled row
        // from the other mode is thrown away and a new one is inflated, because its child views
        // don't match.
        RoomCache roomCache;
        if (convertView == null || ((RoomCache) convertView.getTag()).isList != ProfileEntity.isList()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(ProfileEntity.isList() ? R.layout.room_list_view_item : R.layout.room_grid_item,
                    parent, false);
            roomCache = new RoomCache(convertView);
            convertView.setTag(roomCache);
        } else {
            roomCache = (RoomCache) convertView.getTag();
        }

        // A row of the other layout was replaced above, so only map view mode skips binding.
        if (ProfileEntity.isTransactionViewTypeMap() || ProfileEntity.isList() != roomCache.isList) {
            return convertView;
        }

        // getItem reads the adapter's own list, which may be reordered, not the superclass list.
        final RoomEntity roomEntity = getItem(position);

        SideHelper.setSideImage(roomCache.roomSideImg, roomEntity.getSide());

        // The "new" badge is hidden for closed rooms even when they are flagged new.
        roomCache.isNewImageView.setVisibility(roomEntity.isNew()
                && roomEntity.getRoomStatus() != RoomStatus.Closed ? View.VISIBLE : View.GONE);

        // The anonymous listener below can only capture a final local, so the holder is copied
        // here.
        final RoomCache cache = roomCache;
        // The counts and owners block is bound only when isNotPhoneList() is true. Otherwise those
        // views keep whatever they held before.
        if (ProfileEntity.isNotPhoneList()) {
            // One listener is shared by the four count views and every owner picture. The counts
            // map to tab indexes 1 to 4 through onListItemClick. Any other view must carry a user
            // id String in its tag to open the owner fragment; a view with no tag is ignored.
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view == cache.countDocuments) {
                        onListItemClick.onClick(roomEntity, 1);
                    } else if (view == cache.countPeople) {
                        onListItemClick.onClick(roomEntity, 2);
                    } else if (view == cache.countEnvelopes) {
                        onListItemClick.onClick(roomEntity, 3);
                    } else if (view == cache.countTasks) {
                        onListItemClick.onClick(roomEntity, 4);
                    } else {
                        if (view.getTag() != null) {
                            FragmentHelper.showOwnerUserFragment(fragmentManager, TAG, context,
                                    (String) view.getTag());
                        }
                    }
                }
            };

            roomCache.countDocuments.setText(roomEntity.getDocumentsCount().toString());
            roomCache.countPeople.setText(roomEntity.getUserCount().toString());
            roomCache.countEnvelopes.setText(roomEntity.getEnvelopesCount().toString());
            roomCache.countTasks.setText(roomEntity.getTasksCount().toString());
            // Independent agents don't see the tasks count.
            if(UserData.getInstance().getUser().getUserType() == UserType.IndependentAgent) {
                roomCache.countTasks.setVisibility(View.GONE);
            }
            // The row may be recycled, so owner pictures from the earlier room are cleared before
            // new ones are added.
            roomCache.ownersImage.removeAllViewsInLayout();
            int countViews = 0;
            int maxCount = maxOwnersCount();
            for (final UserEntity userEntity : roomEntity.getOwners()) {
                View userImageView;
                // add extra button "+"
                if (countViews == maxCount && roomEntity.getOwners().size() > maxCount) {
                    roomCache.ownerInfo.setVisibility(View.VISIBLE);
                    roomCache.owner.setText("+" + (roomEntity.getOwners().size() - countViews));
                    roomCache.ownerCompany.setVisibility(View.GONE);
                    // The "+N" entry opens tab 2 of the room, but only while a
                    // TransactionsRoomsGridFragment is registered under its TAG.
                    roomCache.ownerInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TransactionsRoomsGridFragment detailFragment = (TransactionsRoomsGridFragment) fragmentManager
                                    .findFragmentByTag(TransactionsRoomsGridFragment.TAG);
                            if (detailFragment != null) {
                                TransactionsRoomsGridFragment.openRoomTab(roomEntity, 2,
                                        false, TransactionsRoomsGridFragment.TAG, null);
                            }
                        }
                    });
                    roomCache.ownerInfo.setContentDescription(ProfileEntity.getContext().getString(
                            R.string.cd_owner_extra));

                    // Stops the loop, so no more owner pictures are added after the "+N" entry.
                    break;
                }
                // Hidden for each drawn owner. The single-owner branch below shows it again with
                // the name and company.
                roomCache.ownerInfo.setVisibility(View.GONE);

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                // Inflated with no parent, so the picture's layout params come from owner_img's
                // parent inside that layout. The margin cast below relies on that parent being a
                // RelativeLayout.
                userImageView = layoutInflater.inflate(ProfileEntity.isList() ? R.layout.owner_image_large
                        : R.layout.owner_image_small, null, false);
                roomCache.ownersImage.addView(userImageView);
                ImageView imageView = (ImageView) userImageView.findViewById(R.id.owner_img);
                imageView.setContentDescription(ProfileEntity.getContext().getString(R.string.cd_owner_picture,
                        userEntity.getString(1)));
                ImageLoaderHelper.displayImage(ImageLoaderHelper.userImageOptions, userEntity.getPictureUrl(),
                        imageView, (ProgressBar) userImageView.findViewById(R.id.owner_img_loading));
                // The shared listener reads this tag back as a String user id.
                imageView.setTag(userEntity.getId());
                imageView.setOnClickListener(onClickListener);

                // one owner - add name and company
                if (roomEntity.getOwners().size() == 1) {
                    roomCache.owner.setText(roomEntity.getOwners().get(0).getString(1));
                    roomCache.ownerCompany.setText(roomEntity.getOwners().get(0).getCompanyName());
                    roomCache.ownerInfo.setVisibility(View.VISIBLE);
                    roomCache.owner.setVisibility(View.VISIBLE);
                    roomCache.ownerCompany.setVisibility(View.VISIBLE);
                } else {
                    // owner images after the first one get a left margin
                    if (countViews > 0) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.tiny_padding), 0,
                                0, 0);
                        imageView.setLayoutParams(layoutParams);
                    }

                    roomCache.ownerInfo.setVisibility(View.GONE);
                }
                countViews++;
            }

            // The listeners are attached after the owner loop. The count views get them on every
            // bind because the room captured in the listener changes with each row.
            roomCache.countDocuments.setOnClickListener(onClickListener);
            roomCache.countPeople.setOnClickListener(onClickListener);
            roomCache.countEnvelopes.setOnClickListener(onClickListener);
            roomCache.countTasks.setOnClickListener(onClickListener);
        }

        roomEntity.fillRoomStatus(roomCache.statusLayout, roomCache.statusIcon, roomCache.statusText,
                roomCache.statusOwner, ProfileEntity.isList());

        // The type line, filled from getClosedReason(), shows only for under-review rooms in list
        // mode in landscape.
        if (ProfileEntity.isList() && roomEntity.getRoomStatus() != null
                && roomEntity.getRoomStatus() == RoomStatus.UnderReview
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            roomCache.type.setVisibility(View.VISIBLE);
            roomCache.type.setText(roomEntity.getClosedReason());
        } else {
            Helper.setVisibility(roomCache.type, View.GONE);
        }

        // When the name is built from the address, the address goes on the first line and the
        // second line is blanked so the address isn't shown twice.
        if (roomEntity.isNameFromAddress()) {
            roomCache.roomLine1.setText(roomEntity.getString(10));
            roomCache.roomLine2.setText("");
        } else {
            roomCache.roomLine1.setText(roomEntity.getName());
            roomCache.roomLine2.setText(roomEntity.getString(10));
        }
        // An empty second line is GONE in list mode, where the row can shrink. In grid mode it is
        // INVISIBLE, which keeps its space so cells stay the same height.
        roomCache.roomLine2.setVisibility(StringUtils.isEmpty(roomCache.roomLine2.getText().toString()) ? ProfileEntity.isList() ? View.GONE
                : View.INVISIBLE
                : View.VISIBLE);

        // date and roomLine3 are the same view (see RoomCache). List mode uses it for string field
        // 9 or hides it, while grid mode fills it with the room's formatted date.
        if (ProfileEntity.isList()) {
            // On tablet lists the date moves into separate create date and time columns.
            if (ProfileEntity.isTablet) {
                roomCache.date.setVisibility(View.GONE);
                roomCache.createDate.setText(roomEntity.getString(9));
                roomCache.createTime.setText(roomEntity.getString(7));
            } else {
                roomCache.date.setText(roomEntity.getString(9));
                // On phone lists the date is hidden for under-review rooms and for closed rooms
                // that have a closed reason.
                roomCache.date.setVisibility(roomEntity.getRoomStatus() == RoomStatus.Closed
                        && !StringUtils.isEmpty(roomEntity.getClosedReason())
                        || roomEntity.getRoomStatus() == RoomStatus.UnderReview ? View.GONE : View.VISIBLE);
            }
        } else {
            roomCache.roomLine3.setText(Helper.formatDate(UI.DATE_FORMAT, roomEntity.getDate()));
        }

        ImageLoaderHelper.displayImage(ImageLoaderHelper.transactionImageOptions, roomEntity.getPictureUrl(),
                roomCache.thumbnailImg, roomCache.progressBar);

        // Only list rows get the new-item background, because background is bound only in list
        // mode.
        if (ProfileEntity.isList()) {
            Helper.setNewItemBackground(convertView, roomEntity.isNew(), roomCache.background);
        }
        return convertView;
    }

    /**
     * Two owner pictures fit in portrait list mode; every other mode and orientation allows four.
     */
    private int maxOwnersCount() {
        return ProfileEntity.isList() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2
                : 4;
    }

    /**
     * View holder set as the row's tag. isList is captured by a field initializer when the row is
     * inflated, which is right after getView chose the layout from the same flag, so the two
     * match.
     */
    private static final class RoomCache {
        private final boolean isList = ProfileEntity.isList();

        private final ImageView thumbnailImg;

        private final ImageView roomSideImg;

        private final TextView roomLine1;

        private final TextView roomLine2;

        private final TextView roomLine3;

        private final ProgressBar progressBar;

        private View background;

        private final View ownerLayout;

        private final View ownerInfo;

        private final TextView owner;

        private final TextView ownerCompany;

        private final LinearLayout ownersImage;

        private final TextView createDate;

        private final TextView createTime;

        private final TextView countDocuments;

        private final TextView countPeople;

        private final TextView countEnvelopes;

        private final TextView countTasks;

        private final ImageView isNewImageView;

        private final TextView date;

        private final View statusLayout;

        private final ImageView statusIcon;

        private final TextView statusText;

        private final TextView statusOwner;

        private final TextView type;

        RoomCache(View base) {
            thumbnailImg = (ImageView) base.findViewById(R.id.room_picture);
            roomSideImg = (ImageView) base.findViewById(R.id.room_side_img);
            roomLine1 = (TextView) base.findViewById(R.id.name_textview);
            roomLine2 = (TextView) base.findViewById(R.id.address_textview);
            roomLine3 = (TextView) base.findViewById(R.id.room_date);
            progressBar = (ProgressBar) base.findViewById(R.id.room_picture_loading);
            background = base.findViewById(R.id.background_img);
            ownerLayout = base.findViewById(R.id.owner_layout);
            ownerInfo = base.findViewById(R.id.owner_info);
            owner = (FTextView) base.findViewById(R.id.owner);
            ownerCompany = (FTextView) base.findViewById(R.id.owner_company);
            ownersImage = (LinearLayout) base.findViewById(R.id.owners_image);
            createDate = (TextView) base.findViewById(R.id.room_create_date);
            createTime = (TextView) base.findViewById(R.id.room_create_time);
            countDocuments = (TextView) base.findViewById(R.id.room_documents);
            countPeople = (TextView) base.findViewById(R.id.room_people);
            countEnvelopes = (TextView) base.findViewById(R.id.room_envelopes);
            countTasks = (TextView) base.findViewById(R.id.room_tasks);
            isNewImageView = (ImageView) base.findViewById(R.id.tag_new);

            // Both list and grid layouts use room_date, so date is just another name for
            // roomLine3.
            date = roomLine3;

            statusLayout = base.findViewById(R.id.status_layout);
            statusIcon = (ImageView) base.findViewById(R.id.status_icon);
            statusText = (TextView) base.findViewById(R.id.status_text);
            statusOwner = (TextView) base.findViewById(R.id.status_owner);
            type = (TextView) base.findViewById(R.id.type);
        }
    }

    public String getFinder() {
        return finder;
    }

    public void setFinder(String finder) {
        this.finder = finder;
    }

    public void setOnListItemClick(OnListItemClick onListItemClick) {
        this.onListItemClick = onListItemClick;
    }

    /**
     * Returns 0 for rooms waiting on others and 1 for the rest, the same flag setRoomEntityList
     * groups by, so each group gets one header.
     */
    @Override
    public long getHeaderId(int position) {
        RoomEntity item = getItem(position);
        return item.getUnderReviewAwaitingViewingOther() ? 0 : 1;
    }

    /**
     * Tablet list mode inflates a fresh column-title header on every call and swaps it into
     * headerView. Other modes reuse the sticky header text, showing the group label only under the
     * UnderReview filter.
     */
    @SuppressLint("NewApi")
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        RoomEntity item = getItem(position);
        LayoutInflater mInflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sticky_header, parent, false);
            holder = new HeaderViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text1);
            holder.stickyHeader = convertView.findViewById(R.id.sticky_header);
            holder.headerView = (LinearLayout) convertView.findViewById(R.id.header_view);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Set text
        if (ProfileEntity.isTablet && ProfileEntity.isList()) {
            // Inflated anew on every call; the previous one is removed from headerView below so
            // only one header is ever attached.
            View header = mInflater.inflate(R.layout.transactions_rooms_list_header, parent, false);
            holder.stickyHeader.findViewById(R.id.header_text_layout).setVisibility(View.GONE);
            if (ProfileEntity.isTablet) {
                ((TextView) header.findViewById(R.id.tr_date_header))
                        .setText(ProfileEntity.getFilterValue("TransactionStatusFilter") == RoomStatus.Closed ? R.string.closed
                                : R.string.created);

                // The type column title follows the same landscape and UnderReview rule as the
                // type line in getView.
                if (ProfileEntity.getFilterValue("TransactionStatusFilter") == RoomStatus.UnderReview
                        && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Helper.setVisibility(header.findViewById(R.id.type_header), View.VISIBLE);
                } else {
                    Helper.setVisibility(header.findViewById(R.id.type_header), View.GONE);
                }
            }
            // Under UnderReview the address column title becomes the label of this row's group.
            if (ProfileEntity.getFilterValue("TransactionStatusFilter") == RoomStatus.UnderReview) {
                ((TextView) header.findViewById(R.id.address_header))
                        .setText(item.getUnderReviewAwaitingViewingOtherString());
            }
            // The counts header is widened to 180 dp for independent agents, whose rows hide the
            // tasks count.
            if (UserData.getInstance().getUser().getUserType() == UserType.IndependentAgent) {
                View view = header.findViewById(R.id.room_counts_header);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                lp.width = Helper.convertDpToPixel(180.0F);
                view.setLayoutParams(lp);
            }

            // Detaches the header left over from the last use of this recycled view before the new
            // one is added.
            if (holder.header != null) {
                holder.headerView.removeView(holder.header);
            }
            holder.header = header;
            holder.headerView.addView(header);
            holder.headerView.setVisibility(View.VISIBLE);
            holder.headerView.findViewById(R.id.transaction_rooms_header).setVisibility(View.VISIBLE);
        } else {
            if (ProfileEntity.getFilterValue("TransactionStatusFilter") == RoomStatus.UnderReview) {
                holder.textView.setText(item.getUnderReviewAwaitingViewingOtherString());
            } else {
                // Outside UnderReview there is only one group, so the phone or grid sticky header
                // is hidden.
                holder.stickyHeader.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * holder.header keeps the column header currently attached to headerView so the next bind can
     * remove it.
     */
    private class HeaderViewHolder {
        public TextView textView;

        LinearLayout headerView;

        View stickyHeader;

        View header;
    }

    /**
     * Meaningful only after an UnderReview call to setRoomEntityList; it counts the rooms placed
     * before the waiting-on-others group.
     */
    public int getNeedsMyReviewCount() {
        return needsMyReviewCount;
    }
}
