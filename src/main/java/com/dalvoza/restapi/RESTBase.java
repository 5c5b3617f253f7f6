/*
 * Base for REST clients: it resolves endpoint paths against a base URL, runs one HTTP exchange per
 * Call through OkHttp's HttpURLConnection bridge, and turns error responses into
 * DataProviderException. Subclasses build a Call from a URL, a method and a user, may override its
 * body or headers, and pass it to request for a raw stream or to processJson for a parsed model.
 * request adds the headers, writes a body for every non-GET method, checks the status and retries
 * one kind of transient I/O error. In debuggable builds, calls that opt in are copied to files on
 * external storage.
 */
package com.dalvoza.restapi;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.draderio.R;
import com.draderio.core.UserData;
import com.dalvoza.bizobj.User;
import com.dalvoza.common.DSApplication;
import com.dalvoza.common.EnumDeserializer;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.restapi.models.ErrorDetailsModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.TeeInputStream;
import org.apache.commons.io.output.TeeOutputStream;

public abstract class RESTBase
{
    public enum RestVersion
    {
        /**
         * toString gives the lowercase segment, so V3 prints as v3 and can be formatted straight
         * into a path.
         */
        V2("v2"), V3("v3"), VDEV("vdev");
        
        private String value;
        
        RestVersion(String val)
        {
            value = val;
        }
        
        public String toString()
        {
            return value;
        }
    }

    public enum RequestType
    {
        GET, POST, PUT, DELETE,
    }

    protected final String mIntegratorKey;
    protected static final String TAG = "REST";

    private final URL m_BaseURL;

    private final Context m_Context;

    /**
     * One client is shared by every request on this instance; request wraps it in a new
     * OkUrlFactory for each attempt.
     */
    private final OkHttpClient mOkHttpClient;

    /**
     * With 25 retries spaced 500 ms apart, a call can spend about 12.5 s sleeping before it gives
     * up, over 26 attempts in all.
     */
    private static final int ATTEMPT_DELAY = 500; // 500ms
    private static final int MAX_ATTEMPTS = 25;


    public RESTBase(Context ctx, URL baseURL, String integratorKey)
    {
        // Keeps the application context instead of the caller's, so a long-lived client does not
        // hold on to an Activity.
        m_Context = ctx.getApplicationContext();
        m_BaseURL = baseURL;
        mIntegratorKey = integratorKey;
        mOkHttpClient = new OkHttpClient();
    }

    protected final URL getBaseURL()
    {
        return m_BaseURL;
    }

    protected final Context getContext()
    {
        return m_Context;
    }

    protected final URL buildURL(String format, Object... params) throws DataProviderException
    {
        URL url = null;
        try
        {
            if ( format.startsWith("/") )
            {
                // Remove leading slash so the path resolves relative to the base URL.
                format = format.substring(1);
            }
            url = new URL(m_BaseURL, String.format(format, params));
        }
        catch (MalformedURLException e)
        {
            throw new DataProviderException(e);
        }
        
        return url;
    }

    protected final InputStream request(Call call) throws DataProviderException
    {
        return request(call, 0);
    }
    
