/*
 * Shows the dialog for picking a profile picture. It builds a title bar with only a cancel button
 * and embeds a take-picture layout whose two request listeners call the inherited
 * requestExistingPic and requestCameraPic. The preview shows either the file passed to newInstance
 * or the user's current picture URL. When processPic receives a picture, the dialog closes and
 * hands the result to the callback, either directly or after uploading it. newInstance sets
 * callBack, userEntity and selectedFile, which onCreateView and processPic both read, so instances
 * should come from it.
 */
package com.draderio.dialog;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.controller.TakePictureLayoutController;
import com.draderio.core.api.SetUserPictureCommand;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.widget.TakePictureLayout;

import java.io.File;

public class ProfilePictureDialog extends PictureTakeDialogFragment {

	public static String TAG = ProfilePictureDialog.class.getSimpleName();

	private OnCallBackImpl callBack;
	private UserEntity userEntity;
	private File selectedFile;
	private TakePictureLayout takePictureLayout;

	/**
	 * Fields are assigned straight onto the new instance. pic may be null, and then onCreateView
	 * previews userEntity.getPictureUrl() instead of a local file.
	 */
	public static ProfilePictureDialog newInstance(UserEntity userEntity, File pic, OnCallBackImpl callBack) {

		ProfilePictureDialog f = new ProfilePictureDialog();

		f.pictureTakeDialogInit(1);

		f.callBack = callBack;
		f.userEntity = userEntity;
		f.selectedFile = pic;
		return f;

	}

	/**
	 * Variant with no preselected file, so the preview falls back to the user's stored picture
	 * URL.
	 */
	public static ProfilePictureDialog newInstance(UserEntity userEntity, OnCallBackImpl callBack) {
		return newInstance(userEntity, null, callBack);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones get a frameless dialog in the app theme and tablets a titled dialog style.
		// setStyle has to run here, before the DialogFragment builds its dialog.
		if (!ProfileEntity.isTablet) {
			setStyle(STYLE_NO_FRAME, R.style.DraderioTheme);
		} else {
			setStyle(STYLE_NO_TITLE, R.style.DraderioDialog);
		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View dialogView = inflater.inflate(R.layout.dlg_simple_fragment, container, true);

		getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		final Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
		final Button okButton = (Button) dialogView.findViewById(R.id.ok_btn);
		final TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
		// INVISIBLE rather than GONE keeps the button's space in the header. The dialog finishes
		// by picking a picture, not by an OK press.
		okButton.setVisibility(View.INVISIBLE);

		title.setText(R.string.profile_picture);

		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setText(getString(R.string.cancel));
		// The keyboard is hidden using the dialog's context and view before dismiss() tears the
		// dialog down.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.hideKeyboard(getDialog().getContext(), dialogView);
				dismiss();
			}
		});

		// Back press and outside taps no longer close the dialog, so cancel and a processed
		// picture are the only ways out.
		setCancelable(false);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		final LinearLayout dialogContent = (LinearLayout) dialogView.findViewById(R.id.dialog_content);
		// Width comes from a pixel dimension. Height comes from an integer resource and is used
		// directly as pixels. The same params are applied to the content, the root view and the
		// relative wrapper so all three share one size.
		final LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dialog_fragment_width),
				getResources().getInteger(R.integer.dialog_fragment_height));
		dialogContent.setLayoutParams(params);
		dialogView.setLayoutParams(params);
		dialogView.findViewById(R.id.dlg_simple_relative).setLayoutParams(params);

		// Tablets get large padding on the left, right and bottom and normal padding on top.
		// Phones get small padding on all four sides.
		if (ProfileEntity.isTablet) {
			dialogContent.setPadding(getResources().getDimensionPixelSize(R.dimen.large_padding),
				getResources().getDimensionPixelSize(R.dimen.normal_padding),
				getResources().getDimensionPixelSize(R.dimen.large_padding),
				getResources().getDimensionPixelSize(R.dimen.large_padding));
		} else {
			dialogContent.setPadding(getResources().getDimensionPixelSize(R.dimen.small_padding),
				getResources().getDimensionPixelSize(R.dimen.small_padding),
				getResources().getDimensionPixelSize(R.dimen.small_padding),
				getResources().getDimensionPixelSize(R.dimen.small_padding));
		}

		// The controller wraps the inflated take-picture layout. Its two listeners below route
		// gallery and camera requests to the inherited request methods.
		TakePictureLayoutController layoutController =
			new TakePictureLayoutController(inflater.inflate(R.layout.dlg_take_picture, container, true), null, true);

		layoutController
			.setOnExistingPictureRequestedListener(new TakePictureLayoutController.OnExistingPictureRequestedListener() {
				@Override
				public void onExistingPictureRequested() {
					requestExistingPic();
				}
			});

		layoutController
			.setOnTakePictureRequestedListener(new TakePictureLayoutController.OnTakePictureRequestedListener() {
				@Override
				public void onTakePictureRequested() {
					requestCameraPic();
				}
			});

		// The controller's layout is inserted into the dialog content and later searched for the
		// picture and progress views used by the preview.
		takePictureLayout = layoutController.getLayout();

		dialogContent.addView(takePictureLayout);

		// Show the newly selected file if there is one, otherwise the current profile picture
		ImageLoaderHelper.displayImage(userEntity.getDisplayImageOptions(),
			(selectedFile == null) ? userEntity.getPictureUrl() : Uri.fromFile(selectedFile).toString(),
			(ImageView) takePictureLayout.findViewById(R.id.picture),
			(ProgressBar) takePictureLayout.findViewById(R.id.picture_loading));

		return dialogView;

	}

	@Override
	protected void processPic(final File pic, Drawable drawable) {
		// The dialog closes before any upload starts, so the upload result reaches only the
		// callback.
		dismiss();
		// The callback receives different types here: a File on tablets, but on phones the
		// UserEntity after a successful SetUserPictureCommand upload. Callers must handle both.
		if (ProfileEntity.isTablet) {
			callBack.onCallBack(pic);
		} else {
			new CommonCommandTask<>(new SetUserPictureCommand(pic), new OnCallBackImpl<RootEntity>() {
				@Override
				public void onCallBack(RootEntity object) {
					// The picture file is deleted only in the success callback. The user's picture
					// URL is then replaced with the one in the server response.
					pic.delete();
					userEntity.setPictureUrl(object.getPictureUrl());
					callBack.onCallBack(userEntity);
				}
			}).execute();
		}
	}
}
