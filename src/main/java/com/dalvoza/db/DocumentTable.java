/*
 * Puts a local database cache in front of another DocumentManager, and each method either hands
 * the call straight to it or wraps the call in a DatabaseAsyncChainLoader built around that
 * provider's loader. The write methods for envelope documents always throw NO_RESULT in doLoad and
 * change the user's DB session only in onFallbackDelivered, once the provider's result is in. The
 * read methods answer from stored rows in doLoad only when m_AllowReadCached is set and the rows
 * exist, and they store what the provider delivers. Library documents are stored under
 * DocumentModel.LIBRARY_ID instead of an envelope row id, and their loaders have no fallback.
 * Combined documents are kept among an envelope's documents under four reserved IDs, one for each
 * certificate/watermark pair.
 */
package com.dalvoza.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Document;
import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.User;
import com.dalvoza.common.DSUtil;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.DocumentManager;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DocumentTable extends BaseTable<DocumentManager> implements DocumentManager {

    /**
     * allowReadCached goes to BaseTable; the read loaders below check m_AllowReadCached before
     * they answer from stored rows.
     */
    public DocumentTable(Context ctx, DocumentManager originalProvider, boolean allowReadCached) {
        super(ctx, originalProvider, allowReadCached);
    }


    @Override
    public Loader<Result<Void>> addDocuments(final User user, final Envelope env, final Document... docs) {

        // The provider's loader is created now and handed to the chain loader as its fallback, so
        // adding is never answered locally and the cache is written only after the provider
        // delivers.
        Loader<Result<Void>> fallback = m_Fallback.addDocuments(user, env, docs);
        return new DatabaseAsyncChainLoader<Void>(m_Context, fallback) {

            @Override
            public Void doLoad() throws ChainLoaderException {
                throw NO_RESULT;
            }

            @Override
            protected Void onFallbackDelivered(Void data, Result.Type type) throws ChainLoaderException {

                // Documents are stored under the envelope's local row id, not its remote ID; if
                // the envelope was never cached, nothing is stored and the call still succeeds.
                EnvelopeModel model = user.getDBSession().getEnvelopeModelDao().queryBuilder().where(EnvelopeModelDao.Properties.EnvelopeId.eq(env.getID())).unique();
                if (model != null) {
                    for (Document doc : docs) {
                        try {
                            // An IOException on one document ends the loop with a
                            // DataProviderException; documents inserted before it stay in the
                            // session.
                            DocumentModel.createAndInsert(doc, model.getId(), user.getDBSession());
                        } catch (IOException e) {
                            throw new DataProviderException(e);
                        }
                    }
                }
                return null;
            }
        };
    }

    @Override
    public Loader<Result<Void>> updateLibrary(final User user, final List<? extends Document> docs) {
        // No fallback is given, so doLoad itself replaces the library contents.
        return new DatabaseAsyncChainLoader<Void>(m_Context, null) {
            @Override
            public Void doLoad() throws ChainLoaderException {
                // Every row stored under LIBRARY_ID is deleted before docs are inserted, so the
                // library then holds exactly the given list; an empty list clears it.
                List<DocumentModel> entities = user.getDBSession().getDocumentModelDao().queryBuilder()
                        .where(DocumentModelDao.Properties.Envelope.eq(DocumentModel.LIBRARY_ID))
                        .build().list();

                for (DocumentModel entity : entities) {
                    user.getDBSession().delete(entity);
                }

                for (Document doc : docs) {
                    try {
                        DocumentModel.createAndInsert(doc, DocumentModel.LIBRARY_ID, user.getDBSession());
                    } catch (IOException e) {
                        throw new DataProviderException(e);
                    }
                }
                return null;
            }
        };
    }

    @Override
    public Loader<Result<Void>> changeDocumentData(final User user, final Envelope fromEnv, final Document doc) {
        Loader<Result<Void>> fallback = m_Fallback.changeDocumentData(user, fromEnv, doc);

        return new DatabaseAsyncChainLoader<Void>(m_Context, fallback) {
            @Override
            public Void doLoad() throws ChainLoaderException {
                throw NO_RESULT;
            }

            @Override
            protected Void onFallbackDelivered(Void data, Result.Type type) throws ChainLoaderException {
                // The stored row is matched by envelope row id plus document ID, so a document not
                // cached for fromEnv is left alone.
                final EnvelopeModel model = user.getDBSession().getEnvelopeModelDao().queryBuilder()
                        .where(EnvelopeModelDao.Properties.EnvelopeId.eq(fromEnv.getID())).unique();
                if (model != null) {
                    DocumentModel document = user.getDBSession().getDocumentModelDao().queryBuilder()
                        .where(DocumentModelDao.Properties.Envelope.eq(model.getId()),
                               DocumentModelDao.Properties.DocumentId.eq(doc.getID()))
                        .unique();

                    if (document != null) {
                        InputStream is = null;
                        OutputStream os = null;

                        // The nested finally closes the output before the input, and it still
                        // closes the input if closing the output throws.
                        try {
                            try {
                                // The new data overwrites the cached file in place at the row's
                                // URI; the row itself is not changed.
                                os = new FileOutputStream(document.getUri());
                                is = doc.getDataStream();

                                DSUtil.pipe(is, os);

                            } finally {
                                try {
                                    if (os != null) {
                                        os.close();
                                    }
                                } finally {
                                    if (is != null) {
                                        is.close();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // After a read or write error the file may be only partly written, so
                            // the row and its file are both removed and the error is reported as a
                            // DataProviderException.
                            user.getDBSession().getDocumentModelDao().delete(document);

                            File file = new File(document.getUri());
                            file.delete();

                            throw new DataProviderException("Document has been deleted locally.", e);
                        }
                    }
                }

                return null;
            }
        };
    }

    @Override
    public Loader<Result<Void>> deleteDocument(final User user, final Envelope env, final Document doc) {
        Loader<Result<Void>> fallback = m_Fallback.deleteDocument(user, env, doc);

        return new DatabaseAsyncChainLoader<Void>(m_Context, fallback) {
            @Override
            public Void doLoad() throws ChainLoaderException {
                throw NO_RESULT;
            }

            @Override
            protected Void onFallbackDelivered(Void data, Result.Type type) throws ChainLoaderException {
                // Local removal runs only after the provider has delivered; the row is deleted
                // first and then its file.
                final EnvelopeModel model = user.getDBSession().getEnvelopeModelDao().queryBuilder()
                        .where(EnvelopeModelDao.Properties.EnvelopeId.eq(env.getID())).unique();
                if (model != null) {
                    DocumentModel document = user.getDBSession().getDocumentModelDao().queryBuilder()
                            .where(DocumentModelDao.Properties.Envelope.eq(model.getId()),
                                    DocumentModelDao.Properties.DocumentId.eq(doc.getID()))
                            .unique();

                    if (document != null) {
                        user.getDBSession().getDocumentModelDao().delete(document);

                        File file = new File(document.getUri());
                        file.delete();
                    }
                }

                return null;
            }
        };
    }

    @Override
    public Loader<Result<Void>> deleteLibraryDocument(final User user, final Document doc) {
        // Library documents have no fallback, so removing the row and its file is the whole
        // operation, and a missing row is not an error.
        return new DatabaseAsyncChainLoader<Void>(m_Context, null) {
            @Override
            public Void doLoad() throws ChainLoaderException {
                DocumentModel document = user.getDBSession().getDocumentModelDao().queryBuilder()
                        .where(DocumentModelDao.Properties.Envelope.eq(DocumentModel.LIBRARY_ID),
                                DocumentModelDao.Properties.DocumentId.eq(doc.getID()))
                        .unique();

                if (document != null) {
                    user.getDBSession().getDocumentModelDao().delete(document);

                    File file = new File(document.getUri());
                    file.delete();
                }

                return null;
            }
        };
    }

    @Override
    public Loader<Result<List<? extends Document>>> getAllDocuments(final Envelope env, final User user) {
        Loader<Result<List<? extends Document>>> fallback = m_Fallback.getAllDocuments(env, user);

        return new DatabaseAsyncChainLoader<List<? extends Document>>(m_Context, fallback) {

            @Override
            public List<? extends Document> doLoad() throws ChainLoaderException {
                // With cached reads disabled, or with no row for the envelope, the result comes
                // from the provider.
                if (!m_AllowReadCached) {
                    throw NO_RESULT;
                }

                EnvelopeModel model = user.getDBSession().getEnvelopeModelDao().queryBuilder()
                        .where(EnvelopeModelDao.Properties.EnvelopeId.eq(env.getID())).unique();
                if (model == null) {
                    throw NO_RESULT;
                }

                // Combined documents share the envelope's document list, so they are filtered out
                // of what callers see.
                return withoutSpecialDocuments(model.getEnvelope().getDocuments());
            }

            // Copies the list, leaving out combined documents stored under reserved IDs.
            private List<Document> withoutSpecialDocuments(List<? extends Document> all) {
                ArrayList<Document> regular = new ArrayList<>();
                for (Document doc : all) {
                    if (!isSpecialDocument(doc.getID())) {
                        regular.add(doc);
                    }
                }
                return regular;
            }

            // IDs reserved for the combined documents (see getSpecialDocID).
            private boolean isSpecialDocument(int id) {
                // The four values run from Integer.MIN_VALUE to Integer.MIN_VALUE + 3, which
                // covers every result of getSpecialDocID.
                return id == Integer.MIN_VALUE
                        || id == -2147483647
                        || id == -2147483646
                        || id == -2147483645;
            }

            @Override
            protected List<? extends Document> onFallbackDelivered(List<? extends Document> data, Result.Type type) throws ChainLoaderException {
                EnvelopeModel model = user.getDBSession().getEnvelopeModelDao().queryBuilder()
                    .where(EnvelopeModelDao.Properties.EnvelopeId.eq(env.getID())).unique();

                if (model != null) {
                    // Sorting the copy leaves the order of data unchanged, but the Document
                    // objects are shared, so the renumbering below also changes the objects in
                    // data.
                    ArrayList<Document> docs = new ArrayList<>();
                    docs.addAll(data);

                    // To Insure that Document Ids List is Sorted from a small to great order.
                    Collections.sort(docs, new Comparator<Document>() {
                        public int compare(Document one, Document other) {
                            return one.getID() < other.getID() ? -1 : 1;
                        }
                    });

                    // To Assign each document an Id after Sorting.
                    for(int i = 0; i < docs.size(); i++) {
                        // For example, provider IDs 7, 3 and 12 sort to 3, 7, 12 and become 1, 2
                        // and 3.
                        docs.get(i).setID(i + 1);
                    }

                    DocumentModelDao dao = user.getDBSession().getDocumentModelDao();

                    List<DocumentModel> dbDocs = dao.queryBuilder()
                            .where(DocumentModelDao.Properties.Envelope.eq(model.getId())).list();

                    for (DocumentModel dbDoc : dbDocs) {
                        // The stored document ID is a string and is parsed here. Rows with a
                        // reserved combined-document ID are kept, so a cached combined document
                        // survives a refresh of the document list; every other row is replaced.
                        if(!isSpecialDocument(Integer.parseInt(dbDoc.getDocumentId()))) {
                            dao.delete(dbDoc);
                        }
                    }

                    try {
                        for (Document doc : docs) {
                            DocumentModel.createAndInsert(doc, model.getId(), user.getDBSession());
                        }
                    } catch (IOException e) {
                        throw new DataProviderException(e);
                    }

                    // The result is read back from the envelope's stored documents, without the
                    // combined ones; if the envelope isn't cached, the provider's renumbered list
                    // is returned as is.
                    data = withoutSpecialDocuments(model.getEnvelope().getDocuments());
                }

                return data;
            }
        };
    }

    @Override
    public Loader<Result<List<? extends Document>>> getTemplateDocuments(Envelope env, User user) {
        // We don't support local caching for templates.
        return m_Fallback.getTemplateDocuments(env, user);
    }

    @Override
    public Loader<Result<Map<Envelope, Document>>> getCombinedDocumentForEach(List<Envelope> envs, User user) {
        // Both options false selects the plain combined document, stored under Integer.MIN_VALUE.
        return getCombinedDocumentForEach(envs, user, false, false);
    }

    @Override
    public Loader<Result<Map<Envelope, Document>>> getCombinedDocumentForEach(final List<Envelope> envs, final User user,
                                                                              final boolean includeCertificate, final boolean includeWatermark) {
        Loader<Result<Map<Envelope, Document>>> fallback =
                m_Fallback.getCombinedDocumentForEach(envs, user, includeCertificate, includeWatermark);

        return new DatabaseAsyncChainLoader<Map<Envelope, Document>>(m_Context, fallback) {

            @Override
            public Map<Envelope, Document> doLoad() throws ChainLoaderException {
                if (!m_AllowReadCached) {
                    throw NO_RESULT;
                }

                Map<Envelope, Document> docs = new HashMap<>();

                for(Envelope env : envs) {
                    // An envelope with a null ID and a template definition can't be matched to a
                    // cached row, so the whole batch goes to the provider.
                    if(env.getID() == null) {
                        if(env.getEnvelopeTemplateDefinition() != null) {
                            throw NO_RESULT;
                        }
                    }

                    EnvelopeModel model = user.getDBSession().getEnvelopeModelDao().queryBuilder()
                            .where(EnvelopeModelDao.Properties.EnvelopeId.eq(env.getID())).unique();
                    if (model == null) {
                        throw NO_RESULT;
                    }

                    // The cache answers only if every envelope has a stored combined document for
                    // the requested options; one miss sends the whole batch to the provider.
                    boolean stop = false;

                    List<? extends Document> dbDocs = model.getEnvelope().getDocuments();
                    for (int i = 0; i < dbDocs.size() && !stop; i++) {
                        // The first stored document with the matching ID wins; for example, with
                        // includeCertificate true and includeWatermark false the ID must equal
                        // Integer.MIN_VALUE + 1.
                        if (isSpecialDocument(dbDocs.get(i))) {
                            docs.put(env, dbDocs.get(i));
                            stop = true;
                        }
                    }

                    if(!stop) {
                        throw NO_RESULT;
                    }
                }

                return docs;
            }

            // Unlike the four-way check in getAllDocuments, this accepts only the one reserved ID
            // that the two options select.
            private boolean isSpecialDocument(Document doc) {
                return (!includeCertificate && !includeWatermark && doc.getID() == Integer.MIN_VALUE) ||
                        (includeCertificate && !includeWatermark && doc.getID() == -2147483647) ||
                        (!includeCertificate && includeWatermark && doc.getID() == -2147483646) ||
                        (includeCertificate && includeWatermark && doc.getID() == -2147483645);
            }

            @Override
            protected Map<Envelope, Document> onFallbackDelivered(Map<Envelope, Document> data, Result.Type type) throws ChainLoaderException {
                // If any returned envelope is a template case, the provider's map is returned
                // without storing anything.
                for(Envelope env : data.keySet()) {
                    if(env.getID() == null) {
                        if(env.getEnvelopeTemplateDefinition() != null) {
                            return data;
                        }
                    }
                }

                Map<Envelope, Document> retDocs = new HashMap<Envelope, Document>();

                // The loop walks envs by index and looks each one up in data, so both must hold
                // the same number of envelopes.
                if(data.size() == envs.size()) {

                    for(int i=0;i<data.size();i++) {
                        EnvelopeModel model = user.getDBSession().getEnvelopeModelDao().queryBuilder()
                                .where(EnvelopeModelDao.Properties.EnvelopeId.eq(envs.get(i).getID())).unique();

                        if (model == null) {
                            // An uncached envelope ends the loop and returns the provider's map;
                            // combined documents already stored for earlier envelopes in this loop
                            // stay stored.
                            return data;
                        }

                        // Special Doc from Map.
                        Document doc = data.get(envs.get(i));
                        //Since this is a single (special doc), Id handling of Documents is not done.
                        deleteCombinedDocument(user, model.getId(), getSpecialDocID(includeCertificate, includeWatermark));
                        // The older copy under the same reserved ID is removed first, so each
                        // envelope keeps at most one stored combined document per option pair; the
                        // provider's Document object itself is given that ID.
                        doc.setID(getSpecialDocID(includeCertificate, includeWatermark));
                        DocumentModel dbDoc;
                        try {
                            dbDoc = DocumentModel.createAndInsert(doc, model.getId(), user.getDBSession());

                        } catch (IOException e) {
                            throw new DataProviderException(e);
                        }
                        // The returned map holds the documents read back from the new rows, keyed
                        // by the caller's envelopes, in place of the provider's objects.
                        retDocs.put(envs.get(i), dbDoc.getDocument());
                    }

                    return retDocs;
                } else {
                    throw new IllegalStateException("data size does not match parameter size");
                }
            }
        };
    }

    // Removes earlier cached rows and files of a combined document before it is stored again.
    private void deleteCombinedDocument(User user, Long envelopeId, int specialId) throws DataProviderException {
        // Rows are matched by envelope row id and reserved ID, so regular documents and the other
        // option pairs are untouched; each match loses its row and then its file.
        DocumentModelDao dao = user.getDBSession().getDocumentModelDao();
        List<DocumentModel> dbDocs = dao.queryBuilder()
                .where(DocumentModelDao.Properties.Envelope.eq(envelopeId),
                        DocumentModelDao.Properties.DocumentId.eq(specialId)).list();
        for (DocumentModel dbDoc : dbDocs) {
            dao.delete(dbDoc);
            new File(dbDoc.getUri()).delete();
        }
    }

    // Reserved document ID for each combination of certificate and watermark options.
    private int getSpecialDocID(boolean includeCert, boolean includeWatermark) {

        // Neither flag gives Integer.MIN_VALUE, certificate only gives MIN_VALUE + 1, watermark
        // only gives MIN_VALUE + 2 and both give MIN_VALUE + 3. These must stay in step with the
        // isSpecialDocument checks.
        if(!includeCert && !includeWatermark) {
            return Integer.MIN_VALUE;
        }
        else if(includeCert && !includeWatermark) {
            return -2147483647;
        }
        else if(!includeCert && includeWatermark) {
            return -2147483646;
        }
        else {
            return -2147483645;
        }
    }

    @Override
    public Loader<Result<List<? extends Document>>> getLibraryDocuments(final User user) {
        return new DatabaseAsyncChainLoader<List<? extends Document>>(m_Context, null) {

            @Override
            public List<? extends Document> doLoad() throws ChainLoaderException {
                // Library rows are read straight from the session, with no fallback and without
                // checking m_AllowReadCached.
                List<DocumentModel> dbDocs = user.getDBSession().getDocumentModelDao().queryBuilder()
                        .where(DocumentModelDao.Properties.Envelope.eq(DocumentModel.LIBRARY_ID))
                        .build().list();

                ArrayList<Document> docs = new ArrayList<>();

                // A null query result yields an empty list instead of an error.
                if (dbDocs != null) {
                    for (DocumentModel dbDoc : dbDocs) {
                        docs.add(dbDoc.getDocument());
                    }
                }

                return docs;
            }
        };
    }

    @Override
    public Loader<Result<Bitmap>> renderPage(User user, Envelope env, Document doc, int page, int maxWidth, int maxHeight, int dpi) {
        // We don't support local caching for document pages.
        return m_Fallback.renderPage(user, env, doc, page, maxWidth, maxHeight, dpi);
    }

    @Override
    public Loader<Result<Document>> getCombinedDocument(Envelope env, User user) {
        return getCombinedDocument(env, user, false, false);
    }

    @Override
    public Loader<Result<Document>> getCombinedDocument(final Envelope env, final User user,
                                                        final boolean includeCertificate, final boolean includeWatermark) {
        Loader<Result<Document>> fallback =
                m_Fallback.getCombinedDocument(env, user, includeCertificate, includeWatermark);

        return new DatabaseAsyncChainLoader<Document>(m_Context, fallback) {

            private boolean isSpecialDocument(Document doc) {
                return (!includeCertificate && !includeWatermark && doc.getID() == Integer.MIN_VALUE) ||
                       (includeCertificate && !includeWatermark && doc.getID() == -2147483647) ||
                       (!includeCertificate && includeWatermark && doc.getID() == -2147483646) ||
                       (includeCertificate && includeWatermark && doc.getID() == -2147483645);
            }

            @Override
            public Document doLoad() throws ChainLoaderException {
                // Envelopes with a null ID and a template definition are never looked up locally.
                if(env.getID() == null) {
                    if(env.getEnvelopeTemplateDefinition() != null) {
                        throw NO_RESULT;
                    }
                }

                if (!m_AllowReadCached) {
                    throw NO_RESULT;
                }

                EnvelopeModel model = user.getDBSession().getEnvelopeModelDao().queryBuilder()
                        .where(EnvelopeModelDao.Properties.EnvelopeId.eq(env.getID())).unique();
                if (model == null) {
                    throw NO_RESULT;
                }

                DocumentModelDao dao = user.getDBSession().getDocumentModelDao();

                List<DocumentModel> dbDocs = dao.queryBuilder()
                        .where(DocumentModelDao.Properties.Envelope.eq(model.getId())).list();

                for (DocumentModel dbDoc : dbDocs) {
                    // Each stored document of the envelope is compared with the one reserved ID
                    // for the options; the first match is returned, and no match sends the request
                    // to the provider.
                    if(getSpecialDocID(includeCertificate, includeWatermark) == dbDoc.getDocument().getID()) {
                        Document doc = dbDoc.getDocument();

                        if(doc != null) {
                            return doc;
                        }
                        else {
                            throw NO_RESULT;
                        }
                    }
                }

                throw NO_RESULT;
            }

            @Override
            protected Document onFallbackDelivered(Document data, Result.Type type) throws ChainLoaderException {
                // The same template case is passed through from the provider without storing.
                if(env.getID() == null) {
                    if(env.getEnvelopeTemplateDefinition() != null) {
                        return data;
                    }
                }

                EnvelopeModel model = user.getDBSession().getEnvelopeModelDao().queryBuilder()
                    .where(EnvelopeModelDao.Properties.EnvelopeId.eq(env.getID())).unique();

                if (model != null) {

                    DocumentModel dbDoc;

                    try {
                        Document doc = data;
                        // The old copy for this option pair is removed before the provider's
                        // document, given the reserved ID, is inserted; the stored copy is
                        // returned instead of data.
                        deleteCombinedDocument(user, model.getId(), getSpecialDocID(includeCertificate, includeWatermark));
                        doc.setID(getSpecialDocID(includeCertificate, includeWatermark));
                        dbDoc = DocumentModel.createAndInsert(doc, model.getId(), user.getDBSession());

                    } catch (IOException e) {
                        throw new DataProviderException(e);
                    }

                    return dbDoc.getDocument();
                }

                // With no cached envelope row, the provider's document is passed through without
                // being stored.
                return data;
            }
        };
    }
}
