/*
 * Implements the profile manager over REST. Each public method returns a loader whose doLoad makes
 * one HTTP call, built with the RESTBase helpers, against the user's profile path or its image
 * sub-path. Reads are parsed through processJson or decoded straight from the raw stream. Writes
 * send JSON or JPEG bodies through anonymous Call subclasses that override getMessage,
 * writeMessage or the request headers. Nothing is sent until the loader runs doLoad.
 */
package com.dalvoza.restapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.Loader;
import android.util.Log;

import com.dalvoza.bizobj.User;
import com.dalvoza.bizobj.UserProfile;
import com.dalvoza.common.DSUtil;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.ProfileManager;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.forklift.Result;
import com.dalvoza.restapi.models.UserProfileModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class ProfileSynchronizerImpl extends RESTBase implements ProfileManager
{

    public ProfileSynchronizerImpl(Context ctx, URL baseURL, String integratorKey)
    {
        super(ctx, baseURL, integratorKey);
    }

    @Override
    public Loader<Result<UserProfile>> getUserProfile(final User user)
    {
        return new AsyncChainLoader<UserProfile>(getContext(), null)
        {
            @Override
            public UserProfile doLoad() throws DataProviderException
            {
                // The path resolves against the base URL, with the account ID and the user ID
                // filling the two %s slots in that order.
                Call call = new Call(buildURL("accounts/%s/users/%s/profile", user.getAccountID(), user.getUserID()), RequestType.GET, user);
                UserProfileModel profileModel = processJson(call, UserProfileModel.class);
                return profileModel.buildUserProfile();
            }
        };
    }

    @Override
    public Loader<Result<Void>> setUserProfile(final UserProfile userProfile, final User user)
    {
        return new AsyncChainLoader<Void>(getContext(), null)
        {
            @Override
            public Void doLoad() throws DataProviderException
            {
                RESTBase.Call call = new RESTBase.Call(buildURL("accounts/%s/users/%s/profile", user.getAccountID(), user.getUserID()), RequestType.PUT, user)
                {
                    @Override
                    public String getMessage()
                    {
                        // The body is the profile wrapped in its JSON model. The default
                        // writeMessage encodes this string as UTF-8, and the base headers add a
                        // JSON Content-Type for PUT.
                        return getGson().toJson(new UserProfileModel(userProfile));
                    }
                };
                // The parsed reply is discarded; the call matters only for sending the update and
                // turning a failed status into an exception.
                processJson(call,UserProfileModel.class);
                return null;
            }
        };
    }
    
    @Override
    public Loader<Result<Bitmap>> getProfileImage(final User user){
        return new AsyncChainLoader<Bitmap>(getContext(), null)
        {
            @Override
            public Bitmap doLoad() throws DataProviderException
            {
                // This stays null when the server has no image, so a 404 gives a null Bitmap
                // instead of a failure. BitmapFactory.decodeStream also returns null for data it
                // cannot decode.
                Bitmap bitmap = null;
                try
                {
                    Call call = new Call( buildURL("accounts/%s/users/%s/profile/image", user.getAccountID(), user.getUserID()), RequestType.GET, user );
                    BufferedInputStream isr = new BufferedInputStream(request(call));
                    try
                    {
                        bitmap = BitmapFactory.decodeStream(isr);
                    }
                    finally
                    {
                        IOUtils.closeQuietly(isr);
                    }
                }
                catch (RESTException e)
                {
                    e.printStackTrace();
                    // Only a 404 is swallowed; every other status is rethrown to the loader.
                    if ( e.getHttpStatus() == HttpURLConnection.HTTP_NOT_FOUND )
                    {
                        //This is not an error
                        Log.d("ProfileImageManager", "No profile image found - API returned a 404.");
                    }
                    else
                    {
                        throw e;
                    }
                }

                return bitmap;
            }
        };
    }
    
    @Override
    public Loader<Result<Void>> setProfileImage(final Bitmap image, final User user){
        return new AsyncChainLoader<Void>(getContext(), null)
        {
            @Override
            public Void doLoad() throws DataProviderException
            {
                Call call = new Call(buildURL("accounts/%s/users/%s/profile/image", user.getAccountID(), user.getUserID()), RequestType.PUT, user)
                {
                    @Override
                    public Map<String, String> getRequestProperties()
                    {
                        // Starts from the base headers, where a PUT has already been given the
                        // JSON Content-Type, and overwrites that entry with image/jpeg.
                        Map<String, String> props = super.getRequestProperties();
                        props.put("Content-Type", "image/jpeg");
                        // Content-Length is found by running writeMessage into a stream that only
                        // counts bytes. This compresses the bitmap once here and again when the
                        // body is actually sent. If that dry run throws, the count stays at
                        // whatever was reached, for example 0 when the image is null.
                        ByteCounterOutputStream bcos = new ByteCounterOutputStream();
                        try
                        {
                            writeMessage(bcos);
                        }
                        catch (IOException e)
                        {
                        }
                        
                        props.put("Content-Length", String.format("%d", bcos.getBytesWritten()));
                        
                        return props;
                    }
                    
                    @Override
                    public void writeMessage(OutputStream os) throws IOException
                    {
                        // The whole image is compressed into memory first and then piped into the
                        // connection stream.
                        InputStream is = new ByteArrayInputStream(convertImageToBytes(image));
                        
                        try
                        {
                            DSUtil.pipe(is, os);
                        }
                        finally
                        {
                            is.close();
                        }
                    }
                };
                request(call);
                
                return null;
            }
        };
    }
    
    /**
     * Discards all data and keeps only a running count. Only the single-byte write is overridden,
     * so bulk writes go through OutputStream's default per-byte loop and are counted as well.
     */
    private static class ByteCounterOutputStream extends OutputStream
    {
        private int m_BytesWritten;
        
        public int getBytesWritten()
        {
            return m_BytesWritten;
        }
        
        @Override
        public void write(int oneByte) throws IOException
        {
            ++m_BytesWritten;
        }
    }
    
    @Override
    public Loader<Result<Void>> deleteProfileImage(final User user)
    {
        return new AsyncChainLoader<Void>(getContext(), null)
        {
            @Override
            public Void doLoad() throws DataProviderException
            {
                Call call = new Call(buildURL("accounts/%s/users/%s/profile/image", user.getAccountID(), user.getUserID()), RequestType.DELETE, user)
                {
                    // The body is overridden to be empty because the base writeMessage would call
                    // getMessage, which throws, and request writes a body for every non-GET call.
                    @Override
                    public void writeMessage(OutputStream os) throws IOException{};
                };
                request(call);
                 
                return null;
            }
        };
    }
    
    /**
     * A null bitmap becomes an IOException, so the body-writing path handles it like any other I/O
     * failure. Every bitmap is re-encoded as JPEG at quality 100, the maximum, whatever its source
     * format, which matches the image/jpeg header.
     */
    private byte[] convertImageToBytes(Bitmap image) throws IOException{

        if (image == null)
        {
            throw new IOException("Unable to load image.");
        }
        
        //now get the bytes
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageByteArray = baos.toByteArray(); 
        
        return imageByteArray;
    }
}
