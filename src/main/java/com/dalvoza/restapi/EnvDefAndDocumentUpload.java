/*
 * Builds the multipart/form-data body for a document upload call: first a JSON part describing the
 * envelope, then one file part per document streamed from its data, then the closing boundary.
 * getRequestProperties finds Content-Length by writing the whole message once into a byte-counting
 * stream, so writeMessage runs twice per request. Each document's data stream is therefore opened
 * and read twice, and both passes must yield the same bytes for the declared length to match.
 */
package com.dalvoza.restapi;

import com.dalvoza.bizobj.Document;
import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.User;
import com.dalvoza.common.Base64;
import com.dalvoza.dataaccess.ProgressListener;
import com.dalvoza.restapi.models.EnvelopeModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class EnvDefAndDocumentUpload extends RESTBase.Call 
{
    /**
     * Chosen once per class load from 24 random bytes; Base64 without wrapping gives a
     * 32-character single-line boundary shared by every upload in the process.
     */
    private static final String MULTIPART_BOUNDARY;
    static {
        final Random random = new Random();
        final byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        MULTIPART_BOUNDARY = 
                    Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }
    
    private final ProgressListener m_ProgListener;
    private final Envelope m_Env;
    private final List<? extends Document> m_Docs;
    private final Gson m_Gson;
    
    EnvDefAndDocumentUpload(Gson gson, URL url, RESTBase.RequestType reqType, User user,             
            ProgressListener progListener, Envelope env, List<? extends Document> docs, RESTBase restBase) 
    {
        // Call is an inner class of RESTBase, so its constructor needs an enclosing RESTBase
        // instance, which this qualified super call supplies.
        restBase.super(url, reqType, user);
        m_ProgListener = progListener;
        m_Env = env;
        m_Docs = docs;
        m_Gson = gson;
    }
    
    @Override
    public Map<String, String> getRequestProperties() 
    {
        final Map<String, String> props = super.getRequestProperties();
        props.put("Content-Type", "multipart/form-data; boundary=" + MULTIPART_BOUNDARY);
        // Runs the full writeMessage against a counter instead of the network to learn the exact
        // body length; an IOException here is rethrown unchecked because the overridden method
        // declares no checked exceptions.
        final ByteCounterOutputStream byteCounter = new ByteCounterOutputStream();
        try {
            writeMessage(byteCounter);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        props.put("Content-Length", String.format("%d", byteCounter.getBytesWritten()));
        return props;
    }
    
    @Override
    public void writeMessage(OutputStream os) throws IOException
    {
        final OutputStreamWriter osw = new OutputStreamWriter(os);
        final String json = m_Gson.toJson(new EnvelopeModel(m_Env));
        osw.write("\r\n\r\n--");
        osw.write(MULTIPART_BOUNDARY);
        osw.write("\r\n");
        osw.write("Content-Type: application/json\r\n");
        osw.write("Content-Disposition: form-data\r\n\r\n");
        osw.write(json);
        // The writer buffers text, so it is flushed before document bytes go straight to os;
        // otherwise the part headers would land after the file data.
        osw.flush();
        
        //progress calculation
        double totalSize = 1;
        for (Document doc : m_Docs) {
            totalSize += doc.getDataSize();
        }

        final byte[] buf = new byte[4192];
        long written = 0;
        for (Document doc : m_Docs) {
            osw.write("\r\n--");
            osw.write(MULTIPART_BOUNDARY);
            osw.write("\r\n");
            osw.write("Content-Type: ");
            osw.write(doc.getMimeType());
            osw.write("\r\n");
            osw.write(String.format(
                    "Content-Disposition: file; filename=\"%s\"; " +
                    "fileExtension=\"%s\"; documentId=\"%d\"\r\n\r\n",
                    doc.getName(), doc.getFileExtension(), doc.getID()));
            osw.flush();

            InputStream is = doc.getDataStream();
            try {
                int bytesRead;
                while ((bytesRead = is.read(buf)) > 0) {
                    os.write(buf, 0, bytesRead);
                    written += bytesRead;
                    // No progress is reported during the counting pass, only while the real
                    // request body is written.
                    if (m_ProgListener != null
                            && !(os instanceof ByteCounterOutputStream))
                        m_ProgListener.madeProgress((double) written
                                / totalSize);
                }
            } finally {
                is.close();
            }
        }
        osw.write("\r\n--");
        osw.write(MULTIPART_BOUNDARY);
        osw.write("--\r\n");
        osw.flush(); 
    }
    
    /**
     * Discards the bytes and only counts them; OutputStream's default array write calls write(int)
     * for each byte, so every byte gets counted.
     */
    private static class ByteCounterOutputStream extends OutputStream 
    {
        private int m_BytesWritten;

        public int getBytesWritten() {
            return m_BytesWritten;
        }

        @Override
        public void write(int oneByte) throws IOException {
            m_BytesWritten++;
        }
    }
}
