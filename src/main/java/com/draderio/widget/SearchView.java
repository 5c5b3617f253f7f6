/*
 * A read-only display of the current query in the tablet search bar; tapping it hands typing over
 * to the linked SearchEdit. The Search constructor sets the search field that the clear and tap
 * listeners use. The text watcher only keeps the clear button in step with the displayed text.
 */
package com.draderio.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;

import org.apache.commons.lang.StringUtils;

public class SearchView extends LinearLayout{

    private View mRoot;
    protected Search search;
    protected TextView textView;
    protected ImageButton viewClear;

    public SearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflater.inflate(R.layout.search_view, this);

        textView = (TextView) mRoot.findViewById(R.id.search_view);
        viewClear = (ImageButton) mRoot.findViewById(R.id.search_view_clear);

        // The hint comes from android:hint when given, and from R.string.finder otherwise. The
        // Search constructor later copies it into the edit.
        textView.setHint(context.getString(attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "hint", R.string.finder)));

        viewClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setText("");
                // Reports an empty query directly instead of reading back the cleared text.
                search.onCallBack.onCallBack("");
            }
        });

        textView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the displayed text is non-empty.
                if (StringUtils.isEmpty(s.toString())) {
                    viewClear.setVisibility(View.GONE);
                } else {
                    viewClear.setVisibility(View.VISIBLE);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the edit holding the current text with the caret at its end and opens the
                // soft keyboard on it. It then hides this view's parent, which SearchEdit's submit
                // and cancel handlers show again.
                search.searchEdit.setVisibility(VISIBLE);
                search.searchEdit.editText.requestFocus();
                search.searchEdit.editText.setText(textView.getText());
                search.searchEdit.editText.requestFocus();
                search.searchEdit.editText.setSelection(textView.getText().length());
                InputMethodManager keyboard = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(search.searchEdit.editText, 0);

                ((View) SearchView.this.getParent()).setVisibility(GONE);
            }
        });
    }
}
