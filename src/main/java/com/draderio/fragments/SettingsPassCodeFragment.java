/*
 * Manages the app pass code. A row shows "on" or "off", and a remove button is visible only when a
 * pass code exists. Tapping the row opens PassCodeDialog in set mode when there is no pass code
 * and in change mode otherwise. The remove button opens it in remove mode. Each dialog callback
 * calls drawPassCode, which reads ProfileEntity.getPassCode() again and updates both views. The
 * state is drawn only at creation and after those callbacks.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.dialog.PassCodeDialog;
import com.draderio.widget.FTextView;

public class SettingsPassCodeFragment extends BaseFragment
{
    public static String TAG = SettingsPassCodeFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.settings_passcode, container, false);


        View passCodeLayout = mRoot.findViewById(R.id.passcode_layout);
        // Both views are local and final so the listener callbacks can pass them to drawPassCode;
        // the fragment keeps no fields for them.
        final FTextView passCode = (FTextView) mRoot.findViewById(R.id.pass_code);
        final FTextView removePassCodeBtn = (FTextView) mRoot.findViewById(R.id.remove_passcode_btn);
        // Sets the starting label and button visibility before any listener is attached.
        drawPassCode(passCode, removePassCodeBtn);



        passCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is chosen at click time from the current pass code, so it follows
                // changes made by earlier dialogs.
                if(ProfileEntity.getPassCode() == null) {
                    // mode 1: set a new pass code
                    PassCodeDialog passCodeDialog = PassCodeDialog.newInstance(PassCodeDialog.PASS_CODE_SET, new OnCallBackImpl() {
                        @Override
                        public void onCallBack(Object object) {
                            drawPassCode(passCode, removePassCodeBtn);
                        }
                    });
                    passCodeDialog.show(getFragmentManager(), "dialog");
                }else{
                    // mode 3: change the existing pass code
                    PassCodeDialog passCodeDialog = PassCodeDialog.newInstance(PassCodeDialog.PASS_CODE_CHANGE_OLD, new OnCallBackImpl() {
                        @Override
                        public void onCallBack(Object object) {
                            drawPassCode(passCode, removePassCodeBtn);
                        }
                    });
                    passCodeDialog.show(getFragmentManager(), "dialog");
                }
            }
        });

        removePassCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mode 6: remove the pass code
                PassCodeDialog passCodeDialog = PassCodeDialog.newInstance(PassCodeDialog.PASS_CODE_REMOVE_OLD, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        drawPassCode(passCode, removePassCodeBtn);
                    }
                });
                passCodeDialog.show(getFragmentManager(), "dialog");
            }
        });
        // This screen shows no main bar buttons.
        TabsFragment.removeMainBarButtons();

        return mRoot;
    }

    /**
     * A null pass code shows "off" and sets the remove button to GONE, so it takes no space. Any
     * other value shows "on" and makes the button visible.
     */
    private void drawPassCode(FTextView passCode, FTextView removePassCodeBtn){
        if(ProfileEntity.getPassCode() == null){
            passCode.setText(R.string.off);
            removePassCodeBtn.setVisibility(View.GONE);
        }
        else{
            passCode.setText(R.string.on);
            removePassCodeBtn.setVisibility(View.VISIBLE);
        }

    }
}
