/*
 * Answers the listing and download calls of the Box, Google Drive v2, Dropbox v1 and Live Connect
 * APIs from one local folder over plain HTTP, and unlike those services it checks no token or
 * credentials on any request.
 */
package server.cloud;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Replacement for the four cloud stores the app imports from (Box API 2.0, Google Drive v2, the
 * Dropbox v1 calls of the Dropbox stand-in, and the Live Connect v5.0 calls of the Live stand-in).
 * All four serve the same folder, stubs/cloud-files; an item's id is its path relative to that
 * folder in URL-safe Base64 (Dropbox addresses items by path instead). /fetch gives the app's
 * backend replacement a file's bytes by provider, id and token.
 */
public class CloudServer {

    public static final int PORT = 8081;
    public static final String BASE_URL = "http://localhost:" + PORT;

    static final Path ROOT = Paths.get("stubs/cloud-files").toAbsolutePath().normalize();
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final Pattern PARENTS = Pattern.compile("'([^']*)'\\s+in\\s+parents", Pattern.CASE_INSENSITIVE);
    private static final Gson GSON = new Gson();
    private static HttpServer server;

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/2.0/", CloudServer::box);
        server.createContext("/drive/v2/", CloudServer::drive);
        server.createContext("/dropbox/1/", CloudServer::dropbox);
        server.createContext("/live/v5.0/", CloudServer::live);
        server.createContext("/fetch", CloudServer::fetch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) {
        start();
    }

    // Box API 2.0: GET /2.0/folders/{id}/items and GET /2.0/files/{id}/content.
    private static void box(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        Path p = parts.length == 5 ? byId(parts[3]) : null;
        // Unlike Box, which pages folder items by its offset and limit parameters, every child
        // comes back in one reply and those parameters are ignored.
        if (p != null && parts[2].equals("folders") && parts[4].equals("items") && Files.isDirectory(p)) {
            List<Object> entries = new ArrayList<>();
            for (Path c : children(p)) {
                Map<String, Object> e = item(c);
                e.put("type", Files.isDirectory(c) ? "folder" : "file");
                e.put("name", c.getFileName().toString());
                e.put("size", size(c));
                e.put("modified_at", date(c, "yyyy-MM-dd'T'HH:mm:ssxx"));
                e.put("parent", Map.of("type", "folder", "id", boxId(p)));
                entries.add(e);
            }
            json(ex, Map.of("total_count", entries.size(), "entries", entries, "offset", 0, "limit", entries.size()));
        } else if (p != null && parts[2].equals("files") && parts[4].equals("content")) {
            bytes(ex, p);
        } else {
            notFound(ex);
        }
    }

