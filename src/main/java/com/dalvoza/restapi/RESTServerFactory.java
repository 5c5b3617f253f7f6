/*
 * Builds the REST-backed data managers from one normalized base URL, an integrator key and the
 * application context. The constructor validates the host once. Each manager method then creates a
 * new instance sharing those three values and ignores allowReadCached. templateManager returns
 * null, so callers must check for it.
 */
package com.dalvoza.restapi;

import android.content.Context;

import com.dalvoza.dataaccess.AccountManager;
import com.dalvoza.dataaccess.CustomFieldManager;
import com.dalvoza.dataaccess.DataAccessFactory;
import com.dalvoza.dataaccess.DocumentManager;
import com.dalvoza.dataaccess.EnvelopeManager;
import com.dalvoza.dataaccess.FolderManager;
import com.dalvoza.dataaccess.ProfileManager;
import com.dalvoza.dataaccess.RecipientManager;
import com.dalvoza.dataaccess.SettingsManager;
import com.dalvoza.dataaccess.SignatureManager;
import com.dalvoza.dataaccess.TemplateManager;

import java.net.MalformedURLException;
import java.net.URL;

public final class RESTServerFactory extends DataAccessFactory
{
   private final String integratorKey;
   private final Context mCtx;
   private final URL m_Host;

   public RESTServerFactory(Context context, String host, String integratorKey)
   {
      this.integratorKey = integratorKey;

      try
      {
         // A trailing slash is added so the base ends in a directory; for example, a host string
         // ending in /v2 becomes .../v2/, and paths built later are appended beneath it. A null
         // host fails here with NullPointerException, which the catch below does not turn into
         // IllegalArgumentException.
         if (!host.endsWith("/"))
            host = host +"/";
         
         m_Host = new URL(host);
      }
      catch (MalformedURLException mue)
      {
         // A malformed host is reported as IllegalArgumentException, with the original exception
         // kept as the cause.
         throw new IllegalArgumentException("Invalid host URL.", mue);
      }

      // The application context is kept rather than the given one, so the factory and its managers
      // do not hold a shorter-lived context such as an Activity.
      mCtx = context.getApplicationContext();
   }

   public final String getHost()
   {
      // Returns only the host-name part of the URL, without scheme, port or path.
      return m_Host.getHost();
   }

   @Override
   public EnvelopeManager envelopeManager(boolean allowReadCached)
   {
      return new EnvelopeSynchronizerImpl(mCtx, m_Host, integratorKey);
   }

   @Override
   public FolderManager folderManager(boolean allowReadCached)
   {
      return new FolderGetterImpl(mCtx, m_Host, integratorKey);
   }

   @Override
   public DocumentManager documentManager(boolean allowReadCached)
   {
      return new DocumentSynchronizerImpl(mCtx, m_Host, integratorKey);
   }

   @Override
   public RecipientManager recipientManager(boolean allowReadCached)
   {
      return new RecipientSynchronizerImpl(mCtx, m_Host, integratorKey);
   }

   @Override
   public CustomFieldManager customFieldManager(boolean allowReadCached)
   {
      return new CustomFieldSynchronizerImpl(mCtx, m_Host, integratorKey);
   }

   @Override
   public AccountManager accountManager(boolean allowReadCached)
   {
      return new AccountManagerImpl(mCtx, m_Host, integratorKey);
   }

   @Override
   public ProfileManager profileManager(boolean allowReadCached)
   {
      return new ProfileSynchronizerImpl(mCtx, m_Host, integratorKey);
   }

   @Override
   public SignatureManager signatureManager(boolean allowReadCached)
   {
       return new SignatureSynchronizerImpl(mCtx, m_Host, integratorKey);
   }

   @Override
   public SettingsManager settingsManager()
   {
      return new SettingsSynchronizerImpl(mCtx, m_Host, integratorKey);
   }

   @Override
   public TemplateManager templateManager()
   {
      // No template manager is provided by the REST implementation.
      return null;
   }
}
