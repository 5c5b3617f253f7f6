/*
 * Shows a title and a message with a red confirm button whose label the caller supplies, plus a
 * gray Cancel button. Confirm calls the optional callback with null and dismisses, while Cancel
 * only dismisses. On tablets the buttons sit side by side, and on phones they are stacked.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.fragments.OnCallBackImpl;

public class ConfirmationTwoButtonDialog extends SimpleDialogFragment {
    String text;
    String okBtnText;


    /**
     * okBtnText is a ready string rather than a resource id, so each caller can word the action,
     * while the title is still a resource id.
     */
    public static ConfirmationTwoButtonDialog newInstance(Integer title, String text, String okBtnText, OnCallBackImpl onCallBack) {
        ConfirmationTwoButtonDialog dialog = new ConfirmationTwoButtonDialog();

        dialog.init(null, null, title, onCallBack);
        dialog.text = text;
        dialog.okBtnText = okBtnText;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        View mRoot = inflater.inflate(R.layout.dlg_confirmation_two_button_view, dialogContent);

        TextView textTextView = (TextView) mRoot.findViewById(R.id.confirmation_text);
        textTextView.setText(text);

        LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
        // The orientation follows the static tablet flag: horizontal on tablets, vertical on
        // phones.
        buttons.setOrientation(ProfileEntity.isTablet ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        buttons.addView(createButton(
                okBtnText,
                R.color.red_btn_color,
                R.color.red_btn_color_press,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The callback runs before dismiss and receives null, so callers learn
                        // only that the user confirmed.
                        if (onCallBack != null) {
                            onCallBack.onCallBack(null);
                        }
                        dismiss();
                    }
                }
        ));

        buttons.addView(createButton(
                R.string.cancel,
                R.color.gray_btn_color,
                R.color.gray_btn_color_press,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel closes without calling onCallBack, so callers see no result at
                        // all.
                        dismiss();
                    }
                }
        ));



        return parentView;
    }
}
