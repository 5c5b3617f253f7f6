package com.dalvoza.dataaccess;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Document;
import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.User;
import com.dalvoza.forklift.Result;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The combined-document pseudo-IDs are the four consecutive values from Integer.MIN_VALUE upward:
 * -2147483648, -2147483647, -2147483646 and -2147483645. A new pseudo-ID must avoid all four and
 * real document IDs. Subtracting from these values wraps around to large positive numbers.
 */
public interface DocumentManager{

	/**
	 * The pseudo-document ID for the combined document. This value is intended to not clash with
	 * real document IDs. Actually, this value is the minimum integer value, which clients should
	 * come nowhere near to duplicating.
	 */
	public static final int COMBINED_DOCUMENT_ID = Integer.MIN_VALUE;

	/**
	 * The pseudo-document ID for the combined document with certificate. This value is intended
	 * to not clash with real document IDs. Actually, this value is one more than the minimum
	 * integer value, which clients should come nowhere near to duplicating.
	 */
	public static final int COMBINED_DOCUMENT_WITH_CERT_ID = Integer.MIN_VALUE + 1;

	/**
	 * The pseudo-document ID for the combined document with watermark. This value is intended
	 * to not clash with real document IDs. Actually, this value is two more than the minimum
	 * integer value, which clients should come nowhere near to duplicating.
	 */
	public static final int COMBINED_DOCUMENT_WITH_MARK_ID = Integer.MIN_VALUE + 2;

	/**
	 * The pseudo-document ID for the combined document with both certificate and watermark.
	 * This value is intended to not clash with real document IDs. Actually, this value is three
	 * more than the minimum integer value, which clients should come nowhere near to duplicating.
	 */
	public static final int COMBINED_DOCUMENT_WITH_BOTH_ID = Integer.MIN_VALUE + 3;
	
	/**
	 * Performs an asynchronous add of the list of documents to the supplied envelope and user.
	 * 
	 * @param u The user who is adding the documents.
	 * @param e The envelope to add the documents to.
	 * @param docs The documents to add.
	 * @return The loader for the completion (or failure) of the operation.
	 */
	public Loader<Result<Void>> addDocuments(User u, Envelope e, Document... docs);
	
	/**
	 * Changes document data asynchronously.
	 * 
	 * @param u The user who owns the document.
	 * @param e The envelope to which the document belongs.
	 * @param doc The document to change.
	 * @return The loader, which can wait for the asynchronous operation to complete.
	 */
	public Loader<Result<Void>> changeDocumentData(User u, Envelope e, Document doc);
	
	/**
	 * Deletes the requested document asynchronously.
	 * 
	 * @param u The user who owns the document.
	 * @param e The envelope containing the document.
	 * @param doc The document to delete.
	 * @return The loader, which can wait for the asynchronous operation to complete.
	 */
	public Loader<Result<Void>> deleteDocument(User u, Envelope e, Document doc);

	/**
	 * Deletes the document data contained in the library associated by the given user.
	 * 
	 * @param u The user whose library this document is to be deleted from.
	 * @param doc The document to delete.
	 * @return A loader that will fire when this deletion is complete.
	 */
	public Loader<Result<Void>> deleteLibraryDocument(User u, Document doc);

    /**
     * Loads a loader representing all of the documents in a given envelope.
     */
    public Loader<Result<List<? extends Document>>> getAllDocuments(Envelope env, User u);

	/**
	 * Retrieves a singular document which encapsulates the input file with all
	 * individual document pages stitched together.
	 * 
	 * @param e The envelope to retrieve the documents for.
	 * @param user The user whose credentials are to be used in obtaining the documents.
	 */
	public Loader<Result<Document>> getCombinedDocument(Envelope e, User user);

	/**
	 * Retrieves a singular document which encapsulates the input file with all
	 * individual document pages stitched together.
	 * 
	 * @param e The envelope to retrieve the documents for.
	 * @param user The user whose credentials are to be used in obtaining the documents.
	 * @param includeCertificate Whether the certificate page should be generated as part of the
	 *            combined document.
	 * @param includeWatermark Whether the watermark page should be generated as part of the
	 *            combined document.
	 */
	public Loader<Result<Document>> getCombinedDocument(Envelope e, User user,
		boolean includeCertificate, boolean includeWatermark);

	/**
	 * Retrieves a map of the envelopes and their respective combined documents.
	 * 
	 * @param l The list of envelopes to get combined copies of the documents for.
	 * @param u The user to use when retrieving the documents on behalf of.
	 */
	public Loader<Result<Map<Envelope, Document>>> getCombinedDocumentForEach(List<Envelope> l,
		User u);

