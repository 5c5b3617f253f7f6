/*
 * Acts as a REST-backed DocumentManager that uploads, lists, downloads and renders envelope and
 * template documents, with each operation wrapped in an AsyncChainLoader so the network work runs
 * in doLoad. Uploads go through EnvDefAndDocumentUpload and are checked against the parsed
 * PutDocumentsResponse. Listing and combined-document calls share one download path,
 * generateDocumentData, which writes each document's bytes to a file under the app's restData
 * directory and turns the DocumentModel into a Document. Envelope versus template is decided
 * either by an explicit flag or by the envelope having no ID but a template definition.
 */
package com.dalvoza.restapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.Loader;

import com.draderio.core.UserData;
import com.dalvoza.bizobj.Document;
import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.User;
import com.dalvoza.common.DSUtil;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.DocumentManager;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.forklift.Result;
import com.dalvoza.restapi.models.DocumentModel;
import com.dalvoza.restapi.models.ErrorDetailsModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class DocumentSynchronizerImpl extends RESTBase implements DocumentManager 
{
    /**
     * JSON shape of the upload response, parsed by Gson in addDocuments; an entry with non-null
     * errorDetails marks that document as failed.
     */
    public static class PutDocumentsResponse {
        public UUID envelopeId;
        public EnvelopeDocument[] envelopeDocuments;
        
        public static class EnvelopeDocument {
            public int documentId;
            public String name;
            public String type;
            public URL uri;
            public int order;
            public ErrorDetailsModel errorDetails;
        }
    }
    
    public DocumentSynchronizerImpl(Context ctx, URL baseUrl, String integratorKey) {
        super(ctx, baseUrl, integratorKey);
    }
    
    /**
     * Returns the shared cache directory for downloaded document files, creating it if needed.
     */
    static File getDataDirectory(Context ctx) throws IOException {
        final File restData = new File(ctx.getFilesDir(), "restData");
        // mkdirs returns false both on failure and when the directory already exists, so the
        // isDirectory check tells the two apart and only a real failure throws.
        if ( !restData.mkdirs() && !restData.isDirectory() ) {
            throw new FileNotFoundException(
                    "Unable to create REST data directory: " + restData.getAbsolutePath());
        }
        return restData;
    }

    @Override
    public Loader<Result<Void>> addDocuments(final User user, 
            final Envelope env, final Document... doc) 
    {
        return new AsyncChainLoader<Void>(getContext(), null) {
            @Override
            public Void doLoad() throws DataProviderException 
            {
                // A mutable copy of the varargs array, because matched documents are removed from
                // it below; Arrays.asList alone would not support removal.
                final LinkedList<Document> list = new LinkedList<Document>();
                list.addAll(Arrays.asList(doc));
                final InputStreamReader reader = new InputStreamReader(DocumentSynchronizerImpl.this.request(
                        new EnvDefAndDocumentUpload(
                        getGson(), 
                        buildURL("accounts/%s/envelopes/%s/documents", user.getAccountID(), env.getID()), 
                        RequestType.PUT, user, null, env, list, DocumentSynchronizerImpl.this)));
                final PutDocumentsResponse pdr;
                try {
                    // The reader is closed in the finally whether or not parsing succeeds.
                    pdr = getGson().fromJson(reader, PutDocumentsResponse.class);
                } finally {
                    IOUtils.closeQuietly(reader);
                }
                
                // Each document whose ID appears in the response with no errorDetails is struck
                // from the list. For example, uploading IDs 1 and 2 with a response reporting 1
                // clean and 2 with errorDetails leaves [2], so the load fails; a document missing
                // from the response also stays and fails the load.
                for (PutDocumentsResponse.EnvelopeDocument pdrdoc : pdr.envelopeDocuments) {
                    Iterator<Document> iter = list.iterator();
                    while (iter.hasNext()) {
                        final Document listdoc = iter.next();
                        if (pdrdoc.documentId == listdoc.getID() && pdrdoc.errorDetails == null)
                            iter.remove();
                    }
                }
                if ( list.size() > 0 )
                    throw new DataProviderException("Some documents failed to upload.");
                else
                    return null;
            } 
        };
    }
    
    @Override
    public Loader<Result<Void>> deleteLibraryDocument(User user, Document doc) 
    {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Loader<Result<List<? extends Document>>> getLibraryDocuments(User user) 
    {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Loader<Result<Void>> changeDocumentData(User user, Envelope Env, 
            Document doc) 
    {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Loader<Result<Void>> deleteDocument(User user, Envelope Env,
            Document doc) 
    {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Loader<Result<Void>> updateLibrary(User user,
            List<? extends Document> docs) 
    {
        throw new UnsupportedOperationException("Not Implemented");
    }
    
    @Override
    public Loader<Result<Bitmap>> renderPage(final User user, final Envelope env, 
            final Document doc, final int page, final int width, final int height, final int dpi) 
    {
        return new AsyncChainLoader<Bitmap>(getContext(), null) {
            @Override
            public Bitmap doLoad() throws DataProviderException {
                //Checking to see if the envelope is a valid template. It should have
                //no UUID and have an envelopeTemplateDefinition.
                final boolean isTemplate = env.getID() == null
                        && env.getEnvelopeTemplateDefinition() != null;
                final String type = isTemplate ? "templates" : "documents";
                final UUID id = isTemplate ? env.getEnvelopeTemplateDefinition().getID() : env.getID();
                // Clamps the requested resolution to the range 1..310, so a dpi of 0 becomes 1 and
                // 600 becomes 310.
                final int correctedDpi = Math.max(1, Math.min(310, dpi));
                final Call call = new Call(
                        buildURL("accounts/%s/%s/%s/documents/%d/pages/%d/page_image?dpi=%d&max_width=%d&max_height=%d", 
                                user.getAccountID(), type, id, doc.getID(), 
                                page, correctedDpi, width, height),
                                RequestType.GET, user);
                // The response stream is decoded straight into a Bitmap; a close failure is only
                // printed, so the decoded image is still returned.
                final InputStream is = request(call);
                final Bitmap bmp = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bmp;
            }
        };
    }

    @SuppressWarnings("unused")
    private int bytesIndexOf(byte[] source, byte[] search, int fromIndex) {
        boolean pass = false;
        int i;
        for (i = fromIndex; i < source.length - search.length; i++) {
            if (source[i] == search[0]) {
                pass = true;
                for (int j = 0; j < search.length; j++) {
                    if (source[i + j] != search[j]) {
                        pass = false;
                    }
                }
            }

            if (pass) {
                break;
            }
        }

        return !pass ? -1 : i;
    }

    @Override
    public Loader<Result<List<? extends Document>>> getAllDocuments(final Envelope env, 
            final User user)
    {
        return getAllDocuments(env, user, false);
    }

    @Override
    public Loader<Result<List<? extends Document>>> getTemplateDocuments(
            final Envelope tmpl, final User user) 
    {
        return getAllDocuments(tmpl, user, true);
    }
    
    /**
     * Shared body for getAllDocuments and getTemplateDocuments; when isTemplate is true the ID
     * comes from the template definition instead of the envelope.
     */
    public Loader<Result<List<? extends Document>>> getAllDocuments(final Envelope env, 
            final User user, final boolean isTemplate) 
    {
        return new AsyncChainLoader<List<? extends Document>>(getContext(), null) {
            @Override
            public List<? extends Document> doLoad() throws DataProviderException 
            {
                final UUID id = 
                        isTemplate ? env.getEnvelopeTemplateDefinition().getID() : env.getID();
                
                final EnvelopeDocumentsModel edm = processJson(
                        new Call(
                                buildURL("accounts/%s/envelopes/%s/documents", 
                                        user.getAccountID(), id),
                                        RequestType.GET, user),
                                         EnvelopeDocumentsModel.class);
                // A response without a documents array yields an empty list rather than an error.
                if ( edm.envelopeDocuments == null ) {
                    return Collections.emptyList();
                }
                final List<Document> list = new ArrayList<Document>(edm.envelopeDocuments.length);
                for ( DocumentModel dm : edm.envelopeDocuments ) {
                    //remove "certificate" doc if present, since it should not be listed as a normal document
                    if (!dm.documentId.contentEquals("certificate")) {                    
                        // Downloads this document's content to a file; loadDocumentData fills
                        // mimeType and data on dm itself, so getDocument on the next line sees the
                        // downloaded file. Each listed document therefore costs one extra network
                        // request.
                        loadDocumentData(env, dm, user, isTemplate);
                        Document doc = dm.getDocument();
                        list.add(doc);
                    }                    
                }
                return list;
            }
        };
    }    
        
    @Override
    public Loader<Result<Map<Envelope, Document>>> getCombinedDocumentForEach(final List<Envelope> envs, final User user) 
    {
        return getCombinedDocumentForEach(envs, user, false, false);
    }
    
    @Override
    public Loader<Result<Map<Envelope, Document>>> getCombinedDocumentForEach(
            final List<Envelope> envs, final User user, 
            final boolean includeCertificate, final boolean includeWatermark) 
    {
        // Envelopes are fetched one after another on the loader thread; the first failure throws
        // and discards every document already fetched. Keys are Envelope objects in a HashMap, so
        // envelopes that compare equal collapse to one entry.
        return new AsyncChainLoader<Map<Envelope, Document>>(getContext(), null) {
            @Override
            public Map<Envelope, Document> doLoad() throws DataProviderException {
                Map<Envelope, Document> docs = new HashMap<Envelope, Document>();
                for (Envelope env : envs) {
                    docs.put(env, getDocument(env, user, includeCertificate, includeWatermark));
                }
                return docs;
            }
        };
    }

    @Override
    public Loader<Result<Document>> getCombinedDocument(final Envelope env, final User user) 
    {
        return getCombinedDocument(env, user, false, false);
    }
    
    @Override
    public Loader<Result<Document>> getCombinedDocument(final Envelope env, final User user, 
            final boolean includeCertificate, final boolean includeWatermark) 
    {
        return new AsyncChainLoader<Document>(getContext(), null) {
            @Override
            public Document doLoad() throws DataProviderException 
            {
                return getDocument(env, user, includeCertificate, includeWatermark);
            }
        };            
    }
    
    /**
     * Fetches the single combined document for an envelope or template. Its documentId is a fixed
     * negative number chosen by getSpecialDocID from the two flags, so each flag combination gets
     * its own cache file, and it is named after the envelope subject.
     */
    private Document getDocument(final Envelope env, final User user, 
            final boolean includeCertificate, final boolean includeWatermark) throws DataProviderException 
    {
        final boolean isTemplate = env.getID() == null
                && env.getEnvelopeTemplateDefinition() != null;
        final UUID uuid = isTemplate ? env.getEnvelopeTemplateDefinition().getID() : env.getID();
        final URL url = buildURL("accounts/%s/envelopes/%s/documents/combined?certificate=%s&watermark=%s", 
                user.getAccountID(), uuid, includeCertificate, includeWatermark);
        DocumentModel dm = new DocumentModel();
        dm.documentId = String.valueOf(getSpecialDocID(includeCertificate, includeWatermark));
        dm.name = env.getSubject();
        return generateDocumentData(env, dm, user, url, isTemplate);
    }
    
    /**
     * Builds the per-document URL from the document's own ID and downloads into dm; the returned
     * Document is not needed because dm is updated in place.
     */
    private void loadDocumentData(final Envelope env, DocumentModel dm, final User user, boolean isTemplate) throws DataProviderException 
    {
        final UUID uuid = isTemplate ? env.getEnvelopeTemplateDefinition().getID() : env.getID();
        final URL url = buildURL("/accounts/%s/envelopes/%s/documents/%s", 
                user.getAccountID(), uuid, dm.documentId);
        generateDocumentData(env, dm, user, url, isTemplate);
    }
    
    private Document generateDocumentData(final Envelope env, DocumentModel dm, final User user, final URL url) throws DataProviderException {
        return generateDocumentData(env, dm, user, url, false);
    }
    
    /**
     * Opens the URL, attaches authentication, records the content type and streams the body into a
     * file named from the envelope or template ID plus documentId, so a later download of the same
     * document overwrites the same file. Any IOException, including failure to create the cache
     * directory, is wrapped in a DataProviderException.
     */
    private Document generateDocumentData(final Envelope env, DocumentModel dm, final User user, final URL url, boolean isTemplate) throws DataProviderException {
        try {
            // A null model is replaced with a fresh one named after the envelope subject.
            if (dm == null) {
                dm = new DocumentModel();
                dm.name = env.getSubject();
            }

            //setup call
            final URLConnection urlConnection = url.openConnection();
            final String token = UserData.getInstance().getUser().getDocuSignInfo().getAccessToken();
            // A non-empty access token from the current UserData user is sent as a Bearer token;
            // otherwise an XML credential header is built from the user ID, password and
            // integrator key, with empty strings when user is null.
            if(!StringUtils.isEmpty(token))
            {
                urlConnection.addRequestProperty("Authorization", "Bearer " + UserData.getInstance().getUser().getDocuSignInfo().getAccessToken());
            }
            else
            {
                urlConnection.addRequestProperty(
                        "X-DocuSign-Authentication", 
                        String.format(Locale.US,
                                "<DocuSignCredentials><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password><IntegratorKey>%s</IntegratorKey></DocuSignCredentials>",
                                user != null ? user.getUserID().toString() : "",
                                        user != null ? user.getPassword() : "",
                                                mIntegratorKey));
            }
            urlConnection.addRequestProperty("Accept", "application/json");
            // getContentType connects to the server, so the request headers must all be added
            // above this line.
            dm.mimeType = urlConnection.getContentType();
            //pull data stream to file
            final UUID id = isTemplate ? env.getEnvelopeTemplateDefinition().getID() : env.getID();
            dm.data = new File(getDataDirectory(getContext()), 
                    id.toString() + "_" + dm.documentId);
            InputStream is = null;
            FileOutputStream fos = null;
            // The output file is opened before the input stream, and the finally closes whichever
            // streams were actually opened.
            try {
                fos = new FileOutputStream(dm.data);
                is = urlConnection.getInputStream();
                DSUtil.pipe(is, fos);
            } finally {
                if ( is != null ) is.close();
                if ( fos != null ) fos.close();
            }
        } catch (IOException e) {
            throw new DataProviderException(e);
        }
        
        return dm.getDocument();
    }
    
    /**
     * Maps the two flags to four consecutive values starting at Integer.MIN_VALUE: neither gives
     * MIN_VALUE (-2147483648), certificate only gives MIN_VALUE + 1, watermark only gives
     * MIN_VALUE + 2, and both give MIN_VALUE + 3.
     */
    private int getSpecialDocID(boolean includeCert, boolean includeWatermark) {
        return (!includeCert && !includeWatermark) ? Integer.MIN_VALUE
                : (includeCert && !includeWatermark)  ? Integer.MIN_VALUE + 1
                        : (!includeCert && includeWatermark)  ? Integer.MIN_VALUE + 2 : Integer.MIN_VALUE + 3;
    }
}
