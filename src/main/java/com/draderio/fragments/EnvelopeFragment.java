/*
 * Shows one envelope's details (name, status, owner, email subject and message, documents and
 * recipients) and lets the user edit, reorder, delete and submit it to DocuSign. newInstance
 * injects the shared storage, the envelope-list adapter and the envelope. onCreateView binds views
 * and wires the fixed buttons, and onResume calls refreshUIData, which fetches the full details
 * once, merges them into the shared list and adapter, then redraws everything. Each change
 * rebuilds the document or recipient rows from scratch and pushes the new counts back into the
 * adapter's entities. Submission runs through validation, optional role assignment and
 * sendEnvelope, then opens a DocuSignFragment whose result resets the storage caches.
 */
package com.draderio.fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.EnvelopesAdapter;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.UserData;
import com.draderio.core.api.GetEnvelopeDetailCommand;
import com.draderio.core.api.GetEnvelopeRoleNamesCommand;
import com.draderio.core.api.GetUrlForSealedEnvelopeCommand;
import com.draderio.core.api.MoveEnvelopeDocumentCommand;
import com.draderio.core.api.SendEnvelopeCommand;
import com.draderio.core.api.UpdateEnvelopeUserCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.EnvelopeArrayList;
import com.draderio.core.entity.EnvelopeDocumentEntity;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.entity.EnvelopeStatus;
import com.draderio.core.entity.EnvelopeUserEntity;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.AssignRolesDialog;
import com.draderio.dialog.DeleteEnvelopeDialog;
import com.draderio.dialog.EditEnvelopeDetailsDialog;
import com.draderio.dialog.EnvelopeDocumentDialog;
import com.draderio.dialog.EnvelopeEmailDialog;
import com.draderio.dialog.EnvelopePeopleDialog;
import com.draderio.dialog.PreTaggedConfirmDialog;
import com.draderio.helper.BroadcastHelper;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;
import com.draderio.utils.DialogUtils;
import com.draderio.widget.FButton;
import com.draderio.widget.FTextView;
import com.draderio.widget.SortFilterPopup;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * newInstance is the only place in this class that assigns transactionDataStorage,
 * envelopesAdapter and envelopeEntity, so every method below relies on that factory having been
 * used.
 */
public class EnvelopeFragment extends BaseFragment
{
    /**
     * Also used as the back-stack entry name when the DocuSign screen is pushed in startDocuSign.
     */
    public static String TAG = EnvelopeFragment.class.getSimpleName();
    /**
     * Compared with each recipient's type id to collect the signers offered for role assignment
     * before sending.
     */
    private static String ENVELOPE_USER_TYPE_SIGNER = "signer";

    /**
     * Storage shared with other screens, holding the envelope list, documents, people and room.
     * This fragment reads from it and resets its caches after deletes and DocuSign results so
     * those screens reload.
     */
    TransactionDataStorage transactionDataStorage;

    /**
     * Adapter of the envelope list screen. This fragment edits its entities in place (name,
     * document count, people count) so the list reflects changes made here.
     */
    private EnvelopesAdapter envelopesAdapter;
    /**
     * The envelope shown. refreshUIData replaces it with the fetched detail object, and the
     * dialogs and reorder callbacks mutate its documents, users and message fields afterwards.
     */
    private EnvelopeEntity envelopeEntity;
    private Button toDocuSign;
    private Button backButton;
    private TextView addDocumentBtn;
    private TextView addRecipientButton;
    private View deleteButton;
    /**
     * Kept from onCreateView so refreshUIData and the dialog callbacks can rebuild the document
     * and recipient rows later.
     */
    private LayoutInflater inflater;
    private ImageView envelopeStatus;
    private TextView envelopeStatusText;
    private TextView envelopeOwner;
    private LinearLayout envelopeDocs;
    private LinearLayout envelopeUsers;
    /**
     * Pixel padding from the control_padding dimension, resolved once in onCreate and applied to
     * every document and recipient row.
     */
    int padding;

    /**
     * True until the first detail fetch succeeds, and set to true again after a DocuSign save so
     * the next refreshUIData reloads from the server.
     */
    private boolean needRefreshEnvelope = true;