	/**
	 * Retrieves a map of the envelopes and their respective combined documents.
	 * 
	 * @param l The list of envelopes to get combined copies of the documents for.
	 * @param u The user to use when retrieving the documents on behalf of.
	 */
	public Loader<Result<Map<Envelope, Document>>> getCombinedDocumentForEach(List<Envelope> l,
		User u, boolean includeCertificate, boolean includeWatermark);

    /**
     * Acquires the list of all available library documents for a particular user.
     * 
     * @return The loader for a list of documents that are available for all envelopes.
     */
    public Loader<Result<List<? extends Document>>> getLibraryDocuments(User u);

    /**
     * Loads a loader representing the template documents in a given envelope.
     */
    public Loader<Result<List<? extends Document>>> getTemplateDocuments(Envelope env, User u);

	/**
	 * Loads a loader that renders a page of a document.
	 * 
	 * @param u The user whose credentials are to be used in rendering the page.
	 * @param e The envelope containing the document whose rendering is to be requested.
	 * @param doc The document whose rendering is to be requested.
	 * @param page The page index for which the rendering is requested.
	 * @param width The width in pixels for the page rendering.
	 * @param height The height in pixels for the page rendering.
	 * @param dpi The number of dots per inch to render the page at.
	 */
	public Loader<Result<Bitmap>> renderPage(User u, Envelope e, Document doc, int page, int width, int height, int dpi);

	/**
	 * Updates the given documents in the library, asynchronously.
	 * 
	 * @param u The user who is updating his library.
	 * @param docs The list of documents to update.
	 * @return The loader which can wait for the asynchronous operation to complete.
	 */
	public Loader<Result<Void>> updateLibrary(User u, List<? extends Document> docs);

	/**
	 * A loader callback that does no more than load the complete file with all the document pages
	 * appended together.
	 */
	public static abstract class GetCombinedDocument
		extends GetCombinedDocumentBase<Document>{

		/**
		 * @param env The envelope to obtain the combined document for.
		 * @param user The user whose credentials are to be used.
		 * @param allowReadCached Whether it's okay to read cached data.
		 */
		public GetCombinedDocument(Envelope env, User user, boolean allowReadCached){
			// singletonList makes a fixed one-element list, so get(0) in onCreateLoader always
			// finds it. A null envelope gives a one-element list holding null.
			super(Collections.singletonList(env), user, allowReadCached);
		}

		public GetCombinedDocument(Envelope env, User user, boolean allowReadCached,
			boolean includeCertificate, boolean includeWatermark){
			// The certificate and watermark flags pass straight through to the base class and are
			// used at load time.
			super(Collections.singletonList(env), user, allowReadCached, includeCertificate, includeWatermark);
		}

		@Override
		public Loader<Result<Document>> onCreateLoader(int id, Bundle args){
			// mSync was chosen at construction from allowReadCached, so only the flags and
			// envelope vary here.
			return mSync.getCombinedDocument(mEnvelopes.get(0), m_User, mIncludeCertificate, mIncludeWatermark);
		}
	}

	/**
	 * A loader callback that assembles the combined documents of all of the supplied envelopes.
	 */
	public static abstract class GetCombinedDocumentForEach
		extends GetCombinedDocumentBase<Map<Envelope, Document>>{

		/**
		 * Creates a new instance of {@link GetCombinedDocumentForEach}.
		 * 
		 * @param envs
		 *            The list of envelopes to get combined documents for.
		 * @param user
		 *            The user whose credentials are to be used when obtaining the envelopes.
		 * @param allowReadCached
		 *            Whether a cached result is acceptable or not.
		 */
		public GetCombinedDocumentForEach(List<Envelope> envs, User user, boolean allowReadCached){
			// This constructor leaves both the certificate and watermark flags false.
			super(envs, user, allowReadCached);
		}

		/**
		 * Full-featured constructor.
		 */
		public GetCombinedDocumentForEach(List<Envelope> envs, User user, boolean allowReadCached,
			boolean includeCertificate, boolean includeWatermark){
			super(envs, user, allowReadCached, includeCertificate, includeWatermark);
		}

		/** {@inheritDoc} */
		@Override
		public Loader<Result<Map<Envelope, Document>>> onCreateLoader(int id, Bundle args){
			// The list is the caller's own instance and is not copied. Changes made after
			// construction show up when the loader is created.
			return mSync.getCombinedDocumentForEach(mEnvelopes, m_User, mIncludeCertificate, mIncludeWatermark);
		}
	}

