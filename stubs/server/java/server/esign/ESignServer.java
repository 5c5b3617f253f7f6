/*
 * Serves an in-memory imitation of the e-signing service's v2 REST API and its embedded signing
 * page over plain HTTP on port 80, whereas the real service is reached over HTTPS; reset reloads
 * the seed users and drops every envelope and view.
 */
package server.esign;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the e-signing service that com.dalvoza.restapi talks to: its REST API under
 * /restapi/v2 on this machine's default HTTP port, with state kept in memory (seeded from
 * stubs/server/esign-seed.json), and its signing page under /signing that drives the app's
 * JavaScript bridge (com.dalvoza.ink.signing).
 */
public final class ESignServer
{
    static final String HOST = "http://localhost";
    static final String SEED = "stubs/server/esign-seed.json";
    static final String[] TYPES = {"agents", "carbonCopies", "certifiedDeliveries", "editors", "inPersonSigners", "intermediaries", "signers"};
    static final String[] RECIPIENT_KEYS = {"recipientId", "name", "email", "clientUserId", "routingOrder", "roleName", "note", "accessCode", "userId", "signerName", "hostName", "hostEmail"};

    private static HttpServer server;
    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();

    static final class Account { String accountId, guid, name; }
    static final class User { Account account; String userId, email, userName, password, apiPassword, accessToken, signatureId, created; }
    static final class Doc { String id, name, mime; int order; byte[] bytes; }
    static final class Recip { String type; JsonObject json; byte[] sigPng, iniPng; String sigImageId, iniImageId, signatureId, adopted; }
    static final class Env { JsonObject json; User sender; List<Doc> docs = new ArrayList<>(); List<Recip> recips = new ArrayList<>(); JsonObject customFields; }
    static final class View { Env env; Recip recip; String returnUrl; }
    static final class Fail extends RuntimeException
    {
        final int status; final String code;
        Fail(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    private static final List<User> users = new ArrayList<>();
    private static final Map<String, Env> envelopes = new HashMap<>();
    private static final Map<String, View> views = new HashMap<>();

    private ESignServer() {}

    public static synchronized void start()
    {
        if (server != null)
            return;
        reset();
        try
        {
            server = HttpServer.create(new InetSocketAddress(80), 0);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("e-sign stand-in cannot listen on port 80", e);
        }
        server.createContext("/", ESignServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "esign"); t.setDaemon(true); return t; }));
        server.start();
    }

    public static synchronized void reset()
    {
        synchronized (LOCK)
        {
            users.clear();
            envelopes.clear();
            views.clear();
            JsonObject seed;
            try
            {
                seed = JsonParser.parseString(new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            catch (IOException e)
            {
                throw new IllegalStateException("cannot read " + SEED, e);
            }
            String now = now();
            for (JsonElement ae : seed.getAsJsonArray("accounts"))
            {
                JsonObject a = ae.getAsJsonObject();
                Account acc = new Account();
                acc.accountId = a.get("accountId").getAsString();
                acc.guid = a.get("accountIdGuid").getAsString().toLowerCase(Locale.US);
                acc.name = a.get("name").getAsString();
                for (JsonElement ue : a.getAsJsonArray("users"))
                {
                    JsonObject o = ue.getAsJsonObject();
                    User u = new User();
                    u.account = acc;
                    u.userId = o.get("userId").getAsString().toLowerCase(Locale.US);
                    u.email = o.get("email").getAsString();
                    u.userName = o.get("userName").getAsString();
                    u.password = o.get("password").getAsString();
                    u.apiPassword = o.get("apiPassword").getAsString();
                    u.accessToken = o.get("accessToken").getAsString();
                    u.signatureId = o.get("signatureId").getAsString();
                    u.created = now;
                    users.add(u);
                }
            }
        }
    }

    // ---------------------------------------------------------------- transport

    private static void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (LOCK)
            {
                if (path.startsWith("/restapi/v2/"))
                    rest(ex, path.substring("/restapi/v2/".length()).split("/"), query(ex), body);
                else if (path.startsWith("/signing/"))
                    signing(ex, path.substring("/signing/".length()), query(ex));
                else
                    throw new Fail(404, "RESOURCE_NOT_FOUND", "No such resource: " + path);
            }
        }
        catch (Fail f)
        {
            JsonObject o = new JsonObject();
            o.addProperty("errorCode", f.code);
            o.addProperty("message", f.getMessage());
            send(ex, f.status, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            JsonObject o = new JsonObject();
            o.addProperty("errorCode", "UNKNOWN_ERROR");
            o.addProperty("message", String.valueOf(e));
            send(ex, 500, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException
    {
        if (type != null)
            ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0)
        {
            try (OutputStream os = ex.getResponseBody())
            {
                os.write(b);
            }
        }
    }

    private static void json(HttpExchange ex, int status, JsonElement e) throws IOException
    {
        send(ex, status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange ex)
    {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
        {
            for (String kv : raw.split("&"))
            {
                int i = kv.indexOf('=');
                if (i > 0)
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static String now()
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static JsonObject body(byte[] b)
    {
        try
        {
            return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        catch (RuntimeException e)
        {
            throw new Fail(400, "INVALID_REQUEST_BODY", "The request body is not a JSON object.");
        }
    }

    private static String str(JsonObject o, String key)
    {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---------------------------------------------------------------- authentication

    private static final Pattern CRED = Pattern.compile("<(Username|Password)>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</\\1>", Pattern.DOTALL);

    /** Bearer token (a user's accessToken or apiPassword), or the credentials header (Username = e-mail or userId, Password = password or apiPassword). */
    static User authenticate(HttpExchange ex)
    {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer "))
        {
            // Bearer tokens are matched against stored strings, apiPassword included, rather than
            // validated as OAuth access tokens as the real service does.
            String token = auth.substring(7).trim();
            for (User u : users)
                if (token.equals(u.accessToken) || token.equals(u.apiPassword))
                    return u;
        }
        // Only XML Username and Password elements are read from the header, and any
        // X-...-Authentication name counts; the real legacy header also takes a JSON form and
        // needs an IntegratorKey, which is not checked here.
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
        {
            String name = h.getKey().toLowerCase(Locale.US);
            if (!name.startsWith("x-") || !name.endsWith("-authentication"))
                continue;
            String user = null, pass = null;
            Matcher m = CRED.matcher(h.getValue().get(0));
            while (m.find())
            {
                if (m.group(1).equals("Username")) user = m.group(2); else pass = m.group(2);
            }
            for (User u : users)
                if (user != null && pass != null && (user.equalsIgnoreCase(u.email) || user.equalsIgnoreCase(u.userId))
                        && (pass.equals(u.password) || pass.equals(u.apiPassword)))
                    return u;
        }
        throw new Fail(401, "USER_AUTHENTICATION_FAILED", "One or both of Username and Password are invalid.");
    }

    /** The caller's membership in the account named by the path, or the caller's own. */
    private static User inAccount(User me, String accountGuid)
    {
        for (User u : users)
            if (u.userId.equals(me.userId) && u.account.guid.equalsIgnoreCase(accountGuid))
                return u;
        // A caller who is not a member of the account in the path still goes ahead as their own
        // membership, where the real service rejects the request.
        return me;
    }

    private static User userFor(String email, String name)
    {
        User found = null;
        for (User u : users)
        {
            if (email != null && u.email.equalsIgnoreCase(email))
            {
                if (u.userName.equals(name))
                    return u;
                if (found == null)
                    found = u;
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- REST routes

    private static void rest(HttpExchange ex, String[] p, Map<String, String> q, byte[] body) throws IOException
    {
        String m = ex.getRequestMethod();
        User me = authenticate(ex);
        int n = p.length;
        if (n == 1 && p[0].equals("login_information") && m.equals("GET"))
        {
            json(ex, 200, login(me));
            return;
        }
        if (n >= 3 && p[0].equals("accounts"))
        {
            User caller = inAccount(me, p[1]);
            if (p[2].equals("users") && n == 5 && m.equals("GET"))
            {
                if (!p[3].equalsIgnoreCase(caller.userId))
                    throw new Fail(403, "ACCOUNT_LACKS_PERMISSIONS", "Only the user may read this.");
                if (p[4].equals("profile")) { json(ex, 200, profile(caller)); return; }
                if (p[4].equals("signatures")) { json(ex, 200, userSignatures(caller)); return; }
            }
            if (p[2].equals("recipient_names") && n == 3 && m.equals("GET"))
            {
                json(ex, 200, recipientNames(q.get("email")));
                return;
            }
            if (p[2].equals("folders") && n == 4 && p[3].equals("recyclebin") && m.equals("PUT"))
            {
                recycle(caller, body(body));
                json(ex, 200, new JsonObject());
                return;
            }
            if (p[2].equals("envelopes"))
            {
                if (n == 3 && m.equals("POST"))
                {
                    json(ex, 201, createEnvelope(caller, ex.getRequestHeaders().getFirst("Content-Type"), body));
                    return;
                }
                Env e = n >= 4 ? envelope(p[3], caller) : null;
                if (e != null && n == 4 && m.equals("GET")) { json(ex, 200, e.json); return; }
                if (e != null && n >= 5)
                {
                    switch (p[4])
                    {
                        case "documents":
                            if (n == 5 && m.equals("GET")) { json(ex, 200, documents(e)); return; }
                            if (n == 6 && m.equals("GET"))
                            {
                                Doc d = document(e, p[5]);
                                send(ex, 200, d.mime, d.bytes);
                                return;
                            }
                            break;
                        case "custom_fields":
                            if (n == 5 && m.equals("GET")) { json(ex, 200, e.customFields); return; }
                            break;
                        case "views":
                            if (n == 6 && p[5].equals("recipient") && m.equals("POST")) { json(ex, 201, recipientView(e, caller, body(body))); return; }
                            break;
                        case "recipients":
                            if (n == 5 && m.equals("GET")) { json(ex, 200, recipients(e.recips, "true".equals(q.get("include_tabs")))); return; }
                            if (n == 5 && m.equals("POST")) { json(ex, 201, addRecipients(e, body(body))); return; }
                            if (n == 5 && m.equals("DELETE")) { json(ex, 200, deleteRecipients(e, body(body))); return; }
                            if (n == 7 && m.equals("PUT") && (p[6].equals("signature_image") || p[6].equals("initials_image")))
                            {
                                json(ex, 200, setImage(recipient(e, p[5]), p[6].startsWith("signature"), body));
                                return;
                            }
                            if (n == 7 && m.equals("GET") && p[6].equals("signature")) { json(ex, 200, signature(recipient(e, p[5]))); return; }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        throw new Fail(404, "RESOURCE_NOT_FOUND", "No such resource: " + m + " " + String.join("/", p));
    }

    private static JsonObject login(User me)
    {
        JsonObject o = new JsonObject();
        // apiPassword is always returned; the real login_information call includes it only when
        // asked with api_password=true.
        o.addProperty("apiPassword", me.apiPassword);
        JsonArray accounts = new JsonArray();
        for (User u : users)
        {
            if (!u.userId.equals(me.userId))
                continue;
            JsonObject a = new JsonObject();
            a.addProperty("accountId", u.account.accountId);
            a.addProperty("accountIdGuid", u.account.guid);
            // baseUrl points at this plain-HTTP host rather than the account's HTTPS base URL.
            a.addProperty("baseUrl", HOST + "/restapi/v2/accounts/" + u.account.guid);
            a.addProperty("email", u.email);
            a.addProperty("name", u.account.name);
            a.addProperty("userId", u.userId);
            a.addProperty("userName", u.userName);
            accounts.add(a);
        }
        o.add("loginAccounts", accounts);
        return o;
    }

    private static JsonObject profile(User u)
    {
        JsonObject o = new JsonObject();
        o.add("authenticationMethods", new JsonArray());
        o.addProperty("companyName", u.account.name);
        o.addProperty("title", "");
        o.addProperty("displayOrganizationInfo", true);
        o.addProperty("displayPersonalInfo", true);
        o.addProperty("displayProfile", true);
        o.addProperty("displayUsageHistory", true);
        JsonObject d = new JsonObject();
        int sp = u.userName.lastIndexOf(' ');
        d.addProperty("userName", u.userName);
        d.addProperty("firstName", sp < 0 ? u.userName : u.userName.substring(0, sp));
        d.addProperty("lastName", sp < 0 ? "" : u.userName.substring(sp + 1));
        o.add("userDetails", d);
        JsonObject a = new JsonObject();
        for (String k : new String[] {"address1", "address2", "city", "country", "fax", "phone", "postalCode", "stateOrProvince"})
            a.addProperty(k, "");
        o.add("address", a);
        long sent = 0, signed = 0;
        for (Env e : envelopes.values())
        {
            if (e.sender.userId.equals(u.userId) && e.json.has("sentDateTime"))
                sent++;
            for (Recip r : e.recips)
                if (u.userId.equalsIgnoreCase(str(r.json, "userId")) && "completed".equals(str(r.json, "status")))
                    signed++;
        }
        JsonObject h = new JsonObject();
        h.addProperty("sentCount", sent);
        h.addProperty("signedCount", signed);
        o.add("usageHistory", h);
        return o;
    }

    private static String initials(String name)
    {
        StringBuilder sb = new StringBuilder();
        for (String w : name.trim().split("\\s+"))
            if (!w.isEmpty())
                sb.append(Character.toUpperCase(w.charAt(0)));
        return sb.toString();
    }

    // One signature per user, named after the user
    private static JsonObject userSignatures(User u)
    {
        JsonObject s = new JsonObject();
        s.addProperty("signatureId", u.signatureId);
        s.addProperty("signatureName", u.userName);
        s.addProperty("signatureInitials", initials(u.userName));
        s.addProperty("signatureFont", "");
        // Exactly one signature is listed, with a fixed RubberStamp type and the seed creation
        // time, where the real call lists the signatures the user actually has.
        s.addProperty("signatureType", "RubberStamp");
        s.addProperty("createdDateTime", u.created);
        s.addProperty("adoptedDateTime", u.created);
        JsonArray a = new JsonArray();
        a.add(s);
        JsonObject o = new JsonObject();
        o.add("userSignatures", a);
        return o;
    }

    private static JsonObject recipientNames(String email)
    {
        Set<String> names = new LinkedHashSet<>();
        for (User u : users)
            if (u.email.equalsIgnoreCase(email))
                names.add(u.userName);
        JsonObject o = new JsonObject();
        o.add("recipientNames", GSON.toJsonTree(names));
        o.addProperty("multipleUsers", names.size() > 1);
        o.addProperty("reservedRecipientEmail", false);
        return o;
    }

    private static void recycle(User caller, JsonObject req)
    {
        JsonArray ids = req.getAsJsonArray("envelopeIds");
        if (ids == null)
            return;
        String now = now();
        for (JsonElement id : ids)
        {
            Env e = envelope(id.getAsString(), caller);
            // Every listed envelope just becomes deleted here; the real recycle-bin move voids an
            // envelope that is still in process.
            e.json.addProperty("status", "deleted");
            e.json.addProperty("deletedDateTime", now);
            e.json.addProperty("statusChangedDateTime", now);
        }
    }

    /** Envelopes are found by id whatever account the path names; the sender and the envelope's recipient users may use them. */
    private static Env envelope(String id, User caller)
    {
        Env e = envelopes.get(id.toLowerCase(Locale.US));
        if (e == null)
            throw new Fail(404, "ENVELOPE_DOES_NOT_EXIST", "The envelope specified either does not exist or you have no rights to it.");
        if (e.sender.userId.equals(caller.userId))
            return e;
        for (Recip r : e.recips)
            if (caller.userId.equalsIgnoreCase(str(r.json, "userId")))
                return e;
        throw new Fail(403, "USER_NOT_ENVELOPE_SENDER_OR_RECIPIENT", "The user is neither the sender nor a recipient of this envelope.");
    }

    // Hand-parsed multipart (JSON part, then one part per document)
    private static JsonObject createEnvelope(User caller, String contentType, byte[] body)
    {
        // Only a multipart body is accepted; a JSON body carrying documentBase64 gets 400 here,
        // though the real API accepts it.
        int bi = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (bi < 0)
            throw new Fail(400, "INVALID_MULTI_PART_REQUEST", "A multipart body with a boundary is expected.");
        String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject def = null;
        List<Map<String, String>> fileHeaders = new ArrayList<>();
        List<byte[]> fileBytes = new ArrayList<>();
        for (String part : all.split(Pattern.quote("\r\n--" + boundary)))
        {
            if (part.startsWith("--"))
                break;
            int he = part.indexOf("\r\n\r\n");
            if (he < 0)
                continue;
            Map<String, String> headers = new HashMap<>();
            for (String line : part.substring(0, he).split("\r\n"))
            {
                int c = line.indexOf(':');
                if (c > 0)
                    headers.put(line.substring(0, c).trim().toLowerCase(Locale.US), line.substring(c + 1).trim());
            }
            byte[] content = part.substring(he + 4).getBytes(StandardCharsets.ISO_8859_1);
            String disposition = headers.getOrDefault("content-disposition", "");
            if (def == null && headers.getOrDefault("content-type", "").startsWith("application/json"))
                def = body(content);
            else if (disposition.startsWith("file"))
            {
                Matcher pm = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(disposition);
                while (pm.find())
                    headers.put(pm.group(1), pm.group(2));
                fileHeaders.add(headers);
                fileBytes.add(content);
            }
        }
        if (def == null)
            throw new Fail(400, "INVALID_MULTI_PART_REQUEST", "The envelope definition part is missing.");

        String now = now();
        Env e = new Env();
        e.sender = caller;
        String id = UUID.randomUUID().toString();
        String status = "SENT".equalsIgnoreCase(str(def, "status")) ? "sent" : "created";
        e.json = new JsonObject();
        e.json.addProperty("envelopeId", id);
        e.json.addProperty("status", status);
        e.json.addProperty("emailSubject", str(def, "emailSubject"));
        e.json.addProperty("emailBlurb", str(def, "emailBlurb"));
        e.json.addProperty("createdDateTime", now);
        if (status.equals("sent"))
            e.json.addProperty("sentDateTime", now);
        e.json.addProperty("statusChangedDateTime", now);
        String uri = "/envelopes/" + id;
        e.json.addProperty("envelopeUri", uri);
        e.json.addProperty("documentsUri", uri + "/documents");
        e.json.addProperty("recipientsUri", uri + "/recipients");
        e.json.addProperty("customFieldsUri", uri + "/custom_fields");
        for (String k : new String[] {"allowReassign", "asynchronous", "authoritativeCopy", "enableWetSign", "enforceSignerVisibility"})
            e.json.addProperty(k, def.has(k) && def.get(k).getAsBoolean());

        Map<String, JsonObject> docDefs = new HashMap<>();
        if (def.has("documents"))
            for (JsonElement de : def.getAsJsonArray("documents"))
                docDefs.put(str(de.getAsJsonObject(), "documentId"), de.getAsJsonObject());
        for (int i = 0; i < fileHeaders.size(); i++)
        {
            Map<String, String> h = fileHeaders.get(i);
            Doc d = new Doc();
            d.id = h.getOrDefault("documentId", String.valueOf(i + 1));
            JsonObject dd = docDefs.get(d.id);
            String ext = h.getOrDefault("fileExtension", "");
            d.name = dd != null && str(dd, "name") != null ? str(dd, "name") : h.getOrDefault("filename", "document") + (ext.isEmpty() ? "" : "." + ext);
            d.order = dd != null && dd.has("order") ? dd.get("order").getAsInt() : i + 1;
            d.mime = h.getOrDefault("content-type", "application/octet-stream");
            d.bytes = fileBytes.get(i);
            e.docs.add(d);
        }

        if (def.has("recipients"))
            addAll(e, def.getAsJsonObject("recipients"), status.equals("sent") ? "sent" : "created", now);

        e.customFields = new JsonObject();
        JsonObject cf = def.has("customFields") ? def.getAsJsonObject("customFields") : new JsonObject();
        for (String kind : new String[] {"listCustomFields", "textCustomFields"})
        {
            JsonArray out = new JsonArray();
            if (cf.has(kind))
            {
                for (JsonElement fe : cf.getAsJsonArray(kind))
                {
                    JsonObject f = fe.getAsJsonObject(), c = new JsonObject();
                    for (String k : new String[] {"name", "value", "show", "required", "listItems"})
                        if (f.has(k))
                            c.add(k, f.get(k));
                    out.add(c);
                }
            }
            e.customFields.add(kind, out);
        }
        envelopes.put(id, e);

        JsonObject o = new JsonObject();
        o.addProperty("envelopeId", id);
        o.addProperty("status", status);
        o.addProperty("statusDateTime", now);
        o.addProperty("uri", uri);
        return o;
    }

    /** Stores the recipients of the 7 arrays, echoing the client's ids, names and order; userId is never left empty. */
    private static List<Recip> addAll(Env e, JsonObject model, String status, String now)
    {
        List<Recip> added = new ArrayList<>();
        for (String type : TYPES)
        {
            if (!model.has(type) || !model.get(type).isJsonArray())
                continue;
            for (JsonElement re : model.getAsJsonArray(type))
            {
                JsonObject in = re.getAsJsonObject();
                Recip r = new Recip();
                r.type = type;
                r.json = new JsonObject();
                // Keys outside RECIPIENT_KEYS, tabs among them, are dropped, so recipient tabs
                // sent by the client are never stored or returned.
                for (String k : RECIPIENT_KEYS)
                    if (in.has(k) && !in.get(k).isJsonNull())
                        r.json.add(k, in.get(k));
                if (str(r.json, "recipientId") == null)
                    r.json.addProperty("recipientId", UUID.randomUUID().toString());
                if (!r.json.has("routingOrder") || r.json.get("routingOrder").getAsInt() == 0)
                    r.json.addProperty("routingOrder", 1);
                if (str(r.json, "userId") == null || str(r.json, "userId").isEmpty())
                {
                    User u = userFor(str(r.json, type.equals("inPersonSigners") ? "hostEmail" : "email"), str(r.json, type.equals("inPersonSigners") ? "hostName" : "name"));
                    r.json.addProperty("userId", u != null ? u.userId : UUID.randomUUID().toString());
                }
                // Every recipient gets the same status whatever its routingOrder, so later routing
                // orders are sent together with the first; the real service sends each order only
                // after the earlier ones finish.
                r.json.addProperty("status", status);
                if (status.equals("sent"))
                    r.json.addProperty("sentDateTime", now);
                e.recips.add(r);
                added.add(r);
            }
        }
        return added;
    }

    // Also builds the replies of addRecipients and deleteRecipients: all 7 arrays, always present
    private static JsonObject recipients(List<Recip> list, boolean tabs)
    {
        JsonObject o = new JsonObject();
        Map<String, JsonArray> arrays = new LinkedHashMap<>();
        for (String t : TYPES)
            arrays.put(t, new JsonArray());
        for (Recip r : list)
        {
            JsonObject j = r.json.deepCopy();
            // The tabs object holds only two empty arrays, whatever tabs the client defined.
            if (tabs)
            {
                JsonObject t = new JsonObject();
                t.add("signerAttachmentTabs", new JsonArray());
                t.add("listTabs", new JsonArray());
                j.add("tabs", t);
            }
            arrays.get(r.type).add(j);
        }
        arrays.forEach(o::add);
        o.addProperty("recipientCount", list.size());
        return o;
    }

    private static Recip recipient(Env e, String recipientId)
    {
        for (Recip r : e.recips)
            if (recipientId.equals(str(r.json, "recipientId")))
                return r;
        throw new Fail(400, "INVALID_RECIPIENT_ID", "A recipient ID does not exist in the envelope: " + recipientId);
    }

    private static JsonObject addRecipients(Env e, JsonObject model)
    {
        String now = now();
        // Added recipients are marked sent even on an envelope still in created status, where the
        // real service leaves recipients of a draft unsent.
        List<Recip> added = addAll(e, model, "sent", now);
        e.json.addProperty("statusChangedDateTime", now);
        updateStatus(e, now);
        return recipients(added, false);
    }

    // By recipientId; an unknown one comes back with its errorDetails
    private static JsonObject deleteRecipients(Env e, JsonObject model)
    {
        List<Recip> removed = new ArrayList<>();
        for (String type : TYPES)
        {
            if (!model.has(type) || !model.get(type).isJsonArray())
                continue;
            for (JsonElement re : model.getAsJsonArray(type))
            {
                String id = str(re.getAsJsonObject(), "recipientId");
                Recip r;
                try
                {
                    r = recipient(e, String.valueOf(id));
                    e.recips.remove(r);
                }
                catch (Fail f)
                {
                    r = new Recip();
                    r.type = type;
                    r.json = new JsonObject();
                    r.json.addProperty("recipientId", id);
                    JsonObject err = new JsonObject();
                    err.addProperty("errorCode", f.code);
                    err.addProperty("message", f.getMessage());
                    r.json.add("errorDetails", err);
                }
                removed.add(r);
            }
        }
        String now = now();
        e.json.addProperty("statusChangedDateTime", now);
        updateStatus(e, now);
        return recipients(removed, false);
    }

    private static JsonObject documents(Env e)
    {
        JsonObject o = new JsonObject();
        o.addProperty("envelopeId", str(e.json, "envelopeId"));
        JsonArray a = new JsonArray();
        for (Doc d : e.docs)
        {
            JsonObject j = new JsonObject();
            j.addProperty("documentId", d.id);
            j.addProperty("name", d.name);
            j.addProperty("type", "content");
            j.addProperty("uri", str(e.json, "envelopeUri") + "/documents/" + d.id);
            j.addProperty("order", d.order);
            a.add(j);
        }
        o.add("envelopeDocuments", a);
        return o;
    }

    // "combined" joins the PDFs into one
    private static Doc document(Env e, String id) throws IOException
    {
        // Documents come back with their uploaded bytes and MIME type, while the real service
        // hands back PDFs; "combined" here skips non-PDF documents, and a lone document is
        // returned as is even when it is not a PDF.
        if (id.equals("combined"))
        {
            if (e.docs.size() == 1)
                return e.docs.get(0);
            PDFMergerUtility merger = new PDFMergerUtility();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            merger.setDestinationStream(out);
            for (Doc d : e.docs)
                if (isPdf(d))
                    merger.addSource(new java.io.ByteArrayInputStream(d.bytes));
            merger.mergeDocuments(null);
            Doc c = new Doc();
            c.id = id;
            c.mime = "application/pdf";
            c.bytes = out.toByteArray();
            return c;
        }
        for (Doc d : e.docs)
            if (d.id.equals(id))
                return d;
        throw new Fail(404, "DOCUMENT_DOES_NOT_EXIST", "The document does not exist in the envelope: " + id);
    }

    // By recipientId, else userId, else e-mail and name
    private static JsonObject recipientView(Env e, User caller, JsonObject req)
    {
        Recip found = null;
        for (Recip r : e.recips)
        {
            JsonObject j = r.json;
            if (req.has("recipientId") ? str(req, "recipientId").equals(str(j, "recipientId"))
                    : req.has("userId") ? str(req, "userId").equalsIgnoreCase(str(j, "userId"))
                    : String.valueOf(str(req, "email")).equalsIgnoreCase(str(j, "email")) && String.valueOf(str(req, "userName")).equals(str(j, "name")))
            {
                found = r;
                break;
            }
        }
        if (found == null)
            throw new Fail(400, "UNKNOWN_ENVELOPE_RECIPIENT", "The recipient you have identified is not a valid recipient of the specified envelope.");
        if (!e.sender.userId.equals(caller.userId) && !caller.userId.equalsIgnoreCase(str(found.json, "userId")))
            throw new Fail(403, "USER_NOT_ENVELOPE_SENDER_OR_RECIPIENT", "Only the sender or the recipient may open this view.");
        // Only returnUrl is required; the real call also demands authenticationMethod.
        String returnUrl = str(req, "returnUrl");
        if (returnUrl == null || returnUrl.isEmpty())
            throw new Fail(400, "INVALID_REQUEST_PARAMETER", "A returnUrl is required.");
        View v = new View();
        v.env = e;
        v.recip = found;
        v.returnUrl = returnUrl;
        String token = UUID.randomUUID().toString().replace("-", "");
        // The token stays valid and reusable until reset, unlike the real recipient view URL,
        // which works once and expires within minutes.
        views.put(token, v);
        if ("sent".equals(str(found.json, "status")))
        {
            String now = now();
            found.json.addProperty("status", "delivered");
            found.json.addProperty("deliveredDateTime", now);
            if ("sent".equals(str(e.json, "status")))
            {
                e.json.addProperty("status", "delivered");
                e.json.addProperty("deliveredDateTime", now);
                e.json.addProperty("statusChangedDateTime", now);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("url", HOST + "/signing/page?token=" + token);
        return o;
    }

    // The PNG gets a fresh image id, by which the signing page fetches it
    private static JsonObject setImage(Recip r, boolean isSignature, byte[] png)
    {
        String now = now();
        if (isSignature)
        {
            r.sigPng = png;
            r.sigImageId = UUID.randomUUID().toString();
        }
        else
        {
            r.iniPng = png;
            r.iniImageId = UUID.randomUUID().toString();
        }
        if (r.signatureId == null)
            r.signatureId = UUID.randomUUID().toString();
        r.adopted = now;
        return signature(r);
    }

    private static JsonObject signature(Recip r)
    {
        JsonObject o = new JsonObject();
        String name = String.valueOf(str(r.json, r.type.equals("inPersonSigners") ? "signerName" : "name"));
        if (r.signatureId != null)
            o.addProperty("signatureId", r.signatureId);
        o.addProperty("signatureName", name);
        o.addProperty("signatureInitials", initials(name));
        o.addProperty("signatureFont", "");
        o.addProperty("signatureType", "Drawn");
        if (r.sigImageId != null)
        {
            o.addProperty("signature150ImageId", r.sigImageId);
            o.addProperty("signatureImageUri", "/signing/image/" + r.sigImageId);
        }
        if (r.iniImageId != null)
        {
            o.addProperty("initials150ImageId", r.iniImageId);
            o.addProperty("initialsImageUri", "/signing/image/" + r.iniImageId);
        }
        if (r.adopted != null)
        {
            o.addProperty("adoptedDateTime", r.adopted);
            o.addProperty("createdDateTime", r.adopted);
        }
        return o;
    }

    /** completed when every recipient who signs has completed; declined as soon as one declines. */
    private static void updateStatus(Env e, String now)
    {
        String status = str(e.json, "status");
        if (!status.equals("sent") && !status.equals("delivered"))
            return;
        boolean all = true, any = false;
        for (Recip r : e.recips)
        {
            String rs = str(r.json, "status");
            if ("declined".equals(rs))
            {
                e.json.addProperty("status", "declined");
                e.json.addProperty("declinedDateTime", now);
                e.json.addProperty("statusChangedDateTime", now);
                return;
            }
            if (!r.type.equals("carbonCopies") && !r.type.equals("certifiedDeliveries"))
            {
                any = true;
                all &= "completed".equals(rs);
            }
        }
        if (any && all)
        {
            e.json.addProperty("status", "completed");
            e.json.addProperty("completedDateTime", now);
            e.json.addProperty("statusChangedDateTime", now);
        }
    }

    // ---------------------------------------------------------------- signing page

    private static View view(Map<String, String> q)
    {
        View v = q.get("token") == null ? null : views.get(q.get("token"));
        if (v == null)
            throw new Fail(404, "INVALID_TOKEN_FORMAT", "Unknown or expired signing token.");
        return v;
    }

    static String eventUrl(String returnUrl, String event)
    {
        return returnUrl + (returnUrl.contains("?") ? "&" : "?") + "event=" + event;
    }

    private static void signing(HttpExchange ex, String route, Map<String, String> q) throws IOException
    {
        // The page here shows one fixed Sign here tab on the last page, placed by tab rather than
        // by any tabs of the envelope, unlike the real signing UI.
        if (route.equals("page"))
        {
            View v = view(q);
            JsonObject c = new JsonObject();
            c.addProperty("pageCount", pageCount(v.env));
            c.addProperty("signerName", str(v.recip.json, v.recip.type.equals("inPersonSigners") ? "signerName" : "name"));
            c.addProperty("senderName", v.env.sender.userName);
            c.addProperty("senderCompany", v.env.sender.account.name);
            String t = q.get("token");
            c.addProperty("pageUrl", "/signing/page_image?token=" + t + "&page=");
            c.addProperty("imageUrl", "/signing/image/");
            c.addProperty("completeUrl", "/signing/complete?token=" + t);
            c.addProperty("declineUrl", "/signing/decline?token=" + t);
            c.addProperty("cancelUrl", eventUrl(v.returnUrl, "cancel"));
            float[] tab = tab(v.env, v.recip);
            c.add("tab", GSON.toJsonTree(tab));
            if (v.recip.sigImageId != null)
                c.addProperty("adopted", v.recip.sigImageId);
            send(ex, 200, "text/html; charset=utf-8", PAGE.replace("%CONFIG%", GSON.toJson(c)).getBytes(StandardCharsets.UTF_8));
        }
        else if (route.equals("page_image"))
        {
            View v = view(q);
            int page = Integer.parseInt(q.getOrDefault("page", "0"));
            for (Doc d : v.env.docs)
            {
                int count = pages(d);
                if (page < count)
                {
                    if (isPdf(d))
                    {
                        try (PDDocument pd = PDDocument.load(d.bytes))
                        {
                            send(ex, 200, "image/png", png(new PDFRenderer(pd).renderImageWithDPI(page, 96)));
                        }
                    }
                    else if (d.mime.startsWith("image/"))
                        send(ex, 200, d.mime, d.bytes);
                    else
                    {
                        BufferedImage img = new BufferedImage(816, 1056, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g = img.createGraphics();
                        g.setColor(Color.WHITE);
                        g.fillRect(0, 0, 816, 1056);
                        g.setColor(Color.DARK_GRAY);
                        g.drawString(d.name, 60, 100);
                        g.dispose();
                        send(ex, 200, "image/png", png(img));
                    }
                    return;
                }
                page -= count;
            }
            throw new Fail(404, "RESOURCE_NOT_FOUND", "No such page.");
        }
        else if (route.startsWith("image/"))
        {
            String guid = route.substring("image/".length());
            for (Env e : envelopes.values())
            {
                for (Recip r : e.recips)
                {
                    if (guid.equals(r.sigImageId)) { send(ex, 200, "image/png", r.sigPng); return; }
                    if (guid.equals(r.iniImageId)) { send(ex, 200, "image/png", r.iniPng); return; }
                }
            }
            throw new Fail(404, "RESOURCE_NOT_FOUND", "No such image.");
        }
        else if (route.equals("complete") || route.equals("decline"))
        {
            View v = view(q);
            String url = finish(v, route.equals("decline"));
            if (ex.getRequestMethod().equals("GET"))
            {
                // The page navigates here; the redirect carries the ?event= the app waits for.
                ex.getResponseHeaders().set("Location", url);
                send(ex, 302, "text/html; charset=utf-8", ("<a href=\"" + url + "\">continue</a>").getBytes(StandardCharsets.UTF_8));
            }
            else
            {
                JsonObject o = new JsonObject();
                o.addProperty("status", str(v.recip.json, "status"));
                o.addProperty("envelopeStatus", str(v.env.json, "status"));
                o.addProperty("returnUrl", url);
                json(ex, 200, o);
            }
        }
        else
            throw new Fail(404, "RESOURCE_NOT_FOUND", "No such page: " + route);
    }

    /** Records the signer's finish (stamping the adopted signature onto the document) or decline; returns the URL the page goes to. */
    static String finish(View v, boolean decline) throws IOException
    {
        String now = now();
        Recip r = v.recip;
        if (decline)
        {
            r.json.addProperty("status", "declined");
            r.json.addProperty("declinedDateTime", now);
        }
        else if (!"completed".equals(str(r.json, "status")))
        {
            stamp(v.env, r);
            r.json.addProperty("status", "completed");
            if (!r.json.has("deliveredDateTime"))
                r.json.addProperty("deliveredDateTime", now);
            r.json.addProperty("signedDateTime", now);
        }
        updateStatus(v.env, now);
        return eventUrl(v.returnUrl, decline ? "decline" : "signing_complete");
    }

    /** The signer's tab on the last page, as fractions of the page: left, top, width, height. */
    private static float[] tab(Env e, Recip r)
    {
        int i = 0;
        for (Recip o : e.recips)
        {
            if (o == r)
                break;
            if (!o.type.equals("carbonCopies") && !o.type.equals("certifiedDeliveries"))
                i++;
        }
        return new float[] {0.55f, Math.max(0.05f, 0.82f - 0.09f * i), 0.35f, 0.07f};
    }

    private static void stamp(Env e, Recip r) throws IOException
    {
        // The adopted image is drawn only on the last page of the last document at the fixed tab
        // position; a non-PDF last document stays unsigned.
        Doc d = e.docs.isEmpty() ? null : e.docs.get(e.docs.size() - 1);
        if (r.sigPng == null || d == null || !isPdf(d))
            return;
        float[] t = tab(e, r);
        try (PDDocument pd = PDDocument.load(d.bytes))
        {
            PDPage page = pd.getPage(pd.getNumberOfPages() - 1);
            PDRectangle box = page.getCropBox();
            PDImageXObject img = PDImageXObject.createFromByteArray(pd, r.sigPng, "signature");
            float w = box.getWidth() * t[2], h = box.getHeight() * t[3];
            float scale = Math.min(w / img.getWidth(), h / img.getHeight());
            float x = box.getLowerLeftX() + box.getWidth() * t[0];
            float y = box.getLowerLeftY() + box.getHeight() * (1 - t[1] - t[3]);
            try (PDPageContentStream cs = new PDPageContentStream(pd, page, PDPageContentStream.AppendMode.APPEND, true, true))
            {
                cs.drawImage(img, x, y, img.getWidth() * scale, img.getHeight() * scale);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pd.save(out);
            d.bytes = out.toByteArray();
        }
    }

    private static boolean isPdf(Doc d)
    {
        return d.bytes.length > 4 && new String(d.bytes, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF");
    }

    private static int pages(Doc d) throws IOException
    {
        if (!isPdf(d))
            return 1;
        try (PDDocument pd = PDDocument.load(d.bytes))
        {
            return pd.getNumberOfPages();
        }
    }

    private static int pageCount(Env e) throws IOException
    {
        int n = 0;
        for (Doc d : e.docs)
            n += pages(d);
        return n;
    }

    private static byte[] png(BufferedImage img) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The signing page: defines the DSSigning object the app's bridge calls, and GetE. */
    private static final String PAGE = """
        <!DOCTYPE html>
        <html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
        <title>Signing</title>
        <style>
        body{margin:0;font-family:sans-serif;background:#ddd}
        #bar{position:sticky;top:0;z-index:2;display:flex;justify-content:space-between;align-items:center;padding:8px;background:#fff}
        #pages{visibility:hidden}
        .pg{position:relative;max-width:900px;margin:8px auto;background:#fff}
        .pg img.doc{display:block;width:100%}
        #tab{position:absolute;border:2px dashed #d89a00;background:rgba(255,214,0,.35);font-size:12px;text-align:center;cursor:pointer}
        #tab img{width:100%;height:100%;object-fit:contain}
        </style></head><body>
        <div id="bar"><span id="who"></span><span><button id="decline">Decline</button> <button id="finish" disabled>Finish</button></span></div>
        <div id="pages"></div>
        <script>
        var C = %CONFIG%;
        var app = null, accepted = false, adopted = !!C.adopted;
        function GetE(id) { return document.getElementById(id); }
        function send(id, data) { if (app) app.sendMessage(id, data || {}); }
        function go(url) { location.href = url; }
        function show(guid) { GetE('tab').innerHTML = '<img src="' + C.imageUrl + encodeURIComponent(guid) + '">'; }
        function canFinish() { GetE('finish').disabled = !adopted; send('canFinishChanged', {canFinish: adopted}); }
        window.DSSigning = {
          init: function (a) { app = a; if (accepted) canFinish(); else send('acceptConsumerDisclosureRequested', {}); },
          isFreeform: function () { return false; },
          getPageCount: function () { return C.pageCount; },
          getConsumerDisclosure: function () { return {senderName: C.senderName, senderCompany: C.senderCompany, esignAgreement: ''}; },
          getDeclineOptions: function () { return {}; },
          setConsumerDisclosureAccepted: function (v) { if (v && !accepted) { accepted = true; GetE('pages').style.visibility = 'visible'; canFinish(); } },
          getAdoptSignatureTabDetails: function () { var r = GetE('tab').getBoundingClientRect(); return {type: 'SignHere', top: r.top, left: r.left, height: r.height, width: r.width}; },
          adoptSignature: function (o) { if (!o) return; show(o.signatureGuid || o.initialsGuid); adopted = true; canFinish(); },
          finish: function () { if (!adopted) return {finished: false}; setTimeout(function () { go(C.completeUrl); }, 0); return {finished: true}; },
          decline: function () { go(C.declineUrl); },
          exit: function () { go(C.cancelUrl); },
          save: function () {}, autoNavigate: function () {}, navigateToNextPage: function () {}, navigateToPreviousPage: function () {},
          setCurrentPage: function () {}, rotatePage: function () {}, applyFormFields: function () {}, setSelectedFreeformTabType: function () {},
          setInPersonSignerEmail: function () {}, setGeoLocation: function () {}
        };
        (function () {
          GetE('who').textContent = C.signerName;
          for (var i = 0; i < C.pageCount; i++) {
            var d = document.createElement('div');
            d.className = 'pg';
            d.innerHTML = '<img class="doc" src="' + C.pageUrl + i + '">';
            if (i == C.pageCount - 1) {
              var t = document.createElement('div');
              t.id = 'tab';
              t.style.left = C.tab[0] * 100 + '%'; t.style.top = C.tab[1] * 100 + '%';
              t.style.width = C.tab[2] * 100 + '%'; t.style.height = C.tab[3] * 100 + '%';
              t.textContent = 'Sign here';
              t.onclick = function () { if (accepted) send('adoptSignatureRequested', {}); };
              d.appendChild(t);
            }
            GetE('pages').appendChild(d);
          }
          if (adopted) show(C.adopted);
          GetE('finish').onclick = function () { if (adopted) go(C.completeUrl); };
          GetE('decline').onclick = function () { go(C.declineUrl); };
        })();
        </script></body></html>
        """;
}
