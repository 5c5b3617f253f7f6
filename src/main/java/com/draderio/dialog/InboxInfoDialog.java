/*
 * Shows a frameless popup with the signed-in user's inbound email address and fax number, anchored
 * to the bottom-left of the window above the bottom bar. onCreate turns off the frame,
 * onCreateDialog places the window, and onCreateView fills the fields and raises TabsFragment's
 * shared dark frame. onDismiss lowers that frame again, so the two calls stay paired for each
 * showing.
 */
package com.draderio.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.core.entity.UserEntity;
import com.draderio.fragments.TabsFragment;
import com.draderio.helper.UIHelper;

public class InboxInfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // With Gravity.LEFT the x offset counts from the left edge: half the toolbar button width
        // minus 22 pixels. For example, a 100 px width gives 50 - 22 = 28.
        windowParams.x = getResources().getDimensionPixelSize(R.dimen.toolbar_btn_width) / 2 - 22;
        // With Gravity.BOTTOM, y lifts the window up from the bottom edge by the bottom bar
        // height.
        windowParams.y = getResources().getDimensionPixelSize(R.dimen.bottom_bar);
        dialog.getWindow().setAttributes(windowParams);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The dark frame is raised here and lowered only in onDismiss.
        TabsFragment.showDarkFrame();
        UserEntity user = UserData.getInstance().getUser();

        final View mRoot = inflater.inflate(
                R.layout.dlg_inbox_info_view, container, false);

        TextView inboundEmailAddress = (TextView) mRoot.findViewById(R.id.inbound_email_address);
        inboundEmailAddress.setText(user.getInboundEmail());
        TextView inboundFaxNumber = (TextView) mRoot.findViewById(R.id.inbound_fax_number);
        UIHelper.fillFaxNumber(inboundFaxNumber);

        mRoot.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closing goes through dismiss, so onDismiss runs and hides the dark frame.
                getDialog().dismiss();
            }
        });

        return mRoot;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The frame is hidden before the superclass finishes the dismissal.
        TabsFragment.hideDarkFrame();
        super.onDismiss(dialog);
    }
}
