/*
 * Fetches an envelope's custom fields: the returned AsyncChainLoader, when run, GETs the account-
 * and envelope-scoped custom_fields path with the user passed to the Call, then turns the parsed
 * EnvelopeCustomFieldsModel into a list of CustomField.
 */
package com.dalvoza.restapi;

import android.content.Context;

import com.dalvoza.bizobj.CustomField;
import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.CustomFieldManager;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.restapi.models.EnvelopeCustomFieldsModel;

import java.net.URL;
import java.util.List;

public class CustomFieldSynchronizerImpl extends RESTBase implements CustomFieldManager
{

    public CustomFieldSynchronizerImpl(Context ctx, URL baseURL, String integratorKey)
    {
        super(ctx, baseURL, integratorKey);
    }

    @Override
    public AsyncChainLoader<List<CustomField>> getCustomFields(final Envelope env, final User user)
    {
        return new AsyncChainLoader<List<CustomField>>(getContext(), null)
        {
            @Override
            public List<CustomField> doLoad() throws DataProviderException
            {
                // The path takes the user's account GUID and then the envelope's id, in that
                // order.
                EnvelopeCustomFieldsModel ecfm = processJson(new Call(buildURL("accounts/%s/envelopes/%s/custom_fields", user.getAccountID(), env.getID())
						, RequestType.GET, user), EnvelopeCustomFieldsModel.class);
                // The list is built by the model's buildCustomFieldList.
                return ecfm.buildCustomFieldList();
            }
        };


    }
}
