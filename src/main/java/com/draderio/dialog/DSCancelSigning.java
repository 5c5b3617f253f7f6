/*
 * Shows a signing-cancellation dialog whose two buttons are built here, laid side by side on
 * tablets and stacked otherwise. The cancel button opens a yes/no confirmation. Yes reports
 * cancellation through the callback with a null argument, and both yes and no close the
 * confirmation and this dialog together. The other button just closes this dialog.
 */
package com.draderio.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.fragments.OnCallBackImpl;

public class DSCancelSigning extends SimpleDialogFragment {
    public static String TAG = DSCancelSigning.class.getSimpleName();

    public static DSCancelSigning newInstance(OnCallBackImpl onCallBack) {
        DSCancelSigning dialog = new DSCancelSigning();
        dialog.init(null, null, R.string.cancel_signing, onCallBack);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Passing dialogContent as the parent attaches the layout directly, so no addView call is
        // needed and the returned view is that parent.
        View view = inflater.inflate(R.layout.dlg_ds_cancel_signing, dialogContent);
        LinearLayout buttons = (LinearLayout) view.findViewById(R.id.buttons);
        buttons.setOrientation(ProfileEntity.isTablet ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        buttons.addView(createButton(R.string.cancel_signing, R.color.red_btn_color, R.color.red_btn_color_press, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the confirmation opens so its buttons can close this fragment's
                // dialog as well.
                final Dialog dialog = getDialog();
                final SimpleDialog confirmDelete = new SimpleDialog(getActivity(), getString(R.string.confirm_cancellation), getString(R.string.sign_cancel_dialog_2), true, true, null);

                confirmDelete.setPositiveButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCallBack.onCallBack(null);
                        confirmDelete.dismiss();
                        dialog.dismiss();
                    }
                });
                confirmDelete.setNegativeButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Answering no also closes the outer dialog, so the user leaves both
                        // dialogs without the callback firing.
                        confirmDelete.dismiss();
                        dialog.dismiss();
                    }
                });
                confirmDelete.show();
            }
        }));

        buttons.addView(createButton(R.string.return_to_sign, R.color.gray_btn_color, R.color.gray_btn_color_press, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        }));

        return parentView;
    }
}
