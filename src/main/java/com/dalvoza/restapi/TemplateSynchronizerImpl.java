/*
 * Implements template operations against a REST service: listing an account's templates, loading
 * one template with or without its documents, and creating an envelope from a template. Each
 * public method returns a new AsyncChainLoader whose doLoad does the work. doLoad builds a URL
 * with buildURL, sends it as a Call for the given user, and parses the JSON with processJson into
 * a model class, which then builds the business objects. Loading documents and reloading a created
 * envelope go to managers from DataAccessFactory and are waited on synchronously through
 * Forklift.getSync.
 */
package com.dalvoza.restapi;

import android.content.Context;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.TempEnvelope;
import com.dalvoza.bizobj.TemplateDefinition;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.DataAccessFactory;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.ProgressListener;
import com.dalvoza.dataaccess.TemplateManager;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Forklift;
import com.dalvoza.restapi.models.AccountTemplatesModel;
import com.dalvoza.restapi.models.TemplateDefinitionModel;
import com.dalvoza.restapi.models.TemplateRequestModel;
import com.dalvoza.restapi.models.TemplateResponseModel;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TemplateSynchronizerImpl extends RESTBase implements TemplateManager
{
	public TemplateSynchronizerImpl(Context ctx, URL baseURL, String integratorKey)
	{
		super(ctx, baseURL, integratorKey);
	}

	@Override
	public Loader<com.dalvoza.forklift.Result<List<Envelope>>> getTemplateDefinitions(final User user)
	{
		return new AsyncChainLoader<List<Envelope>>(getContext(), null)
		{
			@Override
			public List<Envelope> doLoad() throws DataProviderException
			{
				// The account ID fills the placeholder, and the query string requests each
				// template's recipients and documents along with the list.
				URL url = buildURL("accounts/%s/templates?include=recipients,documents", user.getAccountID());

				Call call = new Call(url, RequestType.GET, user);
				AccountTemplatesModel atm = processJson(call, AccountTemplatesModel.class);
				
				ArrayList<Envelope> templateDefinitions = new ArrayList<Envelope>();
				// If the response has no envelopeTemplates field, the array stays null and an
				// empty list is returned instead of throwing.
				if (atm.envelopeTemplates != null)
				{
					for (TemplateDefinitionModel templateDefinition : atm.envelopeTemplates)
						templateDefinitions.add(templateDefinition.buildTemplateEnvelope());
				}
				
				return templateDefinitions;
			}
		};
	}

	@Override
	public AsyncChainLoader<Envelope> loadTemplate(final TemplateDefinition tmplDef, final User user)
	{
		// Delegates with getDocs false, so no documents are fetched.
		return loadTemplate(tmplDef, user, false);
	}

	@Override
	public AsyncChainLoader<Envelope> loadTemplate(final TemplateDefinition tmplDef, final User user, final boolean getDocs)
	{
		return new AsyncChainLoader<Envelope>(getContext(), null)
		{
			@Override
			public Envelope doLoad() throws ChainLoaderException
			{
				// The template URI is appended directly after the account ID with no separator, so
				// it must start with a slash. For example, account 42 and URI "/templates/abc"
				// give "accounts/42/templates/abc".
				Call call = new Call(buildURL("accounts/%s%s", user.getAccountID(), tmplDef.getUri().toString()), RequestType.GET, user);
				TemplateResponseModel tm = processJson(call, TemplateResponseModel.class);
				Envelope tmpl = tm.buildTemplate();
				// When the response carries no template definition, the caller's definition is
				// attached so the envelope still refers to the template it came from.
				if (tmpl.getEnvelopeTemplateDefinition() == null)
					tmpl.setEnvelopeTemplateDefinition(tmplDef);

				// Documents come from the document manager synchronously inside this load and
				// replace whatever documents buildTemplate set.
				if (getDocs)
					tmpl.setDocuments(Forklift.getSync(DataAccessFactory.getFactory().documentManager(false).getTemplateDocuments(tmpl, user)).get());

				return tmpl;
			}
		};
	}
	
	@Override
	public Loader<com.dalvoza.forklift.Result<Envelope>> createFromTemplate(final Envelope env, final User user, final ProgressListener progListener)
	{
		return new AsyncChainLoader<Envelope>(getContext(), null)
		{
			@Override
			public Envelope doLoad() throws ChainLoaderException
			{
				// This scratch envelope only holds the ID and status taken from the POST response.
				Envelope newEnv = new TempEnvelope();
				
				// The POST body is built when requested, by serializing the source envelope
				// through TemplateRequestModel with the call's Gson instance.
				Call putEnvelope = new Call(buildURL("accounts/%s/envelopes", user.getAccountID()), RequestType.POST, user)
				{
					@Override
					public String getMessage()
					{
						return getGson().toJson(new TemplateRequestModel(env));
					}
				};
				 
				// Only the new envelope's ID is needed to fetch the full envelope afterwards.
				PostTemplateResponse resp = processJson(putEnvelope, PostTemplateResponse.class);
				newEnv.setID(resp.envelopeId);
				newEnv.setStatus(resp.status);
				
				// Load the newly created envelope.
				return Forklift.getSync(DataAccessFactory.getFactory().envelopeManager(false).loadEnvelope(newEnv.getID(), user)).get();
			}			
		};
	}
	
	/**
	 * Receives the POST response; createFromTemplate reads envelopeId and status from it.
	 */
	private static class PostTemplateResponse
	{
		public UUID envelopeId;
		public String uri;
		public Envelope.Status status;
		public Date statusDateTime;
	}
}
