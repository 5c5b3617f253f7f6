/*
 * Runs a two-step picker for envelope signers over the room's users. The first step toggles users
 * into a selection; the second lists only the selected users and lets each one get a photo ID
 * taken by the camera and cropped. OK and cancel branch on the current step to move forward, go
 * back, close, or hand the selection to the callback. The signed-in user is taken out of the room
 * list and shown in its own row with a switch icon. The photo flow passes through takePhoto,
 * onActivityResult and processPic, which share the temp file URI and the user last clicked in the
 * confirm list.
 */
package com.draderio.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.draderio.BaseActivity;
import com.draderio.R;
import com.draderio.adapter.EnvelopPeopleListAdapter;
import com.draderio.core.UserData;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.entity.UserPhotoId;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;
import com.draderio.utils.IOUtils;
import com.draderio.utils.PhoneUtils;
import com.draderio.widget.SortFilterPopup;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class DSEnvelopePeopleDialog extends SimpleDialogFragment {
    public static String TAG = DSEnvelopePeopleDialog.class.getSimpleName();

    /**
     * Static, so they can be reached without an instance of the dialog; onDestroyView sets both
     * back to null.
     */
    public static EnvelopPeopleListAdapter envelopPeopleListAdapter;
    public static EnvelopPeopleListAdapter confirmPeopleListAdapter;

    private View mRoot;
    /**
     * Last user clicked in either list; processPic writes the new photo ID to whichever user this
     * holds at that moment.
     */
    private UserEntity selectedUser;

    /**
     * Kept in this class rather than passed to init, which gets null. It receives the selected
     * users when step two is confirmed.
     */
    private OnCallBackImpl<UserArrayList> onCallBack;
    private OnCallBackImpl onCancel;
    private UserArrayList roomUsers;
    /**
     * This one list is passed to both adapters and to the final callback.
     */
    private UserArrayList selectedUsers = new UserArrayList();
    /**
     * Temp file URI chosen in takePhoto; the camera result, the crop result and processPic all use
     * this same file.
     */
    private Uri mImageCaptureUri;


    public static DSEnvelopePeopleDialog newInstance(OnCallBackImpl<UserArrayList> onCallBack, OnCallBackImpl onCancel) {
        DSEnvelopePeopleDialog dialog = new DSEnvelopePeopleDialog();
        dialog.init(R.string.cancel, R.string.continue_text, R.string.select_signers, null);
        dialog.onCallBack = onCallBack;
        dialog.onCancel = onCancel;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.dlg_ds_envelope_add_people, container);

        final ViewSwitcher viewSwitcher = (ViewSwitcher) mRoot.findViewById(R.id.view_fipper);
        ListView confirmPeopleListView = (ListView) mRoot.findViewById(R.id.confirm_people_list_view);
        // Tag holds the current step: 1 = select signers, 2 = confirm signers
        viewSwitcher.setTag(1);
        // OK stays disabled until at least one user is selected; each toggle below updates it.
        okButton.setEnabled(selectedUsers.size() > 0);

        final ListView peopleListView = (ListView) mRoot.findViewById(R.id.people_listview);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Integer) viewSwitcher.getTag() == 1) {
                    // The confirm list is refilled from the current selection each time step two
                    // opens, so toggles made after going back are picked up.
                    confirmPeopleListAdapter.setUsers(selectedUsers, null, null);
                    confirmPeopleListAdapter.setSelectedUsers(selectedUsers);
                    confirmPeopleListAdapter.notifyDataSetChanged();
                    cancelButton.setText(R.string.back);
                    titleTextView.setText(R.string.confirm_signers);
                    peopleListView.setVisibility(View.GONE);
                    viewSwitcher.setTag(2);
                    viewSwitcher.showNext();
                } else {
                    // dismiss also triggers onDismiss, so onCancel is called right after the
                    // selection is delivered.
                    onCallBack.onCallBack(selectedUsers);
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In step one cancel closes the dialog. In step two it reverses each change the OK
                // branch made, restoring the list, labels and tag.
                if ((Integer) viewSwitcher.getTag() == 1) {
                    dismiss();
                } else {
                    viewSwitcher.showPrevious();
                    peopleListView.setVisibility(View.VISIBLE);
                    cancelButton.setText(R.string.cancel);
                    titleTextView.setText(R.string.select_signers);
                    viewSwitcher.setTag(1);
                }
            }
        });

        AdapterView.OnItemClickListener peopleAddClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked user is toggled in the shared selection. contains and remove rely on
                // UserEntity's equals to match the user.
                selectedUser = envelopPeopleListAdapter.getItem(position);

                if (selectedUsers.contains(selectedUser)) {
                    selectedUsers.remove(selectedUser);
                } else {
                    selectedUsers.add(selectedUser);
                    selectedUser.setDocuSignUserName(selectedUser.getString(1));
                }
                envelopPeopleListAdapter.notifyDataSetChanged();
                okButton.setEnabled(selectedUsers.size() > 0);
                Helper.hideKeyboard(getActivity(), mRoot);
                // Any toggle, on or off, discards an earlier photo ID, so a user selected again
                // needs a new photo in step two.
                selectedUser.setUserPhotoId(null);
            }
        };
        AdapterView.OnItemClickListener peopleRemoveClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        };

        // The current user is shown separately from the other room users
        UserEntity currentUser = null;
        // Finds the signed-in user by case-insensitive email match and removes it from the list
        // object passed to setRoomUsers. The break leaves the loop right after the removal, so
        // iteration does not continue over the changed list. With no match, currentUser stays null
        // and the separate row gets no click handling.
        for (UserEntity userEntity : roomUsers) {
            if (userEntity.getEmail().equalsIgnoreCase(UserData.getInstance().getUser().getEmail())) {
                roomUsers.remove(userEntity);
                currentUser = userEntity;
                break;
            }
        }
        final UserEntity finalCurrentUser = currentUser;

        View docusignUser = mRoot.findViewById(R.id.docusign_user);
        if (null != currentUser) {

            final ImageView addIcon = (ImageView) mRoot.findViewById(R.id.add_icon);
            final ImageView usePicture = (ImageView) mRoot.findViewById(R.id.user_picture);
            final ProgressBar progressBar = (ProgressBar) mRoot.findViewById(R.id.user_picture_loading);

            ImageView userSideImg = (ImageView) mRoot.findViewById(R.id.user_side_img);
            TextView userName = (TextView) mRoot.findViewById(R.id.user_name);
            TextView companyName = (TextView) mRoot.findViewById(R.id.company);
            TextView roleName = (TextView) mRoot.findViewById(R.id.role);
            View actionLayout = mRoot.findViewById(R.id.action_layout);


            ImageLoaderHelper.displayImage(currentUser.getDisplayImageOptions(), currentUser.getPictureUrl(), usePicture, progressBar);
            userName.setText(currentUser.getString(1));
            if (StringUtils.isEmpty(currentUser.getCompanyName())) {
                companyName.setVisibility(View.GONE);
            }else {
                companyName.setText(currentUser.getCompanyName());
                companyName.setVisibility(View.VISIBLE);
            }

            // The row always starts with the off icon, whatever selectedUsers holds at this point.
            addIcon.setImageResource(R.drawable.android_holo_switch_off);

            roleName.setText(currentUser.getRole().getName());
            if (null == currentUser.getSide()) {
                userSideImg.setVisibility(View.GONE);
            } else {
                SideHelper.setSideImage(userSideImg, currentUser.getSide());
                userSideImg.setVisibility(View.VISIBLE);
            }

            actionLayout.setVisibility(View.GONE);
            docusignUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling the signed-in user mirrors the list handler: the icon tracks
                    // membership, OK is enabled only with a non-empty selection, and the photo ID
                    // is cleared.
                    if (selectedUsers.contains(finalCurrentUser)) {
                        selectedUsers.remove(finalCurrentUser);
                        addIcon.setImageResource(R.drawable.android_holo_switch_off);
                    } else {
                        selectedUsers.add(finalCurrentUser);
                        addIcon.setImageResource(R.drawable.android_holo_switch_on);
                    }
                    okButton.setEnabled(selectedUsers.size() > 0);
                    finalCurrentUser.setUserPhotoId(null);
                    Helper.hideKeyboard(getActivity(), mRoot);
                }
            });

        }

        // Built after the signed-in user was removed, so that user never appears in this list.
        envelopPeopleListAdapter = new EnvelopPeopleListAdapter(getActivity(), peopleAddClickListener, peopleRemoveClickListener);
        envelopPeopleListAdapter.setUsers(roomUsers, null, null);
        envelopPeopleListAdapter.setSelectedUsers(selectedUsers);
        peopleListView.setAdapter(envelopPeopleListAdapter);
        peopleListView.setOnItemClickListener(peopleAddClickListener);

        confirmPeopleListAdapter = new EnvelopPeopleListAdapter(getActivity(),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A user without a photo ID goes straight to the camera; one with a photo
                        // gets a popup showing it with Close and Retake buttons.
                        selectedUser = confirmPeopleListAdapter.getItem(position);
                        if (null == selectedUser.getUserPhotoId()) {
                            takePhoto();
                        } else {
                            // This local mRoot is the popup layout and hides the dialog's mRoot
                            // field inside this block.
                            final View mRoot = inflater.inflate(R.layout.popup_layout, container, false);
                            final SortFilterPopup popUp = new SortFilterPopup(mRoot, R.string.photo_id, DSEnvelopePeopleDialog.this);

                            popUp.setLeftButton(R.string.close, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popUp.dismiss();
                                }
                            });

                            popUp.setRightButton(R.string.retake, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popUp.dismiss();
                                    selectedUser.setUserPhotoId(null);
                                    takePhoto();
                                }
                            });
                            final View popupContentView = inflater.inflate(R.layout.user_photo_id_popup, null, false);
                            // The parent of elements_list is emptied and given the photo-ID view,
                            // replacing the popup's default content.
                            LinearLayout popupContainer = (LinearLayout) (mRoot.findViewById(R.id.elements_list).getParent());
                            popupContainer.removeAllViewsInLayout();
                            popupContainer.addView(popupContentView);

                            ImageLoaderHelper.displayImage(ImageLoaderHelper.defaultImageOptions, selectedUser.getUserPhotoId().getUri().toString(), (ImageView) popupContentView.findViewById(R.id.user_picture));
                            View anchor = view.findViewById(R.id.take_signer_photo_image_btn);
                            // Anchored under the row's photo button when the row has one,
                            // otherwise under the whole row, shifted 100 dp sideways.
                            popUp.showAsDropDown(anchor != null ? anchor : view, Helper.convertDpToPixel(100), 0);
                        }
                    }
                }, null, true);
        confirmPeopleListAdapter.setUsers(selectedUsers, null, null);
        confirmPeopleListView.setAdapter(confirmPeopleListAdapter);

        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);


        return parentView;
    }

    /**
     * Does nothing when the device reports no camera, so tapping a user without a photo then has
     * no effect. With mounted storage the camera is told to write into the temp file. Without it,
     * the camera is asked to return a bitmap inline, which onActivityResult saves to that file.
     * The pause mode is set before the camera launches.
     */
    private void takePhoto() {
        boolean hasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (hasCamera) { // hasCamera
            File file = IOUtils.getTempFile(getActivity());
            mImageCaptureUri = Uri.fromFile(file);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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

    /**
     * Must be called before onCreateView, which iterates this list and removes the signed-in user
     * from it.
     */
    public void setRoomUsers(UserArrayList roomUsers) {
        this.roomUsers = roomUsers;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, leaving the user's photo ID unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Any crop intent produced by imageCrop is launched with the crop request code, so its
            // result comes back to the CAMERA_CROP_REQUEST case.
            OnCallBackImpl<Intent> cropCallBack = new OnCallBackImpl<Intent>() {
                @Override
                public void onCallBack(Intent intent) {
                    BaseActivity.setPauseMode(BaseActivity.TAKE_PHOTO_PAUSE_ACTIVITY);
                    startActivityForResult(intent, PhoneUtils.CAMERA_CROP_REQUEST);
                }
            };

            // 1337: camera capture, 1334: picked file, 1324: cropped image
            switch (requestCode) {

                case PhoneUtils.CAMERA_PIC_REQUEST:
                    // An inline bitmap result with no URI is saved to the temp file first, so
                    // cropping always gets a file URI. A null intent, mounted storage, or an
                    // intent without a bitmap means the camera already wrote to mImageCaptureUri.
                    if (data != null && data.getData() == null && !IOUtils.isSDCARDMounted() && data.hasExtra("data")) {
                        try {
                            Bitmap bm = (Bitmap) data.getExtras().getParcelable("data");
                            PhoneUtils.saveJpeg(bm, mImageCaptureUri.getPath());
                            data.setData(mImageCaptureUri);
                        } catch (IOException e) {
                            Toast t = Toast.makeText(getActivity(), R.string.error_photo_processing, Toast.LENGTH_SHORT);
                            t.show();
                            e.printStackTrace();
                            return;
                        }
                    }

                    // Crops from the intent's URI when it has one, otherwise from the temp file
                    // written by the camera or saved just above.
                    PhoneUtils.imageCrop(getActivity(), PhoneUtils.PROFILE_PICTURE_MODE, data == null || data.getData() == null ? mImageCaptureUri : data.getData(), 2, cropCallBack);
                    break;
                case PhoneUtils.PHOTO_PICKED:
                    // Assumes a non-null result intent carrying the picked image URI.
                    PhoneUtils.imageCrop(getActivity(), PhoneUtils.PROFILE_PICTURE_MODE, data.getData(), 2, cropCallBack);
                    break;
                case PhoneUtils.CAMERA_CROP_REQUEST:
                    try {
                        // The cropped image arrives as a bitmap extra and overwrites the temp
                        // file. A save failure shows a toast and returns before processPic, so no
                        // photo ID is recorded.
                        Bitmap bm = (Bitmap) data.getExtras().getParcelable("data");
                        PhoneUtils.saveJpeg(bm, mImageCaptureUri.getPath());
                    } catch (IOException e) {
                        Toast t = Toast.makeText(getActivity(), R.string.error_photo_processing, Toast.LENGTH_SHORT);
                        t.show();
                        e.printStackTrace();
                        return;
                    }
                    processPic();
                    break;
            }
        }
    }

    /**
     * Records the photo ID for the user last clicked in the confirm list: the current time, the
     * temp file URI, a location from PhoneUtils and an IP address. It then redraws the confirm
     * list so the row reflects the new photo.
     */
    private void processPic() {
        UserPhotoId userPhotoId = new UserPhotoId();
        userPhotoId.setDate(new Date());
        userPhotoId.setUri(mImageCaptureUri);
        userPhotoId.setPhotoLocation(new LatLng(PhoneUtils.getLatitude(), PhoneUtils.getLongitude()));
        userPhotoId.setIpAddress(PhoneUtils.getIPAddress(true));
        selectedUser.setUserPhotoId(userPhotoId);
        confirmPeopleListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static adapters so they do not keep adapters tied to this destroyed view.
        envelopPeopleListAdapter = null;
        confirmPeopleListAdapter = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called on every dismissal, including after Continue delivers the selection. onCancel
        // must be non-null, since it is called without a check.
        super.onDismiss(dialog);
        onCancel.onCallBack(null);
    }
}
