/*
 * Edit field that formats digits as a phone number. formatText strips non-digits and rebuilds the
 * text by digit count, and lastText skips reformatting when the digits did not change. The watcher
 * built in init restores the previous text when a deletion removed only formatting characters, and
 * calls formatText after each change. setFax loads a value and formats it directly.
 */
package com.draderio.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import org.apache.commons.lang.StringUtils;

public class FaxEdit extends FEditText {

	EditText editText;
	TextWatcher textWatcher;
	/**
	 * The digits last formatted; formatText compares against it to avoid reformatting its own
	 * setText.
	 */
	String lastText;
	int faxEditFlag = 0;
	String beforeTextChange;

	public FaxEdit(Context context) {
		super(context);
		init();
	}

	public FaxEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FaxEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		this.editText = this;
		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextChange = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				faxEditFlag = 2;
				// Undo a deletion that removed only formatting characters
				if (StringUtils.equals(numbersOnly(beforeTextChange),numbersOnly(s.toString())) && s.length()!=start && !StringUtils.equals(beforeTextChange, s.toString()) && beforeTextChange.length() > s.length())
				{
					editText.setText(beforeTextChange);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				formatText(editText);
			}
		};
	}

	private void formatText(EditText editText) {
		StringBuilder resultNumber = new StringBuilder(numbersOnly(editText.getText().toString()));
		if (!StringUtils.equals(lastText,resultNumber.toString())) {
			lastText = resultNumber.toString();
			// Example: "1234567" becomes "(123) 456-7". With 12 or more digits no case matches and
			// the text is left as it is.
			switch (resultNumber.length()) {
				case 0:
					editText.setText("");
					break;
				case 1:
				case 2:
					editText.setText("(" + resultNumber);
					break;
				case 3:
					editText.setText("(" + resultNumber + ")");
					break;
				case 4:
				case 5:
					editText.setText("(" + resultNumber.substring(0, 3) + ") "
							+ resultNumber.substring(3));
					break;
				case 6:
					editText.setText("(" + resultNumber.substring(0, 3) + ") "
							+ resultNumber.substring(3) + "-");
					break;
				case 7:
				case 8:
				case 9:
				case 10:
					editText.setText("(" + resultNumber.substring(0, 3) + ") "
							+ resultNumber.substring(3, 6) + "-"
							+ resultNumber.substring(6));
					break;
				case 11:
					editText.setText("(" + resultNumber.substring(0, 3) + ") "
							+ resultNumber.substring(3, 6) + "-"
							+ resultNumber.substring(6, 10));
					break;
			}
		} else {
			// When the digits are unchanged, the cursor is moved to the end.
			faxEditFlag = 0;
			editText.setSelection(this.length());
		}
	}

	public String numbersOnly(String text) {
		if (StringUtils.isEmpty(text)) {
			return "";
		}
		// Null or empty input gives "". Otherwise every run of non-digits is removed, so "(555)
		// 12-3" gives "555123".
		return text.replaceAll("[^\\d]+", "");
	}

	public String getString() {
		return getEditableText().toString();
	}

	public boolean isValid() {
		return isValid(getEditableText().toString());
	}

	public boolean isValid(String fax) {
		// Measures the formatted text, punctuation included, against a limit of 20 characters.
		return fax.length() <= 20;
	}

	public void setFax(String fax) {
		editText.setText(numbersOnly(fax));
		formatText(editText);
	}
}
