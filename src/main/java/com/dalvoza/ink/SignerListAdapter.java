/*
 * Shows recipients as rows with the matching user's name, picture, company, role and side, plus a
 * check mark for recipients no longer in process. The rows come from the list given to the
 * constructor, not from ArrayAdapter's own storage, so count, item lookup and emptiness all read
 * that list. User details come from the signing activity's recipient map, keyed by recipient id.
 * Each inflated row keeps a holder of its child views as its tag.
 */
package com.dalvoza.ink;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.UserEntity;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;
import com.dalvoza.bizobj.Recipient;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SignerListAdapter extends ArrayAdapter<Recipient> {

	/**
	 * Host activity, taken by casting the constructor's context; a context of any other type
	 * throws ClassCastException.
	 */
	private SigningActivity signingActivity;
	private List<Recipient> recipientList;

	public SignerListAdapter(Context context, List<Recipient> recipientList) {
		// The superclass gets no items, which is why the count, item and emptiness methods below
		// read recipientList instead.
		super(context, R.layout.ds_signer_list_cell);

		this.recipientList = recipientList;
		this.signingActivity = (SigningActivity)context;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isEnabled(int position) {
		// Only recipients still in process can be clicked; finished ones show as disabled rows.
		return getItem(position).isInProcess();
	}

	public int getCount() {

		return recipientList.size();
	}

	public Recipient getItem(int position) {

		return recipientList.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		UserCache cachedValue = null;

		// A recycled row already carries its holder as tag; a fresh row is inflated and given a
		// new holder, which also appends the check mark to it once.
		if (convertView != null) {

			cachedValue = (UserCache)convertView.getTag();

		} else {

			convertView = LayoutInflater.from(signingActivity).inflate(R.layout.user_info_item, parent, false);

			cachedValue = new UserCache(convertView);
			convertView.setTag(cachedValue);

		}

		Recipient recipient = getItem(position);

		// Each recipient id must have an entry in draderioRecipients, since the user is
		// dereferenced straight away.
		UserEntity draderioUser = signingActivity.draderioRecipients.get(recipient.getRecipientId());

		cachedValue.userName.setText(draderioUser.getName());
		ImageLoaderHelper.displayImage(
				draderioUser.getDisplayImageOptions(),
				draderioUser.getPictureUrl(),
				cachedValue.userPicture,
				cachedValue.progressBar);

		// Each optional view is set back to VISIBLE in its else branch because a recycled row may
		// have hidden it for an earlier recipient.
		if(StringUtils.isEmpty(draderioUser.getCompanyName())) {
			cachedValue.company.setVisibility(View.GONE);
		} else {
			cachedValue.company.setText(draderioUser.getCompanyName());
			cachedValue.company.setVisibility(View.VISIBLE);
		}

		// The user's role must be non-null here, as it is dereferenced without a check.
		cachedValue.role.setText(draderioUser.getRole().getName());

		if(draderioUser.getSide() == null) {
			cachedValue.sideIcon.setVisibility(View.GONE);
		} else {
			SideHelper.setSideImage(cachedValue.sideIcon, draderioUser.getSide());
			cachedValue.sideIcon.setVisibility(View.VISIBLE);
		}

		// The check mark is shown for recipients that are no longer in process
		cachedValue.imageView.setVisibility(!recipient.isInProcess() ? View.VISIBLE : View.GONE);

		return convertView;
	}

	public boolean isEmpty() {

		return recipientList.isEmpty();
	}

	/**
	 * Holds a row's child views, found once when the row is inflated, along with the check mark
	 * view it adds to the row.
	 */
	private static final class UserCache {

		private final ImageView userPicture;
		private final ProgressBar progressBar;
		private final ImageView sideIcon;
		private final TextView userName;
		private final TextView company;
		private final TextView role;
		private final ImageView imageView;

		private UserCache(View base) {

			userPicture = (ImageView)base.findViewById(R.id.user_picture);
			progressBar = (ProgressBar)base.findViewById(R.id.user_picture_loading);
			sideIcon = (ImageView)base.findViewById(R.id.user_side_img);
			userName = (TextView)base.findViewById(R.id.user_name);
			company = (TextView)base.findViewById(R.id.company_name);
			role = (TextView)base.findViewById(R.id.role_name);
			role.setVisibility(View.VISIBLE);

			LinearLayout userInfoLayout = (LinearLayout)base.findViewById(R.id.user_info);

			// The check mark is built in code and appended as the last child of user_info, centred
			// vertically; getView only toggles its visibility.
			imageView = new ImageView(base.getContext());
			imageView.setImageResource(R.drawable.check_mark);


			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;

			userInfoLayout.addView(imageView, layoutParams);
		}
	}
}