	/**
	 * Retrieves a combined document.
	 */
	abstract static class GetCombinedDocumentBase<T>
		extends DataAccessFactory.DAFLoaderCallback<T>{

		/**
		 * Contains a reference to all of the envelopes to obtain combined documents for.
		 */
		protected List<Envelope> mEnvelopes;
		/**
		 * Provides access to the document data layer.
		 */
		protected DocumentManager mSync;
		/**
		 * Whether to include the certificate page as part of the combined document.
		 */
		protected boolean mIncludeCertificate;
		/**
		 * Whether to include the watermark page as part of the combined document.
		 */
		protected boolean mIncludeWatermark;

		/**
		 * Constructor.
		 * 
		 * @param env
		 *            The envelope to retrieve the combined document from.
		 * @param user
		 *            The user whose credentials are to be used when obtaining the envelope.
		 * @param allowReadCached
		 *            Whether a cached result is acceptable or not.
		 */
		public GetCombinedDocumentBase(Envelope env, User user, boolean allowReadCached){
			// This wraps the single envelope and delegates, so subclasses always see a list.
			this(Collections.singletonList(env), user, allowReadCached);
		}

		/**
		 * Constructor.
		 * 
		 * @param envs
		 *            The envelopes to retrieve combined documents from.
		 * @param user
		 *            The user whose credentials are to be used when obtaining the envelopes.
		 * @param allowReadCached
		 *            Whether a cached result is acceptable or not.
		 */
		public GetCombinedDocumentBase(List<Envelope> envs, User user, boolean allowReadCached){
			super(user);
			mEnvelopes = envs;
			// This needs the factory set before construction. The cached-read choice is fixed here
			// for the life of the callback.
			mSync = DataAccessFactory.getFactory().documentManager(allowReadCached);
			// Both flags default to false, the same as calling the full constructor with false,
			// false.
			mIncludeCertificate = false;
			mIncludeWatermark = false;
		}

		/**
		 * Full-fledged constructor.
		 */
		public GetCombinedDocumentBase(Envelope env, User user, boolean allowReadCached,
			boolean includeCertificate, boolean includeWatermark){
			// This wraps the single envelope in a fixed one-element list and delegates.
			this(Collections.singletonList(env), user, allowReadCached, includeCertificate, includeWatermark);
		}

		/**
		 * Full-fledged constructor.
		 */
		public GetCombinedDocumentBase(List<Envelope> envs, User user, boolean allowReadCached,
			boolean includeCertificate, boolean includeWatermark){
			super(user);
			// This stores the caller's list without copying it.
			mEnvelopes = envs;
			// The manager is resolved once here, so replacing the factory later has no effect on
			// this callback.
			mSync = DataAccessFactory.getFactory().documentManager(allowReadCached);
			mIncludeCertificate = includeCertificate;
			mIncludeWatermark = includeWatermark;
		}
	}

	/**
	 * A generator for a bitmap render loader.
	 * 
	 * This object is reusable and multiplexible.
	 */
	static abstract class RenderPage extends DataAccessFactory.DAFLoaderCallback<Bitmap>{
		private Envelope mEnvelope;
		/**
		 * This holds the same user passed to super, so it always equals m_User.
		 */
		private User mUser;
		private Document mDocument;
		private int mPage;
		private int mWidth;
		private int mHeight;
		private int mDpi;
		private DocumentManager mSync;

		/**
		 * Specifies the values needed to generate the loader.
		 * 
		 * @param env
		 *            The envelope containing the document to render.
		 * @param user
		 *            The user whose credentials are to be used in rendering the page.
		 * @param doc
		 *            The document to render from.
		 * @param page
		 *            The page in the document to render.
		 * @param width
		 *            The desired pixel width of the rendered bitmap.
		 * @param height
		 *            The desired pixel height of the rendered bitmap.
		 * @param dpi
		 *            The number of dots per inch to render the page at.
		 */
		public RenderPage(Envelope env, User user, Document doc, int page, int width, int height, int dpi){
			super(user);
			mEnvelope = env;
			mUser = user;
			mDocument = doc;
			mPage = page;
			mWidth = width;
			mHeight = height;
			mDpi = dpi;
			// Passing false means renders always use the manager for live data, regardless of
			// caller.
			mSync = DataAccessFactory.getFactory().documentManager(false);
		}

		@Override
		public Loader<Result<Bitmap>> onCreateLoader(int id, Bundle args){
			// Every loader created from this callback renders the same page with the same size and
			// dpi.
			return mSync.renderPage(mUser, mEnvelope, mDocument, mPage, mWidth, mHeight, mDpi);
		}
	}

	/**
	 * A generator for a loader that will update the user's library documents, or error.
	 * 
	 * This object is reusable and multiplexible.
	 */
	static abstract class UpdateLibrary extends DataAccessFactory.DAFLoaderCallback<Void>{
		/**
		 * The field initializer runs during construction, so the factory must already be set.
		 * Library updates use the manager that allows cached reads.
		 */
		private DocumentManager m_Sync = DataAccessFactory.getFactory().documentManager(true);
		private List<? extends Document> m_Docs;

		public UpdateLibrary(User u, List<? extends Document> docs){
			super(u);
			m_Docs = docs;
		}