    /**
     * Each retry recurses with attemptCount + 1 and opens a new connection, so the Call writes its
     * body again from scratch. writeMessage must therefore be repeatable.
     */
    private final InputStream request(Call call, int attemptCount) throws DataProviderException
    {
        HttpURLConnection conn = null;
        InputStream stream;

        try
        {
            conn = new OkUrlFactory(mOkHttpClient).open(call.getURL());

            Map<String, String> requestProps = call.getRequestProperties();
            if (requestProps != null)
            {
                for (Map.Entry<String, String> entry : requestProps.entrySet())
                {
                    // addRequestProperty appends rather than replaces, and the map holds one value
                    // per key.
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            conn.setRequestMethod(call.getRequestType().name());
            
            // Opened before sending so the debug file records the headers even for a GET. A GET
            // has no body, so the file is closed right away in that case.
            OutputStream debug = wrapDebug(call);
            
            if (call.getRequestType() != RequestType.GET)
            {
                // A chunk length of 0 lets the connection pick its default chunk size, so the body
                // is streamed instead of being buffered in full.
                conn.setChunkedStreamingMode(0);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                if (debug != null)
                {
                    // The tee sends each body byte to both the network and the debug file, and
                    // closing it closes both.
                    os = new TeeOutputStream(os, debug);
                }
                boolean test = false;
                if ( test )
                {
                    OutputStream tos = new ByteArrayOutputStream();
                    call.writeMessage( tos );
                    tos.close();
                    os.close();
                }
                else
                {
                    call.writeMessage(os);
                    os.close();
                }
            }
            else if (debug != null)
            {
                debug.close();
            }

            // Any status of 300 or above is treated as an error, so redirects count as failures
            // too, not only 4xx and 5xx.
            if (conn.getResponseCode() >= 300)
            {
                // The error body is parsed for server error details. When no exception comes out
                // of it, the status alone forms the message, for example "Received HTTP status:
                // 404".
                DataProviderException e = handleError(wrapDebug(conn.getErrorStream(), call, conn));
                if (e == null)
                {
                    e = new DataProviderException("Received HTTP status: " + conn.getResponseCode());
                }

                conn.disconnect();
                throw e;
            }
            
            // On success the stream goes to the caller still open and the connection is not
            // disconnected, so the caller must close the stream.
            stream = wrapDebug(conn.getInputStream(), call, conn);
        }
        catch (IOException e)
        {
            // Only IOExceptions whose message contains exactly this text are retried, and only
            // while attempts remain. Any other IOException goes straight to the error branch.
            if ((e.getMessage() != null) && e.getMessage().contains("I/O error during system call, ")
                    && (attemptCount < MAX_ATTEMPTS))
            {
                // Retry after a short delay on transient system call I/O errors
                SystemClock.sleep(ATTEMPT_DELAY);
                return request(call, attemptCount + 1);
            }
            else
            {
                Log.e("Ink", "Rest IOException: " + e.getMessage());
                DataProviderException dpe = null;
                if ( conn != null )
                {
                    try {
                        // Reading the error body after an I/O failure may not work, so a
                        // NullPointerException here is caught and leaves dpe null.
                        dpe = handleError(wrapDebug(conn.getErrorStream(), call, conn));
                    } catch(NullPointerException npe) {}
                    conn.disconnect();
                }
                if (dpe == null)
                {
                    // Falls back to a localized "unable to communicate" message and keeps the
                    // IOException as its cause.
                    dpe = new DataProviderException(m_Context.getString(R.string.General_Error_UnableToCommunicateWithServer), e);
                }
                throw dpe;
            }
        }
        return stream;

    }

    /**
     * Returns null when there is no error stream. Otherwise it reads the stream in full, logs it
     * and maps the JSON to an exception through the error model. A body that parses to null, such
     * as an empty one, also gives null, and JSON that cannot be parsed becomes a
     * DataProviderException wrapping the parse error. The stream is closed in every case.
     */
    private DataProviderException handleError(InputStream is)
    {
        DataProviderException e = null;
        
        if (is == null)
            return null;
        
        try
        {
            StringBuilder sb = new StringBuilder();
            InputStreamReader isr = new InputStreamReader(is);
            final int BUFFER_SIZE = 1024;
            char [] buf = new char[BUFFER_SIZE];
            int readCount;
            
            // The loop stops when read returns -1 at the end of the stream.
            while(  (readCount = isr.read(buf)) > 0)
            {
                sb.append(buf, 0, readCount);
            }
            
            Log.e("Ink",sb.toString());
            ErrorDetailsModel error = getGson().fromJson(sb.toString(), ErrorDetailsModel.class);
            if (error != null)
            {
                e = error.buildException();
            }
        }
        catch (JsonParseException jpe)
        {
            e = new DataProviderException(jpe);
        }
        catch (IOException ioe)
        {
            e = new DataProviderException("Unable to read error stream" + ioe.getMessage());
        }
        finally
        {
            IOUtils.closeQuietly(is);
        }
    
        return e;
    }
    
    /**
     * Returns null unless the app is debuggable, the call opts in through isDebug and external
     * storage is mounted. The base Call.isDebug returns false, so only subclasses that override it
     * are written to file.
     */
    private OutputStream wrapDebug(Call call)
    {
        OutputStream os = null;
        
        if ( DSApplication.isDebuggable() && call.isDebug() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            try
            {
                // Path slashes become dashes so the URL path fits in one file name; a GET of
                // /api/x gives a name like Class_GET_-api-x_<nanos>.out, and nanoTime keeps the
                // names apart.
                String outfile = String.format(Locale.US, "%s/docusign/debug/%s_%s_%s_%d.out", Environment.getExternalStorageDirectory().getPath(), getClass().getSimpleName(), call.getRequestType(), call.getURL().getPath().replace('/', '-'),  System.nanoTime());
                File f = new File(outfile);
                f.getParentFile().mkdirs();
                os = new FileOutputStream(f);
                // The writer is flushed but not closed, because closing it would also close the
                // file stream that is returned for the body.
                OutputStreamWriter osw = new OutputStreamWriter(os);
                osw.write(call.getRequestType().toString() + " " + call.getURL().toString() +"\n\n");
                for ( Map.Entry<String,String> prop : call.getRequestProperties().entrySet() )
                {
                    osw.write( prop.getKey() + " -> " + prop.getValue() + "\n" );
                }
                
                osw.write("\n");
                osw.flush();
            }
            catch (IOException e)
            {
                Log.d("Ink","Unable to tee outputstream", e);
                // Returning null turns off teeing, and the request then goes ahead without a debug
                // copy.
                os = null;
            }
        }
        
        return os;
    }
    
    /**
     * Writes the status and URL, then returns a tee that copies everything the caller reads into
     * the file. The true flag closes the file when the stream is closed. If the file cannot be
     * opened, the original stream is returned unchanged.
     */
    private InputStream wrapDebug(InputStream is, Call call, HttpURLConnection conn)
    {
        if ( DSApplication.isDebuggable() && call.isDebug() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            try
            {
                String outfile = String.format(Locale.US, "%s/docusign/debug/%s_%s_%s_%d.in", Environment.getExternalStorageDirectory().getPath(), getClass().getSimpleName(), call.getRequestType(), call.getURL().getPath().replace('/', '-'),  System.nanoTime());
                File f = new File(outfile);
                f.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(f);
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                osw.write(conn.getResponseCode() + " " + call.getURL().toString() +"\n\n");
                osw.flush();
                is = new TeeInputStream(is, fos, true);
            }
            catch (IOException e)
            {
                Log.d("Ink","Unable to tee outputstream", e);
            }
        }
        return is;
    }

    protected final Gson getGson()
    {
        // A new Gson is built on each call, with every enum type and Date going through the custom
        // deserializers.
        return new GsonBuilder().registerTypeHierarchyAdapter(Enum.class, EnumDeserializer.INSTANCE).registerTypeAdapter(Date.class, DateDeserializer.INSTANCE).create();
    }

    /**
     * Sends the call and parses the whole body into the given type. Closing the reader also closes
     * the response stream. Malformed JSON becomes a DataProviderException without the parse
     * detail, and an empty body gives null.
     */
    protected <T> T processJson(Call call, Class<T> type) throws DataProviderException
    {
        T model = null;

        InputStream is = request(call);
        InputStreamReader r = new InputStreamReader(is);
        try
        {
            try
            {
                model = getGson().fromJson(r, type);
            }
            catch (JsonSyntaxException e)
            {
                throw new DataProviderException();
            }
        }
        finally
        {
            try
            {
                r.close();
            }
            catch (IOException e)
            {
                // An exception thrown here, in the finally block, replaces any exception already
                // on its way out of the try.
                throw new DataProviderException(e);
            }
        }

        return model;
    }

    /**
     * Describes one request. It is an inner class so that it can read the outer client's
     * integrator key when it builds the headers.
     */
    protected class Call
    {
        private RequestType m_RequestType;
        private URL m_URL;
        private User m_User;

        public Call(URL url, RequestType reqType, User user)
        {
            m_URL = url;
            m_RequestType = reqType;
            m_User = user;
        }

        /**
         * The null checks let a subclass pass null to the constructor as long as it overrides this
         * getter.
         */
        public RequestType getRequestType()
        {
            if (m_RequestType == null)
            {
                throw new UnsupportedOperationException(getClass().getCanonicalName()
                        + " must be constructed with a RequestType, or must override getRequestType()");
            }
            return m_RequestType;
        }

        public URL getURL()
        {
            if (m_URL == null)
            {
                throw new UnsupportedOperationException(getClass().getCanonicalName()
                        + " must be constructed with a URL, or must override getURL()");
            }

            return m_URL;
        }

        public String getMessage()
        {
            throw new UnsupportedOperationException(getClass().getCanonicalName() + " must override getMessage()");
        }

        public void writeMessage(OutputStream out) throws IOException
        {
            out.write(getMessage().getBytes("UTF-8"));
        }

        public Map<String, String> getRequestProperties()
        {
            Map<String, String> props = new HashMap<String, String>();
            // The headers come from the signed-in user's account info, given this call's user and
            // the integrator key. The map that getHeaders returns replaces the empty one.
            props = UserData.getInstance().getUser().getDocuSignInfo().getHeaders(props, m_User, mIntegratorKey);
            // This reads the field, not getRequestType(), so a subclass that overrides
            // getRequestType without passing a type gets no JSON Content-Type.
            if (m_RequestType == RequestType.POST || m_RequestType == RequestType.PUT || m_RequestType==RequestType.DELETE)
            {
                props.put("Content-Type", "application/json");
            }

            return props;
        }

        public boolean isDebug()
        {
            return false;
        }
    }
}
