/*
 * Collects a four-digit pass code on an on-screen keypad and, depending on the mode given to
 * newInstance, checks it against the code stored in ProfileEntity, records a new code after asking
 * for it twice, or removes the stored code. Each digit tap fills the next of four cells, and the
 * fourth digit hands the collected string to changeMode. changeMode either finishes the dialog or
 * moves mode to the next step, then clearCells and updateDialog reset the cells and show that
 * step's title and text. In enter mode, failed attempts are counted in ProfileEntity, and once the
 * count reaches ten the user is logged out and sent to the sign-in screen.
 */
package com.draderio.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.BaseActivity;
import com.draderio.R;
import com.draderio.SignInActivity;
import com.draderio.core.UserData;
import com.draderio.core.api.GetRefreshTokenCommand;
import com.draderio.core.api.LogoutCommand;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;

public class PassCodeDialog extends BaseDialogFragment {

    public static String TAG = PassCodeDialog.class.getSimpleName();
    public static String PASS_CODE_ENTER_FRAGMENT = "pass_code_enter_dialog";
    /**
     * Mode values read by updateDialog and changeMode. SET and CHANGE_NEW move to their VERIFY
     * step after one entry, and CHANGE_OLD moves to CHANGE_NEW only on a matching code.
     */
    public static final int PASS_CODE_ENTER = 0;
    public static final int PASS_CODE_SET = 1;
    public static final int PASS_CODE_SET_VERIFY = 2;
    public static final int PASS_CODE_CHANGE_OLD = 3;
    public static final int PASS_CODE_CHANGE_NEW = 4;
    public static final int PASS_CODE_CHANGE_VERIFY = 5;
    public static final int PASS_CODE_REMOVE_OLD = 6;


    /**
     * Mode and callback are written straight into fields. The callback may be null; in ENTER mode
     * a correct code then dismisses the dialog instead of calling back.
     */
    public static PassCodeDialog newInstance(int mode, OnCallBackImpl onCallBack) {
        PassCodeDialog dialog = new PassCodeDialog();
        dialog.mode = mode;
        dialog.onCallBack = onCallBack;
        return dialog;
    }


    /**
     * Creates the dialog with no callback, so a correct entry in ENTER mode simply dismisses it.
     */
    public static PassCodeDialog newInstance(int mode) {
        return newInstance(mode,null);
    }

    private int mode;

    /**
     * cells are the four digit indicators, and activeCell indexes the next one to fill. buttons 0
     * to 9 are the digits of the same value and buttons[10] is delete, matching finalI in the key
     * loop.
     */
    private ImageView[] cells = new ImageView[4];
    private ImageView[] buttons = new ImageView[11];
    private TextView passCodeError;
    /**
     * passCodeTemp holds the digits typed in the current step and is reset by clearCells. passCode
     * keeps the first new code in the SET and CHANGE flows until the verify step compares against
     * it.
     */
    private String passCodeTemp;
    private String passCode;
    private TextView passCodeText;
    private TextView passCodeTitle;


    /**
     * Number of digits entered so far, from 0 to 4. Reaching 4 triggers changeMode.
     */
    private int activeCell = 0;
    private OnCallBackImpl onCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DraderioTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mRoot = inflater.inflate(R.layout.dlg_passcode_view, container, false);

        View cancelBtn = mRoot.findViewById(R.id.cancel_btn);
        passCodeTitle = (TextView) mRoot.findViewById(R.id.passcode_dialog_title);
        passCodeText = (TextView) mRoot.findViewById(R.id.passcode_text);
        passCodeError = (TextView) mRoot.findViewById(R.id.passcode_error);
        cells[0] = (ImageView) mRoot.findViewById(R.id.cell1);
        cells[1] = (ImageView) mRoot.findViewById(R.id.cell2);
        cells[2] = (ImageView) mRoot.findViewById(R.id.cell3);
        cells[3] = (ImageView) mRoot.findViewById(R.id.cell4);
        buttons[0] = (ImageView) mRoot.findViewById(R.id.passcode_btn_0);
        buttons[1] = (ImageView) mRoot.findViewById(R.id.passcode_btn_1);
        buttons[2] = (ImageView) mRoot.findViewById(R.id.passcode_btn_2);
        buttons[3] = (ImageView) mRoot.findViewById(R.id.passcode_btn_3);
        buttons[4] = (ImageView) mRoot.findViewById(R.id.passcode_btn_4);
        buttons[5] = (ImageView) mRoot.findViewById(R.id.passcode_btn_5);
        buttons[6] = (ImageView) mRoot.findViewById(R.id.passcode_btn_6);
        buttons[7] = (ImageView) mRoot.findViewById(R.id.passcode_btn_7);
        buttons[8] = (ImageView) mRoot.findViewById(R.id.passcode_btn_8);
        buttons[9] = (ImageView) mRoot.findViewById(R.id.passcode_btn_9);
        buttons[10] = (ImageView) mRoot.findViewById(R.id.passcode_btn_del);
        // clearCells must run before any key press because it sets passCodeTemp to an empty
        // string; appending a digit to the initial null would give text starting with "null".
        clearCells();
        updateDialog();
        // Outside ENTER mode, cancel just dismisses. In ENTER mode the cancel button is hidden and
        // gets no listener, and any failed-attempt count already stored is shown straight away.
        if (mode != PassCodeDialog.PASS_CODE_ENTER) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            if (ProfileEntity.isTablet) {
                mRoot.findViewById(R.id.bg_signin).setVisibility(View.VISIBLE);
            }

