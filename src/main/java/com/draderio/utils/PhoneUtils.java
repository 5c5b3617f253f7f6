/*
 * Launches phone-side actions through intents: email, web links, SMS, calls and image cropping,
 * plus choosing an email address or phone number from a picked contact and reading the device IP
 * address and last known location. Contact picking is two-step: an activity result is forwarded to
 * processActivityResult with its request code, which queries the contact's values and delivers one
 * string through a callback, through a chooser dialog when there is not exactly one. Cropping
 * likewise returns a ready Intent through a callback for the caller to start. Launch failures in
 * the intent helpers are caught and logged rather than thrown.
 */
package com.draderio.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.draderio.BaseActivity;
import com.draderio.MainActivity;
import com.draderio.R;
import com.draderio.adapter.SimpleListAdapter;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.dialog.SimpleListDialogFragment;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PhoneUtils {
    public static final String TAG = PhoneUtils.class.getSimpleName();

    /**
     * Request codes for activity results; processActivityResult acts only on the email and fax
     * ones.
     */
    public static final int CONTACT_PICK = 1230;
    public static final int CONTACT_EMAIL_PICK = 1234;
    public static final int CONTACT_FAX_PICK = 1235;

    /**
     * Request codes for image picking, camera capture and cropping; none of them is handled inside
     * this class.
     */
    public static final int PHOTO_PICKED = 1334;
    public static final int CAMERA_PIC_REQUEST = 1337;
    public static final int CAMERA_CROP_REQUEST = 1324;
    /**
     * JPEG quality for saveJpeg on the 0 to 100 scale of Bitmap.compress, where 100 means highest
     * quality.
     */
    public static final int COMPRESS_QUALITY = 100;

    /**
     * Crop modes for imageCrop: profile asks for a 114 by 144 portrait box, company and
     * transaction for a 144 by 114 landscape box, and any other value adds no size extras.
     */
    public static final int PROFILE_PICTURE_MODE = 1;
    public static final int COMPANY_PICTURE_MODE = 2;
    public static final int TRANSACTION_PICTURE_MODE = 3;

    /**
     * Writes the bitmap to the file at path as a JPEG of COMPRESS_QUALITY. The file is closed even
     * when writing fails.
     */
    public static void saveJpeg(Bitmap bitmap, String path) throws IOException {
        // If opening the stream throws, the exception leaves before the try, and there is nothing
        // to close.
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
        } finally {
            out.close();
        }
    }

    public static void sendEmail(String email) {
        // Uses the context held by ProfileEntity and sets no subject.
        sendEmail(email, null, ProfileEntity.getContext());
    }

    public static void sendEmail(String email, Context context) {
        sendEmail(email, null, context);
    }

    public static void sendEmail(String email, String subject, Context context) {
        try {
            // ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle email
            // addresses.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            // A null or empty subject leaves the subject extra off.
            if (!StringUtils.isEmpty(subject)) {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (Exception e) {
            // Failures, such as no app to handle the intent, are logged and swallowed.
            LogUtils.error(TAG, e);
        }
    }

    public static void openUrl(String url, Context context) {
        // Does nothing for a null or empty url; the url passes through Helper.urlWithHttp before
        // being parsed into a Uri.
        if (!StringUtils.isEmpty(url))
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Helper.urlWithHttp(url)));
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
    }

    public static void sendSMS(String phoneNumber, Context context) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // This MIME type targets the messaging app, and the number travels in the address
            // extra rather than in the intent data.
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("address", phoneNumber);
            context.startActivity(sendIntent);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    public static boolean call(String phoneNumber) {
        // Uses the context held by ProfileEntity.
        return call(phoneNumber, ProfileEntity.getContext());
    }

    /**
     * Returns true only after the call intent starts; returns false for an empty number, a device
     * without telephony, or any exception, such as a missing call permission.
     */
    public static boolean call(String phoneNumber, Context context) {
        try {
            if (!StringUtils.isEmpty(phoneNumber) && (context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_TELEPHONY))) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // ACTION_CALL places the call at once rather than opening the dialer; for example
                // 5551234 becomes tel:5551234.
                callIntent.setData(Uri.parse(String.format("tel:%s", phoneNumber)));
                context.startActivity(callIntent);
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            return false;
        }
    }

    /**
     * Queries activities that answer the crop action. None found shows a toast and the callback
     * never fires; exactly one is handed back as an explicit intent; several open a chooser list
     * whose choice is handed back. This method never starts the crop itself. dimenMultiplier
     * scales both output size and aspect, so 2 in profile mode asks for 228 by 288.
     */
    public static void imageCrop(FragmentActivity activity, final int mode, final Uri imageUri, int dimenMultiplier, final OnCallBackImpl<Intent> onCallBack) {
        List<AppChooserElement> croppers = new ArrayList<>();

        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // The type is needed only for the query; setData below clears it, so the launched intent
        // carries the image URI without a type.
        cropIntent.setType("image/*");
        List<ResolveInfo> listCrop = activity.getPackageManager().queryIntentActivities(cropIntent, 0);
        int size = listCrop.size();
        if (size == 0) {
            Toast.makeText(activity, "Can not find image crop app", Toast.LENGTH_SHORT).show();
        } else {
            cropIntent.setData(imageUri);
            switch (mode) {
                case PROFILE_PICTURE_MODE:
                    cropIntent.putExtra("outputX", 114 * dimenMultiplier);
                    cropIntent.putExtra("outputY", 144 * dimenMultiplier);
                    cropIntent.putExtra("aspectX", 114 * dimenMultiplier);
                    cropIntent.putExtra("aspectY", 144 * dimenMultiplier);
                    break;
                case COMPANY_PICTURE_MODE:
                    cropIntent.putExtra("outputX", 144 * dimenMultiplier);
                    cropIntent.putExtra("outputY", 114 * dimenMultiplier);
                    cropIntent.putExtra("aspectX", 144 * dimenMultiplier);
                    cropIntent.putExtra("aspectY", 114 * dimenMultiplier);
                    break;
                case TRANSACTION_PICTURE_MODE:
                    cropIntent.putExtra("outputX", 144 * dimenMultiplier);
                    cropIntent.putExtra("outputY", 114 * dimenMultiplier);
                    cropIntent.putExtra("aspectX", 144 * dimenMultiplier);
                    cropIntent.putExtra("aspectY", 114 * dimenMultiplier);
                    break;
                default:
            }
            // These are extras of the camera crop action; return-data asks for the cropped image
            // back in the result intent.
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("return-data", true);
            if (size == 1) {
                // Copying keeps the shared cropIntent implicit while this copy is pinned to the
                // single cropper.
                Intent i = new Intent(cropIntent);
                ResolveInfo res = listCrop.get(0);

                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                onCallBack.onCallBack(i);
            } else {
                for (ResolveInfo res : listCrop) {
                    AppChooserElement cropper = new AppChooserElement();
                    cropper.title = activity.getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    cropper.icon = activity.getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    // Each entry gets its own copy of cropIntent pinned to one cropper, so
                    // choosing an entry needs no further lookup.
                    cropper.appIntent = new Intent(cropIntent);
                    cropper.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    croppers.add(cropper);
                }

                CropOptionAdapter adapter = new CropOptionAdapter(activity.getApplicationContext(), croppers);
                SimpleListDialogFragment simpleListDialogFragment = SimpleListDialogFragment.newInstance(adapter,
                        ProfileEntity.getContext().getString(R.string.crop_app),
                        new OnCallBackImpl<AppChooserElement>() {
                            @Override
                            public void onCallBack(AppChooserElement cropper) {
                                onCallBack.onCallBack(cropper.appIntent);
                            }
                        }, new OnCallBackImpl() {
                            // The second callback removes the local file at imageUri's path when
                            // it exists; a null URI or a missing file leaves nothing to do.
                            @Override
                            public void onCallBack(Object object) {
                                if (imageUri != null) {
                                    if (new File(imageUri.getPath()).exists()) {
                                        new File(imageUri.getPath()).delete();
                                    }
                                }
                            }
                        });
                simpleListDialogFragment.show(activity.getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * Same as the full overload with dimenMultiplier 1, so profile mode asks for 114 by 144.
     */
    public static void imageCrop(FragmentActivity activity, final int mode, final Uri imageUri, final OnCallBackImpl<Intent> onCallBack) {
        imageCrop(activity, mode, imageUri, 1, onCallBack);
    }

    public static void processActivityResult(FragmentActivity activity, int reqCode, int resultCode, Intent data, OnCallBackImpl<String> onCallBack) {
        // If BaseActivity.pauseTime is less than PICK_CONTACT_INACTIVE_TIME (120000 ms) old, it
        // is moved to now; older pause times stay unchanged. pauseTime must not be null.
        if (new Date().getTime() - BaseActivity.pauseTime.getTime() < BaseActivity.PICK_CONTACT_INACTIVE_TIME) {
            BaseActivity.pauseTime = new Date();
        }

        // Only RESULT_OK for the email and fax codes does anything; other codes and cancelled
        // picks return without calling the callback.
        switch (reqCode) {
            case CONTACT_EMAIL_PICK:
                if (resultCode == Activity.RESULT_OK) {
                    // Email rows are matched by contact id and their address column is offered.
                    chooseData(activity, data, onCallBack, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            ContactsContract.CommonDataKinds.Email.DATA,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID, R.string.choose_a_email);
                }
                break;

            case CONTACT_FAX_PICK:
                if (resultCode == Activity.RESULT_OK) {
                    // Phone rows are matched by contact id alone, so every number of the contact
                    // is listed, not only fax-type ones.
                    chooseData(activity, data, onCallBack, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, R.string.choose_a_fax);
                }
                break;

            default:
        }
    }

    /**
     * Collects every value in valueColumnIndex for the contact whose id is the last segment of the
     * returned URI. Exactly one value goes straight to the callback. Zero or several values open a
     * list dialog titled choose_resId, which shows the no-emails or no-fax text when the list is
     * empty. Because this runs in finally, it also happens after a logged query error.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void chooseData(FragmentActivity activity, Intent data, final OnCallBackImpl<String> onCallBack, Uri valueUri, String valueColumnIndex, String idColumnIndex, int choose_resId) {
        String lastSelected = "";
        List<String> allRecords = new ArrayList<>();

        Cursor c = null;
        try {
            Uri result = data.getData();
            // The last path segment of the returned URI serves as the contact id for the
            // CONTACT_ID selection.
            String id = result.getLastPathSegment();
            c = activity.getContentResolver().query(valueUri, null, idColumnIndex + "=?", new String[]{id},
                    null);
            int idx = c.getColumnIndex(valueColumnIndex);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // lastSelected ends as the final row's value, which is the one value delivered
                    // when exactly one row exists.
                    lastSelected = c.getString(idx);
                    allRecords.add(lastSelected);
                    c.moveToNext();
                }
            }

        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage(), e);
        } finally {
            if (c != null)
                c.close();
            // Converted to an array for the list adapter.
            String[] allNumbers = allRecords.toArray(new String[allRecords.size()]);
            if (allRecords.size() == 1) {
                onCallBack.onCallBack(lastSelected);
            } else {
                SimpleListAdapter<String> simpleListAdapter = new SimpleListAdapter<>(activity, R.layout.simple_list_item, R.id.text_view, allNumbers);
                SimpleListDialogFragment simpleListDialogFragment = SimpleListDialogFragment.newInstance(simpleListAdapter, choose_resId, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        String selectedNumber = (String) object;
                        onCallBack.onCallBack(selectedNumber);
                    }
                });
                // The empty-list text follows the title resource: the fax title selects the no-fax
                // text, and any other title the no-emails text.
                simpleListDialogFragment.setEmptyListText(activity.getResources().getString(choose_resId == R.string.choose_a_fax ? R.string.text_no_fax_number : R.string.no_emails));
                // STYLE_NO_TITLE drops the dialog window's own title bar.
                simpleListDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                simpleListDialogFragment.show(activity.getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Returns the first non-loopback address found on any interface, IPv4 when useIPv4 is set and
     * IPv6 otherwise, in upper case. Returns an empty string when none is found or enumeration fails.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // getNetworkInterfaces may return null when there are no interfaces; Collections.list
            // then throws and the catch falls through to the empty result.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // The == compares the instanceof result with useIPv4, so false selects only
                    // non-IPv4 addresses.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address == useIPv4) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        int delim = sAddr.indexOf('%'); // drop ip6 zone index suffix
                        // For example fe80::1%wlan0 becomes FE80::1%WLAN0 after upper-casing, and
                        // then FE80::1.
                        return delim < 0 ? sAddr : sAddr.substring(0, delim);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return ("");
    }

    public static double getLatitude() {
        // Returns 0 until MainActivity holds a location, so 0 cannot be told apart from a real
        // reading at that point.
        return MainActivity.location == null ? 0 : MainActivity.location.getLatitude();
    }

    public static double getLongitude() {
        // Same zero fallback as getLatitude.
        return MainActivity.location == null ? 0 : MainActivity.location.getLongitude();
    }
}
