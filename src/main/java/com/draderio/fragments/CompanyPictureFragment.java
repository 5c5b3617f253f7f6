/*
 * Shows a dialog for choosing a company picture, either from existing pictures or by taking a new
 * one, with a preview of the current picture. newInstance stores the callback, user and optional
 * file directly on the instance before it is shown. onCreateView builds the dialog frame and
 * inserts the layout from a TakePictureLayoutController. The controller's two buttons go to the
 * inherited requestExistingPic and requestCameraPic. When the base dialog delivers a result to
 * processPic, the dialog closes and the chosen File goes to onCallBack.
 */
package com.draderio.fragments;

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
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.dialog.PictureTakeDialogFragment;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.widget.TakePictureLayout;

import java.io.File;

public class CompanyPictureFragment extends PictureTakeDialogFragment {

    public String TAG = CompanyPictureFragment.class.getSimpleName();
    private UserEntity userEntity;
    private TakePictureLayout takePictureLayout;
    private File selectedFile;

    /**
     * selectedFile may be null; the preview then falls back to the user's stored company picture
     * URL. userEntity must be non-null because onCreateView reads it unconditionally.
     */
    public static CompanyPictureFragment newInstance(UserEntity user, File selectedFile, OnCallBackImpl onCallBack){
        CompanyPictureFragment fragment = new CompanyPictureFragment();
        // Base-class setup runs before the inherited onCallBack field is assigned; processPic
        // later calls that field, so it has to be set here.
        fragment.pictureTakeDialogInit(2);
        fragment.onCallBack = onCallBack;
        fragment.userEntity = user;
        fragment.selectedFile = selectedFile;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only affects the dialog if called before the dialog is created, which is why it
        // sits in onCreate. Phones get a frameless full theme and tablets get a title-less dialog
        // style.
        if (!ProfileEntity.isTablet){
            setStyle(STYLE_NO_FRAME, R.style.DraderioTheme);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.DraderioDialog);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View dialogView = inflater.inflate(R.layout.dlg_simple_fragment, container, true);
        // Pins the dialog window to the top centre of the screen instead of the default centred
        // position.
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        TextView pictureTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        pictureTitle.setText(R.string.company_picture);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText(getString(R.string.cancel));
        // The keyboard is hidden before dismiss so that it does not stay open over the screen
        // underneath.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.hideKeyboard(getDialog().getContext(), dialogView);
                dismiss();
            }
        });
        // With cancelling disabled, back or outside touches do nothing, so the cancel button or a
        // delivered picture are the only ways out.
        setCancelable(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        LinearLayout dlgContent = (LinearLayout) dialogView.findViewById(R.id.dialog_content);

        // Width comes from a dimension resource in pixels, but height is an integer resource used
        // directly as a pixel count. The same params object is applied to three views so all of
        // them share this exact size.
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.dialog_fragment_width), getResources().getInteger(R.integer.dialog_fragment_height));

        dlgContent.setLayoutParams(relativeParams);
        dialogView.setLayoutParams(relativeParams);
        dialogView.findViewById(R.id.dlg_simple_relative).setLayoutParams(relativeParams);

        // Tablets get large side and bottom padding with normal top padding; phones get small
        // padding on all four sides.
        if(ProfileEntity.isTablet) {
            dlgContent.setPadding(getResources().getDimensionPixelSize(R.dimen.large_padding), getResources().getDimensionPixelSize(R.dimen.normal_padding),
                    getResources().getDimensionPixelSize(R.dimen.large_padding), getResources().getDimensionPixelSize(R.dimen.large_padding));
        } else {
            dlgContent.setPadding(getResources().getDimensionPixelSize(R.dimen.small_padding), getResources().getDimensionPixelSize(R.dimen.small_padding),
                    getResources().getDimensionPixelSize(R.dimen.small_padding), getResources().getDimensionPixelSize(R.dimen.small_padding));
        }

        TakePictureLayoutController takePictureLayoutController = new TakePictureLayoutController(inflater.inflate(R.layout.dlg_take_picture, container, true), null, false);

        takePictureLayoutController.setOnExistingPictureRequestedListener(new TakePictureLayoutController.OnExistingPictureRequestedListener() {
            @Override
            public void onExistingPictureRequested() {
                requestExistingPic();
            }
        });
        takePictureLayoutController.setOnTakePictureRequestedListener(new TakePictureLayoutController.OnTakePictureRequestedListener() {
            @Override
            public void onTakePictureRequested() {
                requestCameraPic();
            }
        });

        // The controller owns the inflated take-picture view; only its layout is kept in a field
        // and added into the dialog's content area.
        takePictureLayout = takePictureLayoutController.getLayout();
        dlgContent.addView(takePictureLayout);

        ImageLoaderHelper.displayImage(this.userEntity.getDisplayImageOptions(),
                selectedFile == null ? this.userEntity.getCompanyPictureUrl() : Uri.fromFile(selectedFile).toString(),
                (ImageView) takePictureLayout.findViewById(R.id.picture),
                (ProgressBar) takePictureLayout.findViewById(R.id.picture_loading));

        return dialogView;
    }

    @Override
    protected void processPic(File file, Drawable drawable) {
        // Dismisses before reporting, so the callback runs after the dialog has been asked to
        // close; the drawable is not forwarded, only the file.
        dismiss();
        onCallBack.onCallBack(file);
    }
}
