/*
 * Builds a password-reset request: Helper derives from the username both the host given to the
 * super constructor and the Email value, which is also hashed into ApiHash.
 */
package com.draderio.core.api;

import android.content.Context;

import com.draderio.R;
import com.draderio.core.entity.RootEntity;
import com.draderio.helper.Helper;

public class ResetPasswordCommand extends CommonCommand<RootEntity> {

    public ResetPasswordCommand(Context context, String username) {
        super(context, Helper.getHostByUserName(username));
        String email = Helper.getUserByUserName(username);
        String PASSWORD = "*** Password Placeholder ***";
        requestArguments.put("Email", email);
        // The hash input is secretKey, then the email, then the local constant, concatenated with
        // no separators through SignIn's MD5 routine.
        requestArguments.put("ApiHash", SignIn.getMd5Hash(secretKey + email + PASSWORD));
        requestArguments.put("AppVersion", "7.6");
    }

    @Override
    public String getPath() {
        // For example, ResetPasswordCommand becomes ResetPassword, which is formatted with
        // partnerId into the common_url resource.
        String name = getClass().getSimpleName().replace("Command", "");
        return context.getString(R.string.common_url, partnerId, name);
    }
}
