/*
 * Shows a row of eight tab-type buttons during signing and reports the user's choice to the owning
 * ISigningPalette through setSelectedTab. onCreateView inflates the layout, centers the button
 * group in landscape and makes this fragment the click listener of each button. onClick then keeps
 * at most one button selected and maps its id to a DSSigningApiTabType. The other public methods
 * read mButtons or mView, so onCreateView must have run before they are called.
 */
package com.dalvoza.ink;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.draderio.R;
import com.dalvoza.common.DSFragment;
import com.dalvoza.ink.signing.DSSigningApiFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Palette of tab buttons shown during signing. If it's in landscape mode, the buttons are centered.
 * Otherwise, they keep their default alignment.
 */
public class SigningPaletteFragment extends DSFragment<SigningPaletteFragment.ISigningPalette>
                                    implements View.OnClickListener {
    //region Members
    public static final String TAG = SigningPaletteFragment.class.getSimpleName();

    /**
     * Root of the inflated palette layout, set in onCreateView and used by configureLayoutGravity
     * and showBanner to find child views.
     */
    private View mView;
    /**
     * Buttons in a fixed order with signature first and initials second, which getTabView relies
     * on; null until onCreateView runs.
     */
    private List<Button> mButtons;
    //endregion Members

    //region Lifecycle
    public SigningPaletteFragment() {
        // Gives the base class the owner interface type, and onClick reaches the owner through
        // getInterface().
        super(ISigningPalette.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_palette, container, false);
        // Must follow the inflate, because configureLayoutGravity looks up the button group inside
        // mView; it uses the orientation at creation time.
        configureLayoutGravity(getResources().getConfiguration());

        // Instantiate palette buttons
        mButtons = new ArrayList<Button>();
        mButtons.add((Button)mView.findViewById(R.id.palette_signature));
        mButtons.add((Button)mView.findViewById(R.id.palette_initials));
        mButtons.add((Button)mView.findViewById(R.id.palette_name));
        mButtons.add((Button)mView.findViewById(R.id.palette_company));
        mButtons.add((Button)mView.findViewById(R.id.palette_title));
        mButtons.add((Button)mView.findViewById(R.id.palette_date_signed));
        mButtons.add((Button)mView.findViewById(R.id.palette_text_field));
        mButtons.add((Button)mView.findViewById(R.id.palette_checkmark));
        // All eight buttons share this fragment as their listener, so onClick tells them apart by
        // view id.
        for (Button b : mButtons) {
            b.setOnClickListener(this);
        }

        return mView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Clicking the button that is already selected deselects it and sends NONE, so no tab type
        // stays chosen.
        if (v.isSelected()) {
            // Toggle to free transform
            v.setSelected(false);

            getInterface().setSelectedTab(this, DSSigningApiFragment.DSSigningApiTabType.NONE);
        }
        else {
            // Uncheck all of the other buttons
            uncheckUIButtons();

            // Clearing every button first and then selecting the clicked one keeps a single button
            // selected; for example, tapping Date Signed while Signature is selected leaves only
            // Date Signed selected and reports DATE_SIGNED.
            v.setSelected(true);

            // Prepare for ADD TAB
            switch(v.getId()) {
                case R.id.palette_signature:
                    getInterface().setSelectedTab(this, DSSigningApiFragment.DSSigningApiTabType.SIGN_HERE);
                    break;
                case R.id.palette_initials:
                    getInterface().setSelectedTab(this, DSSigningApiFragment.DSSigningApiTabType.INITIAL_HERE);
                    break;
                case R.id.palette_name:
                    getInterface().setSelectedTab(this, DSSigningApiFragment.DSSigningApiTabType.FULL_NAME);
                    break;
                case R.id.palette_date_signed:
                    getInterface().setSelectedTab(this, DSSigningApiFragment.DSSigningApiTabType.DATE_SIGNED);
                    break;
                case R.id.palette_title:
                    getInterface().setSelectedTab(this, DSSigningApiFragment.DSSigningApiTabType.TITLE);
                    break;
                case R.id.palette_company:
                    getInterface().setSelectedTab(this, DSSigningApiFragment.DSSigningApiTabType.COMPANY);
                    break;
                case R.id.palette_text_field:
                    getInterface().setSelectedTab(this, DSSigningApiFragment.DSSigningApiTabType.TEXT_MULTILINE);
                    break;
                case R.id.palette_checkmark:
                    getInterface().setSelectedTab(this, DSSigningApiFragment.DSSigningApiTabType.CHECKBOX);
                    break;
            }
        }
    }
    //endregion Lifecycle

    //region Helper Methods
    private void configureLayoutGravity(Configuration config) {
        // The cast requires the parent of palette_buttons to be a FrameLayout; any other parent
        // throws ClassCastException here.
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) mView.findViewById(R.id.palette_buttons).getLayoutParams();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lps.gravity = Gravity.CENTER;
        } else {
            // NO_GRAVITY makes the FrameLayout place the group at its top-left corner.
            lps.gravity = Gravity.NO_GRAVITY;
        }
        // Setting the params again applies the new gravity on the next layout pass.
        mView.findViewById(R.id.palette_buttons).setLayoutParams(lps);
    }

    public void uncheckUIButtons() {
        // Clears only the visual selection and does not notify the owner, so the owner's last
        // chosen type stays as it was.
        for(Button button : mButtons)
            button.setSelected(false);
    }

    public void showBanner() {
        // Swaps the button group for the banner; nothing in this class makes the buttons visible
        // again.
        mView.findViewById(R.id.palette_buttons_container).setVisibility(View.GONE);
        mView.findViewById(R.id.palette_banner).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the signature button for a signature, otherwise the initials button.
     */
    public View getTabView(SignatureType sigType) {
        // Index 0 is the signature button and index 1 the initials button, following the add order
        // in onCreateView; any sigType other than SIGNATURE gets the initials button.
        return (sigType == SignatureType.SIGNATURE) ? mButtons.get(0) : mButtons.get(1);
    }
    //endregion Helper Methods

    //region Interface
    /**
     * This interface defines the behavior of SigningPaletteFragment's owner.
     */
    public interface ISigningPalette {
        void setSelectedTab(SigningPaletteFragment palette, DSSigningApiFragment.DSSigningApiTabType type);
    }
    //endregion Interface
}