		@Override
		public Loader<Result<Void>> onCreateLoader(int id, Bundle args){
			// The document list is the caller's instance and is not copied, so it is read when the
			// loader is created.
			return m_Sync.updateLibrary(m_User, m_Docs);
		}
	}

	/**
	 * A generator for loader callbacks that will load the documents of an envelope, or error.
	 */
	static abstract class GetAllDocuments extends DataAccessFactory.DAFLoaderCallback<List<? extends Document>>{
		private Envelope m_Envelope;
		private boolean m_IsTemplate;
		private DocumentManager m_Sync;

		/**
		 * Creates a loader callback that manages the loading of non-template document objects.
		 * 
		 * @param env The envelope to get the documents for.
		 * @param u The user for whom we are loading.
		 */
		public GetAllDocuments(Envelope env, User u){
			// This defaults to non-template documents.
			this(env, u, false);
		}

		/**
		 * Creates a loader callback that manages the loading of document objects.
		 * 
		 * @param env The envelope to get the documents for.
		 * @param u The user for whom we are loading.
		 * @param isTemplate Whether the desired loaded objects are template objects.
		 */
		public GetAllDocuments(Envelope env, User u, boolean isTemplate){
			super(u);
			m_Envelope = env;
			m_IsTemplate = isTemplate;
			// Passing false means document lists here are always requested live.
			m_Sync = DataAccessFactory.getFactory().documentManager(false);
		}

		@Override
		public Loader<Result<List<? extends Document>>> onCreateLoader(int id, Bundle args){
			if(m_IsTemplate){
				return m_Sync.getTemplateDocuments(m_Envelope, m_User);
			}
			return m_Sync.getAllDocuments(m_Envelope, m_User);
		}
	}

	/**
	 * A generator for loader callbacks that will delete a document from the user's library.
	 * 
	 * This object is reusable and multiplexible.
	 */
	static abstract class DeleteFromLibrary extends DataAccessFactory.DAFLoaderCallback<Void>{
		/**
		 * This is resolved at construction and uses the manager that allows cached reads. The
		 * factory must be set first.
		 */
		private DocumentManager m_Sync = DataAccessFactory.getFactory().documentManager(true);
		private Document m_Doc;

		public DeleteFromLibrary(User u, Document doc){
			super(u);
			m_Doc = doc;
		}

		@Override
		public Loader<Result<Void>> onCreateLoader(int id, Bundle args){
			return m_Sync.deleteLibraryDocument(m_User, m_Doc);
		}
	}

	/**
	 * Handles pulling the list of library documents.
	 */
	static abstract class GetLibraryDocuments extends DataAccessFactory.DAFLoaderCallback<List<? extends Document>>{
		/**
		 * This is resolved at construction and uses the manager that allows cached reads. The
		 * factory must be set first.
		 */
		private DocumentManager m_Sync = DataAccessFactory.getFactory().documentManager(true);

		/**
		 * Instantiates this class.
		 * 
		 * @param u The user to get the library documents for.
		 */
		public GetLibraryDocuments(User u){
			super(u);
		}

		@Override
		public Loader<Result<List<? extends Document>>> onCreateLoader(int id, Bundle args){
			return m_Sync.getLibraryDocuments(m_User);
		}
	}

	/**
	 * A generator for loader callbacks that will render a page of the designated document.
	 * 
	 * This object is reusable and multiplexible.
	 */
	static abstract class LoadEnvelope extends DataAccessFactory.DAFLoaderCallback<Bitmap>{
		/**
		 * All fields are final, so every loader from this callback renders the same page.
		 */
		private final DocumentManager mSync;
		private final Envelope mEnvelope;
		private final Document mDoc;
		private final int mPage;
		private final int mWidth;
		private final int mHeight;
		private final int mDpi;

		/**
		 * This constructor sets the variables used for generating a loader.
		 * 
		 * @param env The envelope to which the document to be rendered belongs.
		 * @param doc The document to render.
		 * @param page The page of the designated document to render.
		 * @param width The bitmap width to create.
		 * @param height The bitmap height to create.
		 * @param dpi The number of dots per inch to render the page at.
		 * @param u The user to request the page image.
		 * @param allowReadCached Whether to give priority to cached data.
		 */
		public LoadEnvelope(Envelope env, Document doc, int page, int width, int height, int dpi, User u, boolean allowReadCached){
			super(u);
			// Unlike RenderPage, the caller decides whether cached data may be used.
			mSync = DataAccessFactory.getFactory().documentManager(allowReadCached);
			mEnvelope = env;
			mDoc = doc;
			mPage = page;
			mWidth = width;
			mHeight = height;
			mDpi = dpi;
		}

		@Override
		public Loader<Result<Bitmap>> onCreateLoader(int id, Bundle args){
			// The user comes from m_User, which was set by super.
			return mSync.renderPage(m_User, mEnvelope, mDoc, mPage, mWidth, mHeight, mDpi);
		}
	}
}
