/*
 * Shows one envelope's details and asks whether to delete it. Delete runs DeleteEnvelopeCommand
 * with the envelope's id; on completion the callback gets the envelope and the dialog closes.
 * Cancel closes the dialog without calling the callback.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.core.api.DeleteEnvelopeCommand;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;

public class DeleteEnvelopeDialog extends SimpleDialogFragment {
	public static String TAG = DeleteEnvelopeDialog.class.getSimpleName();

	private EnvelopeEntity envelopeEntity;

	public static DeleteEnvelopeDialog newInstance(
			EnvelopeEntity envelopeEntity, OnCallBackImpl onCallBack) {
		DeleteEnvelopeDialog dialog = new DeleteEnvelopeDialog();
		dialog.init(null, null, R.string.delete_envelope, onCallBack);
		dialog.envelopeEntity = envelopeEntity;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = super.onCreateView(inflater, container,
				savedInstanceState);
		// Inflating with a parent attaches the layout to the content area, so nothing else has to
		// add it.
		View mRoot = inflater.inflate(R.layout.dlg_delete_envelope_view,
				dialogContent);

		View envelopeInfoItem = mRoot.findViewById(R.id.envelope_info_item);

		// The envelope fills its own summary into the included info row.
		envelopeEntity.fillEnvelopeInfo(envelopeInfoItem);

		LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
		// Buttons sit side by side on tablets and stacked otherwise.
		buttons.setOrientation(ProfileEntity.isTablet ? LinearLayout.HORIZONTAL
				: LinearLayout.VERTICAL);
		buttons.addView(createButton(R.string.delete, R.color.red_btn_color,
				R.color.red_btn_color_press, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new CommonCommandTask<RootEntity>(
								new DeleteEnvelopeCommand(envelopeEntity
										.getId()),
								new OnCallBackImpl<RootEntity>() {
									@Override
									public void onCallBack(RootEntity object) {
										// The callback gets the same envelope that was passed to
										// newInstance.
										onCallBack.onCallBack(envelopeEntity);
										dismiss();
									}
								}).execute();
					}
				}));
		buttons.addView(createButton(R.string.cancel, R.color.gray_btn_color,
				R.color.gray_btn_color_press, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				}));

		return parentView;
	}
}
