/*
 * An editable search field inflated into this LinearLayout, using a full or a simple layout chosen
 * by the android:tag text. Text is reported to the linked Search's callback when the user submits
 * or clears, and in simple mode also while typing. On tablets with the full layout, submitting or
 * cancelling hides this field and shows the linked SearchView's parent again, which reverses the
 * swap SearchView makes on tap. The search field is set later by the Search constructor, and the
 * listeners read it only when they fire.
 */
package com.draderio.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.helper.Helper;

import org.apache.commons.lang.StringUtils;

public class SearchEdit extends LinearLayout {

    private View mRoot;
    protected Button cancel;
    protected EditText editText;
    protected ImageButton editClear;
    protected Search search;

    public SearchEdit(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String tag = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
        // The tag flags are substring tests, so a single tag such as "simpleView noQuickRefresh"
        // turns on both, and a null tag turns on neither.
        final boolean simpleSearch = (tag!=null && tag.contains("simpleView"));
        final boolean skipQuickRefresh = (tag!=null && tag.contains("noQuickRefresh"));
        mRoot = inflater.inflate(simpleSearch ? R.layout.search_edit_simple : R.layout.search_edit, this);
        cancel = (Button) mRoot.findViewById(R.id.cancel_btn);

        editText = (EditText) mRoot.findViewById(R.id.search_edit);
        // Uses the android:hint resource when the XML gives one, and R.string.finder otherwise.
        editText.setHint(context.getString(attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "hint", R.string.finder)));

        editClear = (ImageButton) mRoot.findViewById(R.id.search_edit_clear);
        // Clearing reports the empty text at once in every mode. In simple mode without
        // noQuickRefresh the text watcher reports it as well, so the callback receives the empty
        // text twice.
        editClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                search.onCallBack.onCallBack(editText.getText().toString());
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The null check covers text changes made before a Search has linked this view.
                if (simpleSearch && search != null && !skipQuickRefresh) {
                    search.onCallBack.onCallBack(editText.getText().toString()); // search while typing
                }
                // The clear button is visible only while the field holds text.
                if (StringUtils.isEmpty(editText.getText().toString())) {
                    editClear.setVisibility(View.GONE);
                } else {
                    editClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Full tablet layout: submitting pushes the text to the SearchView and swaps back to it,
        // when the tablet path of newInstance has linked one.
        if (ProfileEntity.isTablet && !simpleSearch) {
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                    // Only ACTION_DOWN counts for Enter, as in the phone branch below.
                    if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search.onCallBack.onCallBack(editText.getText().toString());
                        if (search.searchView == null) {
                            // Linked without a SearchView, as in the dialogs: the field stays.
                            Helper.hideKeyboard(getContext(), mRoot);
                            return true;
                        }

                        // Setting the SearchView's text also fires its own watcher, which sets its
                        // clear button the same way the explicit branch below does.
                        search.searchView.textView.setText(editText.getText());
                        if (StringUtils.isEmpty(editText.getText().toString())) {
                            search.searchView.viewClear.setVisibility(View.GONE);
                        } else {
                            search.searchView.viewClear.setVisibility(View.VISIBLE);
                        }

                        // Shows the SearchView's parent rather than the view itself, because
                        // SearchView's tap handler hid that parent.
                        SearchEdit.this.setVisibility(View.GONE);
                        ((View) search.searchView.getParent()).setVisibility(View.VISIBLE);
                        Helper.hideKeyboard(getContext(), mRoot);
                        return true;
                    }
                    return false;

                }
            });
            // Cancel gets a listener only in this branch. It returns to the SearchView without
            // reporting the typed text.
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (search.searchView == null) {
                        return; // no SearchView to swap back to
                    }
                    SearchEdit.this.setVisibility(View.GONE);
                    ((View) search.searchView.getParent()).setVisibility(View.VISIBLE);
                    Helper.hideKeyboard(getContext(), mRoot);
                }
            });
        }
        else {
            // For phone and simple layouts, submitting reports the text and hides the keyboard,
            // and the field stays visible.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                    if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search.onCallBack.onCallBack(editText.getText().toString());
                        Helper.hideKeyboard(getContext(), mRoot);
                        return true;
                    }
                    return false;
                }
            });
        }

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard for the view that lost it.
                if (!hasFocus)
                    Helper.hideKeyboard(getContext(), v);
            }
        });
    }

    /**
     * Goes through the text watcher, so it hides the clear button. In simple mode, with a linked
     * Search and without noQuickRefresh, it also reports the empty text.
     */
    public void clearText(){
       editText.setText("");
    }
}
