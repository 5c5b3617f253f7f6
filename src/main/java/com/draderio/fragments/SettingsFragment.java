/*
 * Builds the settings screen. It fills each row from the shared UserEntity and ConfigInfo, then
 * wires each row to a dialog or fragment; the dialog callbacks redraw only their own row by
 * reading userEntity again. The pass code label is redrawn from ProfileEntity on every resume and
 * after each pass code dialog. A new profile picture comes in through onActivityResult as a camera
 * or gallery result, then a crop. The cropped bitmap is saved to the file at mImageCaptureUri and
 * uploaded by processPhotoUpdate, which stores the returned picture URL and reloads the image.
 */
package com.draderio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.core.api.SetUserPictureCommand;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.ChangeEmailDialog;
import com.draderio.dialog.ChangeInboundEmailDialog;
import com.draderio.dialog.ChangePassCodeDialog;
import com.draderio.dialog.ChangePasswordDialog;
import com.draderio.dialog.PassCodeDialog;
import com.draderio.dialog.ProfilePictureDialog;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.UIHelper;
import com.draderio.utils.PhoneUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

public class SettingsFragment extends BaseFragment {
    /**
     * Used as both the back stack name and the fragment tag when the About screen replaces this
     * one.
     */
    public static String TAG = SettingsFragment.class.getSimpleName();


    /**
     * Read once from the UserData singleton when the fragment is constructed. The row callbacks
     * ignore their argument and re-read email, inbound email and picture URL from this object.
     */
    private UserEntity userEntity = UserData.getInstance().getUser();

    /**
     * These views are kept as fields, unlike the other rows, because callbacks, drawPassCode and
     * the picture upload update them after onCreateView returns.
     */
    private TextView passCode;
    private TextView accountEmailTextView;
    private TextView inboxEmailTextView;
    private ImageView userPictureImageView;
    private ProgressBar userPictureProgressBar;

