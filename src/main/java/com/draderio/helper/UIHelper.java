/*
 * Fills a text view with the current user's inbox fax number, or with a prompt that opens
 * GetFaxDialog and writes the chosen number back into the view.
 */
package com.draderio.helper;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.dialog.GetFaxDialog;
import com.draderio.fragments.OnCallBackImpl;

import org.apache.commons.lang.StringUtils;

public class UIHelper {

	public static void fillFaxNumber(final TextView faxNumberTextView) {
		fillFaxNumber(faxNumberTextView, true);
	}

	/**
	 * First sets the default "get a fax number" text and color. If the user has a fax number, it
	 * is shown and made selectable. If not, free users see the no-fax text, or blank when
	 * showNoFaxNumberText is false, while other users get a clickable prompt.
	 */
	public static void fillFaxNumber(final TextView faxNumberTextView, boolean showNoFaxNumberText) {
		UserEntity user = UserData.getInstance().getUser();
		String faxNumberText = user.getInboxFaxNumber();
		faxNumberTextView.setText(ProfileEntity.getContext().getString(R.string.text_get_a_fax_number));
		faxNumberTextView.setTextColor(ProfileEntity.getContext().getResources().getColor(R.color.dark_blue2));
		if (StringUtils.isEmpty(faxNumberText)) {
			if (user.isFree()) {
				if (showNoFaxNumberText) {
					faxNumberTextView.setText(ProfileEntity.getContext().getString(R.string.text_no_fax_number));
				} else {
					faxNumberTextView.setText("");
				}
			} else {
				faxNumberTextView.setText(ProfileEntity.getContext().getString(R.string.text_get_a_fax_number));
				faxNumberTextView.setTextColor(ProfileEntity.getContext().getResources().getColor(R.color.dark_blue2));
				faxNumberTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is shown through the fragment manager of
						// ProfileEntity.getContext(), which is cast to FragmentActivity, so that
						// context must be one. The chosen number turns black only on non-tablet
						// screens.
						GetFaxDialog.newInstance(new OnCallBackImpl<String>() {
							@Override
							public void onCallBack(String faxNumber) {
								faxNumberTextView.setText(faxNumber);
								if (!ProfileEntity.isTablet) {
									faxNumberTextView.setTextColor(ProfileEntity.getContext().getResources()
											.getColor(R.color.black));
								}
							}
						}).show(((FragmentActivity) ProfileEntity.getContext()).getSupportFragmentManager(),
								GetFaxDialog.TAG);
					}
				});
				faxNumberTextView.setTextIsSelectable(false);
			}
		} else {
			faxNumberTextView.setText(faxNumberText);
			faxNumberTextView.setTextIsSelectable(true);
		}
	}
}
