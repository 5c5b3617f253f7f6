/*
 * Builds a configurable dialog fragment from one inflated layout: a title, optional body text, an
 * optional labelled text field, and up to two buttons whose labels are string resource ids.
 * Callers set labels, flags and callbacks through init, showEditField and the setters before the
 * view is created, because onCreateView reads those fields once to decide sizes, padding and which
 * views are shown or gone. The OK button hands the text field's content, or null, to the stored
 * callback; cancel hides the keyboard and dismisses. Subclasses fill the container returned by
 * getDialogContent and can build colored buttons with createButton. Two optional hooks run after
 * view creation and on resume.
 */
package com.draderio.dialog;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.fragments.OnCallBack;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.widget.FButton;
import com.draderio.widget.FEditText;
import com.draderio.widget.FTextView;

import org.apache.commons.lang.StringUtils;

public class SimpleDialogFragment extends BaseDialogFragment {
    public static String TAG = SimpleDialogFragment.class.getSimpleName();
    /**
     * Points at the cancel button, or at the back button once onCreateView swaps it in for a
     * back-arrow label.
     */
    protected Button cancelButton;
    protected Button okButton;
    protected TextView titleTextView;
    protected TextView dialogTextView;
    protected View dialogView;
    protected ViewGroup dialogContent;
    protected ViewGroup dialogHeader;
    /**
     * Receives the text field's content, or null, when OK is tapped; with no callback OK only
     * dismisses.
     */
    protected OnCallBackImpl onCallBack;
    /**
     * Label, title and body fields hold string resource ids; null hides or blanks the matching
     * view.
     */
    private Integer cancelBtnText;
    private Integer okBtnText;
    private Integer titleText;
    private Integer dialogText;
    /**
     * When true, onCreateView leaves the content container's padding as inflated.
     */
    private boolean noPadding;
    /**
     * Selects the small width dimension instead of the standard one when shown as a dialog.
     */
    private boolean isSmallSize;

    private EditText editField;
    /**
     * A non-null title is the switch that shows the text field and makes OK pass its text.
     */
    private Integer editFieldTitle;
    private Integer editFieldHint;
    private String editFieldText;
    private View editTextLayout;

    /**
     * Optional hooks: one runs after super.onResume, the other receives the finished root view at
     * the end of onCreateView.
     */
    private OnCallBack onResumeAdditional;
    private OnCallBack onCreateViewAdditional;


    /**
     * Every overload ends in the six-argument init, and any of them must run before onCreateView,
     * which is where these fields are read.
     */
    public void init(Integer cancelBtnText, Integer okBtnText, Integer titleText, boolean noPadding, OnCallBackImpl onCallBack) {
        init(cancelBtnText, okBtnText, titleText, noPadding, false, onCallBack);
    }

    public void init(Integer cancelBtnText, Integer okBtnText, Integer titleText, OnCallBackImpl onCallBack) {
        init(cancelBtnText, okBtnText, titleText, false, false, onCallBack);
    }

    /**
     * dialogText is assigned after the delegated call; the six-argument init never touches it, so
     * the value stays.
     */
    public void init(Integer cancelBtnText, Integer okBtnText, Integer titleText, Integer dialogText, OnCallBackImpl onCallBack) {
        init(cancelBtnText, okBtnText, titleText, false, false, onCallBack);
        this.dialogText = dialogText;
    }

