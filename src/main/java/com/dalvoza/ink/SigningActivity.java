/*
 * Runs a signing session on one device. It builds and sends an envelope from a document handed in
 * by Intent, then walks each embedded or same-account recipient through signing in turn. onCreate
 * starts CreateEnvelopeTask, and its result feeds chooseSigners, which picks the next eligible
 * recipient by routing order. choseSigner and chooseSignerComplete then handle passing the device,
 * an optional account login and recipient replacement before startSigning hands control to the
 * signing fragment. The fragment reports back through the delegate methods, and signingFinished
 * reloads recipients and loops into chooseSigners until nobody is left, when finishSigning files
 * the signed envelope to a room or folder.
 */
package com.dalvoza.ink;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.BaseActivity;
import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.UserData;
import com.draderio.core.api.AddSignedDocumentToFolderCommand;
import com.draderio.core.api.AddSignedDocumentToRoomCommand;
import com.draderio.core.api.CommonCommand;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.AbstractTask;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.BaseDialogFragment;
import com.draderio.dialog.DSCancelSigning;
import com.draderio.dialog.DSLoginDialog;
import com.draderio.dialog.PassCodeDialog;
import com.draderio.dialog.SimpleDialog;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.LogUtils;
import com.draderio.widget.FTextView;
import com.dalvoza.bizobj.CustomField;
import com.dalvoza.bizobj.Document;
import com.dalvoza.bizobj.DocumentFactory;
import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.Signature;
import com.dalvoza.bizobj.TempCustomField;
import com.dalvoza.bizobj.TempEnvelope;
import com.dalvoza.bizobj.TempRecipient;
import com.dalvoza.bizobj.User;
import com.dalvoza.common.DSActivity;
import com.dalvoza.common.StateLossFragmentTransaction;
import com.dalvoza.common.UnsupportedMIMETypeException;
import com.dalvoza.dataaccess.DataAccessFactory;
import com.dalvoza.dataaccess.EnvelopeManager;
import com.dalvoza.dataaccess.RecipientManager;
import com.dalvoza.dataaccess.SignatureManager;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Forklift;
import com.dalvoza.ink.signing.DSSigningApiAdoptSignatureTabDetails;
import com.dalvoza.ink.signing.DSSigningApiConsumerDisclosure;
import com.dalvoza.ink.signing.DSSigningApiDeclineOptions;
import com.dalvoza.ink.signing.DSSigningApiFragment;
import com.dalvoza.persistence.ObjectPersistenceFactory;
import com.dalvoza.restapi.RESTServerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang.StringUtils;

