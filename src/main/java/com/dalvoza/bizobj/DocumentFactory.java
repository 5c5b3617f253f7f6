/*
 * Turns a file or content Uri handed in with an Intent into a Document whose bytes are copied into
 * a temporary file, choosing a reader by Uri scheme and provider host. buildDocument delegates to
 * createDocumentFromUri, which builds a TempDocument through the scheme dispatch and applies
 * Intent-supplied names and MIME types. It then checks the MIME type against
 * Document.SUPPORTED_MIME_TYPES, downsizes large images in place, and last checks the stored size.
 * TempDocument is the private file-backed Document that is returned, and it can cross a Parcel by
 * its file path.
 */
package com.dalvoza.bizobj;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.draderio.utils.IOUtils;
import com.dalvoza.common.DSUtil;
import com.dalvoza.common.FileSizeException;
import com.dalvoza.common.UnsupportedMIMETypeException;
import com.dalvoza.common.UnsupportedSchemeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class DocumentFactory
{
    /**
     * Longest side, in pixels, an image may keep; enforceMaxDimension scales anything larger so
     * its longer side equals this value.
     */
    private final static int MAX_IMAGE_SIZE = 1024;

    /**
     * @param context Call created from
     * @param intent Intent with Document(s)
     * @param uri Document to build
     * @return The document built from the uri
     * @throws IOException 
     */
    public static Document buildDocument(final Context context, final Intent intent, final Uri uri) throws IOException
    {
        // Unsupported schemes, unsupported MIME types, empty data and oversize data all surface as
        // exceptions from here, never as a null result.
        return createDocumentFromUri(context, intent, uri);
    }

    private static Document createDocumentFromUri(final Context context, final Intent intent, final Uri uri) throws IOException, UnsupportedSchemeException, UnsupportedMIMETypeException
    {
        ContentResolver resolver = context.getContentResolver();
        // The copy target for every reader below; its size is measured only after any image resize
        // has rewritten it.
        File tempFile = IOUtils.getTempFile(context, "DSI.tmp");
        TempDocument newDoc = createUriDocument(tempFile, context, uri, resolver, intent);
        
        // For this provider's attachment Uris the Intent extras carry the real name and type: a
        // name extra wins if present, a still-null name becomes empty, and the Intent type
        // replaces whatever type the reader found, even when the Intent type is null.
        if(uri != null && uri.getHost().contentEquals("com.motorola.blur.service.email.engine.EmailProvider"))
        {
            String filename = intent.getStringExtra("com.motorola.blur.email.attachment.extra.FILENAME");
            if (null != filename)
            {
                newDoc.setName(filename);
            }
            if(newDoc.getName() == null)
            {
                newDoc.setName("");
            }
            newDoc.setMimeType(intent.getType());
        }
        
        if(newDoc.getMimeType() == null || !Document.SUPPORTED_MIME_TYPES.contains(newDoc.getMimeType().startsWith("image/") ? "image/*" : newDoc.getMimeType()))
        {
            throw new UnsupportedMIMETypeException(newDoc.getMimeType());
        }
        
        // Runs after the type check, so only accepted images are resized, and before the size
        // checks, so both limits apply to the rewritten file.
        if(newDoc.getMimeType().startsWith("image/"))
        {
            enforceMaxDimension(newDoc);
        }
        
        /* For Hijacked Documents from Gmail...
           
           Expecting...
           // -- Intent Extras --
           Extra: com.docsign.ink.DSApplication.GMailDocumentName
           Type: java.lang.String
           Value: MyDocument.PDF
        */
        String correctFileName = intent.getStringExtra("com.docsign.ink.DSApplication.GMailDocumentName");
        
        // Applied last, so this name overrides both the reader's name and the provider branch
        // above.
        if (null != correctFileName)
        {
            newDoc.setName(correctFileName);
        }
        
        // Empty data is rejected; getDataSize reads the temp file's length in bytes.
        if ((newDoc.getDataSize() < 1)) 
        {      
            throw new IllegalArgumentException();
        }
        
        // Data over 2.621E07 bytes, that is 26,210,000, is rejected; the long size is promoted to
        // double for the comparison.
        if ((newDoc.getDataSize() > 2.621E07)) 
        {      
            throw new FileSizeException();
        }
        
        return newDoc;
    }

    /**
     * Reads only the image bounds first. When either side exceeds MAX_IMAGE_SIZE it decodes a
     * subsampled bitmap, scales it so the longer side becomes MAX_IMAGE_SIZE with the aspect ratio
     * kept, overwrites the temp file with PNG data and sets the type to image/png. Images within
     * the limit keep their bytes and type.
     */
    private static void enforceMaxDimension(final TempDocument doc) throws IOException
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(doc.getFile().getAbsolutePath(), opt);
        if( opt.outHeight > MAX_IMAGE_SIZE || opt.outWidth > MAX_IMAGE_SIZE)
        {
            opt.inJustDecodeBounds = false;
            // Resize...
            int newh = MAX_IMAGE_SIZE;
            int neww = MAX_IMAGE_SIZE;
            if(opt.outWidth > opt.outHeight)
            {
                // The sample size is the largest power of two not above the ratio, so the decoded
                // bitmap never falls below the target. For example, 3000x2000 gives 3000/1024 = 2
                // and sample size 2, so the decode is about 1500x1000 and the target is 1024 by
                // 2000*1024/3000 = 682.
                opt.inSampleSize = Integer.highestOneBit(opt.outWidth / newh); 
                neww = MAX_IMAGE_SIZE;
                newh = (opt.outHeight*MAX_IMAGE_SIZE)/opt.outWidth;       
            }
            else
            {
                // Height is the longer or equal side here, so a square 2048x2048 image lands in
                // this branch with sample size 2 and a 1024x1024 target.
                opt.inSampleSize = Integer.highestOneBit(opt.outHeight / neww);  
                neww = (opt.outWidth*MAX_IMAGE_SIZE)/opt.outHeight;
                newh = MAX_IMAGE_SIZE;
            }
            Bitmap image = BitmapFactory.decodeFile(doc.getFile().getAbsolutePath(), opt);
            // The target comes from the original outWidth and outHeight, not from the subsampled
            // bitmap, so the result is exactly neww by newh.
            Bitmap resized = Bitmap.createScaledBitmap(image,neww,newh, true);
            // Overwriting the file the bitmap came from works because decoding has already
            // finished.
            FileOutputStream outputStream = new FileOutputStream(doc.getFile());
            try {
                resized.compress(Bitmap.CompressFormat.PNG, 100 /*Ignored for PNG*/, outputStream);
                
            } finally {
                outputStream.close();
            }
            // The stored bytes are now PNG whatever the source format was, so the type must
            // follow.
            doc.setMimeType("image/png");
        }
        
    }

    /**
     * Writes a ready byte array into the temp file and takes the MIME type from extra[1] and the
     * name from extra[0], so extra needs at least two entries.
     */
    private static TempDocument createEvernoteDocument(final File tempFile, final byte[] document, final String[] extra) throws IOException
    {
        TempDocument tempDoc = new TempDocument(tempFile);
        FileOutputStream fileStream = new FileOutputStream(tempDoc.getFile());
        try {
            fileStream.write(document);
        } finally {
            fileStream.close();
        }
        tempDoc.setMimeType(extra[1]);
        
        // Shortcut for loose mimes obtained from the world
        if ("application/excel".equals(tempDoc.getMimeType().toLowerCase(Locale.ENGLISH)))
        {
            tempDoc.setMimeType("application/vnd.ms-excel");
        }
        tempDoc.setName(extra[0]);
        return tempDoc;
    }
    
    /**
     * Picks a reader by Uri scheme, compared case-sensitively. "file" Uris are copied and named
     * from their path, "content" Uris go through the provider-specific logic, and any other scheme
     * raises UnsupportedSchemeException.
     */
    private static TempDocument createUriDocument(final File tempFile, final Context context, final Uri fileUri, final ContentResolver resolver, final Intent intent) throws IOException
    {
        TempDocument newDoc = null;
        if(fileUri.getScheme().contentEquals("file"))
        {
            newDoc = createFileDocument(tempFile, fileUri, resolver, intent.getType());
        }
        else if(fileUri.getScheme().contentEquals("content"))
        {
            newDoc = createContentDocument(tempFile, resolver, fileUri, intent);
        }
        else
        {
            throw new UnsupportedSchemeException(fileUri.getScheme());
        }
        return newDoc;
    }

    /**
     * Builds a document from a content scheme Uri
     * @param tempFile File the data is copied to
     * @param resolver Content Resolver from Activity
     * @param fileUri Uri to query
     * @param intent Intent we are primary working with
     * @return A Document that contains the data
     * @throws IOException
     */
    protected static TempDocument createContentDocument(final File tempFile, final ContentResolver resolver, final Uri fileUri, final Intent intent) throws IOException
    {
        // Uri is a Content Uri so we must execute a query
        
        // 1. FIRST TEST FOR ES FILE EXPLORER - it is possible to open the file directly via
        // The column data, if we can read it, we will change the intent to point directly to
        // the file.
        //
        if(fileUri.getHost().contentEquals("com.estrongs.files"))
        {
            // Holds the filesystem path from the data column, if the provider supplies one.
            String fName = "";
            // A null projection returns all columns, so the data column can be looked up by name.
            final Cursor resp = resolver.query(fileUri, null, null, null, null);
            try
            {
                // A missing cursor or a result with no row means the Uri cannot be described; the
                // finally block still closes any cursor.
                if (resp == null || !resp.moveToFirst())
                {
                    throw new IllegalArgumentException();
                }
                
                int dataIdx = resp.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIdx != -1)
                {
                    fName = resp.getString(dataIdx);
                }
            }
            finally
            {
                if (resp != null)
                {
                    resp.close(); 
                } 
            }
            final java.io.File file = new java.io.File(fName);
            // The file is read directly only when it exists and its canonical path lies outside
            // the device data directory; otherwise the generic content copy at the end of this
            // method runs.
            if(file.exists() && !isInDataDirectory(file))
            {
                return createFileDocument(tempFile, Uri.fromFile(file), resolver, intent.getType());
            }
        }
        
        // 2. IF WE GET HERE, IT IS NOT ES - SO WE CONTINUE ON AS NORMAL
        else if(fileUri.getHost().contentEquals("com.quickoffice.mx.samsung"))
        {
            // This provider carries the type in the MIME-TYPE query parameter; if the parameter is
            // absent the value is null and the resolver's reported type is used instead.
            String realMime = fileUri.getQueryParameter("MIME-TYPE");
            return createContentDocument(tempFile, resolver, fileUri, realMime);
        }
            
        return createContentDocument(tempFile, resolver, fileUri, !"image/*".equalsIgnoreCase(intent.getType()) ? intent.getType() : null );
    }

    /**
     * Canonical paths resolve symbolic links and ".." segments before the prefix test, and the
     * trailing separator stops sibling names from matching. For a data directory whose canonical
     * path is "/data", "/data/app/x" matches but "/database/x" does not.
     */
    private static boolean isInDataDirectory(final File file) throws IOException
    {
        String dataDir = Environment.getDataDirectory().getCanonicalPath();
        if (!dataDir.endsWith(File.separator))
        {
            dataDir = dataDir + File.separator;
        }
        return file.getCanonicalPath().startsWith(dataDir);
    }

    /**
     * Copies the Uri's stream into the temp file and sets the given type, or the ContentResolver's
     * type when none is given; setting the name is left to the caller.
     */
    private static TempDocument createUriDocument(final File tempFile, final ContentResolver resolver, final Uri fileUri, final String mimeType) throws IOException
    {
        TempDocument newDoc = new TempDocument(tempFile);
        FileOutputStream fileStream = null;
        InputStream in = null;
        try {
            fileStream = new FileOutputStream(tempFile);
            in = resolver.openInputStream(fileUri);
            // Both streams are closed in finally, input first, even when piping fails, and the
            // exception still propagates.
            DSUtil.pipe(in, fileStream);
        } finally {
            if (in != null) {
                in.close();
            }
            if (fileStream != null) {
                fileStream.close();
            }
        }   
        newDoc.setMimeType(mimeType == null ? resolver.getType(fileUri) : mimeType);
        return newDoc;
    }
    
    /**
     * Copies the file and derives name and type from the last path segment. For "report.final.pdf"
     * the name is "report.final" and, when the Intent has no type, the extension "pdf" is
     * lower-cased and mapped through MimeTypeMap. Without a dot the name is empty and the lookup
     * gets an empty extension. A non-null Intent type always wins.
     */
    private static TempDocument createFileDocument(final File tempFile, final Uri fileUri, final ContentResolver resolver, final String intentType) throws IOException
    {
        FileOutputStream fileStream = null;
        InputStream in = null;
        try {
            fileStream = new FileOutputStream(tempFile);
            in = resolver.openInputStream(fileUri);
            DSUtil.pipe(in, fileStream);
        } finally {
            if (in != null) {
                in.close();
            }
            if (fileStream != null) {
                fileStream.close();
            }
        }
        
        String lastSegment = fileUri.getLastPathSegment();
        int nameIdx = lastSegment.lastIndexOf('.');
        
        TempDocument doc = new TempDocument(tempFile);
        doc.setName(nameIdx == -1 ? "" : lastSegment.substring(0, nameIdx));
        doc.setMimeType(intentType == null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension((nameIdx == -1 ? "" : lastSegment.substring(nameIdx + 1).toLowerCase(Locale.ENGLISH))) : intentType);
        
        return doc;
    }
    
    /**
     * Copies the data, then queries the provider once to name the document: the title column is
     * preferred, then the display name, then the fixed name "Document".
     */
    private static TempDocument createContentDocument(final File tempFile, final ContentResolver resolver, final Uri fileUri, final String mimeType) throws IOException
    {
        TempDocument newDoc = createUriDocument(tempFile, resolver, fileUri, mimeType);
        
        // These providers are queried with a size-only projection
        String[] projection = null;
        // For these two hosts the projection asks only for a size column. The title and
        // display-name lookups below then find no column unless the provider returns more than
        // requested, and the name falls back to "Document".
        if(fileUri.getHost().contentEquals("com.maildroid")){
            projection = new String[] {MediaStore.Images.Media.SIZE};
        }
        else if(fileUri.getHost().contentEquals("com.android.gallery3d.provider")){
            projection = new String[] {"_size"};
        }
        final Cursor resp = resolver.query(fileUri, projection, null, null, null);
        try
        {
            // As in the other content reader, a result with no row is reported as
            // IllegalArgumentException.
            if (resp == null || !resp.moveToFirst())
            {
                throw new IllegalArgumentException();
            }
            
            String title = null;
            int idx = resp.getColumnIndex(MediaStore.MediaColumns.TITLE);
            if (idx != -1)
            {
                title = resp.getString(idx);
            }

            String dispName = null;
            idx = resp.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (idx != -1)
            {
                dispName = resp.getString(idx);
            }
            
            if (title == null)
            {
                if (dispName != null)
                    title = dispName;
                else
                {
                    title = "Document";
                }
            }
            // setName also rewrites some characters, so the stored name may differ from the column
            // text.
            newDoc.setName(title);
        }
        finally
        {
            if (resp != null)
            {
                resp.close();
            }
        }
        return newDoc;
    }

    /**
     * File-backed Document that keeps its own name, type, id and order beside the data file. A
     * parcel carries only the file path, so the file must still exist wherever the parcel is read.
     */
    private static class TempDocument extends FileDocument
    {

        private String m_Name;
        /**
         * The data file returned by getFile, which FileDocument opens for the stream and measures
         * for the size.
         */
        private File mData;
        private String m_MimeType;
        private int m_ID;
        private int m_Order;
        
        /**
         * Reads fields in exactly the order writeToParcel writes them: path, type, id, name,
         * order. The name is assigned directly, without setName's replacements.
         */
        TempDocument(Parcel in)
        {
            mData = new File(in.readString());
            setMimeType(in.readString());
            setID(in.readInt());
            m_Name = in.readString();
            setOrder(in.readInt());
        }
        
        /**
         * Copies another document's data into file. An IOException during the copy is printed and
         * not rethrown, and the source's type and name are still applied.
         */
        public TempDocument(final File file, final Document document)
        {
            this.mData = file;
            FileOutputStream fileStream = null;
            InputStream in = null;
            try 
            {
                try 
                {
                    fileStream = new FileOutputStream(getFile());
                    in = document.getDataStream();
                    DSUtil.pipe(in, fileStream);
                } 
                finally 
                {
                    if (in != null) {
                        in.close();
                    }
                    if (fileStream != null) {
                        fileStream.close();
                    }
                }
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
            
            m_MimeType = document.getMimeType();
            this.setName(document.getName());
        }
        
        public TempDocument(File file) 
        {
            mData = file;
        }
        
        @Override
        protected File getFile()
        {
            return mData;
        }

        /**
         * Null becomes "Document", and "&#", "<" and ">" are each replaced by an underscore, in
         * that order; for example "a<b>&#1" becomes "a_b__1".
         */
        @Override
        public void setName(String name)
        {
            m_Name = name;
            if(m_Name == null)
            {
                m_Name = "Document";
            }
            m_Name = m_Name.replace("&#", "_");
            m_Name = m_Name.replace("<", "_");
            m_Name = m_Name.replace(">", "_");
        }

        /**
         * The extension known for the MIME type wins, and only when there is none is the text
         * after the last dot of the name used. So a type of image/png yields "png" even for a name
         * ending in ".jpg", and a null type with the name "scan.JPG" yields "JPG".
         */
        @Override
        public String getFileExtension()
        {
            String mExt = null;
            if(m_MimeType != null) {
                mExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(m_MimeType.toLowerCase(Locale.ENGLISH));
            }
            String nExt = null;
            int ln = m_Name.lastIndexOf(".");
            if(ln > -1 && ln < m_Name.length()) {
                nExt = m_Name.substring(m_Name.lastIndexOf(".") + 1);
            }
            return mExt != null ? mExt : nExt;
        }
        
        @Override
        protected void setData(File f)
        {
            mData = f;
        }

        @Override
        protected String _getName()
        {
            return m_Name;
        }
        
        public void setMimeType(String mimeType)
        {
            m_MimeType = mimeType;
        }
        
        public String getMimeType()
        {
            return m_MimeType;
        }

        public void setID(int id)
        {
            m_ID = id;
        }
        
        public int getID()
        {
            return m_ID;
        }

        public void setOrder(int order)
        {
            m_Order = order;
        }
        
        public int getOrder()
        {
            return m_Order;
        }
        
        public int describeContents()
        {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int flags)
        {
            // Only the file path is written, not the file contents.
            parcel.writeString(getFile().getAbsolutePath());
            parcel.writeString(getMimeType());
            parcel.writeInt(getID());
            parcel.writeString(getName());
            parcel.writeInt(getOrder());
        }
        
        /**
         * Lets the Android framework rebuild instances from a Parcel through the Parcel
         * constructor.
         */
        public static final Parcelable.Creator<TempDocument> CREATOR = new Parcelable.Creator<TempDocument>()
        {
            public TempDocument createFromParcel(Parcel in) 
            {
                return new TempDocument(in);
            }

            public TempDocument[] newArray(int size) 
            {
                return new TempDocument[size];
            }
        };
    }
}