    // Drive v2: GET /drive/v2/files?q='<id>' in parents and trashed=false, and the download URL
    // GET /drive/v2/files/{id}?alt=media.
    private static void drive(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/drive/v2/files")) {
            // Only the first "'id' in parents" clause of q is honoured; trashed=false and every
            // other term are ignored, where Drive evaluates the whole query.
            Matcher m = PARENTS.matcher(query(ex).getOrDefault("q", ""));
            Path dir = m.find() ? byId(m.group(1)) : null;
            if (dir == null || !Files.isDirectory(dir)) {
                notFound(ex);
                return;
            }
            List<Object> items = new ArrayList<>();
            for (Path c : children(dir)) {
                Map<String, Object> f = item(c);
                f.put("kind", "drive#file");
                f.put("title", c.getFileName().toString());
                f.put("mimeType", Files.isDirectory(c) ? FOLDER_MIME : mime(c));
                f.put("modifiedDate", date(c, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                f.put("parents", List.of(Map.of("id", dir.equals(ROOT) ? "root" : id(dir))));
                if (!Files.isDirectory(c)) {
                    f.put("fileSize", String.valueOf(size(c)));
                    f.put("downloadUrl", BASE_URL + "/drive/v2/files/" + id(c) + "?alt=media");
                }
                items.add(f);
            }
            // No nextPageToken is ever returned and maxResults is ignored, so the whole folder
            // arrives in one page, where Drive v2 pages long listings.
            json(ex, Map.of("kind", "drive#fileList", "items", items));
        } else if (path.startsWith("/drive/v2/files/")) {
            bytes(ex, byId(path.substring("/drive/v2/files/".length())));
        } else {
            notFound(ex);
        }
    }

    // Dropbox v1 as the Dropbox stand-in calls it: GET /dropbox/1/metadata/dropbox/<path>,
    // GET /dropbox/1/media/dropbox/<path> (answers a link) and GET /dropbox/1/files/dropbox/<path>.
    private static void dropbox(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/", 6);
        String dbPath = parts.length == 6 && parts[4].equals("dropbox") ? "/" + parts[5] : "";
        Path p = byDropboxPath(dbPath);
        if (p == null) {
            notFound(ex);
        } else if (parts[3].equals("metadata")) {
            Map<String, Object> meta = dropboxEntry(p);
            if (Files.isDirectory(p)) {
                meta.put("contents", children(p).stream().map(CloudServer::dropboxEntry).collect(Collectors.toList()));
            }
            json(ex, meta);
        } else if (parts[3].equals("media")) {
            // expires is set to the file's last-modified time, so it usually lies in the past,
            // whereas a Dropbox v1 media link expires about four hours after it is issued.
            json(ex, Map.of("url", BASE_URL + "/dropbox/1/files/dropbox" + encodePath(dropboxPath(p)),
                    "expires", date(p, "EEE, dd MMM yyyy HH:mm:ss xx")));
        } else if (parts[3].equals("files")) {
            bytes(ex, p);
        } else {
            notFound(ex);
        }
    }

    // Live Connect v5.0: GET /live/v5.0/<folder id>/files (root "me/skydrive") and
    // GET /live/v5.0/<file id>/content.
    private static void live(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/live/v5.0/".length());
        int slash = path.lastIndexOf('/');
        Path p = slash < 0 ? null : byId(path.substring(0, slash));
        String op = path.substring(slash + 1);
        if (p != null && op.equals("files") && Files.isDirectory(p)) {
            List<Object> data = new ArrayList<>();
            for (Path c : children(p)) {
                Map<String, Object> e = item(c);
                e.put("name", c.getFileName().toString());
                e.put("type", Files.isDirectory(c) ? "folder" : "file");
                e.put("size", size(c));
                e.put("updated_time", date(c, "yyyy-MM-dd'T'HH:mm:ssxx"));
                e.put("parent_id", p.equals(ROOT) ? "me/skydrive" : id(p));
                if (!Files.isDirectory(c)) {
                    e.put("source", BASE_URL + "/live/v5.0/" + id(c) + "/content");
                }
                data.add(e);
            }
            json(ex, Map.of("data", data));
        } else if (p != null && op.equals("content")) {
            bytes(ex, p);
        } else {
            notFound(ex);
        }
    }

    // GET /fetch?provider=Box|DropBox|googldrv|SkyDrv&id=<file id>&token=<token>: the raw bytes.
    private static void fetch(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String provider = q.getOrDefault("provider", "");
        String id = q.getOrDefault("id", "");
        Path p = null;
        if (provider.equals("DropBox")) {
            p = byDropboxPath(id);
        } else if (provider.equals("Box") || provider.equals("googldrv") || provider.equals("SkyDrv")) {
            p = byId(id);
        }
        bytes(ex, p);
    }

    private static Map<String, Object> item(Path p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id(p));
        return m;
    }

    /**
     * Dropbox v1 metadata also carries rev, hash, a readable size, root and icon; entries here
     * have only these fields, and the list and hash parameters are ignored.
     */
    private static Map<String, Object> dropboxEntry(Path p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("path", dropboxPath(p));
        m.put("is_dir", Files.isDirectory(p));
        m.put("bytes", Files.isDirectory(p) ? 0 : size(p));
        m.put("modified", date(p, "EEE, dd MMM yyyy HH:mm:ss xx"));
        m.put("is_deleted", false);
        if (!Files.isDirectory(p)) {
            m.put("mime_type", mime(p));
        }
        return m;
    }

    static String id(Path p) {
        String rel = ROOT.relativize(p).toString().replace('\\', '/');
        return Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes(StandardCharsets.UTF_8));
    }

    private static String boxId(Path p) {
        return p.equals(ROOT) ? "0" : id(p);
    }

    private static String dropboxPath(Path p) {
        return "/" + ROOT.relativize(p).toString().replace('\\', '/');
    }

    /** The folder itself for "0", "root" and "me/skydrive"; null when the id names nothing. */
    static Path byId(String id) {
        if (id.equals("0") || id.equals("root") || id.equals("me/skydrive")) {
            return ROOT;
        }
        try {
            return within(new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Path byDropboxPath(String path) {
        return path.startsWith("/") ? within(path.substring(1)) : null;
    }

    private static Path within(String rel) {
        Path p = ROOT.resolve(rel).normalize();
        return p.startsWith(ROOT) && Files.exists(p) ? p : null;
    }

    private static List<Path> children(Path dir) {
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static long size(Path p) {
        try (Stream<Path> s = Files.walk(p)) {
            return s.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String date(Path p, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochMilli(p.toFile().lastModified()));
    }

    private static String mime(Path p) {
        String type = URLConnection.guessContentTypeFromName(p.getFileName().toString());
        return type != null ? type : p.toString().endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
    }

    private static String encodePath(String path) {
        return URLEncoder.encode(path, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/");
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, 200, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void bytes(HttpExchange ex, Path p) throws IOException {
        if (p == null || !Files.isRegularFile(p)) {
            notFound(ex);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", mime(p));
        send(ex, 200, Files.readAllBytes(p));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, 404, "{\"error\":{\"code\":\"not_found\",\"message\":\"Not found\"}}".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
