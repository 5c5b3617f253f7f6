/*
 * Implements recipient operations against the REST API as AsyncChainLoader tasks that make the
 * HTTP call inside doLoad. Loading issues a GET and converts the parsed EnvelopeRecipientsModel
 * into Recipient objects. Add, delete and remind all go through updateRecipients with POST, DELETE
 * and PUT respectively; it sends the recipients as JSON and throws the first per-recipient error
 * found in the response. Replace runs add and then delete synchronously inside one loader.
 * recipientNames looks up names for an email address.
 */
package com.dalvoza.restapi;

import android.content.Context;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.TempRecipient;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.RecipientManager;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Forklift;
import com.dalvoza.restapi.models.EnvelopeRecipientsModel;
import com.dalvoza.restapi.models.InPersonSignerRecipientModel;
import com.dalvoza.restapi.models.NameAndEmailRecipientModel;
import com.dalvoza.restapi.models.SignerRecipientModel;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

 public class RecipientSynchronizerImpl extends RESTBase implements RecipientManager
 {
    public RecipientSynchronizerImpl(Context ctx, URL baseURL, String integratorKey)

    {
       super(ctx, baseURL, integratorKey);
    }

    @Override
    public AsyncChainLoader<List<Recipient>> loadRecipients(final UUID envId, final User user)
    {
       // Delegates with includeTabs set to false.
       return loadRecipients(envId, user, false);
    }

    @Override
    public AsyncChainLoader<List<Recipient>> loadRecipients(
          final UUID envId, final User user, final boolean includeTabs)
    {
       return new AsyncChainLoader<List<Recipient>>(getContext(), null)
       {
          @Override
          public List<Recipient> doLoad()
             throws DataProviderException
          {
             // includeTabs is concatenated as the text true or false into the query, and the
             // account ID and envelope ID fill the two %s slots.
             EnvelopeRecipientsModel erm = processJson(
                   new Call(buildURL("accounts/%s/envelopes/%s/recipients?include_tabs=" + includeTabs,
                         user.getAccountID(), envId), RequestType.GET, user),
                   EnvelopeRecipientsModel.class);
             return erm.buildRecipientSet();
          }
       };
    }

    @Override
    public AsyncChainLoader<Void> addRecipient(final UUID envId, final Recipient recip, final User user)
    {
       return new AsyncChainLoader<Void>(getContext(), null)
       {
          @Override
          public Void doLoad()
             throws DataProviderException
          {
             // A single recipient is wrapped in a one-element list so that the shared update path
             // serves both single and multiple recipients.
             updateRecipients(envId, Collections.singletonList(recip), user, RequestType.POST);
             return null;
          }
       };
    }

    @Override
    public AsyncChainLoader<Void> deleteRecipient(final UUID envId, final Recipient recip, final User user)
    {
       return new AsyncChainLoader<Void>(getContext(), null)
       {
          @Override
          public Void doLoad()
             throws DataProviderException
          {
             // A TempRecipient copy carries only the type and recipient ID, so the DELETE body
             // holds only the fields that identify the recipient.
             Recipient recipientToRemove = new TempRecipient();
             recipientToRemove.setType(recip.getType());
             recipientToRemove.setRecipientId(recip.getRecipientId());

             updateRecipients(envId, Collections.singletonList(recipientToRemove), user, RequestType.DELETE);
             return null;
          }
       };
    }

    @Override
    public Loader<com.dalvoza.forklift.Result<Void>> replaceRecipient(final UUID envelopeId, final Recipient oldRecipient,
          final Recipient newRecipient, final User user) {
       
       // Replacing is done by adding the new recipient and then deleting the old one.
       return new AsyncChainLoader<Void>(getContext(), null) {
          @Override
          public Void doLoad() throws ChainLoaderException
          {
             // The add and the delete are fetched one after the other, so the old recipient's
             // delete starts only after the add's result has been retrieved.
             Forklift.getSync(addRecipient(envelopeId, newRecipient, user)).get();
             Forklift.getSync(deleteRecipient(envelopeId, oldRecipient, user)).get();
             return null;
          }
       };
    }

    @Override
    public Loader<com.dalvoza.forklift.Result<Void>> remindRecipients(final User user, final UUID envelopeId,
       final List<Recipient> recipients)
    {
       return new AsyncChainLoader<Void>(getContext(), null)
       {
          @Override
          public Void doLoad() throws ChainLoaderException
          {
             // Only non-null recipients whose status is SENT or DELIVERED are kept; for example,
             // [SENT A, COMPLETED B, null] reduces to [A]. If none qualify, a PUT is still sent
             // with an empty list.
             List<Recipient> justRecipientsAndIds = new ArrayList<>();

             for (Recipient recipient : recipients)
             {
                if ((recipient != null) &&
                      ((recipient.getStatus() == Recipient.Status.SENT) || (recipient.getStatus() == Recipient.Status.DELIVERED)))
                {
                   // As in deleteRecipient, only the ID and type are copied into the request.
                   Recipient tempRecipient = new TempRecipient();
                   tempRecipient.setRecipientId(recipient.getRecipientId());
                   tempRecipient.setType(recipient.getType());
                   justRecipientsAndIds.add(tempRecipient);
                }
             }

             updateRecipients(envelopeId, justRecipientsAndIds, user, RequestType.PUT);
             return null;
          }
       };
    }

    /**
     * Every method uses the resend_envelope=true query. The body is produced by overriding
     * getMessage to serialize the given recipients through the Gson instance from getGson. The
     * reply is parsed into the same model, and its lists are scanned in the order agents, carbon
     * copies, certified deliveries, editors, in-person signers, signers. The first entry with
     * errorDetails throws, so any later errors are not reported.
     */
    private void updateRecipients(
       final UUID envId, final Collection<? extends Recipient> recipients, final User user,
       RequestType reqType)
       throws DataProviderException
    {
       EnvelopeRecipientsModel erm = processJson(
             new Call(buildURL("accounts/%s/envelopes/%s/recipients?resend_envelope=true", user.getAccountID(), envId),
                   reqType, user) {
                 @Override
                 public String getMessage()
                 {
                    // The body is built only when the call asks for its message, from the
                    // recipients captured by this method.
                    return getGson().toJson(new EnvelopeRecipientsModel(recipients));
                 }
              },
             EnvelopeRecipientsModel.class);

       //See whether we hit any errors
       if (erm.agents != null)
       {
          for (NameAndEmailRecipientModel rm : erm.agents)
          {
             if (rm.errorDetails != null)
                throw rm.errorDetails.buildException();
          }
       }

       if (erm.carbonCopies != null)
       {
          for (NameAndEmailRecipientModel rm : erm.carbonCopies)
          {
             if (rm.errorDetails != null)
                throw rm.errorDetails.buildException();
          }
       }

       if (erm.certifiedDeliveries != null)
       {
          for (NameAndEmailRecipientModel rm : erm.certifiedDeliveries)
          {
             if (rm.errorDetails != null)
                throw rm.errorDetails.buildException();
          }
       }

       if (erm.editors != null)
       {
          for (NameAndEmailRecipientModel rm : erm.editors)
          {
             if (rm.errorDetails != null)
                throw rm.errorDetails.buildException();
          }
       }

       if (erm.inPersonSigners != null)
       {
          for (InPersonSignerRecipientModel rm : erm.inPersonSigners)
          {
             if (rm.errorDetails != null)
                throw rm.errorDetails.buildException();
          }
       }

       if (erm.signers != null)
       {
          for (SignerRecipientModel rm : erm.signers)
          {
             if (rm.errorDetails != null)
                throw rm.errorDetails.buildException();
          }
       }
    }
    
    @Override
    public AsyncChainLoader<String[]> recipientNames(final User user, final String email)
    {
      return new AsyncChainLoader<String[]>(getContext(), null)
      {     
         @Override
         public String[] doLoad() throws ChainLoaderException
         {            
            // Stays null if encoding fails, and the method then returns null instead of throwing.
            RecipientNames erm = null;
            
            try
            {
               // The email is URL-encoded so that reserved characters survive the query; for
               // example, a+b@x becomes a%2Bb%40x.
               erm = processJson(
                  new Call(buildURL("accounts/%s/recipient_names?email=%s", user.getAccountID().toString(), URLEncoder.encode(email, "UTF-8")), RequestType.GET, user),
                  RecipientNames.class);
            }
            catch (UnsupportedEncodingException e1)
            { // should not occur, UTF-8 is always supported.
               e1.printStackTrace();
            }
            
            // Only the names array is returned, so multipleUsers and reservedRecipientEmail are
            // dropped. The result is also null when the response has no recipientNames field.
            return (erm == null ? null : erm.recipientNames); 
         }
      };
    }    
 }
