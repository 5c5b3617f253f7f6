package com.draderio.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.draderio.BaseActivity;
import com.draderio.R;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.IOUtils;
import com.draderio.utils.PhoneUtils;

import java.io.File;
import java.io.IOException;

/**
 * Dialog that takes a new picture with the camera or picks an existing one, has it cropped to the
 * shape of picMode (PhoneUtils.PROFILE_PICTURE_MODE, COMPANY_PICTURE_MODE or
 * TRANSACTION_PICTURE_MODE), and hands the cropped file to processPic.
 */
public abstract class PictureTakeDialogFragment extends SimpleDialogFragment {

    private int picMode;
    private Uri mImageCaptureUri;

    public void pictureTakeDialogInit(int picMode) {
        this.picMode = picMode;
    }

    public void pictureTakeDialogInit(int picMode, Integer cancelBtnText, Integer okBtnText, Integer titleText, OnCallBackImpl onCallBack) {
        this.picMode = picMode;
        init(cancelBtnText, okBtnText, titleText, onCallBack);
    }

    public void setPicMode(int picMode) {
        this.picMode = picMode;
    }

    /**
     * Gets the cropped picture: its file, and the cropped image as a drawable.
     */
    protected abstract void processPic(File pic, Drawable drawable);

    public void requestCameraPic() {
        // Without a camera the tap does nothing.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            mImageCaptureUri = Uri.fromFile(IOUtils.getTempFile(getActivity()));
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With storage mounted, the camera writes the full image to the temp file. Otherwise
            // the result carries only a bitmap in the "data" extra.
            if (IOUtils.isSDCARDMounted()) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                cameraIntent.putExtra("return-data", false);
            } else {
                cameraIntent.putExtra("return-data", true);
            }
            BaseActivity.setPauseMode(BaseActivity.TAKE_PHOTO_PAUSE_ACTIVITY);
            startActivityForResult(cameraIntent, PhoneUtils.CAMERA_PIC_REQUEST);
        }
    }

    public void requestExistingPic() {
        // The crop result is written to this temp file.
        mImageCaptureUri = Uri.fromFile(IOUtils.getTempFile(getActivity()));
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        BaseActivity.setPauseMode(BaseActivity.TAKE_PHOTO_PAUSE_ACTIVITY);
        startActivityForResult(pickIntent, PhoneUtils.PHOTO_PICKED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped, so no crop starts.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        OnCallBackImpl<Intent> cropCallBack = new OnCallBackImpl<Intent>() {
            @Override
            public void onCallBack(Intent intent) {
                BaseActivity.setPauseMode(BaseActivity.TAKE_PHOTO_PAUSE_ACTIVITY);
                startActivityForResult(intent, PhoneUtils.CAMERA_CROP_REQUEST);
            }
        };

        if (requestCode == PhoneUtils.CAMERA_PIC_REQUEST) {
            // An inline bitmap result with no URI is saved to the temp file first, so cropping
            // always gets a file URI. A null intent, or mounted storage, means the camera already wrote to the file.
            if (data != null && data.getData() == null && !IOUtils.isSDCARDMounted() && data.getExtras() != null) {
                try {
                    Bitmap bm = data.getExtras().getParcelable("data");
                    PhoneUtils.saveJpeg(bm, mImageCaptureUri.getPath());
                    data.setData(mImageCaptureUri);
                } catch (IOException e) {
                    Toast.makeText(getActivity(), R.string.error_photo_processing, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }
            }
            PhoneUtils.imageCrop(getActivity(), picMode, data == null || data.getData() == null ? mImageCaptureUri : data.getData(), cropCallBack);
        } else if (requestCode == PhoneUtils.PHOTO_PICKED) {
            PhoneUtils.imageCrop(getActivity(), picMode, data.getData(), cropCallBack);
        } else if (requestCode == PhoneUtils.CAMERA_CROP_REQUEST) {
            Bitmap bm = data.getExtras().getParcelable("data");
            try {
                // The cropped bitmap overwrites the temp file, which is what processPic gets.
                PhoneUtils.saveJpeg(bm, mImageCaptureUri.getPath());
            } catch (IOException e) {
                Toast.makeText(getActivity(), R.string.error_photo_processing, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }
            processPic(new File(mImageCaptureUri.getPath()), new BitmapDrawable(getResources(), bm));
        }
    }
}