            cancelBtn.setVisibility(View.INVISIBLE);
            if (ProfileEntity.getPassCodeTries() != null && ProfileEntity.getPassCodeTries() != 0) {
                showPasscodeTries();
            }
        }

        // Buttons 0-9 enter digits, button 10 deletes the last digit
        for (int i = 0; i < 11; i++) {
            final int finalI = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while all four cells are full. This only lasts after a
                    // correct ENTER code, because every other path through changeMode resets
                    // activeCell to 0.
                    if (activeCell != 4) {
                        if (finalI < 10) {
                            passCodeTemp += String.valueOf(finalI);
                            cells[activeCell].setBackgroundResource(R.drawable.passcode_fill_cell);
                            activeCell++;
                            if (activeCell == 4) {
                                changeMode();
                            } else {
                                cells[activeCell].setBackgroundResource(R.drawable.passcode_cell_active);
                            }
                        } else if (activeCell > 0) {
                            // Delete example: after typing 1, 2, 3, passCodeTemp is "123" and
                            // activeCell is 3. Delete resets cells[3], sets activeCell to 2, cuts
                            // passCodeTemp to "12" and marks cells[2] active. Delete does nothing
                            // when no digit has been entered.
                            cells[activeCell].setBackgroundResource(R.drawable.passcode_cell_normal);
                            activeCell--;
                            passCodeTemp = passCodeTemp.substring(0, activeCell);
                            cells[activeCell].setBackgroundResource(R.drawable.passcode_cell_active);

                        }
                    }
                }
            });
        }
        // A transparent window background lets only the inflated layout draw.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return mRoot;
    }

    /**
     * Picks the title and prompt for the current mode. An unknown mode shows the empty string
     * resource.
     */
    private void updateDialog() {
        int title = R.string.empty;
        int text = R.string.empty;
        switch (mode) {
            case PASS_CODE_ENTER:
                title = R.string.pass_code_enter_title;
                text = R.string.pass_code_enter_text;
                break;
            case PASS_CODE_SET:
                title = R.string.pass_code_set_title;
                text = R.string.pass_code_set_text;
                break;
            case PASS_CODE_SET_VERIFY:
                title = R.string.pass_code_set_title;
                text = R.string.pass_code_set_verify_text;
                break;
            case PASS_CODE_CHANGE_OLD:
                title = R.string.pass_code_change_title;
                text = R.string.pass_code_change_old_text;
                break;
            case PASS_CODE_CHANGE_NEW:
                title = R.string.pass_code_change_title;
                text = R.string.pass_code_change_new_text;
                break;
            case PASS_CODE_CHANGE_VERIFY:
                title = R.string.pass_code_change_title;
                text = R.string.pass_code_change_verify_text;
                break;
            case PASS_CODE_REMOVE_OLD:
                title = R.string.pass_code_remove_title;
                text = R.string.pass_code_remove_text;
                break;
        }
        passCodeTitle.setText(title);
        passCodeText.setText(text);
    }

    /**
     * Runs when the fourth digit is entered. Every path except a correct ENTER code falls through
     * to clearCells and updateDialog, so a mode change made in a case is what makes the next
     * prompt appear. ENTER, CHANGE_OLD and REMOVE_OLD call equals on the stored pass code, so a
     * stored code is required in those modes.
     */
    private void changeMode() {

        int pTries = 0;
        switch (mode) {
            case PASS_CODE_ENTER:
                if (ProfileEntity.getPassCode().equals(passCodeTemp)) {
                    if (ProfileEntity.getPassCodeTries() != null && ProfileEntity.getPassCodeTries() > 0) {
                        ProfileEntity.clearPassCodeTries();
                    }
                    if (onCallBack != null) {
                        onCallBack.onCallBack(null);
                    } else {
                        dismiss();
                    }
                    // Clears BaseActivity's static dialog reference. The early return skips
                    // clearCells, leaving the cells full so further taps are ignored.
                    BaseActivity.dialog = null;
                    return;
                } else {
                    // Example: with 3 tries stored, a wrong code makes it 4 and shows "4 "
                    // followed by the enter-error text. With 9 stored, it becomes 10 and the
                    // logout starts.
                    ProfileEntity.increasePassCodeTries();
                    pTries = ProfileEntity.getPassCodeTries();
                    // Too many failed attempts: log out and return to sign in
                    if (pTries >= 10) {
                        // After logout completes, the stored pass code and the current user are
                        // cleared. SignInActivity is started with CLEAR_TOP and a boolean extra,
                        // and the hosting activity is finished.
                        new CommonCommandTask<>(new LogoutCommand(),new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object object) {
                                ProfileEntity.setPassCode(null);
                                UserData.getInstance().setUser(null);
                                Intent intent = new Intent(getActivity(), SignInActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("pass_code_tries_excited", true);
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            }
                        }).execute();
                        break;
                    } else {
                        showPasscodeTries();
                    }
                }
                break;
            case PASS_CODE_CHANGE_OLD:
                // On a mismatch, mode stays CHANGE_OLD, so the user retries the old code with the
                // error shown.
                if (ProfileEntity.getPassCode().equals(passCodeTemp)) {
                    passCodeError.setText("");
                    passCodeError.setVisibility(View.INVISIBLE);
                    mode = PASS_CODE_CHANGE_NEW;

                } else {
                    passCodeError.setText(R.string.pass_code_old_error);
                    passCodeError.setVisibility(View.VISIBLE);
                }
                break;
            case PASS_CODE_CHANGE_NEW:
                // The first new code is kept in passCode and compared against the next entry in
                // CHANGE_VERIFY.
                passCode = passCodeTemp;
                mode = PASS_CODE_CHANGE_VERIFY;
                break;
            case PASS_CODE_CHANGE_VERIFY:
                // On a mismatch, mode stays at the verify step and passCode keeps the first entry,
                // so only the confirmation has to be retyped.
                if (passCode.equals(passCodeTemp)) {
                    ProfileEntity.setPassCode(passCode);
                    dismiss();
                } else {
                    passCodeError.setText(R.string.pass_code_set_verify_error);
                    passCodeError.setVisibility(View.VISIBLE);
                    clearCells();
                }

                break;
            case PASS_CODE_SET:
                mode = PASS_CODE_SET_VERIFY;
                passCode = passCodeTemp;
                break;
            case PASS_CODE_SET_VERIFY:
                if (passCode.equals(passCodeTemp)) {
                    // An account linked to the server first fetches a refresh token. The pass code
                    // is saved, and the user's stored refresh token updated, only inside that
                    // callback, so nothing is saved if the request never calls back.
                    if (UserData.getInstance().getUser().isLinkedToAccountServer()) {
                        new CommonCommandTask<>(new GetRefreshTokenCommand(), new OnCallBackImpl<RootEntity>() {
                            @Override
                            public void onCallBack(RootEntity object) {
                                ProfileEntity.setPassCode(passCode);
                                ProfileEntity.getDbAdapter().updateUser(null, object.getRefreshToken(), null);
                                PassCodeDialog.this.onCallBack.onCallBack(null);
                                dismiss();
                            }
                        }).execute();
                    } else {
                        // Without a linked account, the new code is saved at once. This path, like
                        // REMOVE_OLD, calls the callback without a null check, so a callback must
                        // be supplied for these modes.
                        ProfileEntity.setPassCode(passCode);
                        onCallBack.onCallBack(null);
                        dismiss();

                    }

                } else {
                    passCodeError.setText(R.string.pass_code_set_verify_error);
                    passCodeError.setVisibility(View.VISIBLE);
                    clearCells();
                }
                break;

            case PASS_CODE_REMOVE_OLD:
                // A matching code clears the stored pass code. A wrong one shows the old-code
                // error and keeps mode REMOVE_OLD.
                if (ProfileEntity.getPassCode().equals(passCodeTemp)) {
                    ProfileEntity.setPassCode(null);
                    onCallBack.onCallBack(null);
                    dismiss();
                } else {
                    passCodeError.setText(R.string.pass_code_old_error);
                    passCodeError.setVisibility(View.VISIBLE);
                }
                break;
        }
        clearCells();
        updateDialog();
    }

    /**
     * Shows the stored count followed by a message: 1 gives "1 " plus the first-error text, and 3
     * gives "3 " plus the general enter-error text. A null or zero count hides the message.
     */
    private void showPasscodeTries() {
        if (ProfileEntity.getPassCodeTries() == null || ProfileEntity.getPassCodeTries() == 0) {
            passCodeError.setVisibility(View.INVISIBLE);
        } else {
            passCodeError.setText(ProfileEntity.getPassCodeTries() + " "
                    + (ProfileEntity.getPassCodeTries() == 1 ?
                    getString(R.string.pass_code_first_enter_error) : getString(R.string.pass_code_enter_error)));
            passCodeError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets all cells to normal, marks the first one active and empties the typed digits.
     */
    private void clearCells() {
        activeCell = 0;
        for (ImageView view : cells) {
            view.setBackgroundResource(R.drawable.passcode_cell_normal);
        }
        cells[0].setBackgroundResource(R.drawable.passcode_cell_active);
        passCodeTemp = "";
    }



    /**
     * Replaces the callback, which newInstance may have left null.
     */
    public void setCallBack(OnCallBackImpl onCallBack) {
        this.onCallBack = onCallBack;
    }

    /**
     * Redisplays the current mode from scratch: empty cells, refreshed try count and texts. Mode
     * itself is not reset.
     */
    public void resetDialog() {
        clearCells();
        showPasscodeTries();
        updateDialog();
    }
}
