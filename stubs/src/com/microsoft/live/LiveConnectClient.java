// Stand-in for com.microsoft.live.LiveConnectClient (Live SDK for Android): getAsync() asks the
// cloud-store replacement on this machine in the background and answers on the main thread.
package com.microsoft.live;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reads each answer from a fixed server on this machine, unlike the SDK, which calls the Live
 * service.
 */
public class LiveConnectClient {

    private static final String SERVER = "http://localhost:8081/live/v5.0/";

    private final LiveConnectSession session;

    public LiveConnectClient(LiveConnectSession session) {
        this.session = session;
    }

    public LiveOperation getAsync(String path, final LiveOperationListener listener) {
        final LiveOperation operation = new LiveOperation(path);
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + operation.getPath()
                            + "?access_token=" + URLEncoder.encode(session.getAccessToken(), "UTF-8")).openConnection();
                    try {
                        InputStream in = connection.getResponseCode() < 400
                                ? connection.getInputStream() : connection.getErrorStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        operation.result = new JSONObject(out.toString("UTF-8"));
                    } finally {
                        connection.disconnect();
                    }
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception error) {
                if (error == null) {
                    listener.onComplete(operation);
                } else {
                    listener.onError(new LiveOperationException(error.getMessage(), error), operation);
                }
            }
        }.execute();
        return operation;
    }
}
