/*
 * Implements envelope operations against a REST service. Each public method returns an
 * AsyncChainLoader whose doLoad builds an account-scoped URL with buildURL, sends it through the
 * inherited request or processJson helpers, and maps the JSON reply onto small response models.
 * Loading an envelope chains further synchronous loads of documents, recipients and custom fields
 * through DataAccessFactory managers. Voiding and deleting share private helpers, so the combined
 * void-and-delete path voids eligible envelopes one at a time and then moves the whole list to the
 * recycle bin in one request. The requests are issued inside doLoad, not when a loader is created.
 */
package com.dalvoza.restapi;

import android.content.Context;
import android.support.v4.content.Loader;
import android.util.Log;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.TempEnvelope;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.DataAccessFactory;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.EnvelopeManager;
import com.dalvoza.dataaccess.ProgressListener;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Forklift;
import com.dalvoza.restapi.models.EnvelopeModel;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class EnvelopeSynchronizerImpl extends RESTBase implements EnvelopeManager {
	
	/**
	 * Reply to the envelope POST; createEnvelope reads only envelopeId from it.
	 */
	private static class PostEnvelopeResponse {
		public UUID envelopeId;
		public Envelope.Status status;
		public Date statusDateTime;
		public URI uri;
	}
	
	/**
	 * Reply to the recipient-view POST; both getRecipientURL overloads return its url field.
	 */
	private static class EnvelopeViewResponseModel {
		public URL url;
	}
	
	/**
	 * Request body for the recipient-view POST; each getRecipientURL overload fills a different
	 * subset of these fields.
	 */
	private static class EnvelopeViewRequestModel {
		public String clientUserId;
		public String returnUrl;
		public String authenticationMethod;
		public String email;
		public String userName;
		public String userId;
		public String recipientId;
	}
	
	public EnvelopeSynchronizerImpl(Context ctx, URL base, String integratorKey) {
		super(ctx, base, integratorKey);
	}

	/**
	 * Uploads the envelope definition and its documents in one POST to
	 * accounts/{account}/envelopes, passing progListener to the upload so it can report progress.
	 * The result is a new TempEnvelope holding only the server-assigned ID; nothing else from env
	 * is copied into it, so a caller needing the full envelope must load it again.
	 */
	public AsyncChainLoader<Envelope> createEnvelope(final Envelope env, final User user, final ProgressListener progListener) {
		return new AsyncChainLoader<Envelope>(getContext(), null) {
			@Override
			public Envelope doLoad() throws DataProviderException {
				final Envelope newEnv = new TempEnvelope();
				PostEnvelopeResponse resp = processJson(new EnvDefAndDocumentUpload(getGson(), buildURL("accounts/%s/envelopes", user.getAccountID()), RequestType.POST, user, progListener, env, env.getDocuments(), EnvelopeSynchronizerImpl.this), PostEnvelopeResponse.class);
				newEnv.setID(resp.envelopeId);
				return newEnv;
			}
		};
	}

	/**
	 * Same as the three-argument overload with getDocs true, so documents are fetched as well.
	 */
	public AsyncChainLoader<Envelope> loadEnvelope(final UUID envId, final User user) {
		return loadEnvelope(envId, user, true);
	}
	
	/**
	 * Fetches the envelope by ID, then fills it from three other managers, each awaited with
	 * Forklift.getSync inside this background load: documents only when getDocs is true,
	 * recipients and custom fields always.
	 */
	public AsyncChainLoader<Envelope> loadEnvelope(final UUID envId, final User user, final boolean getDocs) {
		return new AsyncChainLoader<Envelope>(getContext(), null) {
			@Override
			public Envelope doLoad() throws ChainLoaderException {
				EnvelopeModel em = processJson(new Call(buildURL("accounts/%s/envelopes/%s", user.getAccountID(), envId), RequestType.GET, user), EnvelopeModel.class);
				Envelope env = em.buildEnvelope();
				if (getDocs) {
					env.setDocuments(Forklift.getSync(DataAccessFactory.getFactory().documentManager(false).getAllDocuments(env, user)).get());
				}
				env.setRecipients(Forklift.getSync(DataAccessFactory.getFactory().recipientManager(false).loadRecipients(env.getID(), user, true)).get());
				env.setCustomFields(Forklift.getSync(DataAccessFactory.getFactory().customFieldManager(false).getCustomFields(env, user)).get());
				return env;
			}
		};
	}
	
	/**
	 * Wraps the envelope in a one-element list so the single and batch paths share one
	 * implementation.
	 */
	public Loader<com.dalvoza.forklift.Result<Void>> voidAndDeleteEnvelope(Envelope envelope, User user) {
		return voidAndDeleteEnvelopes(Collections.singletonList(envelope), user);
	}
	
	public Loader<com.dalvoza.forklift.Result<Void>> voidAndDeleteEnvelopes(final List<Envelope> envelopes, final User user) {
		return new AsyncChainLoader<Void>(getContext(), null) {
			@Override
			public Void doLoad() throws DataProviderException {
				List<Envelope> failed = new ArrayList<Envelope>();
				for (Envelope envelope : envelopes) {
					// Only SENT or DELIVERED envelopes are voided; envelopes in any other status
					// skip straight to the recycle-bin request below.
					if (envelope.getStatus() == Envelope.Status.SENT || envelope.getStatus() == Envelope.Status.DELIVERED) {
						try {
							_voidEnvelope(envelope, user);
						}
						catch (DataProviderException ex) {
							// A USER_NOT_ENVELOPE_SENDER error is recorded and the loop moves on
							// to the next envelope. Any other error is rethrown and ends the load
							// before the delete, though envelopes voided earlier in the loop stay
							// voided.
							if (ex instanceof RESTException && ((RESTException)ex).getErrorCode().equals(RESTException.ErrorCode.USER_NOT_ENVELOPE_SENDER)) {
								failed.add(envelope);
								continue;
							}
							else {
								throw ex;
							}
						}
					}
				}
				// Every envelope in the list is sent here, including those whose void was refused
				// above.
				_deleteEnvelopes(envelopes, user);
				return null;
			}
		};
	}
	
	/**
	 * Voids one envelope without deleting it; the PUT is sent whatever the envelope's current
	 * status.
	 */
	public Loader<com.dalvoza.forklift.Result<Void>> voidEnvelope(final Envelope envelope, final User user) {
		return new AsyncChainLoader<Void>(getContext(), null) {
			@Override
			public Void doLoad() throws DataProviderException {
				_voidEnvelope(envelope, user);
				return null;
			}
		};
	}
	
	private void _voidEnvelope(final Envelope envelope, final User user) throws DataProviderException {
		// PUT to the envelope resource; the overridden getMessage returns the JSON body, an
		// EnvelopeModel carrying status VOIDED.
		request(new RESTBase.Call(buildURL("accounts/%s/envelopes/%s", user.getAccountID(), envelope.getID()), RequestType.PUT, user) {
			@Override
			public String getMessage() {
				return getGson().toJson(new EnvelopeModel(Envelope.Status.VOIDED, "NONE"));
			}
		});
	}

	public Loader<com.dalvoza.forklift.Result<Void>> deleteEnvelope(Envelope envelope, User user) {
		return deleteEnvelopes(Collections.singletonList(envelope), user);
	}
	
	public Loader<com.dalvoza.forklift.Result<Void>> deleteEnvelopes(final List<Envelope> envelopes, final User user) {
		return new AsyncChainLoader<Void>(getContext(), null) {
			@Override
			public Void doLoad() throws DataProviderException {
				_deleteEnvelopes(envelopes, user);
				return null;
			}
		};
	}
	
	private void _deleteEnvelopes(final List<Envelope> envelopes, final User user) throws DataProviderException {
		// One PUT to the account's recycle-bin folder carries the IDs of all given envelopes in
		// list order; an empty list sends an empty ID array.
		request(new RESTBase.Call(buildURL("accounts/%s/folders/recyclebin", user.getAccountID()), RequestType.PUT, user) {
			@Override
			public String getMessage() {
				DeleteEnvelopeRequestModel derm = new DeleteEnvelopeRequestModel();
				for (Envelope envelope : envelopes) {
					derm.envelopeIds.add(envelope.getID());
				}
				return getGson().toJson(derm);
			}
		});
	}
	
	public static class DeleteEnvelopeRequestModel {

		public List<UUID> envelopeIds;
		public UUID fromFolderId;
		
		/**
		 * The list starts empty so getMessage can add IDs without a null check.
		 */
		public DeleteEnvelopeRequestModel() {
			envelopeIds = new ArrayList<UUID>();
		}
	}
	
	/**
	 * Asks for a recipient view of the envelope for the signed-in user, identified by the user's
	 * email and user ID with Password authentication, and sends urlHook as returnUrl.
	 */
	public AsyncChainLoader<URL> getRecipientURL(final User user, final UUID envelopeId, final String urlHook) {
		return new AsyncChainLoader<URL>(getContext(), null) {
			@Override
			public URL doLoad() throws DataProviderException {
				final URL url = buildURL("accounts/%s/envelopes/%s/views/recipient", user.getAccountID(), envelopeId);
				final Call call = new Call(url, RequestType.POST, user) {
					@Override
					public String getMessage() {
						EnvelopeViewRequestModel evrm = new EnvelopeViewRequestModel();
						evrm.authenticationMethod = "Password";
						evrm.clientUserId = "";
						evrm.email = user.getEmail();
						evrm.returnUrl = urlHook.toString();
						evrm.userId = user.getUserID().toString();

						String s = getGson().toJson(evrm);
						Log.d("REST", "URL: " + url.toString());
						Log.d("REST", "JSON: " + s);

						return s;
					}
				};
				return processJson(call, EnvelopeViewResponseModel.class).url;
			}
		};
	}
		
	/**
	 * Same request as the other overload, but the recipient is described by the Recipient object
	 * rather than the signed-in user.
	 */
	public AsyncChainLoader<URL> getRecipientURL(final User user, final UUID envelopeId, final Recipient recipient, final String urlHook) {
		return new AsyncChainLoader<URL>(getContext(), null) {
			@Override
			public URL doLoad() throws DataProviderException {
				final URL url = buildURL("accounts/%s/envelopes/%s/views/recipient", user.getAccountID(), envelopeId);
				final Call call = new Call(url, RequestType.POST, user) {
					@Override
					public String getMessage() {
						EnvelopeViewRequestModel evrm = new EnvelopeViewRequestModel();
						evrm.recipientId = recipient.getRecipientId();
						// Only one identification goes into the body: the recipient's user ID when
						// it has one, otherwise name and email.
						if (recipient.getUserId() != null) {
							evrm.userId = recipient.getUserId();
						}
						else {
							evrm.userName = recipient.getName();
							evrm.email = recipient.getEmail();
						}
						if (recipient.getClientUserId() != null) {
							evrm.clientUserId = recipient.getClientUserId();
						}
						evrm.authenticationMethod = "Password";
						evrm.clientUserId = recipient.getClientUserId();
						evrm.returnUrl = urlHook.toString();

						String s = getGson().toJson(evrm);
						Log.d("REST", "URL: " + url.toString());
						Log.d("REST", "JSON: " + s);

						return s;
					}
				};
				return processJson(call, EnvelopeViewResponseModel.class).url;
			}
		};
	}
}
