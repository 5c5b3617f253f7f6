/*
 * Base class for server calls that return an Entity. The host URL and both session ids are static,
 * so they are shared by every call; the constructors fill them from string resources the first
 * time they are needed. A subclass opens a POST connection to HOST plus an endpoint, sends either
 * raw file bytes or a UTF-8 XML body through one of the execute overloads, and reads the response
 * stream. It then implements execute() and passes its SAX parser to parse. On an invalid-session
 * reply, parse signs in again from stored credentials and reruns the call.
 */
package com.draderio.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draderio.R;
import com.draderio.SignInActivity;
import com.draderio.core.UserData;
import com.draderio.core.dao.DBAdapter;
import com.draderio.core.entity.CredentialsEntity;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.exceptions.ApiException;
import com.draderio.core.xml.SaxParser;
import com.draderio.helper.Helper;
import com.draderio.utils.ErrorDialogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractApi<T extends Entity> {

	/**
	 * Null until the first constructor runs; the one-argument constructor sets it only once, while
	 * the serverPreference constructor replaces it every time.
	 */
	public static String HOST = null;
	protected static final String CONTENT_TYPE_TEXT_XML = "text/xml";
	/**
	 * Whenever it is null at construction it is set to the partner id, and isAuthenticated only
	 * checks that it is non-null.
	 */
	protected static String sessionId;
    protected static String serviceSessionId;
	final static String APPLICATION_OCTET_STREAM = "application/octet-stream";
	protected final Context context;
	protected final String secretKey, partnerId;
    protected static boolean isAccountChanged = false;

	public AbstractApi(Context context) {
		this.context = context;
		this.secretKey = context.getString(R.string.secret_key);
		this.partnerId = context.getString(R.string.partner_id);
		if (sessionId == null)
			sessionId = partnerId;
		if (HOST == null)
			HOST = context.getString(R.string.host_url);
	}

    public static String getServiceSessionId() {
        return serviceSessionId;
    }

    public static void setAccountChanged(boolean accountChanged) {
        isAccountChanged = accountChanged;
    }

    public static boolean isServiceAuthenticated() {
        return serviceSessionId != null;
    }

    /**
     * Unlike the constructor above, this always overwrites HOST, which changes the target of every
     * later request from every instance.
     */
    public AbstractApi(Context context, String serverPreference) {
        this.context = context;
        this.secretKey = context.getString(R.string.secret_key);
        this.partnerId = context.getString(R.string.partner_id);
        if (sessionId == null)
            sessionId = partnerId;
        HOST = getHostUrl(context, serverPreference);
    }

    public static  String getHostUrl(Context context, String host) {
        String url;
        if(StringUtils.isNotBlank(host)) {
            String protocolStr;
            if (host.startsWith(Helper.HTTP_CHAR)) {
                protocolStr = "http://";
            } else if (host.startsWith(Helper.HTTPS_CHAR)) {
                protocolStr = "https://";
            } else {
                protocolStr = "https://";
            }
            if (host.substring(1).startsWith("awsdev")) {
                url = context.getString(R.string.host_url_dev, protocolStr, host.substring(1));
            } else {
                url = protocolStr + host.substring(1);
            }
        } else {
            url = (context.getString(R.string.host_url));
        }
        return url;
    }

	/**
	 * Clears only sessionId; serviceSessionId is left unchanged.
	 */
	public static void release() {
		sessionId = null;
	}

	/**
	 * endPoint is a string resource id, looked up through the context and appended to HOST.
	 */
	public String getURL(int endPoint) {
		return HOST + context.getString(endPoint);
	}

	public String getURL(String endPoint) {
		return HOST + endPoint;
	}

	/**
	 * Every connection is a POST with output enabled; an IOException from building the URL or
	 * opening the connection comes back as an ApiException.
	 */
	public HttpURLConnection getHttpURLConnection(String endPoint)
			throws ApiException {
		try {
			URL url = new URL(getURL(endPoint));
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestProperty("User-Agent", "gzip");
			urlConnection.setRequestProperty("Accept-Encoding", "gzip");
			urlConnection.setRequestProperty("Content-Encoding", "GZIP");
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			
			return urlConnection;
		} catch (IOException e) {
			e.printStackTrace();
			throw new ApiException(e);
		}
	}

	public static boolean isAuthenticated() {
		return sessionId != null;
	}

	/**
	 * Reads the whole file into memory with IOUtils.toByteArray and writes it as an octet stream.
	 * The finally block closes both streams even if the write fails. Because
	 * HttpURLConnection.getInputStream throws an IOException for error statuses, an HTTP error
	 * reaches the caller as that exception.
	 */
	public InputStream execute(HttpURLConnection connection, File attachment)
			throws ApiException, IOException {
		connection.setRequestProperty("Content-Type", APPLICATION_OCTET_STREAM);
		InputStream is = null;
		// Opened before the try block, so if the file is missing the exception is thrown before
		// any connection stream is opened.
		FileInputStream fis = new FileInputStream(attachment);

		OutputStream os = null;
		try {
			os = connection.getOutputStream();
			os.write(IOUtils.toByteArray(fis));
			os.flush();
			os.close();
		} finally {
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(os);
		}
		is = connection.getInputStream();
		return is;
	}

	/**
	 * Sends the request as UTF-8 XML. connect() comes after getOutputStream, which has already
	 * connected, so reading the input stream is what actually waits for the reply.
	 */
	protected InputStream execute(HttpURLConnection connection,
			String xmlRequest) throws ApiException, IOException {
		connection.setRequestProperty("Content-Type", CONTENT_TYPE_TEXT_XML);
        connection.setDoInput(true);
		OutputStream os = connection.getOutputStream();
		os.write(xmlRequest.getBytes("UTF-8"));
		os.flush();
		os.close();
        connection.connect();
		return connection.getInputStream();
	}

	public abstract T execute() throws ApiException;

	/**
	 * Parses the reply and, on InvalidSessionId, signs in again only when a pass code is stored
	 * and the saved credentials have a username. Bad credentials or an invalid refresh token clear
	 * the stored token, pass code and user, open the sign-in screen with the server message,
	 * finish the current activity and set the error to HandledError. A successful sign-in stores
	 * the new user, clears caches and reruns apiCall, whose own parse handles a repeated
	 * InvalidSessionId the same way. Any exception comes back wrapped in ApiException.
	 */
	protected T parse(SaxParser<T> parser,AbstractApi apiCall) throws ApiException {
		try {
			T result = parser.parse();
			if (ErrorCode.InvalidSessionId.equals(result.getErrorMessage()
					.getCode())) {
				if(!StringUtils.isEmpty(ProfileEntity.getPassCode())) {
                    DBAdapter db = new DBAdapter(context);
                    CredentialsEntity credentials = db.findCredentials();
                    if (credentials.getUsername() != null) {
                        SignIn signInCall = new SignIn(
                                context,
                                credentials.getUsername(),
                                credentials.getPassword(),
                                credentials.getLoginType(), false,true);
                        // The sign-in runs synchronously on the same thread as the original call.
                        UserEntity user = signInCall.execute();
                        if (ErrorDialogUtils.isError(user)) {
                            if(user.getErrorMessage().getCode() == ErrorCode.BadCredentials
                                    || user.getErrorMessage().getCode() == ErrorCode.InvalidRefreshToken) {
                                db.updateUser(null,"",null);
                                ProfileEntity.setPassCode(null);
                                UserData.getInstance().setUser(null);
                                Intent intent = new Intent(context,SignInActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("pass_code_bad_credentials", user.getErrorMessage().getMessage());
                                context.startActivity(intent);
                                ((Activity)context).finish();
                                // Replaces the InvalidSessionId error with HandledError, so the
                                // returned result no longer carries the session error.
                                result.setErrorMessage(new ErrorMessage(ErrorCode.HandledError));
                            }
                        } else {
                            UserData.getInstance().setUser(user);
                            if(user.isLinkedToAccountServer()) {
                                // The refresh token is saved only for users linked to the account
                                // server.
                                db.updateUser(null, user.getRefreshToken(), null);
                            }
                            // Cleared before the retry so lists from the previous session are not
                            // reused.
                            UserData.clearCache();
                            // Retry the original call with the renewed session
                            result = (T) apiCall.execute();
                        }
                    }
                }
			}

			return result;
		} catch (Exception e) {
			throw new ApiException(e);
		}
	}

}
