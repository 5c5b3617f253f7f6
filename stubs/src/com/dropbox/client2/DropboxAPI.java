// Stand-in for com.dropbox.client2.DropboxAPI (Dropbox Core SDK client2): metadata() and media()
// ask the cloud-store replacement on this machine. Both block, so call them off the UI thread.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {

    private static final String SERVER = "http://localhost:8081/dropbox/1/";

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /**
     * With list true, the entry's contents holds the folder's children.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        // Only path and list reach the server, and the root is always dropbox. The SDK also sends
        // fileLimit, hash and rev, and takes the root from the session's access type.
        return new Entry(get("metadata/dropbox" + encode(path) + "?list=" + list));
    }

    public DropboxLink media(String path, boolean ssl) throws DropboxException {
        DropboxLink link = new DropboxLink();
        link.url = get("media/dropbox" + encode(path)).optString("url", null);
        return link;
    }

    private static JSONObject get(String call) throws DropboxException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + call).openConnection();
            try {
                // Any non-200 answer, or any I/O or JSON failure, comes out as a plain
                // DropboxException. The SDK throws its DropboxServerException, DropboxIOException
                // or DropboxParseException subclasses instead.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new DropboxException("Dropbox answered " + connection.getResponseCode());
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            throw new DropboxException(e);
        }
    }

    private static String encode(String path) throws DropboxException {
        try {
            return URLEncoder.encode(path, "UTF-8").replace("+", "%20").replace("%2F", "/");
        } catch (IOException e) {
            throw new DropboxException(e);
        }
    }

    public static class Entry {

        public long bytes;
        public String modified;
        public String path;
        public boolean isDir;
        public String mimeType;
        public boolean isDeleted;
        public List<Entry> contents;

        public Entry() {
        }

        Entry(JSONObject json) {
            bytes = json.optLong("bytes");
            modified = json.optString("modified", null);
            path = json.optString("path", null);
            isDir = json.optBoolean("is_dir");
            mimeType = json.optString("mime_type", null);
            isDeleted = json.optBoolean("is_deleted");
            JSONArray children = json.optJSONArray("contents");
            if (children != null) {
                contents = new ArrayList<Entry>();
                for (int i = 0; i < children.length(); i++) {
                    contents.add(new Entry(children.optJSONObject(i)));
                }
            }
        }

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        /**
         * The parent folder's path with a trailing slash; "" for the root.
         */
        public String parentPath() {
            return path.equals("/") ? "" : path.substring(0, path.lastIndexOf('/') + 1);
        }
    }

    public static class DropboxLink {

        public String url;
    }
}
