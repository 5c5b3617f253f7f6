package server.backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import server.backend.Store.Rec;
import server.backend.Store.Xml;

/**
 * Stand-in for the app's own backend, which cannot be had on this machine: a working replacement
 * on http://localhost:8080 that keeps real state, seeded from stubs/server/seed.xml. It answers the
 * app's XML commands (POST /Api/{session}/{Command}, see Api), serves stored documents, thumbnails
 * and pictures under /Files, the document preview, the account-server sign-in page and the page
 * that stands in for the e-sign service's sending page.
 */
public final class BackendServer {

    static final int PORT = 8080;
    private static HttpServer server;
    private static Store store;

    private BackendServer() {
    }

    /** Starts the server once per JVM. */
    public static synchronized void start() {
        if (server != null)
            return;
        try {
            store = load();
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 50);
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("The backend replacement cannot listen on port " + PORT, e);
        }
    }

    /** Reloads the seed state. */
    public static synchronized void reset() {
        store = load();
    }

    public static void main(String[] args) {
        start();
        System.out.println("Backend replacement on http://localhost:" + PORT);
    }

    private static Store load() {
        try {
            return new Store(new File("stubs/server/seed.xml"));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load stubs/server/seed.xml from " + new File("").getAbsolutePath(), e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod()) && body.length > 0 && path.startsWith("/AccountServer/"))
                q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "localhost:" + PORT : host);
            synchronized (BackendServer.class) {
                route(ex, path, q, body, base);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, String> q, byte[] body, String base) throws IOException {
        String[] seg = path.split("/");
        if (path.startsWith("/Api/Preview"))
            preview(ex, q.getOrDefault("Url", ""), base);
        else if (path.startsWith("/Api/FakeDocuSign"))
            fakeSending(ex, q, base);
        else if (path.startsWith("/Api/MobileReturnFromDocuSign.aspx")) {
            Rec e = store.envelopes.get(q.getOrDefault("EnvelopeId", ""));
            if (e != null)
                Api.esignEvent(store, e, q.getOrDefault("event", ""));
            html(ex, "Done", "<p>" + esc(q.getOrDefault("event", "")) + "</p>");
        } else if (seg.length == 4 && seg[1].equals("Api")) {
            String reply = new Api(store, decode(seg[2]), seg[3], q, body, base).run();
            send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/Files/"))
            file(ex, seg.length > 2 ? seg[2] : "", q);
        else if (path.startsWith("/AccountServer/"))
            accountServer(ex, q);
        else if (path.equals("/Terms") || path.equals("/Privacy"))
            html(ex, path.equals("/Terms") ? "Terms and conditions" : "Privacy policy",
                    "<p>This server stands in for the app's backend on this machine. It keeps what you do in memory only.</p>");
        else
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Stored documents, their thumbnails and page images, and pictures. */
    private static void file(HttpExchange ex, String kind, Map<String, String> q) throws IOException {
        if (kind.equals("Picture")) {
            byte[] p = store.pictures.get(q.getOrDefault("Key", ""));
            if (p == null)
                send(ex, 404, "text/plain", new byte[0]);
            else
                send(ex, 200, p.length > 3 && p[1] == 'P' && p[2] == 'N' ? "image/png" : "image/jpeg", p);
            return;
        }
        Rec d = store.docs.get(q.getOrDefault("Id", ""));
        if (d == null || !d.is("Token", q.getOrDefault("Token", ""))) {
            send(ex, 404, "text/plain", "No such document".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (kind.equals("Document"))
            send(ex, 200, mime(d.g("DocumentName")), store.bytes.get(d.g("DocumentId")));
        else {
            int page = Math.max(1, Integer.parseInt(q.getOrDefault("Page", "1")));
            List<byte[]> pages = store.pageImages(d, kind.equals("Thumbnail") ? 30 : 96, page);
            send(ex, 200, "image/jpeg", pages.get(Math.min(page, pages.size()) - 1));
        }
    }

    /** The document preview: page images of the document whose URL is given. */
    private static void preview(HttpExchange ex, String url, String base) throws IOException {
        Map<String, String> q = query(url.contains("?") ? url.substring(url.indexOf('?') + 1) : "");
        Rec d = store.docs.get(q.getOrDefault("Id", ""));
        if (d == null || !d.is("Token", q.getOrDefault("Token", ""))) {
            html(ex, "Not found", "<p>The document is not there any more.</p>");
            return;
        }
        StringBuilder b = new StringBuilder();
        int n = store.pageImages(d, 30, Integer.MAX_VALUE).size();
        for (int i = 1; i <= n; i++)
            b.append("<img style=\"width:100%;border:1px solid #ccc;margin-bottom:8px\" src=\"").append(base)
                    .append("/Files/Page?Id=").append(d.g("DocumentId")).append("&amp;Token=").append(d.g("Token"))
                    .append("&amp;Page=").append(i).append("&amp;v=").append(d.g("Version")).append("\"/>");
        html(ex, d.g("DocumentName"), b.toString());
    }

    /** Stands in for the e-sign service's sending page; its links end where the app's web view closes. */
    private static void fakeSending(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        Rec e = store.envelopes.get(q.getOrDefault("EnvelopeId", ""));
        if (e == null) {
            html(ex, "Not found", "<p>No such envelope.</p>");
            return;
        }
        String id = e.g("EnvelopeId");
        if (!q.getOrDefault("Outcome", "").isEmpty())
            Api.esignEvent(store, e, q.get("Outcome"));
        StringBuilder b = new StringBuilder("<p>Status: ").append(esc(e.g("StatusCode"))).append("</p><p>Documents:</p><ul>");
        for (Rec d : store.envDocs)
            if (d.is("EnvelopeId", id) && store.docs.containsKey(d.g("DocumentId")))
                b.append("<li>").append(esc(store.docs.get(d.g("DocumentId")).g("DocumentName"))).append("</li>");
        b.append("</ul><p>Recipients:</p><ul>");
        for (Rec u : store.envUsers)
            if (u.is("EnvelopeId", id))
                b.append("<li>").append(esc(Store.name(store.users.get(u.g("UserId"))))).append(" (").append(esc(u.g("TypeId")))
                        .append(", order ").append(esc(u.g("RoutingOrder"))).append(")</li>");
        b.append("</ul>");
        String ret = base + "/Api/MobileReturnFromDocuSign.aspx?EnvelopeId=" + id + "&amp;event=";
        if (e.is("StatusCode", "SentToDocuSign") || e.is("StatusCode", "Open"))
            b.append("<p><a href=\"").append(ret).append("Send\">Send</a> · <a href=\"").append(ret)
                    .append("Save\">Save for later</a> · <a href=\"").append(ret).append("Cancel\">Cancel</a></p>");
        else if (e.is("StatusCode", "SentForESignature"))
            for (String o : new String[] {"Complete", "Decline", "Void"})
                b.append("<p><a href=\"").append(base).append("/Api/FakeDocuSign?EnvelopeId=").append(id).append("&amp;Outcome=")
                        .append(o).append("\">Record: ").append(o).append("</a></p>");
        html(ex, e.g("EnvelopeName"), b.toString());
    }

    /** The account server's sign-in page: on good credentials it hands the app a refresh token. */
    private static void accountServer(HttpExchange ex, Map<String, String> q) throws IOException {
        String msg = "";
        if (q.containsKey("Email")) {
            Rec u = store.userByEmail(q.get("Email"));
            if (u != null && !u.g("Password").isEmpty() && u.is("Password", q.getOrDefault("Password", ""))) {
                String t = java.util.UUID.randomUUID().toString().replace("-", "");
                store.refreshTokens.put(t, u.g("UserId"));
                ex.getResponseHeaders().set("Location", "docusign-tr://signin?RefreshToken=" + t);
                send(ex, 302, "text/plain", new byte[0]);
                return;
            }
            msg = "<p style=\"color:red\">Wrong e-mail or password.</p>";
        }
        if (q.containsKey("Forgot"))
            msg += "<p>Ask the account server's administrator to reset your password, then sign in here.</p>";
        html(ex, "Sign in", msg + "<form method=\"post\" action=\"/AccountServer/Android\"><p>E-mail<br/><input name=\"Email\" "
                + "type=\"email\"/></p><p>Password<br/><input name=\"Password\" type=\"password\"/></p>"
                + "<p><input type=\"submit\" value=\"Sign in\"/></p></form>");
    }

    private static String mime(String name) {
        switch (Store.ext(name)) {
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "tif": case "tiff": return "image/tiff";
            case "txt": case "csv": return "text/plain; charset=utf-8";
            case "xml": return "text/xml";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            default: return "application/octet-stream";
        }
    }

    private static String esc(String s) {
        return Xml.esc(s);
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<title>" + esc(title) + "</title></head><body style=\"font-family:sans-serif\"><h3>" + esc(title) + "</h3>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0)
            ex.getResponseBody().write(b);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null)
            for (String p : raw.split("&"))
                if (!p.isEmpty()) {
                    int i = p.indexOf('=');
                    m.put(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
                }
        return m;
    }
}