/**
 * The activity hosts the signing palette and signing content fragments and is also the callback
 * target of both. It shares m_Envelope, m_CurrentSigner, m_CurrentUser and the recipient-id map of
 * UserEntity values across every step, and these steps read and rewrite them in the order
 * described above.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class SigningActivity extends DSActivity implements SignerListFragment.IChoseSigner, DSSigningApiFragment.DSSigningApiFragmentDelegate, SigningPaletteFragment.ISigningPalette
{
    /**
     * Intent extra keys read in onCreate. SIGN_ERROR is the key under which finishSigning returns
     * error text to the caller together with UI.RESULT_ERROR.
     */
    public static final String DOC_NAME = "DocumentName";
    public static final String ROOM_ID = "ROOM_ID";
    public static final String FOLDER_ID = "FOLDER_ID";
    public static final String FILE_URI = "FileUri";
    public static final String RECIPIENTS = "Recipients";
    public static final String DRADERIO_RECIPIENTS = "DraderioRecipients";
    public static final String SIGN_ERROR = "SIGN_ERROR";
    /**
     * Bundle key for the ordinal of m_SigningState. Reordering the SigningState constants would
     * change the stored numbers.
     */
    private static final String SAVEDINSTANCESTATE_SIGNING = "com.dalvoza.ink.SigningActivity.SigningState";
    private static final String TAG = SigningActivity.class.getSimpleName();
    /**
     * Starts as the envelope passed in the Intent, if any, and is replaced by the one
     * CreateEnvelopeTask creates and reloads. While it is null, cancelSigning does nothing.
     */
    protected Envelope m_Envelope;
    /**
     * UserEntity per recipient id. The display names in every prompt come from here, so a
     * recipient that reaches a prompt must have an entry under its current id. That is why the map
     * is re-keyed when a recipient is replaced after login.
     */
    HashMap<String, UserEntity> draderioRecipients;
    private SigningState m_SigningState = SigningState.SIGNING;
    private static final String STATE_SIGNATURE_TYPE = TAG + ".SignatureType";
    private static final String STATE_SIGNATURE_URI = TAG + ".SignatureUri";
    private DSSigningApiFragment mSigningApiFragment;
    private SigningPaletteFragment mSigningPaletteFragment;
    /**
     * Account used for server calls and handed to the signing fragment. It is replaced by
     * whichever account logs in through the login dialog.
     */
    private User m_CurrentUser;
    /**
     * Null until the first recipient is chosen. After startSigning it points at the envelope's own
     * Recipient instance, so status changes made on it alter the envelope's recipient list.
     */
    private Recipient m_CurrentSigner;
    /**
     * m_SigType and m_SigUri are written in onSaveInstanceState and read back in onCreate.
     * onActivityResult needs both to reopen the capture fragment after the camera app returns,
     * even if this activity was recreated meanwhile.
     */
    private SignatureType m_SigType;
    private Uri m_SigUri;
    /**
     * Capture fragment created by captureSignature, kept so that a canceled camera result can
     * dismiss it.
     */
    private CaptureSignatureFragment csf;
    private Uri documentUri;
    private String documentName;
    private String roomId;
    private String folderId;
    private boolean mGuidedSigning;

    private ErrorMessage errorMessage;
    private FTextView currentSigner;

    /**
     * Request codes. onActivityResult handles REQUEST_SEND_BACK, REQUEST_CONFIRM_HOST_FINISHED and
     * REQUEST_CAPTURE_IMAGE itself and passes any other code to the superclass.
     */
    private static final int REQUEST_CAPTURE_SIGNATURE = 2;
    private static final int REQUEST_SEND_BACK = 3;
    private static final int REQUEST_CHOOSE_RECIP = 4;
    private static final int REQUEST_CONFIRM_HOST_FINISHED = 5;
    private static final int REQUEST_PERFORM_PURCHASE = 6;
    private static final int REQUEST_CAPTURE_IMAGE = 7;
    /**
     * Loader ids. Each use goes through restartLoader, which drops an earlier run under the same
     * id, so every upload, replacement or reload starts fresh with its new arguments.
     */
    private static final int LOADER_FINISHED_SIGNING = 0;
    private static final int LOADER_CREATE_SIGNER_ACCOUNT = 1;
    private static final int LOADER_CHANGE_ADD_RECIPIENT = 2;
    private static final int LOADER_ADOPT_SIGNATURE = 3;
    private static final int LOADER_GET_RECIPIENTS = 4;
    /**
     * Message code the handler reacts to; updateRecipientsAndStartSigning sends it.
     */
    private static final int MSG_CHOOSE_SIGNERS_DIALOG = 0;

    /**
     * Created along with the activity, so it is bound to the main thread's looper. Posting through
     * it lets chooseSigners run after onLoadFinished has returned, because the support loader
     * framework rejects fragment transactions such as showing dialogs from inside onLoadFinished.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_CHOOSE_SIGNERS_DIALOG)
            {
                chooseSigners();
            }
        }
    };

    /**
     * Pops a two-item menu anchored on the palette tab for the signature kind: action 1 opens
     * drawing and action 2 opens camera capture. Dismissing it without a choice calls
     * adoptCanceled, so the signing fragment stops waiting for an image.
     */
    @SuppressWarnings("deprecation")
    private void showChooseSignTypeButtons(final SignatureType sigType)
    {
        final QuickAction quickAction = new QuickAction(this, 1, findViewById(R.id.app_view).getRootView());

        quickAction.addActionItem(new ActionItem(1, getString(R.string.choose_signature_type_draw, sigType)));
        quickAction.addActionItem(new ActionItem(2, getString(R.string.choose_signature_type_camera, sigType)));
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
        {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId)
            {
                if (actionId == 1)
                    drawSignature(sigType);
                else
                    captureSignature(sigType);

                // After a pick, the dismiss listener is swapped for an empty one before dismiss.
                // Otherwise the dismiss would fire adoptCanceled and cancel the adoption that was
                // just started.
                quickAction.setOnDismissListener(new QuickAction.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {

                    }
                });
                quickAction.dismiss();
            }
        });
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                adoptCanceled();
            }
        });
        quickAction.show(mSigningPaletteFragment.getTabView(sigType));
    }

    /**
     * Sets up views, fragments and listeners, and reads the Intent extras. It then starts creating
     * the envelope, and signing begins only when CreateEnvelopeTask delivers it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The platform requires window features to be requested before content is set.
        // super.onCreate follows setContentView, and the fragment lookups below come after it
        // because it restores saved fragments.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ds_signing_webactivity);

        super.onCreate(savedInstanceState);


        TextView documentNameTextView = (TextView) findViewById(R.id.title);
        currentSigner= (FTextView)findViewById(R.id.current_signer);
        ImageView infoImage = (ImageView) findViewById(R.id.show_signers);

        Button backButton = (Button) findViewById(R.id.back_btn);

        // On recreation both fragments already exist under their tags, so they are looked up
        // instead of being added a second time.
        if (savedInstanceState != null)
        {
            // A missing saved type string means no signature kind was pending; valueOf is only
            // called on a name that was actually saved.
            m_SigType = (savedInstanceState.getString(STATE_SIGNATURE_TYPE) != null) ? SignatureType.valueOf(savedInstanceState.getString(STATE_SIGNATURE_TYPE)) : null;
            m_SigUri = savedInstanceState.getParcelable(STATE_SIGNATURE_URI);
            mSigningPaletteFragment = (SigningPaletteFragment) getSupportFragmentManager().findFragmentByTag(SigningPaletteFragment.TAG);
            mSigningApiFragment = (DSSigningApiFragment) getSupportFragmentManager().findFragmentByTag(DSSigningApiFragment.TAG);
        }
        else
        {
            mSigningPaletteFragment = new SigningPaletteFragment();
            mSigningApiFragment = DSSigningApiFragment.newInstance();

            //This will execute only first time, when the fragments are created
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.signing_palette_container, mSigningPaletteFragment, SigningPaletteFragment.TAG)
                    .add(R.id.signing_content, mSigningApiFragment, DSSigningApiFragment.TAG)
                    .commit();
        }
        // The recipient list goes to CreateEnvelopeTask, and the UserEntity map supplies display
        // names. getExtras() must be non-null for these reads.
        m_Envelope = getIntent().getParcelableExtra("com.dalvoza.ink.DSApplication.envelope");
        documentUri = getIntent().getParcelableExtra(FILE_URI);
        documentName = getIntent().getExtras().getString(DOC_NAME);
        roomId = getIntent().getExtras().getString(ROOM_ID);
        folderId = getIntent().getExtras().getString(FOLDER_ID);
        ArrayList<Recipient> recipients = getIntent().getParcelableArrayListExtra(RECIPIENTS);
        draderioRecipients = (HashMap<String, UserEntity>) getIntent().getExtras().getSerializable(DRADERIO_RECIPIENTS);
        documentNameTextView.setText(documentName);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelSigning();
            }
        });

        m_CurrentUser = UserData.getInstance().getDsUser();

        // Opens the signer-status popup for the current envelope and passes it the app_view view,
        // which the popup shows and hides.
        infoImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment newFragment = SigningActivity.SignersDialog.newInstance(SigningActivity.this,
                                                                                       m_Envelope,
                                                                                       findViewById(R.id.app_view));
                newFragment.show(getSupportFragmentManager(), "dialog");
            }
        });

        // With no map, or only one entry, there is nobody to pass the device to, so the bottom bar
        // is hidden.
        if (draderioRecipients == null || draderioRecipients.size() == 1)
        {
            findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        }

        Button signButton = (Button) findViewById(R.id.sign_button);
        signButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The status is set to COMPLETED before the user confirms. Back undoes it through
                // finishSigningCanceled, and finishSigningIfPossible undoes it when the fragment
                // cannot finish.
                m_CurrentSigner.setStatus(Recipient.Status.COMPLETED);

                // Assumes a signer has been chosen and that draderioRecipients has an entry under
                // that signer's current recipient id.
                final SimpleDialog dialog = new SimpleDialog(SigningActivity.this, getString(R.string.confirm_signing_complete), getString(R.string.confirm_signing_complete_text, draderioRecipients.get(m_CurrentSigner.getRecipientId()).getName()), true, true, null);
                // The negative button carries Complete and the positive button carries Back.
                dialog.setNegativeButton(R.string.complete, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finishSigningIfPossible();
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(R.string.back, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finishSigningCanceled();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Local holder that the task fills on failure. It is separate from the errorMessage field
        // that finishSigning uses.
        final ErrorMessage errorMessage = new ErrorMessage();
        new CreateEnvelopeTask(this, recipients, errorMessage, true)
        {
            @Override
            protected void onPostExecute(TempEnvelope env)
            {
                // The created envelope replaces m_Envelope before chooseSigners reads its
                // recipients.
                super.onPostExecute(env);
                m_Envelope = env;
                SigningActivity.this.chooseSigners();
            }

            // Reached when doInBackground called cancel(false). The error code's message resource
            // is used if it has one, otherwise the raw message, and closing the dialog ends the
            // activity.
            @Override
            protected void onCancelled()
            {
                dismissWaitDialog();
                String s = errorMessage.getCode().getMessage() == null ? errorMessage.getMessage() : getString(errorMessage.getCode().getMessage());
                SimpleDialog dialog = new SimpleDialog(SigningActivity.this, getString(errorMessage.getCode().getTitle()), s, true, false, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }
                });
                dialog.show();

            }
        }.execute();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // When BaseActivity.needPassCodeDialog reports true, a passcode entry dialog opens that
        // cannot be dismissed by cancel.
        if(BaseActivity.needPassCodeDialog()){
            PassCodeDialog passCodeDialog = PassCodeDialog.newInstance(PassCodeDialog.PASS_CODE_ENTER);

            passCodeDialog.setCancelable(false);
            passCodeDialog.show(getSupportFragmentManager(), PassCodeDialog.PASS_CODE_ENTER_FRAGMENT);
        }

    }

    @Override
    public void onPause()
    {
        // The pause time is written to the shared static BaseActivity.pauseTime, which all
        // activities using it see.
        BaseActivity.pauseTime=new Date();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the signing state ordinal, the pending signature kind and the camera output Uri.
        // onCreate reads back only the last two.
        outState.putInt(SAVEDINSTANCESTATE_SIGNING, this.m_SigningState.ordinal());
        outState.putString(STATE_SIGNATURE_TYPE, m_SigType != null ? m_SigType.toString() : null);
        outState.putParcelable(STATE_SIGNATURE_URI, m_SigUri);

        super.onSaveInstanceState(outState);
    }

    /**
     * Back never closes the screen directly. It goes through the cancel confirmation and does
     * nothing while m_Envelope is null.
     */
    @Override
    public void onBackPressed()
    {
        cancelSigning();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // Any result from this request ends the activity.
            case REQUEST_SEND_BACK:
                finish();
                break;

            // RESULT_OK asks the fragment to finish; any other result reverts the signer status to
            // SENT.
            case REQUEST_CONFIRM_HOST_FINISHED:
                if (resultCode == RESULT_OK)
                {
                    finishSigningIfPossible();
                }
                else
                {
                    finishSigningCanceled();
                }
                break;

            case REQUEST_CAPTURE_IMAGE:
                // A result of 0 is RESULT_CANCELED: the pending capture fragment is closed and the
                // adoption is canceled in the signing fragment.
                if (resultCode == 0)
                {
                    csf.dismissAllowingStateLoss();
                    adoptCanceled();
                } else
                {
                    // On success, a new capture fragment is opened with the saved type and output
                    // Uri unless one with this tag is already shown. onActivityResult runs before
                    // onResume, so the show goes through the StateLossFragmentTransaction wrapper.
                    CaptureSignatureFragment frag = (CaptureSignatureFragment) getSupportFragmentManager().findFragmentByTag("com.dalvoza.ink.CaptureSignature");
                    if (frag == null)
                    {
                        CaptureSignatureFragment csf = CaptureSignatureFragment.newInstance(this, m_SigType, true, m_SigUri);
                        csf.show(new StateLossFragmentTransaction(getSupportFragmentManager().beginTransaction()), "com.dalvoza.ink.CaptureSignature");
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Collects recipients at the envelope's current routing order that this device may sign for:
     * those with a clientUserId, or those whose userId matches the logged-in account ignoring
     * case. Completed recipients count only when includeCompleted is true. Example: at order 2
     * with one embedded in-process signer and one remote signer of another account, only the
     * embedded signer is returned.
     */
    public ArrayList<Recipient> getEligibleSignersInCurrentRoutingOrder(boolean includeCompleted)
    {
        ArrayList<Recipient> arr = new ArrayList<Recipient>();
        int routingOrder = m_Envelope.getCurrentRoutingOrder();
        for (Recipient recip : m_Envelope.getRecipients())
        {
            if ((recip.isInProcess() || includeCompleted) && recip.getRoutingOrder() == routingOrder)
                if (recip.getClientUserId() != null || (recip.getUserId().equalsIgnoreCase(UserData.getInstance().getDsUser().getUserID().toString())))
                {
                    arr.add(recip);
                }
        }
        return arr;
    }

    /**
     * Chooses the next step from the eligible list. An empty list leads to a completion check, a
     * single recipient is chosen directly, and several open SignerListFragment so the user can
     * pick.
     */
    public void chooseSigners()
    {
        ArrayList<Recipient> arr = getEligibleSignersInCurrentRoutingOrder(false);
        if (arr.size() == 0)
        {
            // No more signers at this routing level.  See if the signing is complete
            boolean anyLeft = false;
            // Only in-process recipients who must act are counted, so CarbonCopy and
            // CertifiedDelivery recipients never hold up completion. If someone still remains but
            // nobody is eligible on this device, the method does nothing.
            for (Recipient r : m_Envelope.getRecipients())
            {
                anyLeft |= (r.isInProcess() && r.getType() != Recipient.Type.CarbonCopy && r.getType() != Recipient.Type.CertifiedDelivery);
            }

            if (!anyLeft)
            {
                // Signing is complete - pass back the envelope, and finish the activity
                if (m_CurrentSigner.getEmail().equalsIgnoreCase(UserData.getInstance().getDsUser().getEmail()))
                {
                    finishSigning();
                }
                else
                {
                    final SimpleDialog passFinishSigner = new SimpleDialog(SigningActivity.this, getString(R.string.pass_to_owner), getString(R.string.pass_to_owner_text, draderioRecipients.get(m_CurrentSigner.getRecipientId()).getName(), UserData.getInstance().getUser().getName()), true, false, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            finishSigning();
                        }
                    });
                    passFinishSigner.setCancelable(true);
                    passFinishSigner.show();
                }
            }

        }
        else if (arr.size() == 1)
        {
            choseSigner(arr.get(0));
        }
        else
        {
            BaseDialogFragment dialogFragment = SignerListFragment.newInstance((TempEnvelope) m_Envelope, this);
            dialogFragment.show(getSupportFragmentManager(), "dialog");
        }
    }


    /**
     * A first pick that is the logged-in account starts without a prompt. Otherwise the device may
     * need to be passed on first.
     */
    @Override
    public void choseSigner(final Recipient recip)
    {
        if (m_CurrentSigner == null && UserData.getInstance().getDsUser().getUserID().toString().equals(recip.getUserId()))
        {
            chooseSignerComplete(recip);
            return;
        }
        // appHolder is the name of whoever holds the device now: the logged-in user before anyone
        // has signed, else the current signer's name from the map. Example: owner Sam has just
        // signed and the next recipient is Ana, so a dialog naming both appears; if the next
        // recipient were also named Sam, it would go straight on.
        String appHolder;
        if (m_CurrentSigner == null)
        {
            appHolder = UserData.getInstance().getUser().getName();
        }
        else
        {
            appHolder = draderioRecipients.get(m_CurrentSigner.getRecipientId()).getName();
        }

        if (appHolder.equals(recip.getName()))
        {
            chooseSignerComplete(recip);
        }
        else
        {
            final SimpleDialog passNextSigner = new SimpleDialog(SigningActivity.this, getString(R.string.pass_to_next_signer), getString(R.string.pass_to_next_signer_text, appHolder, draderioRecipients.get(recip.getRecipientId()).getName()), true, false, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The signing ceremony is about to start, step 1: login
                    chooseSignerComplete(recip);
                }
            });
            passNextSigner.setCancelable(false);
            passNextSigner.show();
        }
    }

    /**
     * Makes recip the current signer and prepares a login dialog. It then either starts signing or
     * asks about an account, depending on whether recip belongs to the logged-in account.
     */
    private void chooseSignerComplete(final Recipient recip)
    {
        // m_CurrentUser falls back to the logged-in account unless it already matches recip by
        // email and name, so an earlier signer's login is not reused for a different person.
        if (!m_CurrentUser.getEmail().equalsIgnoreCase(recip.getEmail()) || !m_CurrentUser.getUserName().equals(recip.getName()))
            m_CurrentUser = UserData.getInstance().getDsUser();

        currentSigner.setText(getDraderioCurrentSignerDSName(draderioRecipients.get(recip.getRecipientId())));
        m_CurrentSigner = recip;

        // On login success, recip is replaced by a copy bound to the account that logged in. The
        // second callback reopens the signer list so another recipient can be chosen.
        final DSLoginDialog dsLogin = DSLoginDialog.newInstance(recip,
                new OnCallBackImpl()
                {
                    public void onCallBack(Object object)
                    {
                        User user = (User) object;
                        // Records in the login preferences that a login has happened.
                        ObjectPersistenceFactory.buildILogin(getSharedPreferences("DocuSign.Login", 0)).setHasLoggedIn(true);
                        // Change status of recipient to 'unsigned'
                        final Recipient newRecip = new TempRecipient(recip);
                        newRecip.setEmail(user.getEmail());
                        newRecip.setName(user.getUserName());
                        newRecip.setRecipientId(UUID.randomUUID().toString());
                        newRecip.setClientUserId(null);
                        newRecip.setUserId(null);
                        newRecip.setStatus(Recipient.Status.SENT);
                        m_Envelope.deleteRecipient(recip);
                        m_Envelope.addRecipient(newRecip);
                        m_CurrentUser = user;

                        // Update server
                        LoaderManager lm = getSupportLoaderManager();
                        // The replacement is pushed to the server under a progress dialog, and
                        // signing starts only when that loader finishes.
                        lm.restartLoader(LOADER_CHANGE_ADD_RECIPIENT, null, wrapLoaderDialog(LOADER_CHANGE_ADD_RECIPIENT,
                                getString(R.string.Signing_activity_linking_doc),
                                new RecipientManager.ReplaceRecipient(UserData.getInstance().getDsUser(), m_Envelope.getID(), recip, newRecip)
                                {
                                    @Override
                                    public void onLoadFinished(Loader<com.dalvoza.forklift.Result<Void>> loader, com.dalvoza.forklift.Result<Void> res)
                                    {
                                        // The UserEntity moves from the old recipient id to the
                                        // new one so later name lookups find it. Its email becomes
                                        // the account's, and its second name becomes the account
                                        // name, or its own name when the two match ignoring case.
                                        UserEntity draderioUser = draderioRecipients.get(recip.getRecipientId());
                                        draderioRecipients.remove(recip.getRecipientId());
                                        draderioRecipients.put(newRecip.getRecipientId(), draderioUser);

                                        // If no UserEntity was stored under the old id, the label
                                        // is left unchanged and signing is not started.
                                        if (draderioUser != null)
                                        {
                                            draderioUser.setEmail(newRecip.getEmail());

                                            if (!newRecip.getName().equalsIgnoreCase(draderioUser.getName()))
                                                draderioUser.setDocuSignUserName(newRecip.getName());
                                            else
                                                draderioUser.setDocuSignUserName(draderioUser.getName());

                                            currentSigner.setText(getDraderioCurrentSignerDSName(draderioUser));
                                            //process signing
                                            startSigning(newRecip);
                                        }
                                    }
                                }));
                    }
                }
                , new OnCallBackImpl()
        {
            @Override
            public void onCallBack(Object object)
            {
                BaseDialogFragment dialogFragment = SignerListFragment.newInstance((TempEnvelope) m_Envelope, SigningActivity.this);
                dialogFragment.show(getSupportFragmentManager(), "dialog");
            }
        });

        // A recipient already tied to the logged-in account needs no account linking.
        if (recip.getUserId().equalsIgnoreCase(UserData.getInstance().getDsUser().getUserID().toString()))
        {
            //process signing... no recipient linking needed
            startSigning(recip);
        }
        else
        {
            // Otherwise, existing account names are looked up by the recipient's email address.
            GetRecipientNames getRecipientNames = new GetRecipientNames(SigningActivity.this, recip.getEmail(), true)
            {
                @Override
                protected void onPostExecute(String[] strings)
                {
                    super.onPostExecute(strings);
                    // If no names are found, the user is asked whether the signer has an account:
                    // yes opens the login dialog, and no signs as the unchanged recipient. If
                    // names are found, they are handed to the login dialog before it opens.
                    if (strings == null || strings.length == 0)
                    {
                        final SimpleDialog confirmSignerDialog = new SimpleDialog(SigningActivity.this, getString(R.string.existing_ds_acc), getString(R.string.do_you_have_ds_acc, draderioRecipients.get(recip.getRecipientId()).getName()), true, true, null);

                        confirmSignerDialog.setPositiveButton(R.string.yes, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                confirmSignerDialog.dismiss();
                                dsLogin.show(getSupportFragmentManager(), "dialog");
                            }
                        });
                        confirmSignerDialog.setNegativeButton(R.string.no, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                confirmSignerDialog.dismiss();
                                startSigning(recip);
                            }
                        });
                        confirmSignerDialog.setCancelable(false);
                        confirmSignerDialog.show();

                    }
                    else
                    {
                        dsLogin.setDSUserNames(strings);
                        dsLogin.show(getSupportFragmentManager(), "dialog");
                    }


                }
            };
            getRecipientNames.execute();
        }

    }

    /**
     * Builds the label for the current signer. It shows the name alone when both names match
     * ignoring case, otherwise the second name is appended in parentheses with no space. Example:
     * "Ana Ruiz" and "Ana R" give "Ana Ruiz(Ana R)". StringUtils.equalsIgnoreCase accepts null for
     * either side.
     */
    private String getDraderioCurrentSignerDSName(UserEntity draderioUser)
    {
        return draderioUser.getName() + (StringUtils.equalsIgnoreCase(draderioUser.getName(), draderioUser.getDocuSignUserName()) ? "" : "("+draderioUser.getDocuSignUserName()+")");
    }

    public void startSigning(Recipient recip)
    {
        // m_CurrentSigner is pointed at the envelope's recipient that equals recip, the last one
        // if several match, so later status changes reach the envelope. If none matches, the
        // previous value stays.
        for (Recipient r : m_Envelope.getRecipients())
        {
            if (r.equals(recip))
            {
                m_CurrentSigner = r;
            }
        }

        if (recip.getEmail().equalsIgnoreCase(m_Envelope.getSenderEmail()) &&
                recip.getName().equals(m_Envelope.getSenderName()))
        {

        }

        // Hands the account, the envelope id and recip to the signing fragment, which then drives
        // the ceremony and reports through the delegate methods.
        mSigningApiFragment.startSigning(m_CurrentUser, m_Envelope.getID().toString(), recip);
    }


    /**
     * Closes the activity; used after a decline, a failed access code and any error shown by
     * showErrorAndFinish.
     */
    private void finishAndOpenDocuments()
    {
        finish();
    }


    public User getCurrentUser()
    {
        return m_CurrentUser;
    }

    /**
     * Asks the signing fragment to finish. A false answer reverts the signer to SENT and shows a
     * toast, and a true answer clears the palette's checked buttons.
     */
    public void finishSigningIfPossible()
    {
        mSigningApiFragment.finishSigning(new DSSigningApiFragment.SigningValueCallback<Boolean>()
        {
            @Override
            public void onReceiveValue(Boolean val)
            {
                if (val != true)
                {
                    m_CurrentSigner.setStatus(Recipient.Status.SENT);
                    Toast.makeText(SigningActivity.this, R.string.confirm_signing_incomplete, Toast.LENGTH_LONG).show();
                }
                else
                {
                    mSigningPaletteFragment.uncheckUIButtons();
                }
            }
        });
    }

    /**
     * Undoes the COMPLETED status that the sign button set.
     */
    public void finishSigningCanceled()
    {
        m_CurrentSigner.setStatus(Recipient.Status.SENT);
    }

    public void drawSignature(SignatureType type)
    {
        // Drawing keeps no state in the activity, unlike captureSignature, which stores the type
        // and fragment for onActivityResult.
        DrawSignatureFragment dsf = DrawSignatureFragment.newInstance(this, type);

        dsf.show(getSupportFragmentManager(), null);
    }

    public void captureSignature(SignatureType type)
    {
        // The type and fragment are stored so that onActivityResult can dismiss the fragment or
        // reopen it with the same type.
        m_SigType = type;
        csf = CaptureSignatureFragment.newInstance(this, type, false, null);

        csf.show(getSupportFragmentManager(), null);
    }

    public void captureFinished(Bitmap signature, SignatureType type)
    {
        // Camera results and drawings share the same upload path.
        finishedDrawingSignature(signature, type);
    }

    public void startCapture(Uri output)
    {
        // The Uri is stored before the camera starts, so it survives recreation and can be handed
        // back to the reopened capture fragment.
        m_SigUri = output;

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);

        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    // Helper function called after LOADER_ADOPT_SIGNATURE succeeded
    public void adoptFinished(Signature sig, SignatureType type)
    {
        // Passes the 150 image id matching the type to the signing fragment; a type other than
        // SIGNATURE or INITIALS is ignored.
        if (type == SignatureType.SIGNATURE)
            mSigningApiFragment.adoptSignature(sig.getSignature150ImageID().toString());
        else if (type == SignatureType.INITIALS)
            mSigningApiFragment.adoptInitials(sig.getInitials150ImageID().toString());
    }

    public void adoptCanceled()
    {
        // Tells the signing fragment that no image is coming for the pending tab.
        mSigningApiFragment.cancelAdoptSignatureOrInitials();
    }

    // This is called after a signature/initials image is drawn or a camera capture has been completed.
    // Upload the image to the server.
    @SuppressWarnings("deprecation")
    public void finishedDrawingSignature(Bitmap image, final SignatureType type)
    {
        // The upload runs under loader LOADER_ADOPT_SIGNATURE for the current signer of
        // m_Envelope, so both must be set. A ChainLoaderException from the result cancels the
        // adoption and shows an error dialog.
        LoaderManager lm = getSupportLoaderManager();
        lm.restartLoader(LOADER_ADOPT_SIGNATURE, null, wrapLoaderDialog(LOADER_ADOPT_SIGNATURE,
                getString(R.string.AdoptSignature_progress),
                new SignatureManager.SetRecipientSignatureImage(m_CurrentUser, m_Envelope.getID().toString(), m_CurrentSigner.getRecipientId(), type, image)
                {
                    @Override
                    public void onLoadFinished(Loader<com.dalvoza.forklift.Result<Signature>> loader, com.dalvoza.forklift.Result<Signature> res)
                    {
                        try
                        {
                            adoptFinished(res.get(), type);
                        }
                        catch (ChainLoaderException ex)
                        {
                            adoptCanceled();
                            showErrorDialog(getString(R.string.unable_to_adopt_signature), null);
                        }
                    }
                }));
    }


    /**
     * After confirmation, deletes the envelope on the server and finishes, whatever the delete
     * returned.
     */
    public void cancelSigning()
    {
        if (m_Envelope != null)
        {
            DSCancelSigning cancelSigningDialog = DSCancelSigning.newInstance(new OnCallBackImpl()
            {
                @Override
                public void onCallBack(Object object)
                {
                    CancelEnvelopeTask bct = new CancelEnvelopeTask(SigningActivity.this, true)
                    {
                        @Override
                        protected void onPostExecute(Boolean aBoolean)
                        {
                            super.onPostExecute(aBoolean);
                            finish();
                        }
                    };
                    bct.execute();
                }
            });

            cancelSigningDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Files the signed envelope. With a room id it goes into that room together with all
     * UserEntity values; otherwise it goes into folderId, or into the user's default documents
     * folder when folderId is empty. The completion text names the inbox when folderId equals the
     * inbox folder id, so an empty roomId and empty folderId give the default folder and its text,
     * as long as the inbox id is not empty.
     */
    private void finishSigning()
    {
        CommonCommand<RootEntity> command;
        String s;
        if (!StringUtils.isEmpty(roomId))
        {
            command = new AddSignedDocumentToRoomCommand(m_Envelope.getID().toString(), roomId, documentName, draderioRecipients.values());
            s = getString(R.string.signing_complete_text_tr);
        } else
        {
            command = new AddSignedDocumentToFolderCommand(m_Envelope.getID().toString(), StringUtils.isEmpty(folderId) ? UserData.getInstance().getUser().getMyDocsDefaultFolderId() : folderId, documentName, UserData.getInstance().getUser());
            s = getString(StringUtils.equals(folderId, UserData.getInstance().getUser().getInboxFolderId()) ? R.string.signing_complete_text_inbox : R.string.signing_complete_text_mydocs);

        }
        final String finalS = s;
        // Success shows a dialog that cannot be canceled, and its button returns UI.RESULT_OK and
        // closes the activity.
        CommonCommandTask<RootEntity> addToFolderCommandTask = new CommonCommandTask<RootEntity>(this, command, new OnCallBackImpl<RootEntity>()
        {
            @Override
            public void onCallBack(RootEntity rootEntity)
            {
                final SimpleDialog dialog = new SimpleDialog(SigningActivity.this, getString(R.string.signing_complete_title), finalS, true, false, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        SigningActivity.this.setResult(UI.RESULT_OK);
                        SigningActivity.this.finish();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();

            }
        }){
            @Override
            protected void overrideError(Entity e){
                // Keeps the server error in the errorMessage field and marks it handled, so
                // onCancelled can return its text to the caller.
                SigningActivity.this.errorMessage = e.getErrorMessage();
                e.getErrorMessage().setHandled(true);
            }

            @Override
            protected void onCancelled()
            {
                super.onCancelled();
                Intent data = new Intent();
                // Reads the field set in overrideError and returns its text to the caller under
                // SIGN_ERROR with UI.RESULT_ERROR.
                data.putExtra(SIGN_ERROR, SigningActivity.this.errorMessage.getMessage());
                SigningActivity.this.setResult(UI.RESULT_ERROR, data);
                SigningActivity.this.finish();
            }
        };
        addToFolderCommandTask.execute();
    }

    //
    // DSSigningApiFragmentDelegate
    //

    @Override
    public void signingIsReady(final DSSigningApiFragment signingFragment)
    {
        // Runs when the signing page is ready. It learns freeform or guided mode, refreshes the
        // menu and may accept the consumer disclosure. UI work inside the value callbacks is
        // posted with runOnUiThread.
        signingFragment.isFreeform(new DSSigningApiFragment.SigningValueCallback<Boolean>()
        {
            @Override
            public void onReceiveValue(Boolean val)
            {
                // Guided signing means not freeform. Freeform signing shows the palette banner
                // only when the palette_visible resource is false.
                mGuidedSigning = !val;

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!mGuidedSigning && !getResources().getBoolean(R.bool.palette_visible))
                            mSigningPaletteFragment.showBanner();

                        invalidateOptionsMenu();
                    }
                });
            }
        });

        // The page count is not kept; receiving it only triggers a menu refresh.
        signingFragment.getPageCount(new DSSigningApiFragment.SigningValueCallback<Integer>()
        {
            @Override
            public void onReceiveValue(Integer val)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        invalidateOptionsMenu();
                    }
                });
            }
        });

        // Accept the consumer disclosure automatically if it doesn't contain text.

        signingFragment.getConsumerDisclosure(new DSSigningApiFragment.SigningValueCallback<DSSigningApiConsumerDisclosure>()
        {
            @Override
            public void onReceiveValue(final DSSigningApiConsumerDisclosure val)
            {
                // Automatic acceptance applies only when the agreement text is empty and the
                // signer is embedded or in-person. Acceptance is issued from inside the
                // decline-options callback, whose value is not read.
                if ( (val.esignAgreement == null || val.esignAgreement.length() < 1)  && (m_CurrentSigner.getClientUserId() != null || m_CurrentSigner.getType() == Recipient.Type.InPersonSigner))
                {
                    signingFragment.getDeclineOptions(new DSSigningApiFragment.SigningValueCallback<DSSigningApiDeclineOptions>()
                    {
                        @Override
                        public void onReceiveValue(DSSigningApiDeclineOptions val)
                        {
                            mSigningApiFragment.acceptConsumerDisclosure();
                        }
                    });

                }
            }
        });
    }

    /**
     * Reloads the envelope's recipients from the server, then reruns chooseSigners through the
     * handler. A load failure shows an error and finishes the activity.
     */
    private void updateRecipientsAndStartSigning()
    {
        RecipientManager.GetRecipients gr = new RecipientManager.GetRecipients(UserData.getInstance().getDsUser(), m_Envelope.getID(), true, false)
        {
            @Override
            public void onLoadFinished(Loader<com.dalvoza.forklift.Result<List<Recipient>>> loader, com.dalvoza.forklift.Result<List<Recipient>> res)
            {
                try
                {
                    m_Envelope.setRecipients(res.get());
                    SigningActivity.this.handler.sendEmptyMessage(MSG_CHOOSE_SIGNERS_DIALOG);
                } catch (ChainLoaderException e)
                {
                    showErrorAndFinish(getString(R.string.Signing_activity_unable_to_load_document));
                }
            }
        };

        getSupportLoaderManager()
                .restartLoader(LOADER_GET_RECIPIENTS, null, wrapLoaderDialog(LOADER_GET_RECIPIENTS,
                        getString(R.string.Signing_activity_loading_signers), gr));
    }

    @Override
    public void signingFinished(DSSigningApiFragment signingFragment)
    {
        // Each finished signer loops back to choosing the next recipient with statuses fresh from
        // the server.
        updateRecipientsAndStartSigning();
    }

    @Override
    public void signingCanceled(DSSigningApiFragment signingFragment)
    {
    }

    @Override
    public void signingDeclined(DSSigningApiFragment signingFragment)
    {
        // The decline is recorded only on the local signer and envelope objects, and then the
        // activity closes.
        m_CurrentSigner.setStatus(Recipient.Status.DECLINED);
        m_CurrentSigner.setDeclined(new Date());

        m_Envelope.setStatus(Envelope.Status.DECLINED);

        finishAndOpenDocuments();
    }

    @Override
    public void signingFailedAccessCode(DSSigningApiFragment signingFragment)
    {
        // A failed access code is recorded on the local signer and envelope, and the activity
        // closes.
        m_CurrentSigner.setAccessCodeStatus(Recipient.AccessCodeStatus.FAILED);

        m_Envelope.setStatus(Envelope.Status.AUTHFAILED);

        finishAndOpenDocuments();
    }

    @Override
    public void signingFailed(DSSigningApiFragment signingFragment, String errorDescription)
    {
        showErrorAndFinish(errorDescription);
    }

    @Override
    public void signingCanFinishChanged(DSSigningApiFragment signingFragment, boolean canFinish)
    {
        // Menu items depend on this flag, so the menu is rebuilt on the main thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void signingCanDeclineChanged(DSSigningApiFragment signingFragment, boolean canDecline)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void signingConsumerDisclosureConsentRequested(DSSigningApiFragment signingFragment, DSSigningApiConsumerDisclosure consumerDisclosure)
    {

        // Consent is given without showing the disclosure, once the decline options have been
        // fetched.
        signingFragment.getDeclineOptions(new DSSigningApiFragment.SigningValueCallback<DSSigningApiDeclineOptions>()
        {
            @Override
            public void onReceiveValue(DSSigningApiDeclineOptions val)
            {
                mSigningApiFragment.acceptConsumerDisclosure();
            }
        });
    }

    @Override
    public void signingDeclineRequested(DSSigningApiFragment signingFragment, DSSigningApiDeclineOptions declineOptions)
    {

    }

    @Override
    public void signingInPersonSignerEmailRequested(DSSigningApiFragment signingFragment)
    {
        // The email for the in-person signer is the current signer's email.
        signingFragment.setInPersonSignerEmail(m_CurrentSigner.getEmail());
    }

    @Override
    public void signingAdoptSignatureOrInitials(DSSigningApiFragment signingFragment, DSSigningApiAdoptSignatureTabDetails details)
    {
        // Maps the tab type to a signature kind. The SignHere types give SIGNATURE, the
        // InitialHere types give INITIALS, and any other type stays SIGNATURE; then the
        // draw-or-camera menu opens for that kind.
        m_SigType = SignatureType.SIGNATURE;
        if (details.type.contentEquals("SignHere") || details.type.contentEquals("SignHereOptional"))
        {
            m_SigType = SignatureType.SIGNATURE;
        }
        else if (details.type.contentEquals("InitialHere") || details.type.contentEquals("InitialHereOptional"))
        {
            m_SigType = SignatureType.INITIALS;
        }
        showChooseSignTypeButtons(m_SigType);
    }

    @Override
    public void signingPageChanged(DSSigningApiFragment signingFragment, int pageNo)
    {

    }

    @Override
    public void signingFoundFormFields(final DSSigningApiFragment signingFragment)
    {
        // Asks whether to apply the detected form fields and passes the choice to the fragment.
        // Touching outside the dialog does not close it.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.Signing_ApplyFormFields)
                .setMessage(R.string.Signing_ApplyFormFieldsConfirm)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        signingFragment.applyFormFields(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        signingFragment.applyFormFields(false);
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void setSelectedTab(SigningPaletteFragment spf, DSSigningApiFragment.DSSigningApiTabType selectedTab)
    {
        // Tab picks on the palette are forwarded as the selected freeform tab.
        mSigningApiFragment.setSelectedFreeformTab(selectedTab);
    }

    /**
     * Background task that builds, sends and reloads the envelope. Any failure fills errorMessage,
     * calls cancel(false) and returns null, so the caller's onCancelled runs instead of
     * onPostExecute.
     */
    public class CreateEnvelopeTask extends AbstractTask<String, Integer, TempEnvelope>
    {
        private Context context;
        private List<Recipient> recipients;
        private ErrorMessage errorMessage;

        protected CreateEnvelopeTask(Context context, List<Recipient> recipients, ErrorMessage errorMessage, boolean enableProgress)
        {
            super(context, enableProgress);
            this.context = context;
            this.recipients = recipients;
            this.errorMessage = errorMessage;
        }

        @Override
        protected TempEnvelope doInBackground(String... signData)
        {
            Envelope env = new TempEnvelope();
            // Sender fields come from the logged-in account.
            env.setSenderEmail(UserData.getInstance().getDsUser().getEmail());
            env.setSenderName(UserData.getInstance().getDsUser().getUserName());
            env.setSenderUserId(UserData.getInstance().getDsUser().getUserID().toString());
            env.setSubject(documentName);
            Document document;
            try {
                    // The single document is built from the Intent and documentUri and given id 1.
                    // A MIME error sets only a code, while an IO error also stores the exception
                    // text.
                    document = DocumentFactory.buildDocument(context, SigningActivity.this.getIntent(), documentUri);
                    document.setID(1);
            } catch (UnsupportedMIMETypeException e) {
                LogUtils.error(TAG, e);
                errorMessage.setCode(ErrorCode.DocuSignTypeNotSupported);
                cancel(false);
                return null;
            } catch (IOException e) {
                LogUtils.error(TAG, e);
                errorMessage.setCode(ErrorCode.DocuSignCreateDocError);
                errorMessage.setMessage(e.getMessage());
                cancel(false);
                return null;
            }
            List<Document> documents = new ArrayList<>();
            documents.add(document);

            env.setDocuments(documents);
            env.setRecipients(recipients);

            // Installs the process-wide data-access factory, pointed at the base URL of
            // m_CurrentUser followed by "restapi/v2". CancelEnvelopeTask later reads the same
            // factory through getFactory.
            DataAccessFactory.setFactory(new RESTServerFactory(context, m_CurrentUser.getBaseUrl() + "restapi/v2", ConfigInfo.getDSIntegratorKey()));
            EnvelopeManager es = DataAccessFactory.getFactory().envelopeManager(false);

            // The envelope goes out with SENT status and the current time as its sent date, plus
            // two name and value custom fields.
            env.setStatus(Envelope.Status.SENT);
            env.setSent(Calendar.getInstance().getTime());

            final CustomField cf_appname = new TempCustomField();
            cf_appname.setName("AppName");
            cf_appname.setValue("DocuSignIt");

            final CustomField cf_platform = new TempCustomField();
            cf_platform.setName("PlatformName");
            cf_platform.setValue("Android");

            ArrayList<CustomField> fields = new ArrayList<CustomField>(2);
            fields.add(cf_appname);
            fields.add(cf_platform);

            env.setCustomFields(fields);

            try {
                // Creation and reload run synchronously on this background thread. The reloaded
                // envelope replaces the local object, so the sender fields are set again
                // afterward. When the exception has no message, its toString text is stored
                // instead.
                env = Forklift.getSync(es.createEnvelope(env, m_CurrentUser, null)).get();
                env = Forklift.getSync(es.loadEnvelope(env.getID(), m_CurrentUser)).get();
            } catch (ChainLoaderException e) {
                LogUtils.error(TAG, e);
                errorMessage.setCode(ErrorCode.DocuSignCreateDocError);
                errorMessage.setMessage(e.getMessage()!=null?e.getMessage():e.toString());
                cancel(false);
                return null;
            }
            env.setSenderEmail(UserData.getInstance().getDsUser().getEmail());
            env.setSenderName(UserData.getInstance().getDsUser().getUserName());
            env.setSenderUserId(UserData.getInstance().getDsUser().getUserID().toString());

            // The cast assumes the loaded envelope is a TempEnvelope.
            return (TempEnvelope)env;
        }

    }

    /**
     * Deletes m_Envelope on the server in the background. A failure is only printed and the task
     * still returns true, so callers finish either way.
     */
    public class CancelEnvelopeTask extends AbstractTask<String, Integer, Boolean>
    {
        private Context context;

        protected CancelEnvelopeTask(Context context, boolean enableProgress)
        {
            super(context, enableProgress);
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... signData)
        {
            //delete envelope
            EnvelopeManager es = DataAccessFactory.getFactory().envelopeManager(false);
            try
            {
                Forklift.getSync(es.deleteEnvelope(m_Envelope, UserData.getInstance().getDsUser())).get();
            } catch (ChainLoaderException e)
            {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Only the ordinal of this value is written in onSaveInstanceState.
     */
    private enum SigningState
    {
        SIGNING,
        SIGNING_COMPLETE,
        SHARING
    }

    private void showErrorAndFinish(final String errorDescription)
    {
        // Shows the message in an alert; both OK and canceling the dialog close the activity.
        new AlertDialog.Builder(this)
                .setMessage(errorDescription)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finishAndOpenDocuments();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        finishAndOpenDocuments();
                    }
                })
                .show();
    }

    /**
     * Popup listing the recipients of an envelope, split into those still in process and all
     * others. Its inputs are plain fields set in newInstance rather than fragment arguments, so an
     * instance the system recreates has them null.
     */
    public static class SignersDialog extends DialogFragment
    {
        private View appView;
        private List<Recipient> needSignList = new ArrayList<>();
        private List<Recipient> completedSignList = new ArrayList<>();
        private Context context;
        private Envelope envelope;
        private ListView needSignListView;
        private ListView completedSignListView;

        public static SignersDialog newInstance(Context context, Envelope envelope, View appView)
        {
            SignersDialog instance = new SignersDialog();
            instance.context = context;
            instance.envelope = envelope;
            instance.appView = appView;
            return instance;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Pins the window to the bottom right. x is half the toolbar_btn_width dimension minus
            // 22 pixels, and y is the bottom_bar height; for example, a width of 100 pixels gives
            // x = 28.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams.x = getResources().getDimensionPixelSize(R.dimen.toolbar_btn_width) / 2 - 22;
            layoutParams.y = getResources().getDimensionPixelSize(R.dimen.bottom_bar);
            dialog.getWindow().setAttributes(layoutParams);

            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // STYLE_NO_FRAME removes the standard dialog frame.
            setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Restored after a recreate without the newInstance fields, before the new activity
            // has its envelope: close it instead of showing it.
            if (appView == null)
            {
                dismissAllowingStateLoss();
                return null;
            }
            // app_view is shown while the popup is open and hidden again by the close button.
            appView.setVisibility(View.VISIBLE);
            View mRoot = inflater.inflate(R.layout.dlg_ds_user_info, container, false);
            mRoot.findViewById(R.id.select_signer_text).setVisibility(View.GONE);

            // Recipients still in process go into the first list and all others into the second;
            // the lists are fields, so they fill on each call to onCreateView.
            for (Recipient recipient : envelope.getRecipients())
            {
                if (recipient.isInProcess())
                {
                    needSignList.add(recipient);
                }
                else
                {
                    completedSignList.add(recipient);
                }
            }

            needSignListView = (ListView) mRoot.findViewById(R.id.need_sign);
            completedSignListView = (ListView)mRoot.findViewById(R.id.completed_sign);

            SignerListAdapter needSignAdapter = new SignerListAdapter(context, needSignList);

            SignerListAdapter completedSignAdapter = new SignerListAdapter(context, completedSignList);

            needSignListView.setAdapter(needSignAdapter);
            completedSignListView.setAdapter(completedSignAdapter);
            // Both lists are disabled, so they are display-only and react to no taps.
            needSignListView.setEnabled(false);
            completedSignListView.setEnabled(false);

            // An empty list gets a placeholder view in place of rows.
            if (needSignAdapter.isEmpty())
                needSignListView.setEmptyView(inflater.inflate(R.layout.ds_signers_list_empty, container));
            if (completedSignAdapter.isEmpty())
                completedSignListView.setEmptyView(inflater.inflate(R.layout.ds_signers_list_empty, container));

            mRoot.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    appView.setVisibility(View.GONE);
                    getDialog().dismiss();
                }
            });

            return mRoot;
        }

    }

}
