/*
 * Signs a user into an account from email, password and a chosen user name, then passes the
 * resulting User to the callback set up by newInstance. The OK button checks the fields and runs
 * two loaders in sequence: a login that returns users, then a signature lookup for the first user,
 * which must contain a signature equal to the entered user name. One user completes at once,
 * several open an account picker. A ViewSwitcher flips between the form page and a list of
 * candidate user names, and switchView rewires the cancel button for whichever page is shown. The
 * names come from setDSUserNames before the view is built, or from a lookup each time a valid
 * email is typed.
 */
package com.draderio.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.Loader.OnLoadCompleteListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.DSAccountAdapter;
import com.draderio.adapter.SimpleListAdapter;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.DialogUtils;
import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.Signature;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.AccountManager;
import com.dalvoza.dataaccess.DataAccessFactory;
import com.dalvoza.dataaccess.SignatureManager;
import com.dalvoza.forklift.Result;
import com.dalvoza.ink.GetRecipientNames;
import com.dalvoza.persistence.ObjectPersistenceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DSLoginDialog extends SimpleDialogFragment {
	public static String TAG = DSLoginDialog.class.getSimpleName();

	private OnCallBackImpl cancelCallback;
	private EditText emailEditText;
	private EditText passwordEditText;
	private Recipient recipient;
	private EditText dsAccountUserName;
	private SimpleListAdapter<String> dsRecipientNamesAdapter;
	private ViewSwitcher viewSwitcher;
	/**
	 * Candidate user names. When set before onCreateView they prefill the list and lock the email
	 * field; when null the list is filled by lookups as the email is typed.
	 */
	private String[] dSUserNames;

	/**
	 * recipient is read only when user names were preset, and cancelCallback only by the form
	 * page's cancel button.
	 */
	public static DSLoginDialog newInstance(Recipient recipient,
			OnCallBackImpl onCallBack, OnCallBackImpl cancelCallback) {
		DSLoginDialog dialog = new DSLoginDialog();
		dialog.init(R.string.back, R.string.sign_in, R.string.sign_docusign,
				onCallBack);
		dialog.cancelCallback = cancelCallback;
		dialog.recipient = recipient;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View parentView = super.onCreateView(inflater, container,
				savedInstanceState);
		View mRoot = inflater.inflate(R.layout.dlg_link_docu_sign_view,
				container, false);

		emailEditText = (EditText) mRoot.findViewById(R.id.email);
		View dsAccountUserNameLayout = mRoot
				.findViewById(R.id.ds_account_user_name_layout);
		View dsEmailLayout = mRoot.findViewById(R.id.ds_email_layout);
		dsAccountUserName = (EditText) mRoot
				.findViewById(R.id.ds_account_user_name);
		passwordEditText = (EditText) mRoot.findViewById(R.id.password);
		viewSwitcher = (ViewSwitcher) mRoot.findViewById(R.id.view_fipper);
		// Must come after the super call, which creates cancelButton. With 0 it only wires cancel
		// and leaves the switcher on its first page.
		switchView(0);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String email = emailEditText.getText().toString();
				if (StringUtils.isEmpty(email)) {
					DialogUtils.create(
							getActivity(),
							R.string.validation_message,
							R.string.email_is_required).show();
					return;
				}

				final String password = passwordEditText.getText().toString();
				if (StringUtils.isEmpty(password)) {
					DialogUtils
							.create(getActivity(),
									R.string.validation_message,
									R.string.password_is_required).show();
					return;
				}

				final String userName = dsAccountUserName.getText().toString();
				// The user name is required only while its field's own visibility is VISIBLE.
				if (dsAccountUserName.getVisibility() == View.VISIBLE
						&& StringUtils.isEmpty(userName)) {
					DialogUtils
							.create(getActivity(),
									R.string.validation_message,
									R.string.username_is_required).show();
					return;
				}

				AccountManager accountManager = DataAccessFactory.getFactory()
						.accountManager(false);

				final SignatureManager signatureManager = DataAccessFactory
						.getFactory().signatureManager(false);
				// Indeterminate and not cancelable, so every outcome below has to dismiss it: a
				// success path or showLoginFailedAlert.
				final ProgressDialog progressDialog = ProgressDialog.show(
						getActivity(), "", "", true, false);
				progressDialog.setContentView(R.layout.progress);

				Loader<Result<List<User>>> resultLoader = accountManager
						.loginAccount(email, password);

				resultLoader
						.registerListener(
								1,
								new OnLoadCompleteListener<Result<List<User>>>() {

									@Override
									public void onLoadComplete(
											Loader<Result<List<User>>> loader,
											Result<List<User>> result) {
										// Any exception here shows the failure alert, including a
										// null result or an empty user list, because list.get(0)
										// throws.
										try {
											final List<User> list = result
													.get();
											// Only the first user's signatures are checked, even
											// when several accounts come back.
											final User user = list.get(0);

											Loader<Result<List<Signature>>> resultLoader = signatureManager
													.getUserSignatures(user);

											resultLoader
													.registerListener(
															1,
															new OnLoadCompleteListener<Result<List<Signature>>>() {

																@Override
																public void onLoadComplete(
																		Loader<Result<List<Signature>>> arg0,
																		Result<List<Signature>> signaturesResult) {
																	try {
																		List<Signature> signatures = signaturesResult
																				.get();

																		// The match is an exact, case-sensitive equals, so
																		// "J Smith" does not match "j smith". An empty
																		// signature list finds nothing.
																		boolean signatureFound = false;
																		for (Signature signature : signatures) {
																			if (signature
																					.getSignatureText()
																					.equals(userName)) {
																				signatureFound = true;
																				break;
																			}
																		}
																		if (signatureFound == false) {
																			// Thrown only to reach the catch below, which shows
																			// the same failure alert as a login error.
																			throw new Exception(
																					getString(R.string.login_failed_try_again));
																		}

																		// A single account completes here and returns early,
																		// so the logged-in flag below is written only on the
																		// multi-account path.
																		if (list.size() == 1) {
																			final User user = list
																					.get(0);
																			user.setUserName(userName);
																			onCallBack
																					.onCallBack(user);
																			progressDialog
																					.dismiss();
																			dismiss();
																			return;
																		}

																		ObjectPersistenceFactory
																				.buildILogin(
																						getActivity()
																								.getSharedPreferences(
																										"DocuSign.Login",
																										Context.MODE_PRIVATE))
																				.setHasLoggedIn(
																						true);

																		ArrayAdapter<User> adapter = new DSAccountAdapter(
																				getActivity(),
																				list);

																		// The picker is not cancelable, so the progress
																		// dialog and this dialog stay open until an account
																		// is chosen.
																		SimpleListDialogFragment simpleListDialogFragment = SimpleListDialogFragment
																				.newInstance(
																						adapter,
																						R.string.select_account,
																						new OnCallBackImpl() {
																							@Override
																							public void onCallBack(
																									Object object) {
																								// The picked account gets the entered user name, as
																								// on the single-account path.
																								final User user = (User) object;
																								user.setUserName(userName);
																								DSLoginDialog.this.onCallBack
																										.onCallBack(user);
																								progressDialog
																										.dismiss();
																								DSLoginDialog.this.dismiss();
																							}
																						});
																		simpleListDialogFragment
																				.setCancelable(false);
																		simpleListDialogFragment
																				.show(getFragmentManager(),
																						null);

																	} catch (Exception e) {
																		showLoginFailedAlert(progressDialog);
																	}

																}
															});

											resultLoader.startLoading();
										} catch (Exception e) {
											showLoginFailedAlert(progressDialog);
										}
									}
								});

				// Only the outer login load starts here; the signature load is started from its
				// completion, so the two requests never overlap.
				resultLoader.startLoading();
			}

		});

		TextView textView = (TextView) mRoot
				.findViewById(R.id.link_update_docusign_account_text);
		textView.setText(R.string.sign_docusign_text);
		// Showing the user name row here makes the check at the OK button apply whenever the field
		// itself is visible.
		dsAccountUserNameLayout.setVisibility(View.VISIBLE);
		dsEmailLayout.setBackgroundResource(R.drawable.control_light);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.control_padding);
		dsEmailLayout.setPadding(padding, padding, padding, padding);
		// Tapping the row or the field opens the name list only when it holds at least one name;
		// with none, nothing happens.
		dsAccountUserNameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dsRecipientNamesAdapter.getCount() >= 1) {
					switchView(1);
				}
			}
		});
		dsAccountUserName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dsRecipientNamesAdapter.getCount() >= 1) {
					switchView(1);
				}
			}
		});

		// The names are copied into a new ArrayList because the lookup below clears and refills
		// the list, which the fixed-size Arrays.asList view would not allow.
		dsRecipientNamesAdapter = new SimpleListAdapter<String>(getActivity(),
				R.layout.simple_list_item, R.id.text_view, dSUserNames == null ? new ArrayList<String>()
						: new ArrayList<String>(Arrays.asList(dSUserNames)));
		final ListView dsAccountUserNames = (ListView) mRoot
				.findViewById(R.id.user_names_listview);
		dsAccountUserNames.setAdapter(dsRecipientNamesAdapter);
		// Choosing a name fills the field and returns to the form page. switchView(0) does not
		// move the switcher; it only restores the form's cancel action.
		dsAccountUserNames.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long id) {
				dsAccountUserName.setText(dsRecipientNamesAdapter
						.getItem(index));
				viewSwitcher.showPrevious();
				switchView(0);
			}
		});

		// With preset names the email is the recipient's and cannot be edited. The user name is
		// locked too when the recipient's name is among the candidates; otherwise it is cleared
		// and left editable.
		if (dSUserNames != null) {
			emailEditText.setText(recipient.getEmail());
			emailEditText.setEnabled(false);
			if (Arrays.asList(dSUserNames).contains(recipient.getName())) {
				dsAccountUserName.setEnabled(false);
				dsAccountUserNameLayout.setEnabled(false);
				dsAccountUserName.setText(recipient.getName());
			}else{
				dsAccountUserName.setText("");
				dsAccountUserName.setEnabled(true);
			}
		} else {
			emailEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence text, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					final String email = emailEditText.getText().toString();
					// A lookup starts on every change that leaves a matching address, so typing
					// past one valid address can start several.
					if (email.matches(UI.EMAIL_REGEXP)) {

						GetRecipientNames getRecipientNames = new GetRecipientNames(
								getDialog().getContext(), email, false) {
							@Override
							protected void onPostExecute(
									String[] recipientsNames) {
								// Each finished lookup clears the user name and re-enables it. The
								// list is replaced only when names came back, so an empty result
								// keeps the previous names.
								super.onPostExecute(recipientsNames);
								dsAccountUserName.setText("");
								dsAccountUserName.setEnabled(true);
								if (recipientsNames.length > 0) {
									ArrayList<String> items = dsRecipientNamesAdapter
											.getItems();
									items.clear();
									for (String name : recipientsNames) {
										items.add(name);
									}
									dsRecipientNamesAdapter.notifyDataSetChanged();
								}
							}
						};
						getRecipientNames.execute();
					}
				}

			});
		}

		// mRoot was inflated without attaching, so it is added here to the parent's content area.
		LinearLayout dialogContent = (LinearLayout) parentView
				.findViewById(R.id.dialog_content);
		dialogContent.addView(mRoot);

		return parentView;
	}

	/**
	 * Closes the progress dialog first, then shows the failure message. This dialog stays open so
	 * the user can try again.
	 */
	private void showLoginFailedAlert(ProgressDialog progressDialog) {
		progressDialog.dismiss();
		SimpleDialog dialog = new SimpleDialog(getActivity(), "",
				getString(R.string.login_failed_try_again), true, false, null);
		dialog.show();
	}

	/**
	 * Read only in onCreateView, so it must be called before the view is created to have any
	 * effect.
	 */
	public void setDSUserNames(String[] dSUserNames) {
		this.dSUserNames = dSUserNames;
	}

	/**
	 * 0 shows the form: cancel closes the dialog and sends null to cancelCallback. Any other value
	 * moves to the name list, and cancel then returns to the form.
	 */
	private void switchView(int tab) {
		if (tab == 0) {
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DSLoginDialog.this.dismiss();
					cancelCallback.onCallBack(null);
				}
			});
		} else {
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					switchView(0);
					viewSwitcher.showPrevious();
				}
			});
			viewSwitcher.showNext();
		}
	}
}
