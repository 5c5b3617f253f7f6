/*
 * Signs a user in and stores the returned session id. execute builds a request from credentials,
 * an MD5 ApiHash and a nested device-detail part, and sends it to signin_url. It then parses the
 * reply with UserParser and writes the session id into serviceSessionId or sessionId, depending on
 * a flag fixed at construction. The three constructors chain down, with the service-session and
 * passcode flags defaulting to false. getMd5Hash is static, so other commands such as
 * ResetPasswordCommand compute their ApiHash with it too.
 */
package com.draderio.core.api;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.draderio.R;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.exceptions.ApiException;
import com.draderio.core.exceptions.SignInException;
import com.draderio.core.xml.UserParser;
import com.draderio.core.xml.handler.EntityHandler;
import com.draderio.helper.GCMHelper;
import com.draderio.helper.Helper;
import com.draderio.utils.LogUtils;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignIn extends AbstractApi<UserEntity> {

    private static String TAG = SignIn.class.getSimpleName();
    private static final String MD5 = "MD5";
    private static final String ZERO = "0";
    /**
     * Decides which inherited field receives the new session id in execute: serviceSessionId when
     * true, sessionId otherwise.
     */
    private final boolean isServiceSession;
    /**
     * Sent as PassCodeEnabled, as the text true or false.
     */
    private final boolean isPasscodeEnable;
    private String username;
    private String password;
    private String loginType;
    private ErrorMessage errorMessage;

    /**
     * Regular session with the passcode flag off.
     */
    public SignIn(Context context, String username, String password, String loginType) {
        this(context, username, password, loginType, false);
    }

    /**
     * Adds the service-session choice; the passcode flag stays off.
     */
    public SignIn(Context context, String username, String password, String loginType, boolean isServiceSession) {
        this(context, username, password, loginType, isServiceSession, false);
    }

    /**
     * Helper derives from the raw username both the host handed to AbstractApi and the value kept
     * as username, which is later sent as Email, hashed and set on the returned entity.
     */
    public SignIn(Context context, String username, String password, String loginType, boolean isServiceSession, boolean isPasscodeEnable) {
        super(context, Helper.getHostByUserName(username));
        this.isServiceSession = isServiceSession;
        this.isPasscodeEnable = isPasscodeEnable;
        this.username = Helper.getUserByUserName(username);
        this.password = password;
        this.loginType = loginType;
    }

    @Override
    public UserEntity execute() throws ApiException {
        // The connection is opened first against signin_url formatted with partnerId; the finally
        // block below disconnects it once the request has run.
        HttpURLConnection connection = getHttpURLConnection(context.getString(R.string.signin_url, partnerId));
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String gcmId = GCMHelper.getRegistrationId(context);
        // This may be null; the check further down replaces null with an empty string before it is
        // sent as PhoneNumber.
        String line1Number = mTelephonyMgr.getLine1Number();
        ContentValues requestArguments = new ContentValues();
        requestArguments.put("Email", username);
        requestArguments.put("Password", password);
        // The hash input is secretKey, then the username, then the password, joined with no
        // separator, so the same three values in another order give a different hash.
        requestArguments.put("ApiHash", getMd5Hash(secretKey + username + password));
        requestArguments.put("AppVersion", "7.6");
        requestArguments.put("ApiVersion", context.getString(R.string.api_version_number));
        requestArguments.put("Type", loginType);
        requestArguments.put("PassCodeEnabled", String.valueOf(isPasscodeEnable));

        ContentValues requestPartArguments = new ContentValues();
        // Device details form a second attribute set, apart from the credentials, built from
        // TelephonyManager and Build values plus the screen size held in Helper.
        requestPartArguments.put("UniqueId", mTelephonyMgr.getDeviceId());
        requestPartArguments.put("Make", android.os.Build.BRAND);
        requestPartArguments.put("Model", android.os.Build.MODEL);
        requestPartArguments.put("OperatingSystem", "android");
        requestPartArguments.put("OperatingSystemVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
        requestPartArguments.put("Name", android.os.Build.DEVICE);
        if (line1Number == null)
            line1Number = "";
        requestPartArguments.put("PhoneNumber", line1Number);
        requestPartArguments.put("MessageDeliveryType", "gcm");
        requestPartArguments.put("ScreenX", String.valueOf(Helper.WIDTH));
        requestPartArguments.put("ScreenY", String.valueOf(Helper.HEIGHT));
        // The id from GCMHelper is sent as PushToken, next to MessageDeliveryType gcm above.
        requestPartArguments.put("PushToken", gcmId);
        // Assembly has two levels: the device attributes are wrapped by
        // device_detail_part_request, and that fragment is placed with the credential attributes
        // into common_additional_request, the same outer template SendEnvelopeCommand uses.
        String deviceDetail = context.getString(R.string.device_detail_part_request, EntityHandler.createAttribute(requestPartArguments));
        String requestBody = context.getString(R.string.common_additional_request, EntityHandler.createAttribute(requestArguments), deviceDetail);
        UserEntity userEntity = null;
        try {
            InputStream inputStream = execute(connection, requestBody);
            UserParser userParser = new UserParser(inputStream);
            userEntity = userParser.parse();
            // The email is set to the derived username that was sent, not to the raw constructor
            // argument.
            userEntity.setEmail(username);
            // A reply without a session id leaves both session fields as they were, yet the entity
            // is still returned.
            if (userEntity.getSessionId() != null) {
                if (isServiceSession) {
                    serviceSessionId = userEntity.getSessionId();
                } else {
                    sessionId = userEntity.getSessionId();
                }
            }

        } catch (Exception e) {
            // Every exception from sending, parsing or setting fields, checked or runtime, reaches
            // callers as a SignInException.
            throw new SignInException(e);
        } finally {
            connection.disconnect();
        }
        return userEntity;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }


    /**
     * Returns the MD5 digest of input as a 32-digit lowercase hex string, taking the bytes in the
     * platform default charset, or null when MD5 is unavailable.
     */
    public static String getMd5Hash(String input) {
        String md5 = null;
        try {
            MessageDigest md = MessageDigest.getInstance(MD5);
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 makes the digest a positive number, so toString(16) has no minus sign, but
            // it drops leading zero digits. For example, a digest whose first byte is 0x0a yields
            // only 31 digits and gets one zero in front.
            BigInteger number = new BigInteger(1, messageDigest);
            md5 = number.toString(16);

            // left-pad to the full 32 hex digits
            while (md5.length() < 32)
                md5 = ZERO + md5;

        } catch (NoSuchAlgorithmException e) {
            // In this case the error is logged under the MD5 tag and md5 stays null, which is what
            // is returned.
            LogUtils.error(MD5, e.getMessage());
        }
        return md5;
    }
}