    /**
     * Overwrites every label and flag at once, so a later call resets earlier settings, except
     * dialogText.
     */
    public void init(Integer cancelBtnText, Integer okBtnText, Integer titleText, boolean noPadding, boolean isSmallSize, OnCallBackImpl onCallBack) {
        this.cancelBtnText = cancelBtnText;
        this.okBtnText = okBtnText;
        this.titleText = titleText;
        this.noPadding = noPadding;
        this.isSmallSize = isSmallSize;
        this.onCallBack = onCallBack;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(onResumeAdditional != null) {
            onResumeAdditional.onCallBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to its
        // container.
        dialogView = inflater.inflate(R.layout.dlg_simple_fragment, container, false);
        dialogContent = (ViewGroup) dialogView.findViewById(R.id.dialog_content);
        dialogHeader = (ViewGroup) dialogView.findViewById(R.id.dialog_header);

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Pins the dialog window to the top of the screen, centered horizontally.
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }

        // Shown as a dialog, the inner layout gets a fixed width (small or standard) and a height
        // read from an integer resource; embedded as a plain fragment, both the root and the inner
        // layout fill their parent.
        if(getShowsDialog()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(isSmallSize
                    ? getResources().getDimensionPixelSize(R.dimen.dialog_small_fragment_width)
                    : getResources().getDimensionPixelSize(R.dimen.dialog_fragment_width),
                    getResources().getInteger(R.integer.dialog_fragment_height));
            dialogView.findViewById(R.id.dlg_simple_relative).setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogView.setLayoutParams(layoutParams);
            dialogView.findViewById(R.id.dlg_simple_relative).setLayoutParams(layoutParams);
        }

        cancelButton = (Button) dialogView.findViewById(R.id.cancel_btn);
        okButton = (Button) dialogView.findViewById(R.id.ok_btn);

        titleTextView = (TextView) dialogView.findViewById(R.id.dialog_title);
        // Without a title resource, the view shows the empty string resource.
        titleTextView.setText(titleText != null ? titleText : R.string.empty);

        // With neither label, both buttons are GONE and take no space; with only one label, the
        // other button is INVISIBLE, so it still reserves its slot and the visible one keeps its
        // position.
        if(okBtnText == null && cancelBtnText == null) {
            okButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            if (okBtnText != null) {
                okButton.setVisibility(View.VISIBLE);
                okButton.setText(getString(okBtnText));
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a callback, OK does not dismiss here; the callback decides.
                        // editField is read only when a title was set, since it is assigned only
                        // in that case.
                        if (onCallBack != null) {
                            onCallBack.onCallBack(editFieldTitle == null ? null : editField.getText().toString());
                            Helper.hideKeyboard(dialogView.getContext(), dialogView);
                        } else {
                            // dialog is null when embedded, so in that mode OK without a callback
                            // does nothing.
                            if (dialog != null) {
                                Helper.hideKeyboard(dialog.getContext(), dialogView);
                                dismiss();
                            }
                        }
                    }
                });
            } else {
                okButton.setVisibility(View.INVISIBLE);
            }

            if (cancelBtnText != null) {
                // Compares resolved text, not ids, so any resource whose text equals the back
                // arrow triggers the swap to the separate back button; the field then points at
                // it, and the visibility and listener below apply to that button.
                if (getString(cancelBtnText).equals(getString(R.string.back_arrow))) {
                    cancelButton.setVisibility(View.GONE);
                    cancelButton = (Button) dialogView.findViewById(R.id.back_btn);
                } else {
                    cancelButton.setText(getString(cancelBtnText));
                }
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.hideKeyboard(dialogView.getContext(), dialogView);
                        dismiss();
                    }
                });
            } else {
                cancelButton.setVisibility(View.INVISIBLE);
            }
        }

        boolean isTablet = ProfileEntity.isTablet;
        // On tablets the dialog cannot be closed by a back press or an outside touch, only by its
        // buttons.
        setCancelable(!isTablet);

        if (dialog != null) {
            // Keeps the soft keyboard closed when the window first appears, even if the text field
            // takes focus.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        if (!noPadding) {
            dialogContent.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.large_padding),
                    getResources().getDimensionPixelSize(R.dimen.large_padding),
                    getResources().getDimensionPixelSize(R.dimen.large_padding),
                    getResources().getDimensionPixelSize(R.dimen.large_padding));
        }

        // The body text view is looked up and shown only when a resource was given.
        if (dialogText != null) {
            dialogTextView  = (TextView) dialogContent.findViewById(R.id.dialog_text);
            dialogTextView.setText(dialogText);
            dialogTextView.setVisibility(View.VISIBLE);
        }

            editTextLayout = dialogView.findViewById(R.id.text_layout);
        // The text field is shown only when showEditField gave a title. Preset text is applied
        // only when it is non-empty, so null or an empty string leaves the field blank and the
        // hint visible.
        if(editFieldTitle != null) {
            editTextLayout.setVisibility(View.VISIBLE);
            ((TextView)dialogView.findViewById(R.id.edit_text_title)).setText(editFieldTitle);
            editField = (FEditText) dialogView.findViewById(R.id.edit_text);
            editField.setHint(editFieldHint);
            if(!StringUtils.isEmpty(editFieldText)) {
                editField.setText(editFieldText);
            }
        }

        addPreDrawListener(dialogView);
        // Runs last, so the hook sees the fully configured views and may override any of the
        // settings above.
        if(onCreateViewAdditional != null) {
            onCreateViewAdditional.onCallBack(dialogView);
        }

        return dialogView;
    }

    public void setOnCallBack(final OnCallBackImpl onCallBack) {
        this.onCallBack = onCallBack;
    }

    public ViewGroup getDialogContent() {
        return dialogContent;
    }

    /**
     * Must be called before onCreateView; title and hint are string resource ids, and text is the
     * initial value.
     */
    public void showEditField(Integer title, Integer hint, String text) {
        editFieldTitle = title;
        editFieldHint = hint;
        editFieldText = text;
    }

    /**
     * Wraps a flat-colored button in a vertical layout with weight 1 and 10dp padding, so several
     * such buttons in a horizontal row share its width equally.
     */
    protected View createButton(Integer buttonText, int color, int colorPress, View.OnClickListener onClickListener) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER);
        int padding = Helper.convertDpToPixel(10);
        layout.setPadding(padding, padding, padding, padding);

        FButton button = new FButton(getActivity());
        button.setTextColor(getResources().getColor(R.color.white));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.big_text_size));
        button.setStyle(FTextView.BOLD_FONT);
        button.setPadding(0, 0, 0, 0);
        button.setWidth(ProfileEntity.isTablet ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setHeight(getResources().getDimensionPixelSize(R.dimen.btn_height));
        // The content description comes from the resource entry name; for example, a resource
        // named ok_btn yields cd_ok_btn.
        button.setContentDescription("cd_" + getResources().getResourceEntryName(buttonText));

        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setColor(getResources().getColor(color));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        ShapeDrawable shapeDrawablePress = new ShapeDrawable(new RectShape());
        shapeDrawablePress.getPaint().setColor(getResources().getColor(colorPress));
        shapeDrawablePress.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        // The pressed state is added first because a StateListDrawable uses the first matching
        // entry; the empty state set matches everything, so in the reverse order the pressed color
        // would never show.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shapeDrawablePress);
        states.addState(new int[]{}, shapeDrawable);
        button.setBackgroundDrawable(states);

        button.setText(buttonText);
        button.setOnClickListener(onClickListener);
        layout.addView(button);

        return layout;
    }

    /**
     * Same construction as the resource overload, but the text is used as given and the content
     * description is fixed.
     */
    protected View createButton(String buttonText, int color, int colorPress, View.OnClickListener onClickListener) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER);
        int padding = Helper.convertDpToPixel(10);
        layout.setPadding(padding, padding, padding, padding);

        FButton button = new FButton(getActivity());
        button.setTextColor(getResources().getColor(R.color.white));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.big_text_size));
        button.setStyle(FTextView.BOLD_FONT);
        button.setPadding(0, 0, 0, 0);
        button.setWidth(ProfileEntity.isTablet ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setHeight(getResources().getDimensionPixelSize(R.dimen.btn_height));
        button.setContentDescription("cd_ok_btn");

        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setColor(getResources().getColor(color));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        ShapeDrawable shapeDrawablePress = new ShapeDrawable(new RectShape());
        shapeDrawablePress.getPaint().setColor(getResources().getColor(colorPress));
        shapeDrawablePress.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shapeDrawablePress);
        states.addState(new int[]{}, shapeDrawable);
        button.setBackgroundDrawable(states);

        button.setText(buttonText);
        button.setOnClickListener(onClickListener);
        layout.addView(button);

        return layout;
    }

    public void setOnResumeAdditional(final OnCallBack onResumeAdditional) {
        this.onResumeAdditional = onResumeAdditional;
    }

    public void setOnCreateViewAdditional(final OnCallBack onCreateViewAdditional) {
        this.onCreateViewAdditional = onCreateViewAdditional;
    }
}
