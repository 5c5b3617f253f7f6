/*
 * Fills a list with a room's activity entries. Each row shows a title, an action, a date and a
 * time, plus a status icon chosen from the icon subtype, and either a user photo or an icon for
 * the entry's type. The entries come from an ArrayListEntity supplied from outside rather than
 * from ArrayAdapter's own storage, so getCount and getItem read that list and
 * setActivityEntityList replaces it. getView reuses rows through an ActivityCache kept in each
 * row's tag. Rows that have a detail type get a click handler that fetches details in the
 * background and shows the first result in an ActivityDetailDialog.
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
import com.draderio.core.api.CommonCommand;
import com.draderio.core.api.GetRoomActivityDocumentDetailCommand;
import com.draderio.core.api.GetRoomActivityRoomDetailCommand;
import com.draderio.core.api.GetRoomActivityTaskListDetailCommand;
import com.draderio.core.entity.ActivityEntity;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.IconType;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.TransactionActivityEntity;
import com.draderio.core.entity.TransactionActivityType;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.ActivityDetailDialog;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.TransactionRoomFragment;
import com.draderio.helper.DocumentHelper;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class RoomActivityAdapter extends ArrayAdapter<ActivityEntity> {
	public static final String TAG = RoomActivityAdapter.class.getSimpleName();

	/**
	 * Holds the rows actually shown; ArrayAdapter's internal list stays empty because super is
	 * never given items.
	 */
	private ArrayListEntity<TransactionActivityEntity> activityEntityList;
	private FragmentManager fragmentManager;
	private RoomEntity roomEntity;
	private boolean isDialog;

	public RoomActivityAdapter(Context context, ArrayListEntity<TransactionActivityEntity> activityEntityList,
							   RoomEntity roomEntity, FragmentManager fragmentManager) {
		super(context, R.layout.room_activity_item);
		this.activityEntityList = activityEntityList;
		this.fragmentManager = fragmentManager;
		this.roomEntity = roomEntity;
	}

	/**
	 * Only swaps the reference; nothing here calls notifyDataSetChanged, so the list view does not
	 * refresh by itself.
	 */
	public void setActivityEntityList(ArrayListEntity<TransactionActivityEntity> activityEntityList) {
		this.activityEntityList = activityEntityList;
	}

	@Override
	public int getCount() {
		return activityEntityList.size();
	}

	@Override
	public TransactionActivityEntity getItem(int position) {
		return activityEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityCache activityCache;
		
		// A new row is inflated only when there is no recycled view; its holder is stored in the
		// tag so that later calls skip the findViewById lookups.
		if (convertView == null) {
			final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			convertView = layoutInflater.inflate(R.layout.room_activity_item, parent, false);
			activityCache = new ActivityCache(convertView);
			convertView.setTag(activityCache);
		} else {
			activityCache = (ActivityCache) convertView.getTag();
		}
		
		final TransactionActivityEntity activityEntity = getItem(position);
		
		activityCache.titleTextView.setText(activityEntity.getTitle());
        activityCache.actionTextView.setText(activityEntity.getAction());
		// Date and time both come from the same getDate value, formatted with the UI patterns and
		// lowercased.
		activityCache.dateTextView.setText(Helper.formatDate(UI.DATE_FORMAT, activityEntity.getDate()).toLowerCase());
		activityCache.timeTextView.setText(Helper.formatDate(UI.TIME_FORMAT, activityEntity.getDate()).toLowerCase());

        IconType iconType = activityEntity.getIconType();

		// Subtype groups for the status icon. For example, "Approved" shows the signed/approved
		// icon, while "Rejected" and "icof-pastdue" both show the alert icon. An empty or
		// unmatched subtype hides the icon. Every branch sets the visibility so that a recycled
		// row never keeps the previous row's icon.
		String[] alert = {"icof-pastdue"};
		String[] red = {"Rejected", "ClosedFailure"};
		String[] green = {"Approved", "ClosedSuccess"};
		String[] blue = {"Started"};

		if(StringUtils.isNotEmpty(activityEntity.getIconSubType())) {
			if (Arrays.asList(alert).contains(activityEntity.getIconSubType())) {
				activityCache.statusIcon.setVisibility(View.VISIBLE);

				activityCache.statusIcon.setImageResource(R.drawable.ico_status_alert_sm);

			} else if(Arrays.asList(red).contains(activityEntity.getIconSubType())) {
				activityCache.statusIcon.setVisibility(View.VISIBLE);

				activityCache.statusIcon.setImageResource(R.drawable.ico_status_alert_sm);

			} else if(Arrays.asList(green).contains(activityEntity.getIconSubType())) {
				activityCache.statusIcon.setVisibility(View.VISIBLE);

				activityCache.statusIcon.setImageResource(R.drawable.ico_status_signed_approved_sm);

			} else if(Arrays.asList(blue).contains(activityEntity.getIconSubType())) {
				activityCache.statusIcon.setVisibility(View.VISIBLE);
				activityCache.statusIcon.setImageResource(R.drawable.ico_status_sent_to_sm);

			} else {
				activityCache.statusIcon.setVisibility(View.GONE);
			}
		} else {
			activityCache.statusIcon.setVisibility(View.GONE);
		}

		// A missing icon type means the row is about a user, so the photo is loaded with a
		// progress bar; otherwise the type-icon layout is shown instead.
		if (iconType == null) {

			activityCache.userPictureLayout.setVisibility(View.VISIBLE);
			activityCache.notUserPictureLayout.setVisibility(View.GONE);

			ImageLoaderHelper.displayImage(ImageLoaderHelper.userImageOptions, activityEntity.getUserPictureUrl(), activityCache.userPicture, activityCache.progressBar);

		} else {

			activityCache.userPictureLayout.setVisibility(View.GONE);
			activityCache.notUserPictureLayout.setVisibility(View.VISIBLE);

			int pictureResId;

			if (iconType == IconType.tr) {
				pictureResId = R.drawable.ico_tr_lg;
				// For the tr type, the title set above is overwritten with the adapter's room
				// name.
				activityCache.titleTextView.setText(roomEntity.getName());
			} else if (iconType == IconType.envelope) {
				pictureResId = R.drawable.ico_envelope_lg;
			} else if (iconType == IconType.checklist) {
				pictureResId = R.drawable.ico_checklist_lg;
			} else {
				// Any other icon type is mapped to a document drawable by DocumentHelper.
				pictureResId = DocumentHelper.getDrawableRes(activityEntity.getIconType());
			}

			// The icon is displayed through the image loader using options built from the chosen
			// drawable resource.
			final DisplayImageOptions displayImageOptions = ImageLoaderHelper.buildDisplayImageOptions(pictureResId);
			ImageLoaderHelper.displayImage(displayImageOptions, "", activityCache.picture);

		}
		
		// Only rows with a non-blank detail type are clickable. Otherwise the listener is cleared,
		// because a recycled view could still carry a previous row's handler.
		if (!StringUtils.isBlank(activityEntity.getDetailType())) {
			activityCache.messageBtn.setVisibility(View.VISIBLE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// valueOf throws IllegalArgumentException if the detail type names no
					// TransactionActivityType constant.
					final TransactionActivityType activityType = TransactionActivityType.valueOf(activityEntity.getDetailType());
					CommonCommand<ArrayListEntity<TransactionActivityEntity>> command = null;
					
					if (activityType == TransactionActivityType.room) {
						command = new GetRoomActivityRoomDetailCommand(activityEntity.getActivityId());
					} else if (activityType == TransactionActivityType.checklist) {
						command = new GetRoomActivityTaskListDetailCommand(activityEntity.getActivityId());
					} else if (activityType == TransactionActivityType.document) {
						command = new GetRoomActivityDocumentDetailCommand(activityEntity.getActivityId());
					}

					// The room name is read at click time from the TransactionRoomFragment
					// registered under its TAG, not from this adapter's roomEntity field; the cast
					// needs that fragment to be present.
					final String roomName = ((TransactionRoomFragment) fragmentManager.findFragmentByTag(TransactionRoomFragment.TAG)).roomEntity.getName();

					// The task runs the chosen command, and the callback receives its result list.
					new CommonCommandTask<ArrayListEntity<TransactionActivityEntity>>(command,
							new OnCallBackImpl<ArrayListEntity<TransactionActivityEntity>>() {

						@Override
						public void onCallBack(ArrayListEntity<TransactionActivityEntity> transactionActivityList) {
							// Only the first entry of the returned list is shown in the dialog,
							// together with the activity type and the room name.
							final ActivityDetailDialog activityDetailDialog = ActivityDetailDialog.newInstance(transactionActivityList.get(0), activityType, roomName);
							activityDetailDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
							activityDetailDialog.show(fragmentManager, "dialog");
						}

					}).execute();
				}
			});
		} else {
			convertView.setOnClickListener(null);
			activityCache.messageBtn.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * A view holder that caches each row's child views, looked up once per inflated row.
	 */
	private static final class ActivityCache {
		private final TextView titleTextView;
        private final TextView actionTextView;
		private final TextView dateTextView;
		private final TextView timeTextView;
		private final View userPictureLayout;
		private final ImageView userPicture;
		private final View notUserPictureLayout;
		private final ImageView picture;
		private final ImageView statusIcon;
		private final ProgressBar progressBar;
		private final View messageBtn;
		private ActivityCache(View base) {
			titleTextView = (TextView) base.findViewById(R.id.title_textview);
            actionTextView = (TextView) base.findViewById(R.id.action_textview);
			dateTextView = (TextView) base.findViewById(R.id.date_textview);
			timeTextView = (TextView) base.findViewById(R.id.time_textview);
			userPictureLayout = base.findViewById(R.id.user_picture_layout);
			userPicture = (ImageView) base.findViewById(R.id.user_picture);
			notUserPictureLayout = base.findViewById(R.id.not_user_picture_layout);
			picture = (ImageView) base.findViewById(R.id.picture);
			statusIcon = (ImageView) base.findViewById(R.id.status_icon);
			progressBar = (ProgressBar) base.findViewById(R.id.user_picture_loading);
			messageBtn = base.findViewById(R.id.message_btn);
		}
	}

	public boolean isDialog() {
		return isDialog;
	}

	public void setDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}

}
