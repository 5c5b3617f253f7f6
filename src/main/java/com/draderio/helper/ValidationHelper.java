/*
 * Checks a text value against an optional required flag, maximum length and regular expression,
 * and on the first failure shows a dialog naming the problem. Each public entry point funnels into
 * the seven-argument fullValidation, which calls showDialog.
 */
package com.draderio.helper;

import android.content.Context;

import com.draderio.R;
import com.draderio.utils.DialogUtils;

import org.apache.commons.lang.StringUtils;

public class ValidationHelper {
	/**
	 * Validation kinds; they also serve as indexes into the validationOrder array.
	 */
	private static int REQUIRED = 0, LENGTH = 1, REG_EXP = 2;

	/**
	 * Like every method here, it returns true when the value is invalid and a dialog was shown,
	 * and false when the value passed.
	 */
	public static boolean requiredValidation(Context context, String validationString, int fieldName) {
		return fullValidation(context, validationString, true, null, null, fieldName);
	}
	
	public static boolean lengthValidation(Context context, String validationString, int fieldLength, Integer fieldName) {
		return fullValidation(context, validationString, false, fieldLength, null, fieldName);
	}

	public static boolean validValidation(Context context, String validationString, String regExp, Integer fieldName) {
		return fullValidation(context, validationString, false, null, regExp, fieldName);
	}

	/**
	 * Passes an empty three-slot array, so every message is built from the field name.
	 */
	public static boolean fullValidation(Context context, String validationString, 
			boolean required, Integer fieldLength, String regExp, Integer fieldName) {
		return fullValidation(context, validationString, required, fieldLength, regExp, fieldName, new Integer[3]);
	}

	/**
	 * validationOrder - error message ids for { required, length, regExp }
	 * */
	public static boolean fullValidation(Context context, String validationString, 
			boolean required, Integer fieldLength, String regExp, Integer fieldName, Integer[] validationOrder) {
		// Checks run in the order required, length, pattern, and only the first failure reports.
		// When a length or pattern is set, validationString must be non-null, since it is
		// dereferenced. For example, required=false and fieldLength=10 with "hello world" (11
		// characters) shows the too-long message.
		boolean result = false;

		if (required && StringUtils.isEmpty(validationString)) {
			result = showDialog(context, REQUIRED, fieldName, validationOrder[REQUIRED], null);

		} else if (fieldLength != null && validationString.length() > fieldLength) {
			result = showDialog(context, LENGTH, fieldName, validationOrder[LENGTH], fieldLength);

		} else if (!StringUtils.isEmpty(regExp) && !validationString.matches(regExp)) {
			result = showDialog(context, REG_EXP, fieldName, validationOrder[REG_EXP], null);
		}

		return result;
	}

	/**
	 * A custom message id from validationOrder wins. Otherwise the text is built from the field
	 * name for the given type; with neither, the dialog shows an empty message. It always returns
	 * true, which becomes the validation result.
	 */
	private static boolean showDialog(Context context, int validationType, Integer fieldName, Integer errorMessage,
	 Integer fieldLength) {
		String message = "";
		if (errorMessage != null) {
			message = context.getString(errorMessage);
		} else if (fieldName != null) {
			if (validationType == REQUIRED) {
				message = context.getString(R.string.value_required, context.getString(fieldName));
			} else if (validationType == LENGTH) {
				message = context.getString(R.string.value_to_long, context.getString(fieldName), fieldLength);
			} else if (validationType == REG_EXP) {
				message = context.getString(R.string.value_invalid, context.getString(fieldName));
			}
		}
		DialogUtils.create(context, R.string.validation_message,  message).show();
		return true;
	}
}
