/*
 * Turns a server response entity into user feedback. A null entity means no response came back and
 * shows a connection-error dialog, while an entity carrying an error code shows a dialog built
 * from that code. An invalid-session code instead clears the stored user and returns to the
 * sign-in screen. errorHandler returns true whenever the entity is null or carries a code, even
 * when no dialog ends up shown.
 */
package com.draderio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draderio.R;
import com.draderio.SignInActivity;
import com.draderio.core.UserData;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.dialog.SimpleDialog;

public class ErrorDialogUtils {
	
	public static boolean isError(Entity entity) {
		// True for null, or when an error message exists with a non-null code; a message without a
		// code counts as success.
		return entity == null || (entity.getErrorMessage() != null && entity.getErrorMessage().getCode() != null);
	}
	
	public static boolean errorHandler(Context context, Entity entity) {
		boolean hasError = true;
		
		if (entity == null) {
			SimpleDialog dialog = DialogUtils.create(context, context.getString(R.string.error_connection_title), 
					context.getString(R.string.error_connection_message));
			dialog.show();
		} else if (isError(entity)) {
			ErrorMessage errorMessage = entity.getErrorMessage();
			
			ErrorCode code = errorMessage.getCode();
			// Errors of the HandledError code, or already marked handled, show nothing but still
			// make errorHandler return true.
			if (code != ErrorCode.HandledError && !errorMessage.isHandled()) {
				
				String message = "";
				if (code.isShowMessage()) {
					// A code with its own string resource wins; otherwise the server's message
					// text is shown.
					message = code.getMessage() == null ? errorMessage.getMessage() : context.getString(code.getMessage());
				}

				SimpleDialog dialog = DialogUtils.create(context, context.getString(code.getTitle()), message);

				// This path casts the context to Activity, so callers must pass an Activity here.
				if (code == ErrorCode.InvalidSessionId) {
					UserData.getInstance().setUser(null);
					Intent intent = new Intent(context, SignInActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("sessionExpire", true);
					context.startActivity(intent);
					((Activity) context).finish();
				} else {
					dialog.show();
				}
			}
			
		} else {
			hasError = false;
		}
		return hasError;
	}
}