    @Override
    public void onResume() {
        super.onResume();
        drawPassCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // The title lives in a static TextView owned by TabsFragment, so this changes the shared
        // main bar for as long as this screen is shown.
        TabsFragment.mainBarTitleTextView.setText(R.string.settings);

        // mRoot is inherited from BaseFragment, and every findViewById below depends on it being
        // set here first.
        mRoot = inflater.inflate(R.layout.settings_phone, container, false);

        Helper.hideKeyboard(getActivity(), mRoot);
        userPictureImageView = (ImageView) mRoot.findViewById(R.id.user_picture);
        View profilePictureView = mRoot.findViewById(R.id.profile_picture);
        passCode = (TextView) mRoot.findViewById(R.id.pass_code);
        accountEmailTextView = (TextView) mRoot.findViewById(R.id.email_address);
        TextView accountPasswordTextView = (TextView) mRoot.findViewById(R.id.password);
        TextView supportEmailTextView = (TextView) mRoot.findViewById(R.id.support_email_text_view);
        TextView supportPhoneTextView = (TextView) mRoot.findViewById(R.id.support_phone_text_view);
        inboxEmailTextView = (TextView) mRoot.findViewById(R.id.email_address_inbox);
        TextView faxNumberTextView = (TextView) mRoot.findViewById(R.id.fax_number);
        userPictureProgressBar = (ProgressBar) mRoot.findViewById(R.id.user_picture_loading);

        View zipForm = mRoot.findViewById(R.id.zipform);
        View cloudStorage = mRoot.findViewById(R.id.cloud_storage);
        // Hides the whole account settings section for users linked to the account server. The
        // click listeners below are still attached to the views inside it.
        if(UserData.getInstance().getUser().isLinkedToAccountServer()){
            mRoot.findViewById(R.id.account_settings).setVisibility(View.GONE);
        }

        // Loads the picture asynchronously, using the progress bar as its loading indicator; the
        // same call is repeated after each picture change.
        ImageLoaderHelper.displayImage(userEntity.getDisplayImageOptions(), userEntity.getPictureUrl(), userPictureImageView, userPictureProgressBar);
        supportEmailTextView.setText(ConfigInfo.getSupportEmail());
        supportEmailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.sendEmail(ConfigInfo.getSupportEmail(), getActivity());
            }
        });
        supportPhoneTextView.setText(ConfigInfo.getSupportPhone());
        supportPhoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.call(ConfigInfo.getSupportPhone(), getActivity());
            }
        });
        accountEmailTextView.setText(userEntity.getEmail());
        // The password is never displayed; the row always shows this fixed mask.
        accountPasswordTextView.setText("******");
        inboxEmailTextView.setText(userEntity.getInboundEmail());
        UIHelper.fillFaxNumber(faxNumberTextView, false);

        ((View)accountEmailTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sits on the row that contains the email text (its parent), so the
                // whole row is clickable. Its callback refreshes the text from userEntity rather
                // than from the callback argument.
                ChangeEmailDialog changeEmailDialog = ChangeEmailDialog.newInstance(new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        accountEmailTextView.setText(userEntity.getEmail());
                    }
                });
                // STYLE_NO_TITLE with theme 0 removes the dialog title bar and keeps the default
                // theme.
                changeEmailDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                changeEmailDialog.show(getFragmentManager(), "dialog");
            }
        });
        ((View) accountPasswordTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback is passed, because the password row always shows the mask and has
                // nothing to refresh.
                ChangePasswordDialog changePasswordDialog = ChangePasswordDialog.newInstance(null);
                changePasswordDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                changePasswordDialog.show(getFragmentManager(), "dialog");
            }
        });
        ((View)inboxEmailTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeInboundEmailDialog changeInboundEmailDialog = ChangeInboundEmailDialog.newInstance(new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        inboxEmailTextView.setText(userEntity.getInboundEmail());
                    }
                });
                changeInboundEmailDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                changeInboundEmailDialog.show(getFragmentManager(), "dialog");
            }
        });
        profilePictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfilePictureDialog profilePictureDialog = ProfilePictureDialog.newInstance(userEntity, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        // Both the memory cache and the disc cache are cleared so the loader
                        // downloads the picture again, instead of serving a cached copy of the
                        // previous one.
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiscCache();
                        ImageLoaderHelper.displayImage(userEntity.getDisplayImageOptions(), userEntity.getPictureUrl(), userPictureImageView, userPictureProgressBar);
                    }
                });
                profilePictureDialog.show(getFragmentManager(), "dialog");
            }
        });
        cloudStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cloud storage and ZipForm open the same dialog class and differ only in the mode
                // constant passed here.
                SettingsZipformDialogFragment settingsZipformDialogFragment = SettingsZipformDialogFragment.newInstance(SettingsZipformDialogFragment.CLOUD_SETTINGS);
                settingsZipformDialogFragment.show(getFragmentManager(), "dialog");
            }
        });
        zipForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsZipformDialogFragment settingsZipformDialogFragment = SettingsZipformDialogFragment.newInstance(SettingsZipformDialogFragment.ZIPFORM_SETTINGS);
                settingsZipformDialogFragment.show(getFragmentManager(), "dialog");
            }
        });
        mRoot.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the tab content with About and records the change on the back stack
                // under TAG, so Back returns to this settings screen.
                AboutFragment aboutFragment = new AboutFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.addToBackStack(TAG);
                ft.replace(R.id.tabs_content, aboutFragment, TAG);
                ft.commit();
            }
        });
        ((View)passCode.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null pass code means none is set. In that case the set dialog opens; otherwise
                // the change dialog opens. Both callbacks only redraw the label.
                if(ProfileEntity.getPassCode() == null) {
                    // mode 1: set a new pass code
                    PassCodeDialog passCodeDialog = PassCodeDialog.newInstance(PassCodeDialog.PASS_CODE_SET, new OnCallBackImpl() {
                        @Override
                        public void onCallBack(Object object) {
                            drawPassCode();
                        }
                    });
                    passCodeDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    passCodeDialog.show(getFragmentManager(), "dialog");
                }else{
                    ChangePassCodeDialog changePassCodeDialog = ChangePassCodeDialog.newInstance(new OnCallBackImpl() {
                        @Override
                        public void onCallBack(Object object) {
                            drawPassCode();
                        }
                    });
                    changePassCodeDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    changePassCodeDialog.show(getFragmentManager(), "dialog");
                }
            }
        });

        return mRoot;
    }

    /**
     * Shows "off" when ProfileEntity has no pass code and "on" otherwise. It must run after
     * onCreateView has assigned passCode.
     */
    public void drawPassCode(){
        if(ProfileEntity.getPassCode() == null)
            passCode.setText(R.string.off);
        else
            passCode.setText(R.string.on);

    }




    /**
     * The file location used for the whole picture flow. The camera thumbnail and the cropped
     * bitmap are both written to its path, and processPhotoUpdate uploads that file. It must hold
     * a usable Uri before a camera or crop result arrives.
     */
    Uri mImageCaptureUri;
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, so no crop or upload
        // starts.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        // request codes: 1337 camera capture, 1334 picked file, 1324 cropped image
        OnCallBackImpl<Intent> cropCallBack = new OnCallBackImpl<Intent>() {
            @Override
            public void onCallBack(Intent object) {
                startActivityForResult(object, PhoneUtils.CAMERA_CROP_REQUEST);
            }
        };

        if(requestCode == PhoneUtils.CAMERA_PIC_REQUEST) {
            // The camera returned only a bitmap in the "data" extra and no Uri. The bitmap is
            // saved as a JPEG to mImageCaptureUri and that Uri is attached to the intent, so the
            // crop step reads the saved file. If saving fails, a toast is shown and the crop is
            // still attempted.
            if(data != null && data.getData() == null) {
                try {
                    Bitmap bm = data.getExtras().getParcelable("data");
                    PhoneUtils.saveJpeg(bm, mImageCaptureUri.getPath());
                    data.setData(mImageCaptureUri);
                } catch (IOException e){
                    Toast t = Toast.makeText(getActivity(),R.string.error_photo_processing,Toast.LENGTH_SHORT);
                    t.show();
                    e.printStackTrace();
                }
            }
            // If no intent came back at all, the capture is read from mImageCaptureUri.
            PhoneUtils.imageCrop(getActivity(), PhoneUtils.PROFILE_PICTURE_MODE, data == null ? mImageCaptureUri : data.getData(), cropCallBack);
        }else if(requestCode == PhoneUtils.PHOTO_PICKED) {
            // A gallery pick is cropped straight from the Uri the picker returned.
            PhoneUtils.imageCrop(getActivity(), PhoneUtils.PROFILE_PICTURE_MODE, data.getData(), cropCallBack);
        }else if(requestCode == PhoneUtils.CAMERA_CROP_REQUEST) {
            try {
                // The cropped bitmap overwrites the file at mImageCaptureUri, and that file is
                // then uploaded.
                Bitmap bm = data.getExtras().getParcelable("data");
                PhoneUtils.saveJpeg(bm, mImageCaptureUri.getPath());
            } catch(IOException e) {
                Toast t = Toast.makeText(getActivity(), R.string.error_photo_processing, Toast.LENGTH_SHORT);
                t.show();
                e.printStackTrace();
            }
            processPhotoUpdate(new File(mImageCaptureUri.getPath()));
        }
    }

    /**
     * Runs SetUserPictureCommand through CommonCommandTask. Its callback deletes the temporary
     * file, stores the returned picture URL on the current user, clears both image caches and
     * reloads the picture into the same views.
     */
    private void processPhotoUpdate(final File tempFile) {
        new CommonCommandTask<RootEntity>(new SetUserPictureCommand(tempFile),
                new OnCallBackImpl<RootEntity>() {
                    @Override
                    public void onCallBack(RootEntity object) {
                        tempFile.delete();
                        UserEntity userEntity = UserData.getInstance().getUser();
                        userEntity.setPictureUrl(object.getPictureUrl());
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiscCache();
                        ImageLoaderHelper.displayImage(userEntity.getDisplayImageOptions(), userEntity.getPictureUrl(), userPictureImageView, userPictureProgressBar);
                    }
                }).execute();

    }
}
