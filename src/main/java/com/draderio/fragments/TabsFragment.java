/*
 * Inflates the main toolbar layout and publishes its views through static fields, so other screens
 * can change the bar without holding a reference to the fragment. Callers use the static helpers
 * to add image or text buttons, to add a radio group of switcher buttons, to show or hide the back
 * button, the bar itself and the dark overlay, and to clear what they added. Every helper reads a
 * field that is assigned in onCreateView, so that method must have run first. Each later inflation
 * overwrites the fields, so the helpers always act on the most recently created view. The flyout
 * button toggles the main menu through MainActivity.
 */
package com.draderio.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.MainActivity;
import com.draderio.R;
import com.draderio.utils.LogUtils;
import com.draderio.widget.FButton;

/**
 * Fragment holding the main bar and its buttons, view switcher and back button.
 */
public class TabsFragment extends BaseFragment {
    /**
     * The fully qualified class name, used as the log tag.
     */
    public static String TAG = TabsFragment.class.getName();

    /**
     * These views are assigned only in onCreateView and stay null until then, so the static
     * helpers below throw NullPointerException if called earlier.
     */
    public static View flyOutBtn;
    public static RelativeLayout mainBar;
    public static LinearLayout mainBarButtons;
    public static LinearLayout mainBarViewSwitcher;
    public static TextView mainBarTitleTextView;
    public static LinearLayout captionView;
    public static View appView;
    /**
     * Private, so the back button is reached only through the four static wrappers below.
     */
    private static Button backBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "OnCreate");
    }

    public static boolean isBackShown() {
        // isShown is true only when the button and all its ancestors are visible and attached, so
        // a hidden bar yields false even after setBackVisibility(View.VISIBLE).
        return backBtn.isShown();
    }

    public static void callOnClickBack() {
        // Runs whatever listener was last installed with setOnClickListener, as if the user had
        // tapped the button.
        backBtn.performClick();
    }

    public static void setBackVisibility(int visibility) {
        // Expects View.VISIBLE, View.INVISIBLE or View.GONE.
        backBtn.setVisibility(visibility);
    }

    public static void setOnClickListener(View.OnClickListener onClickListener) {
        // Replaces any earlier listener, because a view holds only one click listener.
        backBtn.setOnClickListener(onClickListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "OnCreateView");
        // attachToRoot is false because the returned view is attached by the fragment manager;
        // mRoot is inherited.
        mRoot = inflater.inflate(R.layout.main_tabs, container, false);
        mainBar = (RelativeLayout) mRoot.findViewById(R.id.main_bar);
        mainBarTitleTextView = (TextView) mRoot.findViewById(R.id.title_text);
        flyOutBtn = mRoot.findViewById(R.id.flyout_button);
        flyOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler delegates straight to the activity, so this fragment keeps no menu
                // state of its own.
                MainActivity.switchMainMenu();
            }
        });

        backBtn = (Button) mRoot.findViewById(R.id.back_btn);
        captionView = (LinearLayout) mRoot.findViewById(R.id.caption_view);
        mainBarViewSwitcher = (LinearLayout) mRoot.findViewById(R.id.main_bar_view_switcher);
        mainBarButtons = (LinearLayout) mRoot.findViewById(R.id.main_bar_buttons);
        appView = mRoot.findViewById(R.id.app_view);
        return mRoot;
    }

    /**
     * Adds a toolbar button to the main bar
     */
    public static void addMainBarButtons(Context context, Integer drawableId, Integer stringId,
                                         View.OnClickListener ocl) {
        // Button
        ImageButton imageButton = new ImageButton(context);
        // The resource ids are boxed Integers, so a null argument fails with NullPointerException
        // when it is unboxed.
        imageButton.setImageResource(drawableId);
        imageButton.setContentDescription(context.getString(stringId));
        // Responsive part
        float btnWidth = context.getResources().getDimension(R.dimen.toolbar_btn_width);
        imageButton.setLayoutParams(new LinearLayout.LayoutParams((int) btnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        imageButton.setBackgroundResource(context.getResources().getColor(R.color.transparent));
        imageButton.setOnClickListener(ocl);
        // Appends at the end, so buttons appear in call order; call removeMainBarButtons first
        // when rebuilding the bar, or the buttons are duplicated.
        mainBarButtons.addView(imageButton);
    }

    /**
     * Adds a textual toolbar button
     */
    public static FButton addMainBarTextButtons(Context context, Integer strings, View.OnClickListener ocl) {
        FButton textButton = new FButton(context);
        // strings is a string resource id, which setText(int) resolves to text.
        textButton.setText(strings);
        // Responsive part
        float btnWidth = context.getResources().getDimension(R.dimen.toolbar_btn_width);
        textButton.setLayoutParams(new LinearLayout.LayoutParams((int) btnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        textButton.setBackgroundResource(R.drawable.button_selector);
        textButton.setStyle(1);
        textButton.setTextColor(context.getResources().getColor(R.color.white));
        textButton.setOnClickListener(ocl);
        mainBarButtons.addView(textButton);

        // Returned so the caller can later change its text or state.
        return textButton;
    }

    /**
     * Removes the content of the MainBarViewSwitcher
     */
    public static void removeMainBarViewSwitcher() {
        // Clears the radio groups added by addMainBarRadioGroup, together with their buttons.
        mainBarViewSwitcher.removeAllViews();
    }

    public static void removeMainBarButtons() {
        mainBarButtons.removeAllViews();
    }

    /**
     * Adds a radio group to the MainBarViewSwitcher
     */
    public static RadioGroup addMainBarRadioGroup(Context context) {
        // The group is created empty; the caller fills it with addMainBarRadioButton and must pass
        // the returned group back to that method.
        RadioGroup mainBarRadioGroup = new RadioGroup(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) context.getResources().getDimension(R.dimen.toolbar_btn_height));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        mainBarRadioGroup.setLayoutParams(layoutParams);
        mainBarRadioGroup.setGravity(Gravity.CENTER);
        mainBarRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        mainBarViewSwitcher.addView(mainBarRadioGroup);

        return mainBarRadioGroup;
    }

    /**
     * Adds a radio button to a radio group which is already added to the MainBarViewSwitcher
     */
    public static void addMainBarRadioButton(Context context, RadioGroup mainBarRadioGroup, Integer btnId,
                                             Integer idImage, Integer idString, View.OnClickListener clickListener) {
        // Button
        RadioButton mapBtn = new RadioButton(context);
        mapBtn.setButtonDrawable(idImage);
        mapBtn.setContentDescription(context.getResources().getString(idString));
        mapBtn.setOnClickListener(clickListener);
        // RadioGroup tracks the checked child by view id, so btnId must be unique within the group
        // for check(id) and getCheckedRadioButtonId to work.
        mapBtn.setId(btnId);

        // Responsive part
        float btnWidth = context.getResources().getDimension(R.dimen.top_bar_btn_width);
        mapBtn.setLayoutParams(new LinearLayout.LayoutParams((int) btnWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        mainBarRadioGroup.addView(mapBtn);
    }

    public static void showMainBar(Activity mainActivity) {
        // Skipped while the activity is finishing, so that views are not touched during teardown.
        if (!mainActivity.isFinishing()) {
            mainBar.setVisibility(View.VISIBLE);
        }
    }

    public static void hideMainBar() {
        // GONE also frees the bar's layout space, unlike INVISIBLE.
        mainBar.setVisibility(View.GONE);
    }

    public static void showDarkFrame() {
        appView.setVisibility(View.VISIBLE);
    }

    public static void hideDarkFrame() {
        appView.setVisibility(View.GONE);
    }
}