    // Makes an ellipsized email message expandable on phones.
    private Runnable delayedTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (!ProfileEntity.isTablet)
            {
                int ellipsisCount = emailMessageTextView.getLayout().getEllipsisCount(0);
                if (ellipsisCount > 0)
                {
                    emailMessageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.spinner_btn, 0);
                    emailMessageTextView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // More than one line means the message is currently expanded, so it is
                            // collapsed back to one ellipsized line with the indicator drawable;
                            // otherwise it is expanded and the indicator removed.
                            if (emailMessageTextView.getLineCount() > 1)
                            {
                                emailMessageTextView.setSingleLine(true);
                                emailMessageTextView.setEllipsize(TextUtils.TruncateAt.END);
                                emailMessageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.spinner_btn, 0);
                            }
                            else
                            {
                                emailMessageTextView.setSingleLine(false);
                                emailMessageTextView.setEllipsize(TextUtils.TruncateAt.END);
                                emailMessageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                        }
                    });
                }
            }
        }
    };

    private View envelopeSeparator;
    private View envelopeDetailsFragment;
    private View envelopeInfoView;
    private TextView envelopeNameTextView;
    private TextView envelopeName2TextView;
    private TextView emailSubjectTextView;
    private TextView emailMessageTextView;
    private TextView envelopeNameDetailsTextView;
    private View envelopeActivityButton;

    /**
     * Popup showing one recipient's email message. messagePopupShow hides any previous one first,
     * so at most one is kept in this field.
     */
    private PopupWindow messagePopup;

    /**
     * Creates the fragment and sets its three collaborators directly on the fields; all of them
     * must be non-null because refreshUIData and onCreateView read them without checks.
     */
    public static EnvelopeFragment newInstance(TransactionDataStorage transactionDataStorage, EnvelopesAdapter envelopesAdapter,
                                               EnvelopeEntity envelopeEntity)
    {
        EnvelopeFragment f = new EnvelopeFragment();
        f.transactionDataStorage = transactionDataStorage;
        f.envelopesAdapter = envelopesAdapter;
        f.envelopeEntity = envelopeEntity;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Resolved once here because every later row redraw reuses the same value.
        padding = ProfileEntity.getContext().getResources().getDimensionPixelSize(R.dimen.control_padding);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume; the server fetch only happens while needRefreshEnvelope is set,
        // otherwise it just redraws. A stale message popup is hidden as well.
        refreshUIData();
        messagePopupHide();
    }

    /**
     * Works in two passes: if a refresh is pending it starts an asynchronous detail fetch, then
     * draws whatever envelopeEntity currently holds. When the fetch returns, its callback clears
     * the flag and calls this method again, so the second pass only redraws with the fresh data.
     */
    private void refreshUIData()
    {
        if (needRefreshEnvelope)
        {
            // Fetches the envelope by id; the callback swaps in the returned entity and re-sorts
            // its activities before anything is drawn from it.
            CommonCommandTask<EnvelopeArrayList> envelopeDetailTask = new CommonCommandTask<EnvelopeArrayList>(
                    new GetEnvelopeDetailCommand(envelopeEntity.getId()),
                    new OnCallBackImpl<EnvelopeArrayList>()
                    {
                        @Override
                        public void onCallBack(EnvelopeArrayList envelopeEntities)
                        {
                            // Takes the first element of the result, so the command is expected to
                            // return at least one envelope.
                            envelopeEntity = envelopeEntities.get(0);
                            envelopeEntity.sortEnvelopeActivities();

                            // The shared list can be null when the list screen has not loaded it;
                            // then only this fragment's copy is refreshed and the adapter is left
                            // alone.
                            EnvelopeArrayList envelopeArrayList = transactionDataStorage.getEnvelopesList();

                            if (envelopeArrayList != null)
                            {
                                // One-element array passed so the lookup can report the index of
                                // the old entity, which is then reused to put the fresh one back
                                // in the same slot.
                                int[] position = new int[1];
                                EnvelopeEntity ee = envelopesAdapter
                                        .getItemById(envelopeEntity.getId(), position);

                                if (ee != null)
                                {
                                    // Remove then insert at the old index keeps the list order; an
                                    // old entity at index 3 is replaced by the new one at index 3.
                                    envelopeArrayList.remove(ee);
                                    envelopeArrayList.add(position[0], envelopeEntity);
                                }
                                else
                                {
                                    // An envelope not yet in the adapter is appended at the end.
                                    envelopeArrayList.add(envelopeEntity);
                                }

                                //change it also in adapter.
                                envelopesAdapter.setEnvelopeEntityList(envelopeArrayList);
                                envelopesAdapter.notifyDataSetChanged();
                            }

                            // Cleared before the recursive call so the second pass skips the fetch
                            // and only redraws; without it the method would fetch again forever.
                            needRefreshEnvelope = false;
                            refreshUIData();
                        }
                    });
            envelopeDetailTask.execute();
        }

        // Everything below only runs once the envelope has a non-empty name, so an entity whose
        // name is empty is not drawn until the fetched detail arrives.
        if (!StringUtils.isEmpty(envelopeEntity.getName()))
        {
            envelopeStatus.setImageResource(EnvelopeStatus.getIconSM(envelopeEntity.getEnvelopeStatus()));
            envelopeOwner.setText(envelopeEntity.getOwner().getString(1));
            envelopeStatusText.setText(envelopeEntity.getStatusMessage());
            // Tablets embed the activity list in fragment_content, replacing the previous one on
            // each redraw; phones open it as a dialog from envelopeActivityButton instead.
            if (ProfileEntity.isTablet)
            {
                Fragment activityListByEnvelopeFragment = ActivityListByEnvelopeFragment.newInstance(envelopeEntity);
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().replace(R.id.fragment_content, activityListByEnvelopeFragment, ActivityListByEnvelopeFragment.TAG).commit();
            }

            // The listeners read the envelopeEntity field at click time, so they always act on the
            // latest fetched object even though they were set before the fetch returned.
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DeleteEnvelopeDialog deleteEnvelopeDialog = DeleteEnvelopeDialog.newInstance(envelopeEntity,
                            new OnCallBackImpl()
                            {
                                @Override
                                public void onCallBack(Object document)
                                {
                                    // After deletion the envelope list and the documents and
                                    // folders caches are reset so other screens reload, then this
                                    // fragment is popped off the back stack.
                                    transactionDataStorage.resetEnvelopeList();

                                    //Force to reset list of folder and documents.
                                    transactionDataStorage.resetTaskDocumentsFolders();
                                    getFragmentManager().popBackStackImmediate();
                                }
                            });
                    deleteEnvelopeDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    deleteEnvelopeDialog.show(getFragmentManager(), "dialog");
                }
            });

            // Only an open envelope is editable: the details area becomes clickable and the
            // add-document and add-recipient actions appear; any other status removes the click
            // handler and hides them.
            if (envelopeEntity.getEnvelopeStatus() == EnvelopeStatus.Open)
            {
                envelopeInfoView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        EditEnvelopeDetailsDialog editEnvelopeDetailsDialog = EditEnvelopeDetailsDialog
                                .newInstance(envelopeEntity, new OnCallBackImpl()
                                {
                                    @Override
                                    public void onCallBack(Object o)
                                    {
                                        // Copies the name from envelopeEntity to the adapter's
                                        // entity with the same id and redraws the message texts,
                                        // so the rename shows both here and in the list.
                                        envelopesAdapter.getItemById(envelopeEntity.getId())
                                                .setName(envelopeEntity.getName());
                                        envelopesAdapter.notifyDataSetChanged();

                                        envelopeMessageDraw();
                                    }
                                });
                        editEnvelopeDetailsDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        editEnvelopeDetailsDialog.show(getFragmentManager(), "dialog");
                    }
                });

                addDocumentBtn.setVisibility(View.VISIBLE);
                addRecipientButton.setVisibility(View.VISIBLE);
            }
            else
            {
                envelopeInfoView.setOnClickListener(null);
                addDocumentBtn.setVisibility(View.GONE);
                addRecipientButton.setVisibility(View.GONE);
            }

            // Delete is offered only to the owner and only while the envelope is open or already
            // sent to DocuSign.
            if (envelopeEntity.isOwner() && (envelopeEntity.getEnvelopeStatus() == EnvelopeStatus.Open
                    || envelopeEntity.getEnvelopeStatus() == EnvelopeStatus.SentToDocuSign))

            {
                deleteButton.setVisibility(View.VISIBLE);
            }
            else
            {
                deleteButton.setVisibility(View.GONE);
            }

            // processToDocuSignBtn must run before processOrientation, because the latter reads
            // the submit button's visibility to decide the name's right margin.
            processToDocuSignBtn();
            processOrientation(getResources().getConfiguration());

            envelopeMessageDraw();
            // Both row lists are rebuilt with the inflater saved in onCreateView.
            envelopeDocsDraw(inflater);
            envelopeUsersDraw(inflater);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Hides the main bar while this screen is shown; onDestroyView shows it again.
        TabsFragment.hideMainBar();

        this.inflater = inflater;
        mRoot = inflater.inflate(R.layout.envelope, container, false);

        envelopeDetailsFragment = mRoot.findViewById(R.id.envelope_details);
        View envelopeMainFragment = mRoot.findViewById(R.id.envelope_main);
        // The details header is inflated in every case but only attached on tablets, where it is
        // inserted as the first child of the parent of envelope_details_header.
        View header = inflater.inflate(R.layout.envelope_details_info, container, false);

        if (ProfileEntity.isTablet)
        {
            ((LinearLayout)envelopeDetailsFragment.findViewById(R.id.envelope_details_header).getParent()).addView(header, 0);
        }
        envelopeSeparator = mRoot.findViewById(R.id.envelope_separator);
        envelopeNameDetailsTextView = (TextView) mRoot.findViewById(R.id.envelope_name_details);
        envelopeNameTextView = (TextView) mRoot.findViewById(R.id.envelope_name);
        envelopeName2TextView = (TextView) mRoot.findViewById(R.id.envelope_name2);
        emailSubjectTextView = (TextView) mRoot.findViewById(R.id.email_subject);
        emailMessageTextView = (TextView) mRoot.findViewById(R.id.email_message);

        envelopeInfoView = mRoot.findViewById(R.id.envelope_info);
        addDocumentBtn = (FTextView) mRoot.findViewById(R.id.envelope_add_documents_text_view);
        addRecipientButton = (FTextView) mRoot.findViewById(R.id.envelope_add_recipients_text_view);
        // There are two back buttons, one in the details pane and one in the main pane, and both
        // pop the back stack.
        Button backButtonDetails = (Button) envelopeDetailsFragment.findViewById(R.id.back_btn);
        backButton = (Button) envelopeMainFragment.findViewById(R.id.back_btn);

        toDocuSign = (FButton) mRoot.findViewById(R.id.go_to_docusign);
        envelopeActivityButton = mRoot.findViewById(R.id.envelop_activity);
        // Shows the name from the passed entity right away, before the detail fetch returns.
        envelopeNameTextView.setText(envelopeEntity.getName());
        envelopeStatus = (ImageView) mRoot.findViewById(R.id.envelope_status);
        envelopeStatusText = (TextView) mRoot.findViewById(R.id.envelope_status_text);
        envelopeOwner = (TextView) mRoot.findViewById(R.id.envelope_owner);

        envelopeDocs = (LinearLayout) mRoot.findViewById(R.id.envelope_doc_listview);
        envelopeUsers = (LinearLayout) mRoot.findViewById(R.id.envelope_users_listview);
        deleteButton = mRoot.findViewById(R.id.envelope_delete);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getFragmentManager().popBackStackImmediate();
            }
        });

        envelopeActivityButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ActivityListByEnvelopeFragment activityListByEnvelopeFragment = ActivityListByEnvelopeFragment.newInstance(envelopeEntity);
                activityListByEnvelopeFragment.show(getFragmentManager(), "closable_dialog");
            }
        });

        backButtonDetails.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getFragmentManager().popBackStackImmediate();
            }
        });

        // Loads the documents from storage, then opens the document dialog for this envelope; the
        // dialog's callback redraws only the document rows.
        addDocumentBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final OnCallBackImpl onDialogCallBack = new OnCallBackImpl()
                {
                    @Override
                    public void onCallBack(Object object)
                    {
                        envelopeDocsDraw(inflater);
                    }
                };

                OnCallBack<DocumentArrayList> getDocsCallback = new OnCallBackImpl<DocumentArrayList>()
                {
                    @Override
                    public void onCallBack(DocumentArrayList documentArrayList)
                    {
                        EnvelopeDocumentDialog envelopeDocumentDialog = EnvelopeDocumentDialog.newInstance(envelopeEntity,
                                documentArrayList, onDialogCallBack);
                        envelopeDocumentDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        // Not cancelable, so the dialog can only close through its own controls
                        // and the callback path.
                        envelopeDocumentDialog.setCancelable(false);
                        envelopeDocumentDialog.show(getFragmentManager(), "dialog");
                    }
                };

                transactionDataStorage.getDocumentsList(false, true, getDocsCallback);
            }
        });

        addRecipientButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final OnCallBackImpl onDialogCallBack = new OnCallBackImpl()
                {
                    @Override
                    public void onCallBack(Object object)
                    {
                        envelopeUsersDraw(inflater);
                    }
                };

                // Loads the people list and narrows it through formRecipientsList before offering
                // it; the dialog's callback redraws only the recipient rows.
                transactionDataStorage.getPeopleList(false, true, new OnCallBackImpl<UserArrayList>()
                {
                    @Override
                    public void onCallBack(UserArrayList userEntities)
                    {
                        UserArrayList userList = formRecipientsList(userEntities);

                        EnvelopePeopleDialog envelopePeopleDialog = EnvelopePeopleDialog.newInstance(envelopeEntity,
                                userList, onDialogCallBack);
                        envelopePeopleDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        envelopePeopleDialog.setCancelable(false);
                        envelopePeopleDialog.show(getFragmentManager(), "dialog");
                    }
                });
            }
        });

        // Phones never show the details pane or separator and always use the activity button;
        // tablets decide this per orientation in processOrientation.
        if (!ProfileEntity.isTablet)
        {
            envelopeDetailsFragment.setVisibility(View.GONE);
            envelopeSeparator.setVisibility(View.GONE);
            envelopeActivityButton.setVisibility(View.VISIBLE);
        }

        return mRoot;
    }

    /**
     * Builds the suggestion list from the users that have both a first and a last name, then adds
     * the current user if equals finds no match. For example, three users with one missing a last
     * name give two entries, plus the current user makes three.
     */
    private UserArrayList formRecipientsList(UserArrayList userEntities)
    {
        UserArrayList userList = new UserArrayList();

        // Suggested Recipients list shall have only those users who have firstname
        // and lastname.
        for (UserEntity userEntity : userEntities)
        {
            if (!StringUtils.isEmpty(userEntity.getFirstName())
                    && !StringUtils.isEmpty(userEntity.getLastName()))
            {
                userList.add(userEntity);
            }
        }

        // Add the current user to the Recipient list if he's not already there.
        final UserEntity user = UserData.getInstance().getUser();
        if (!userList.contains(user))
        {
            // Marks the shared current-user object held by UserData as registered before adding
            // it.
            user.setRegistered(true);
            userList.add(user);
        }
        return userList;
    }

    /**
     * The same name goes into three views because the main and details panes each show it.
     */
    private void envelopeMessageDraw()
    {
        envelopeNameTextView.setText(envelopeEntity.getName());
        envelopeName2TextView.setText(envelopeEntity.getName());
        envelopeNameDetailsTextView.setText(envelopeEntity.getName());
        emailSubjectTextView.setText(envelopeEntity.getEmailSubject());
        emailMessageTextView.setText(envelopeEntity.getEmailMessage());
    }

    /**
     * Sets the submit button for the three cases: open envelopes get a validating submit,
     * envelopes sent to DocuSign get a button that reopens them there, and every other status
     * hides it.
     */
    private void processToDocuSignBtn()
    {
        if (envelopeEntity.getEnvelopeStatus() == EnvelopeStatus.Open)
        {
            toDocuSign.setVisibility(View.VISIBLE);
            toDocuSign.setText(R.string.submit_to_docusign);
            toDocuSign.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // validation.
                    if (StringUtils.isEmpty(envelopeEntity.getEmailSubject()))
                    {
                        DialogUtils.create(getActivity(),
                                R.string.validation_message,
                                R.string.envelope_email_subject_is_required
                        ).show();
                        return;
                    }

                    if (envelopeEntity.getEnvelopeDocuments().size() == 0)
                    {
                        DialogUtils.create(getActivity(),
                                R.string.validation_message,
                                R.string.envelope_documents_are_required
                        ).show();
                        return;
                    }

                    if (envelopeEntity.getEnvelopeUsers().size() == 0)
                    {
                        DialogUtils.create(getActivity(),
                                R.string.validation_message,
                                R.string.envelope_users_are_required
                        ).show();
                        return;
                    }

                    // One pre-tagged document is enough to need role assignment.
                    boolean preTagged = false;
                    for (EnvelopeDocumentEntity documentEntity : envelopeEntity.getEnvelopeDocuments())
                    {
                        if (documentEntity.isPreTagged())
                        {
                            preTagged = true;
                            break;
                        }
                    }

                    final ArrayListEntity<EnvelopeUserEntity> signers = new ArrayListEntity<>();
                    for (EnvelopeUserEntity envelopeUserEntity : envelopeEntity.getEnvelopeUsers())
                    {
                        if (envelopeUserEntity.getTypeId().equals(ENVELOPE_USER_TYPE_SIGNER))
                        {
                            signers.add(envelopeUserEntity);
                        }
                    }

                    // Roles are asked for only when some document is pre-tagged and there is at
                    // least one signer; otherwise the envelope is sent with a null role map below.
                    if (preTagged && signers.size() > 0)
                    {
                        CommonCommandTask<RootEntity> roleTask = new CommonCommandTask<>(
                                new GetEnvelopeRoleNamesCommand(envelopeEntity, UserData.getInstance().getUser()),
                                new OnCallBackImpl<RootEntity>()
                                {
                                    @Override
                                    public void onCallBack(RootEntity rootEntity)
                                    {
                                        AssignRolesDialog.newInstance(
                                                rootEntity.getRoles(),
                                                signers, new OnCallBackImpl<HashMap<String, EnvelopeUserEntity>>()
                                                {
                                                    @Override
                                                    public void onCallBack(final HashMap<String, EnvelopeUserEntity> assignedRoles)
                                                    {
                                                        // Once roles are chosen, any document without
                                                        // pre-tags triggers a confirmation dialog before
                                                        // sending; if all are pre-tagged it sends straight
                                                        // away.
                                                        boolean notPreTagged = false;
                                                        for (EnvelopeDocumentEntity documentEntity : envelopeEntity.getEnvelopeDocuments())
                                                        {
                                                            if (!documentEntity.isPreTagged())
                                                            {
                                                                notPreTagged = true;
                                                                break;
                                                            }
                                                        }

                                                        if (notPreTagged)
                                                        {
                                                            PreTaggedConfirmDialog.newInstance(envelopeEntity.getEnvelopeDocuments(),
                                                                    new OnCallBackImpl()
                                                                    {
                                                                        @Override
                                                                        public void onCallBack(Object object)
                                                                        {
                                                                            sendEnvelope(assignedRoles);
                                                                        }
                                                                    }).show(getFragmentManager(), null);
                                                        }
                                                        else
                                                        {
                                                            sendEnvelope(assignedRoles);
                                                        }
                                                    }
                                                }
                                        ).show(getFragmentManager(), null);
                                    }
                                }
                        );
                        roleTask.execute();
                        // Returns so the plain sendEnvelope(null) below does not also run while
                        // the role flow is pending.
                        return;
                    }

                    sendEnvelope(null);
                }
            });
        }
        else if (envelopeEntity.getEnvelopeStatus() == EnvelopeStatus.SentToDocuSign)
        {
            // An envelope already sent to DocuSign is reopened by fetching its redirect URL and
            // handing it to startDocuSign.
            toDocuSign.setVisibility(View.VISIBLE);
            toDocuSign.setText(R.string.go_to_docusign);
            toDocuSign.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CommonCommandTask<RootEntity> getUrlForSealed = new CommonCommandTask<>(
                            new GetUrlForSealedEnvelopeCommand(envelopeEntity.getId()),
                            new OnCallBackImpl<RootEntity>()
                            {
                                @Override
                                public void onCallBack(RootEntity rootEntity)
                                {
                                    startDocuSign(rootEntity);
                                }
                            }
                    );
                    getUrlForSealed.execute();
                }
            });
        }
        else
        {
            toDocuSign.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the envelope id, the current user's id and the chosen role map, which is null when no
     * roles were assigned, then opens DocuSign with the redirect URL from the reply.
     */
    private void sendEnvelope(HashMap<String, EnvelopeUserEntity> assignedRoles)
    {
        CommonCommandTask<RootEntity> sendTask = new CommonCommandTask<>(
                new SendEnvelopeCommand(
                        envelopeEntity.getId(),
                        UserData.getInstance().getUser().getId(),
                        assignedRoles
                ),
                new OnCallBackImpl<RootEntity>()
                {
                    @Override
                    public void onCallBack(RootEntity rootEntity)
                    {
                        startDocuSign(rootEntity);
                    }
                }
        );
        sendTask.execute();
    }

    /**
     * Adds the DocuSign screen on top of tabs_content with add rather than replace, so this
     * fragment stays underneath, and records the transaction on the back stack under TAG.
     */
    private void startDocuSign(RootEntity rootEntity)
    {
        Fragment docuSignFragment;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(TAG);

        docuSignFragment = DocuSignFragment.newInstance(
                envelopeEntity.getName(),
                rootEntity.getRedirectUrl(),
                new OnCallBackImpl<String>()
                {
                    @Override
                    public void onCallBack(String result)
                    {
                        // Both send and save mark the room as not deletable and broadcast a
                        // transaction change so other screens update.
                        if (DocuSignFragment.EVENT_SEND.equals(result) || DocuSignFragment.EVENT_SAVE.equals(result))
                        {
                            // mark room as not deletable.
                            transactionDataStorage.getRoomEntity().setCanDelete(false);

                            BroadcastHelper.sendMessage(BroadcastHelper.TRANSACTION_CHANGED);
                        }

                        if (DocuSignFragment.EVENT_SEND.equals(result))
                        {
                            DialogUtils.create(getActivity(), R.string.empty, R.string.send_envelope_text).show();
                        }

                        // A save keeps the user here and reloads the envelope details; any other
                        // result pops the most recent back-stack entry.
                        if (DocuSignFragment.EVENT_SAVE.equals(result))
                        {
                            // reload envelope details.
                            needRefreshEnvelope = true;
                            refreshUIData();
                        }
                        else
                        {
                            getFragmentManager().popBackStackImmediate();
                        }

                        //Force to reset list of envelopes, folder and documents.
                        transactionDataStorage.resetEnvelopeList();
                        transactionDataStorage.resetTaskDocumentsFolders();
                    }
                }
        );

        ft.add(R.id.tabs_content, docuSignFragment, DocuSignFragment.TAG);
        ft.commit();
    }

    /**
     * Clears the container and inflates one row per document in the current list order. Open
     * envelopes also get a position picker on each row's number, and the adapter's matching
     * entries get the new document count.
     */
    private void envelopeDocsDraw(final LayoutInflater inflater)
    {
        envelopeDocs.removeAllViews();

        for (int i = 0; i < envelopeEntity.getEnvelopeDocuments().size(); i++)
        {
            final EnvelopeDocumentEntity envelopeDocumentEntity = envelopeEntity.getEnvelopeDocuments().get(i);

            View convertView = inflater.inflate(R.layout.envelope_documents_item, null, false);
            TextView positionTextView = (TextView) convertView.findViewById(R.id.position);

            if (envelopeEntity.getEnvelopeStatus() == EnvelopeStatus.Open)
            {
                positionTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ArrayList<GroupedListItemEntity> sortEntities
                                = new ArrayList<GroupedListItemEntity>();

                        GroupedListItemEntity.SimpleListItemHeader header
                                = new GroupedListItemEntity.SimpleListItemHeader("", null, 0);

                        // Offers one entry per document, numbered from 1; three documents give
                        // Position 1, Position 2 and Position 3.
                        for (int i = 1; i <= envelopeEntity.getEnvelopeDocuments().size(); i++)
                        {
                            sortEntities.add(new GroupedListItemEntity(header,
                                    i, "Position " + i));
                        }

                        final GroupedListAdapter adapter = new GroupedListAdapter(sortEntities);
                        View popupView = inflater.inflate(R.layout.popup_layout, null, false);

                        final SortFilterPopup popUp = new SortFilterPopup(popupView,
                                R.string.empty, null, null,
                                Helper.getFiltersAdapterHeight(adapter, 1));

                        popUp.showAtLocationAnchor(mRoot, positionTextView);

                        StickyListHeadersListView listView = (StickyListHeadersListView) popupView
                                .findViewById(R.id.elements_list);
                        listView.setAdapter(adapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l)
                            {
                                CommonCommandTask<EnvelopeArrayList> setRole = new CommonCommandTask<>(
                                        new MoveEnvelopeDocumentCommand(
                                                envelopeEntity.getId(),
                                                envelopeDocumentEntity.getDocumentId(),
                                                i + 1
                                        ), new OnCallBackImpl<EnvelopeArrayList>()
                                {
                                    @Override
                                    public void onCallBack(EnvelopeArrayList envelopeEntities)
                                    {
                                        popUp.dismiss();
                                        // Takes the document order from the first envelope in the
                                        // reply and rebuilds the rows from it.
                                        envelopeEntity.setEnvelopeDocuments(
                                                envelopeEntities.get(0).getEnvelopeDocuments());
                                        envelopeDocsDraw(inflater);
                                    }
                                });
                                setRole.execute();
                            }
                        });
                    }
                });
            }

            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.document_thumbnail);
            TextView name = (TextView) convertView.findViewById(R.id.document_name);
            TextView owner = (TextView) convertView.findViewById(R.id.document_owner);
            TextView ownerTablet = (TextView) convertView.findViewById(R.id.document_owner_phone);

            // The label shows the document's stored position, not the loop index.
            positionTextView.setText(String.valueOf(envelopeDocumentEntity.getPosition()));

            ImageLoaderHelper.displayImage(ImageLoaderHelper.documentImageOptions, envelopeDocumentEntity.getThumbnailUrl(), thumbnail);
            name.setText(envelopeDocumentEntity.getDocumentName());
            owner.setText(envelopeDocumentEntity.getOwnerName());

            convertView.setBackgroundResource(R.drawable.control_light_selector);
            convertView.setPadding(padding, padding, padding, padding);

            envelopeDocs.addView(convertView);
            // On phones the owner's parent container is hidden and the name goes into the
            // document_owner_phone view instead.
            if (!ProfileEntity.isTablet)
            {
                ((View)owner.getParent()).setVisibility(View.GONE);
                ownerTablet.setVisibility(View.VISIBLE);
                ownerTablet.setText(envelopeDocumentEntity.getOwnerName());
            }
        }

        // Update the document count in the envelope list too.
        for (EnvelopeEntity envelopeEntityT : envelopesAdapter.getEnvelopeEntityList())
        {
            if(envelopeEntityT.getId().equals(envelopeEntity.getId())) {
                envelopeEntityT.setDocumentCount(envelopeEntity.getEnvelopeDocuments().size());
            }
        }

        // The button reads as edit once at least one document exists, and as add otherwise.
        addDocumentBtn.setText(envelopeEntity.getEnvelopeDocuments().size() > 0 ? R.string.envelope_edit_documents
                : R.string.envelope_add_documents);
    }

    /**
     * Clears the container and inflates one row per recipient in the current order. Open envelopes
     * allow editing each recipient's message and routing order; other statuses show a message icon
     * only when a message exists. The adapter's matching entries get the new people count.
     */
    private void envelopeUsersDraw(final LayoutInflater inflater)
    {
        envelopeUsers.removeAllViews();

        for (int i = 0; i < envelopeEntity.getEnvelopeUsers().size(); i++)
        {
            final EnvelopeUserEntity envelopeUserEntity = envelopeEntity.getEnvelopeUsers().get(i);

            View convertView = inflater.inflate(R.layout.envelope_users_item, null, false);

            TextView positionTextView = (TextView) convertView.findViewById(R.id.position);

            ImageView picture = (ImageView) convertView.findViewById(R.id.user_picture);
            ImageView userSideImg = (ImageView) convertView.findViewById(R.id.user_side_img);
            ProgressBar pictureLoading = (ProgressBar) convertView.findViewById(R.id.user_picture_loading);

            TextView name = (TextView) convertView.findViewById(R.id.user_name);
            TextView company = (TextView) convertView.findViewById(R.id.company_name);
            TextView role = (TextView) convertView.findViewById(R.id.role);
            TextView action = (TextView) convertView.findViewById(R.id.action);
            TextView messageTextView = (TextView) convertView.findViewById(R.id.message);
            final ImageView messageImg = (ImageView) convertView.findViewById(R.id.message_img);
            final View backgroundImg = convertView.findViewById(R.id.background_img);

            // The label shows the recipient's routing order.
            positionTextView.setText(String.valueOf(envelopeUserEntity.getRoutingOrder()));

            ImageLoaderHelper.displayImage(envelopeUserEntity.getDisplayImageOptions(), envelopeUserEntity.getPictureUrl(), picture, pictureLoading);
            SideHelper.setSideImage(userSideImg, envelopeUserEntity.getSide());
            name.setText(envelopeUserEntity.getUserName());
            company.setText(envelopeUserEntity.getCompanyName());

            convertView.setBackgroundResource(R.drawable.control_light_selector);
            convertView.setPadding(padding, padding, padding, padding);

            envelopeUsers.addView(convertView);

            role.setText(envelopeUserEntity.getRole().getName());
            // The action label comes from the configured envelope user types, looked up by this
            // recipient's type id.
            action.setText((CharSequence) ConfigInfo.getEnvelopeUserType().get(envelopeUserEntity.getTypeId()));

            if (envelopeEntity.getEnvelopeStatus() == EnvelopeStatus.Open)
            {
                messageTextView.setVisibility(View.VISIBLE);
                messageImg.setVisibility(View.GONE);
                messageTextView.setText(StringUtils.isEmpty(envelopeUserEntity.getEmailMessage())
                        ? R.string.add
                        : R.string.edit
                );

                backgroundImg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        EnvelopeEmailDialog envelopeEmailDialog = EnvelopeEmailDialog.newInstance(
                                envelopeEntity,
                                envelopeUserEntity,
                                new OnCallBackImpl()
                                {
                                    @Override
                                    public void onCallBack(Object message)
                                    {
                                        // Stores the new message on the recipient and flips its
                                        // label between add and edit without rebuilding the row.
                                        envelopeUserEntity.setEmailMessage((String) message);
                                        messageTextView.setText(StringUtils.isEmpty(envelopeUserEntity.getEmailMessage())
                                                ? R.string.add
                                                : R.string.edit
                                        );
                                    }
                                });
                        envelopeEmailDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        envelopeEmailDialog.show(getFragmentManager(), "dialog");
                    }
                });

                positionTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ArrayList<GroupedListItemEntity> sortEntities
                                = new ArrayList<GroupedListItemEntity>();

                        GroupedListItemEntity.SimpleListItemHeader header
                                = new GroupedListItemEntity.SimpleListItemHeader("", null, 0);

                        // Same picker as for documents: one entry per recipient, numbered from 1.
                        for (int i = 1; i <= envelopeEntity.getEnvelopeUsers().size(); i++)
                        {
                            sortEntities.add(new GroupedListItemEntity(header,
                                    i, "Position " + i));
                        }

                        final GroupedListAdapter adapter = new GroupedListAdapter(sortEntities);
                        View popupView = inflater.inflate(R.layout.popup_layout, null, false);

                        final SortFilterPopup popUp = new SortFilterPopup(popupView,
                                R.string.empty, null, null,
                                Helper.getFiltersAdapterHeight(adapter, 1));

                        popUp.showAtLocationAnchor(mRoot, positionTextView);

                        StickyListHeadersListView listView = (StickyListHeadersListView) popupView
                                .findViewById(R.id.elements_list);
                        listView.setAdapter(adapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l)
                            {
                                // Sends the recipient's id, type id, the chosen 1-based routing
                                // order and current message. On success the order is set locally,
                                // recipients re-sorted and rows rebuilt; choosing the third entry
                                // sets routing order 3.
                                CommonCommandTask<RootEntity> setRole = new CommonCommandTask<>(
                                        new UpdateEnvelopeUserCommand(
                                                envelopeEntity.getId(),
                                                envelopeUserEntity.getUserId(),
                                                envelopeUserEntity.getTypeId(),
                                                i + 1,
                                                envelopeUserEntity.getEmailMessage()
                                        ), new OnCallBackImpl<RootEntity>()
                                {
                                    @Override
                                    public void onCallBack(RootEntity rootEntity)
                                    {
                                        popUp.dismiss();
                                        envelopeUserEntity.setRoutingOrder(i + 1);
                                        envelopeEntity.sortEnvelopeUsers();
                                        envelopeUsersDraw(inflater);
                                    }
                                });
                                setRole.execute();
                            }
                        });
                    }
                });
            }
            else
            {
                messageTextView.setVisibility(View.GONE);

                // Without a message the icon is hidden and its parent's click handler removed;
                // with one, tapping the parent opens the message popup anchored on the icon.
                if (StringUtils.isEmpty(envelopeUserEntity.getEmailMessage()))
                {
                    messageImg.setVisibility(View.GONE);
                    ((View)messageImg.getParent()).setOnClickListener(null);
                }
                else
                {
                    messageImg.setVisibility(View.VISIBLE);
                    ((View)messageImg.getParent()).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            messagePopupShow(messageImg, envelopeUserEntity.getUserName(), envelopeUserEntity.getEmailMessage());
                        }
                    });
                }
            }
        }

        // Update the people count in the envelope list too.
        for (EnvelopeEntity envelopeEntityT : envelopesAdapter.getEnvelopeEntityList())
        {
            if(envelopeEntityT.getId().equals(envelopeEntity.getId())) {
                envelopeEntityT.setPeopleCount(envelopeEntity.getEnvelopeUsers().size());
            }
        }

        // The button reads as edit once at least one recipient exists, and as add otherwise.
        addRecipientButton.setText(
                envelopeEntity.getEnvelopeUsers().size() > 0
                        ? R.string.envelope_edit_recipients
                        : R.string.envelope_add_recipients
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The layout is redone for the new orientation, and the popup is hidden because its
        // position was computed from the old geometry.
        processOrientation(newConfig);
        messagePopupHide();
    }

    /**
     * Tablets only. Landscape shows both panes, hides the back and activity buttons and dismisses
     * any activity dialog shown under closable_dialog, since the list is embedded; portrait does
     * the reverse. Any other orientation value leaves visibility as it was but still resets the
     * name's margins.
     */
    private void processOrientation(Configuration newConfig)
    {
        if (ProfileEntity.isTablet)
        {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag("closable_dialog");
                if (dialogFragment != null)
                {
                    dialogFragment.dismiss();
                }
                envelopeDetailsFragment.setVisibility(View.VISIBLE);
                envelopeSeparator.setVisibility(View.VISIBLE);

                backButton.setVisibility(View.GONE);
                envelopeActivityButton.setVisibility(View.GONE);
            }
            else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                envelopeDetailsFragment.setVisibility(View.GONE);
                envelopeSeparator.setVisibility(View.GONE);

                envelopeActivityButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
            // New params on every call so margins from the previous orientation do not linger; the
            // name gets a left margin when the back button shows and a right one when the submit
            // button shows.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(backButton.getVisibility() == View.VISIBLE)
            {
                params.leftMargin = (int)getResources().getDimension(R.dimen.dp200);
            }
            if(toDocuSign.getVisibility() == View.VISIBLE)
            {
                params.rightMargin = (int)getResources().getDimension(R.dimen.dp200);
            }
            envelopeNameTextView.setLayoutParams(params);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Hides the popup and restores the main bar hidden in onCreateView.
        messagePopupHide();
        TabsFragment.showMainBar(getActivity());
        super.onDestroyView();
    }

    /**
     * Places the popup under the anchor if it fits within 90% of the screen height, else above
     * when more room lies above, and shrinks it if neither side has enough. Example with usable
     * height 900, popup 400, anchor top 350 and bottom 600: 1000 exceeds 900, so above is chosen
     * (350 > 300), and delta 50 shrinks it to 350 at y 0.
     */
    private void messagePopupShow(View view, String to, String message)
    {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        messagePopupHide();
        TabsFragment.showDarkFrame();

        final View dialogContext = inflater.inflate(R.layout.dlg_envelope_message, null);
        int popupWidth = getResources().getDimensionPixelSize(R.dimen.message_popup_width),
                popupDefaultHeight = getResources().getDimensionPixelSize(R.dimen.message_popup_height),
                popupHeight = popupDefaultHeight;

        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        boolean above = false;
        if(rect.bottom + popupHeight > Helper.getOrientationHeight() * 0.9)
            above = rect.top > Helper.getOrientationHeight() * 0.9 - rect.bottom;

        // Because && binds tighter than ||, this reads as: shown above and taller than the space
        // above, or shown below and taller than the space below.
        if(above && popupHeight > rect.top || !above && (Helper.getOrientationHeight() * 0.9 - rect.bottom) < popupHeight) {
            int delta;
            if (above)
                delta = popupHeight - rect.top;
            else
                delta = (int) (popupHeight - Helper.getOrientationHeight() * 0.9 + rect.bottom);
            LinearLayout linearLayout = (LinearLayout) dialogContext.findViewById(R.id.message_layout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.height -= delta;
            linearLayout.setLayoutParams(layoutParams);
            popupHeight -= delta;
        }

        TextView toMessage = (TextView) dialogContext.findViewById(R.id.to_message);
        TextView textMessage = (TextView) dialogContext.findViewById(R.id.text_message);
        toMessage.setText(getString(R.string.email_to_user_name, to));
        textMessage.setText(message);
        dialogContext.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                messagePopupHide();
            }
        });

        // The popup is not focusable, and it gets a background drawable, which PopupWindow needs
        // on older Android versions for outside touches to be handled.
        messagePopup = new PopupWindow(dialogContext, popupWidth, popupHeight, false);
        messagePopup.setOutsideTouchable(true);
        messagePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        messagePopup.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A touch outside closes the popup and is consumed; every other event passes
                // through.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    messagePopupHide();
                    return true;
                }
                return false;
            }
        });

        // The x position puts the popup's right edge 80dp to the right of the anchor's left edge;
        // y is the anchor's top minus the height when above, otherwise its bottom.
        messagePopup.showAtLocation(mRoot, Gravity.NO_GRAVITY,
                rect.left + Helper.convertDpToPixel(80) - popupWidth, above ? rect.top - popupHeight : rect.bottom);

        View arrow;
        // The arrow that points at the anchor is shown and the other hidden: the down arrow when
        // the popup is above, the up arrow when it is below.
        if(above) {
            arrow = dialogContext.findViewById(R.id.arrow_down);
            arrow.setVisibility(View.VISIBLE);
            dialogContext.findViewById(R.id.arrow_up).setVisibility(View.GONE);
        }
        else
        {
            arrow = dialogContext.findViewById(R.id.arrow_up);
            arrow.setVisibility(View.VISIBLE);
            dialogContext.findViewById(R.id.arrow_down).setVisibility(View.GONE);
        }
        // The left padding slides the arrow toward the anchor; with width 600, screen width 1200
        // and anchor left 1000 it is 600 − 200 = 400.
        arrow.setPadding(popupWidth - (Helper.getOrientationWidth() - rect.left), 0, 0, 0);
    }

    private void messagePopupHide()
    {
        // The dark frame is hidden only when a popup is actually showing, matching the
        // showDarkFrame call in messagePopupShow, so calling this with nothing open changes
        // nothing.
        if(messagePopup != null && messagePopup.isShowing())
        {
            messagePopup.dismiss();
            TabsFragment.hideDarkFrame();
        }
    }
}
