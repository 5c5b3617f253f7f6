/*
 * Offers to assign the current user a fax number. The base dialog shows the title and message
 * text, and the get-fax button sends AssignUserFaxNumberCommand with the user's id. In the
 * command's callback, the caller receives the new number, this dialog closes, the number is stored
 * on the user in UserData, and a ConfirmationDialog shows it.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.core.api.AssignUserFaxNumberCommand;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;

public class GetFaxDialog extends SimpleDialogFragment {
    public static String TAG = GetFaxDialog.class.getSimpleName();

    private View mRoot;

    public static GetFaxDialog newInstance(OnCallBackImpl onCallBack) {
        GetFaxDialog dialog = new GetFaxDialog();
        // This init form also takes a message string id, so no layout of its own is inflated and
        // the base view is returned as it is.
        dialog.init(R.string.cancel, R.string.text_get_fax, R.string.text_get_a_fax_number, R.string.dialog_get_fax_text, onCallBack);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new CommonCommandTask<RootEntity>(new AssignUserFaxNumberCommand(UserData.getInstance().getUser().getId()), new OnCallBackImpl<RootEntity>() {
                    @Override
                    public void onCallBack(RootEntity rootEntity) {
                        final String faxNumber = rootEntity.getFaxNumber();
                        onCallBack.onCallBack(faxNumber);
                        dismiss();
                        
                        // The user's inbox fax number is set locally from the response, so code
                        // that reads UserData sees the new number.
                        UserData.getInstance().getUser().setInboxFaxNumber(faxNumber);
                        // The new number is formatted into dialog_fax_confirm_text, and null is
                        // passed as the confirmation dialog's callback.
                        ConfirmationDialog confirmFax = ConfirmationDialog.newInstance(R.string.dialog_fax_confirm_title, getString(R.string.dialog_fax_confirm_text, faxNumber), null);
                        confirmFax.show(getFragmentManager(), null);                        
                    }
                }).execute();
            }
        });

        return parentView;
    }
}
