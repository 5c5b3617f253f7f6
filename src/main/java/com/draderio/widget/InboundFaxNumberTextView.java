/*
 * Label that shows the user's inbound fax number. When there is none, it shows a prompt that opens
 * GetFaxDialog and displays the number the dialog returns.
 */
package com.draderio.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.core.entity.UserEntity;
import com.draderio.dialog.GetFaxDialog;
import com.draderio.fragments.OnCallBackImpl;

import org.apache.commons.lang.StringUtils;

public class InboundFaxNumberTextView extends FTextView {
	public InboundFaxNumberTextView(Context context) {
		super(context);
		fillText();
	}

	public InboundFaxNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillText();
	}

	private void fillText() {
		UserEntity user = UserData.getInstance().getUser();
		String faxNumber = user.getInboxFaxNumber();
		// With no number, the text is a clickable blue prompt. With a number, it is plain black
		// text and no click handler is set.
		if(StringUtils.isEmpty(faxNumber)) {
			this.setText(this.getResources().getString(R.string.text_get_a_fax_number));
			this.setTextColor(this.getResources().getColor(R.color.dark_blue2));
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast requires the view's context to be a FragmentActivity, because the
					// dialog needs its support fragment manager.
					FragmentActivity activity = (FragmentActivity)getContext();
					GetFaxDialog faxDialog = GetFaxDialog.newInstance(new OnCallBackImpl<String>() {
						@Override
						public void onCallBack(String faxNumber) {
							// The number returned by the dialog replaces the prompt. The click
							// listener stays in place, so tapping again reopens the dialog.
							setText(faxNumber);
							setTextColor(getResources().getColor(R.color.black));
						}
					});
					faxDialog.show(activity.getSupportFragmentManager(), null);
				}
			});
		} else {
			this.setText(faxNumber);
			this.setTextColor(this.getResources().getColor(R.color.black));
		}
	}
}
