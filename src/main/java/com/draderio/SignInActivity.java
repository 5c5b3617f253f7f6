/*
 * Drives the sign-in screen: it either re-signs a returning user from stored credentials after a
 * pass-code dialog, or takes an email and password typed into the form, or gets a token from an
 * account-server web dialog. Each path ends in the four-argument processSignIn, which runs a
 * SignInTask. On success the task stores the user and credentials, wipes local links and
 * preferences when a different user signs in, and optionally fetches a co-branding logo before
 * signInComplete opens MainActivity. A second layout, toggled by visibility, handles
 * password-reset requests.
 */
package com.draderio;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.cloud.Box;
import com.draderio.cloud.DropBox;
import com.draderio.cloud.SkyDrive;
import com.draderio.core.UserData;
import com.draderio.core.api.AbstractApi;
import com.draderio.core.api.ResetPasswordCommand;
import com.draderio.core.entity.CredentialsEntity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.LoginType;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.AbstractTask;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.core.task.SignInTask;
import com.draderio.dialog.PassCodeDialog;
import com.draderio.dialog.ServerSignInDialog;
import com.draderio.dialog.SimpleDialog;
import com.draderio.fragments.LeftMainMenuFragment;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.TransactionsRoomsGridFragment;
import com.draderio.helper.Helper;
import com.draderio.helper.ValidationHelper;
import com.draderio.utils.DialogUtils;
import com.draderio.utils.IOUtils;
import com.draderio.utils.LogUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class SignInActivity extends BaseActivity {

    protected ViewGroup mContainer;

    /**
     * When checked at sign-in, the typed email is saved as the remembered email; when unchecked,
     * the remembered email is set to "".
     */
    private CheckBox rememberEmailCheckbox;

    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText forgotPasswordEmailEditText;
    private Button forgotPasswordImageView;
    private Button forgotPasswordSendEmailBtn;
    private Button docuSignSignIn;
    private LinearLayout signInLayout;
    private LinearLayout forgotPasswordLayout;
    private View goBackToLoginScreen;
    public View.OnTouchListener gestureListener;

    public static final String PASS_CODE_TRIES_EXCITED = "pass_code_tries_excited";
    public static final String PASS_CODE_BAD_CREDENTIALS = "pass_code_bad_credentials";
    public static final String SESSION_EXPIRE = "sessionExpire";
    /**
     * Static flag read and reset in onResume, so its dialog is shown at most once per time it is
     * set to true.
     */
    public static boolean sendIntentLogin;

    public final static String TAG = SignInActivity.class.getSimpleName();
    /**
     * Stored pass code loaded in onCreate; a non-null value together with a stored password
     * triggers the pass-code dialog.
     */
    private String passCode;
    /**
     * Stored credentials, used both for the pass-code sign-in and to detect in onPostExecute
     * whether a different user has signed in.
     */
    private CredentialsEntity credentials;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);

        Helper.lockOrientation(this);

        this.mContainer = (ViewGroup) this.findViewById(R.id.signin_container);
        signInLayout = (LinearLayout) findViewById(R.id.sign_in_layout);
        forgotPasswordLayout = (LinearLayout) findViewById(R.id.forgot_password_layout);
        forgotPasswordImageView = (Button) findViewById(R.id.forgot_password_btn);
        forgotPasswordEmailEditText = (EditText) findViewById(R.id.forgot_password_email_edittext);
        forgotPasswordSendEmailBtn = (Button) findViewById(R.id.forgot_password_send_email);
        goBackToLoginScreen = findViewById(R.id.go_back_to_login);
        docuSignSignIn = (Button) findViewById(R.id.docu_sign_sign_in);

        // A SESSION_EXPIRE extra of any value makes the screen open with a re-login notice.
        if (getIntent().getExtras() != null && getIntent().getExtras().get(SESSION_EXPIRE) != null) {
            SimpleDialog dialog = new SimpleDialog(this, null, getString(R.string.session_expire_relogin), true, false, null);
            dialog.show();
        }

        // The profile must be loaded before the pass code is read, and the credentials before the
        // check below uses them.
        ProfileEntity.setContext(this);
        dbAdapter.loadProfile();
        credentials = dbAdapter.findCredentials();
        passCode = ProfileEntity.getPassCode();

        // The pass-code dialog is only offered when there is something to sign in with; it cannot
        // be cancelled, so the user must pass it or use the form behind it once it closes.
        if (passCode != null && !StringUtils.isEmpty(credentials.getPassword())) {
            final PassCodeDialog dialog = PassCodeDialog.newInstance(PassCodeDialog.PASS_CODE_ENTER, null);
            dialog.setCallBack(new OnCallBackImpl() {
                @Override
                public void onCallBack(Object object) {
                    // Passing the dialog selects the stored-credentials branch of processSignIn
                    // and lets a failure reset the dialog instead of closing it.
                    processSignIn(dialog);
                }
            });
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "dialog");
        }


        Button signInButton = (Button) findViewById(R.id.login_btn);

        emailEditText = (EditText) findViewById(R.id.email_edittext);
        // A remembered email both fills the field and ticks the checkbox, so the next sign-in
        // keeps remembering it unless the user unticks it.
        if (StringUtils.isNotEmpty(ProfileEntity.getRememberEmail()))
            emailEditText.setText(ProfileEntity.getRememberEmail());

        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        rememberEmailCheckbox = (CheckBox) findViewById(R.id.remember_email_checkbox);

        if (StringUtils.isNotEmpty(ProfileEntity.getRememberEmail()))
            rememberEmailCheckbox.setChecked(true);

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the password field always clears it, so a stale or partial password is
                // never submitted.
                if (hasFocus)
                    passwordEditText.setText("");
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the Done action signs in; returning false for other actions leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    processSignIn(null);
                    handled = true;
                }
                return handled;
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSignIn(null);
            }
        });

        final Bundle bundle = getIntent().getExtras();

        // Extras set by the launching code report why the user was sent back here: too many
        // pass-code attempts, or a bad-credentials message shown as given.
        if (bundle != null && bundle.get(PASS_CODE_TRIES_EXCITED) != null)
            DialogUtils.create(this, R.string.pass_code_enter_last_error_title, R.string.pass_code_enter_last_error_text).show();
        if (bundle != null && bundle.get(PASS_CODE_BAD_CREDENTIALS) != null) {
            DialogUtils.create(this, "", bundle.get(PASS_CODE_BAD_CREDENTIALS).toString()).show();
        }

        forgotPasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the reset layout starts from an empty email field each time.
                forgotPasswordEmailEditText.getText().clear();
                signInLayout.setVisibility(View.GONE);
                forgotPasswordLayout.setVisibility(View.VISIBLE);
            }
        });

        forgotPasswordSendEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = forgotPasswordEmailEditText.getText().toString();
                // The reset command runs only when fullValidation returns false for the entered
                // email.
                if (!ValidationHelper.fullValidation(SignInActivity.this, email, true, null, UI.LOGIN_REG_EXP, R.string.email, new Integer[]{null, null, R.string.email_is_invalid})) {
                    new CommonCommandTask<RootEntity>(new ResetPasswordCommand(SignInActivity.this, email), new OnCallBackImpl<RootEntity>() {
                        @Override
                        public void onCallBack(RootEntity object) {
                            final SimpleDialog dialog = DialogUtils.create(SignInActivity.this, getString(R.string.reset_password_email_sent_title),
                                    getString(R.string.reset_password_email_sent_text, email));
                            dialog.setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    signInLayout.setVisibility(View.VISIBLE);
                                    forgotPasswordLayout.setVisibility(View.GONE);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }) {
                        @Override
                        protected void onCancelled() {
                            // An account linked to the account server cannot reset its password
                            // here; the error is switched to HandledError before
                            // super.onCancelled() runs, and the server's own forgot-password page
                            // is opened in a dialog whose token callback does nothing.
                            if (entity != null && entity.getErrorMessage().getCode().equals(ErrorCode.LinkedToAccountServer)) {
                                entity.setErrorMessage(new ErrorMessage(ErrorCode.HandledError));

                                ServerSignInDialog.newInstance(((RootEntity) entity).getAccountServerForgotPasswordUrl(), new OnCallBackImpl<String>() {
                                    @Override
                                    public void onCallBack(String token) {
                                    }
                                }).show(getSupportFragmentManager(), "dialog");
                            }
                            super.onCancelled();
                        }
                    }.execute();
                }
            }
        });

        goBackToLoginScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInLayout.setVisibility(View.VISIBLE);
                forgotPasswordLayout.setVisibility(View.GONE);
            }
        });

        docuSignSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The host is taken from whatever is in the email field, so an empty field yields
                // whatever host Helper.getHostByUserName returns for "".
                String host = Helper.getHostByUserName(emailEditText.getText().toString());
                String hostUrl = AbstractApi.getHostUrl(SignInActivity.this, host);
                String url = hostUrl + "/AccountServer/Android";

                // A random UUID with the host appended is sent as the email, and the token
                // returned by the dialog is sent as the password, with the ACCOUNT_SERVER login
                // type.
                final String email = UUID.randomUUID().toString() + host;

                ServerSignInDialog.newInstance(url, new OnCallBackImpl<String>() {
                    @Override
                    public void onCallBack(String token) {
                        processSignIn(null, email, token, LoginType.ACCOUNT_SERVER);
                    }
                }).show(getSupportFragmentManager(), "dialog");
            }
        });

    }

    @Override
    protected void onResume() {
        // pauseTime is reset before super.onResume so the base activity sees a fresh time for this
        // screen.
        pauseTime = new Date();
        super.onResume();

        if (sendIntentLogin) {
            sendIntentLogin = false;

            // The notice about a shared file only appears when no pass code is stored; with no
            // attachment file it reports missing content, otherwise that sign-in is needed to save
            // it.
            if (StringUtils.isEmpty(passCode))
                if (UserData.attachment.file == null)
                    DialogUtils.create(this, R.string.empty, R.string.error_no_file_content).show();
                else
                    DialogUtils.create(this, R.string.validation_message, R.string.save_file_login_required).show();
        }
    }

    /**
     * Runs the sign-in for any path; a non-null passCodeDialog marks the stored-credentials path,
     * both for SignInTask and for the failure handling in onCancelled.
     */
    private void processSignIn(final PassCodeDialog passCodeDialog, final String email, final String password, final String loginType) {

        SignInTask signInTask = new SignInTask(SignInActivity.this, true, passCodeDialog != null) {
            @Override
            protected void onPostExecute(final UserEntity user) {
                super.onPostExecute(user);

                // A user with a null id counts as a failed sign-in and nothing is stored.
                if (user != null && user.getId() != null) {

                    String passwordT = password;
                    // For account-server users the stored email is taken from getDocuSignEmail and
                    // the refresh token is saved in place of the password, so the next pass-code
                    // sign-in uses that token.
                    if (user.isLinkedToAccountServer()) {
                        user.setEmail(user.getDocuSignEmail());
                        passwordT = user.getRefreshToken();
                    }

                    // When the stored user name differs from the signed-in email, a different user
                    // has signed in: the pass code, cloud-storage links, the google_drive_account
                    // preference, web cookies and all profile preferences are cleared.
                    if (!Helper.getUserByUserName(credentials.getUsername()).equals(user.getEmail())) {
                        ProfileEntity.setPassCode(null);
                        new DropBox(context).unlink();
                        new Box(context).unlink();
                        new SkyDrive(context, new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object object) {
                            }
                        }).unlink();
                        ProfileEntity.removeStringFromPreference("profile_prefs", "google_drive_account");

                        CookieSyncManager.createInstance(context);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();

                        ProfileEntity.clearPrefs();
                    }
                    UI.initLocalizationFormat(user.getLocalizationInfo());
                    ProfileEntity.clearPassCodeTries();
                    SignInActivity.this.dbAdapter.updateProfile();
                    // The credentials key is the user's email plus the host taken from the email
                    // argument, with defaultString turning a null host into "".
                    SignInActivity.this.dbAdapter.updateUser(user.getEmail() + StringUtils.defaultString(Helper.getHostByUserName(email)),
                            passwordT, loginType);
                    passwordEditText.setText("");
                    user.setRegistered(true);
                    UserData.getInstance().setUser(user);
                    UserData.clearCache();
                    IOUtils.clearTempDir();


                    // With co-branding the logo is fetched first and signInComplete runs only
                    // after that attempt, whether or not an image came back; without it the
                    // sponsor image is cleared.
                    if (user.isCoBrandingEnabled()) {
                        AbstractTask task = new AbstractTask(SignInActivity.this, true) {
                            @Override
                            protected Drawable doInBackground(Object... arg0) {
                                InputStream is = null;
                                try {
                                    URL url = new URL(UserData.getInstance().getUser().getCoBrandingLogoUrl());
                                    is = (InputStream) url.getContent();
                                    // Any failure while fetching or decoding yields null, so the
                                    // menu keeps its previous sponsor image and sign-in still
                                    // completes.
                                    return Drawable.createFromStream(is, "src");
                                } catch (Throwable t) {
                                    LogUtils.error(SignInActivity.TAG, "Error get Navigation sponsor Image", t);
                                    return null;
                                } finally {
                                    org.apache.commons.io.IOUtils.closeQuietly(is);
                                }
                            }

                            @Override
                            protected void onPostExecute(Object image) {
                                super.onPostExecute(image);
                                if (image != null) {
                                    LeftMainMenuFragment.sponsorDrawable = (Drawable) image;
                                }
                                signInComplete();
                            }
                        };
                        task.execute();
                    } else {
                        LeftMainMenuFragment.sponsorDrawable = null;
                        signInComplete();
                    }
                }
            }

            @Override
            protected void onCancelled() {
                // An account linked to the account server is sent through the account-server
                // button's dialog instead of showing an error; the code is set to HandledError
                // before super.onCancelled runs.
                if (entity != null && entity.getErrorMessage().getCode().equals(ErrorCode.LinkedToAccountServer)) {
                    docuSignSignIn.performClick();
                    entity.setErrorMessage(new ErrorMessage(ErrorCode.HandledError));
                } else {
                    if (passCodeDialog != null) {
                        // On the pass-code path the dialog is reset for another attempt; an
                        // invalid refresh token also wipes the stored credentials, pass code and
                        // current user, which stops the pass-code dialog from being offered on the
                        // next launch.
                        passCodeDialog.resetDialog();

                        if (entity != null && entity.getErrorMessage().getCode().equals(ErrorCode.InvalidRefreshToken)) {
                            SignInActivity.this.dbAdapter.updateUser(null, "", null);
                            ProfileEntity.setPassCode(null);
                            UserData.getInstance().setUser(null);
                        }
                    }
                }
                super.onCancelled();
            }
        };

        signInTask.execute(email, password, loginType);
    }

    /**
     * Collects the email, password and login type, from storage when passCodeDialog is non-null
     * and otherwise from the form, then hands them to the four-argument overload.
     */
    private void processSignIn(PassCodeDialog passCodeDialog) {
        String email;
        String password;
        String loginType = LoginType.USER_INTERFACE;

        // Moving focus to the layout takes it off the password field.
        signInLayout.requestFocus();

        if (passCodeDialog != null) {
            email = credentials.getUsername();
            password = credentials.getPassword();
            loginType = credentials.getLoginType();
        } else {
            email = emailEditText.getText().toString();
            password = passwordEditText.getText().toString();

            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                DialogUtils.create(this, R.string.validation_message, R.string.all_fields_are_required).show();
                return;
            }

            String emailRegularExpression;

            // A user name containing "~" or "$" is checked against LOGIN_REG_EXP_TEST instead of
            // LOGIN_REG_EXP.
            if (email.contains("~") || email.contains("$")) emailRegularExpression = UI.LOGIN_REG_EXP_TEST;
            else emailRegularExpression = UI.LOGIN_REG_EXP;

            if (!email.matches(emailRegularExpression)) {
                DialogUtils.create(this, R.string.validation_message, R.string.email_is_invalid).show();
                return;
            }

            // remember or forget the entered email
            if (rememberEmailCheckbox.isChecked())
                ProfileEntity.setRememberEmail(email);
            else
                ProfileEntity.setRememberEmail("");

            // The remembered email is stored before the sign-in result is known, so a failed
            // attempt still updates it.
            Helper.hideKeyboard(this, passwordEditText);
        }
        processSignIn(passCodeDialog, email, password, loginType);
    }

    /**
     * Opens MainActivity and finishes this screen so Back does not return to the form; the pause
     * mode is set to LOGIN_ACTIVITY before the new activity starts.
     */
    private void signInComplete() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(SignInActivity.this, MainActivity.class);
                BaseActivity.setPauseMode(BaseActivity.LOGIN_ACTIVITY);
                SignInActivity.this.startActivity(intent);
                SignInActivity.this.finish();
            }
        });

        // Clears the rooms grid adapter so it is rebuilt for the user who just signed in; this
        // runs right after the Runnable is posted.
        TransactionsRoomsGridFragment.roomsGridAdapter = null;
    }
}
