package server.backend;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The replacement backend's state (loaded from stubs/server/seed.xml), the views of it that the
 * replies are made of, and the PDF and image work done on stored documents.
 */
final class Store {

    /** One entity: named string fields. */
    static final class Rec extends LinkedHashMap<String, String> {
        Rec(Object... kv) {
            for (int i = 0; i + 1 < kv.length; i += 2)
                set((String) kv[i], kv[i + 1]);
        }

        String g(String k) {
            String v = get(k);
            return v == null ? "" : v;
        }

        boolean b(String k) {
            return "true".equalsIgnoreCase(g(k)) || "1".equals(g(k));
        }

        long n(String k) {
            try {
                return Long.parseLong(g(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean is(String k, String v) {
            return g(k).equals(v);
        }

        Rec set(String k, Object v) {
            put(k, v == null ? "" : String.valueOf(v));
            return this;
        }

        Rec copy(Rec from, String keys) {
            for (String k : keys.split(" "))
                set(k, from.g(k));
            return this;
        }
    }

    /** An error reply: Code is an ErrorCode name of the client. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Writes a reply document. */
    static final class Xml {
        final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        private final Deque<String> open = new ArrayDeque<>();

        Xml start(String name, Map<String, String> attrs) {
            tag(name, attrs).append('>');
            open.push(name);
            return this;
        }

        Xml el(String name, Map<String, String> attrs) {
            tag(name, attrs).append("/>");
            return this;
        }

        Xml end() {
            b.append("</").append(open.pop()).append('>');
            return this;
        }

        Xml dom(Element e) {
            Rec a = new Rec();
            NamedNodeMap m = e.getAttributes();
            for (int i = 0; i < m.getLength(); i++)
                a.set(m.item(i).getNodeName(), m.item(i).getNodeValue());
            start(e.getTagName(), a);
            for (Element c : children(e, null))
                dom(c);
            return end();
        }

        private StringBuilder tag(String name, Map<String, String> attrs) {
            b.append('<').append(name);
            for (Map.Entry<String, String> a : attrs.entrySet())
                b.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
            return b;
        }

        String done() {
            while (!open.isEmpty())
                end();
            return b.toString();
        }

        static String esc(String s) {
            StringBuilder o = new StringBuilder();
            for (char c : (s == null ? "" : s).toCharArray())
                switch (c) {
                    case '&': o.append("&amp;"); break;
                    case '<': o.append("&lt;"); break;
                    case '>': o.append("&gt;"); break;
                    case '"': o.append("&quot;"); break;
                    case '\'': o.append("&#39;"); break;
                    case '\n': o.append("&#10;"); break;
                    case '\r': o.append("&#13;"); break;
                    default: o.append(c);
                }
            return o.toString();
        }
    }

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String SIDES = "buy sell listbuy refi";

    Element seed, config;
    final Map<String, Rec> users = new LinkedHashMap<>(), companies = new LinkedHashMap<>(), regions = new LinkedHashMap<>(),
            offices = new LinkedHashMap<>(), rooms = new LinkedHashMap<>(), docs = new LinkedHashMap<>(),
            folders = new LinkedHashMap<>(), roomFolders = new LinkedHashMap<>(), taskLists = new LinkedHashMap<>(),
            tasks = new LinkedHashMap<>(), taskDocs = new LinkedHashMap<>(), reminders = new LinkedHashMap<>(),
            templates = new LinkedHashMap<>(), roomTemplates = new LinkedHashMap<>(), envelopes = new LinkedHashMap<>(),
            acts = new LinkedHashMap<>(), zipTransactions = new LinkedHashMap<>(), zipMembers = new LinkedHashMap<>();
    final List<Rec> members = new ArrayList<>(), workers = new ArrayList<>(), envUsers = new ArrayList<>(),
            envDocs = new ArrayList<>(), envActs = new ArrayList<>(), templateItems = new ArrayList<>(),
            zipForms = new ArrayList<>(), outbox = new ArrayList<>(), categories = new ArrayList<>();
    final Map<String, String> sessions = new HashMap<>(), refreshTokens = new HashMap<>();
    final Map<String, Rec> roomProps = new HashMap<>(), notify = new HashMap<>(), devices = new HashMap<>(),
            picInfo = new HashMap<>();
    final Map<String, byte[]> bytes = new HashMap<>(), pictures = new HashMap<>();
    final Set<String> acl = new HashSet<>(), seen = new HashSet<>(), contacts = new HashSet<>();
    private long nextId = 1000;

    Store(File seedFile) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        seed = f.newDocumentBuilder().parse(seedFile).getDocumentElement();
        for (Element e : children(seed, null)) {
            Rec r = attrs(e);
            switch (e.getTagName()) {
                case "Company": companies.put(r.g("Id"), r); break;
                case "Region": regions.put(r.g("Id"), r); break;
                case "Office": offices.put(r.g("Id"), r); break;
                case "User": addUser(r.set("UserId", r.remove("Id"))); break;
                case "Contact": contacts.add(r.g("UserId") + ":" + r.g("OtherUserId")); break;
                case "NotificationCategory": categories.add(r); break;
                case "Folder": folders.put(r.g("Id"), r.set("FolderId", r.g("Id")).set("FolderName", r.g("Name"))
                        .set("CreatedDate", now())); break;
                case "Document": addDoc(r.set("DocumentId", r.remove("Id")).set("DocumentName", r.remove("Name")),
                        textPdf(r.g("DocumentName"), r.g("Text"))); break;
                case "TaskListTemplate":
                    templates.put(r.g("Id"), r.set("TemplateId", r.g("Id")).set("TemplateName", r.g("Name")));
                    for (Element i : children(e, "Item"))
                        templateItems.add(attrs(i).set("TemplateId", r.g("Id")));
                    break;
                case "RoomTemplate": roomTemplates.put(r.g("Id"), r); break;
                case "Room":
                    rooms.put(r.g("Id"), r.set("RoomId", r.remove("Id")).set("CreatedDate", now())
                            .set("CompanyId", users.get(r.g("CreatedByUserId")).g("CompanyId")));
                    for (Element m : children(e, "Member"))
                        members.add(attrs(m).set("RoomId", r.g("RoomId")).set("FirstInvitedDate", now()));
                    act(users.get(r.g("CreatedByUserId")), r.g("RoomId"), "room", "RoomCreated", "created the room", "Title",
                            r.g("RoomName"));
                    for (Element m : children(e, "Folder"))
                        roomFolders.put(m.getAttribute("Id"), new Rec("FolderId", m.getAttribute("Id"), "Name",
                                m.getAttribute("Name"), "RoomId", r.g("RoomId"), "CreatedDate", now()));
                    break;
                case "ZipFormMember": zipMembers.put(r.g("UserName"), r); break;
                case "ZipFormTransaction":
                    zipTransactions.put(r.g("Id"), r);
                    for (Element i : children(e, "Form"))
                        zipForms.add(attrs(i).set("ZipFormTransactionId", r.g("Id")));
                    break;
                case "ConfigInfo": config = e; break;
                default:
            }
        }
        for (Rec r : rooms.values())
            roomProps.put(r.g("RoomId"), new Rec());
        for (Rec u : users.values())
            categories(u);
    }

    // ---- ids, dates, lookups --------------------------------------------------------------------

    /** A new id; seeded ids stay below 1000. */
    String id() {
        return String.valueOf(nextId++);
    }

    static String now() {
        return LocalDateTime.now().format(DT);
    }

    /** Reads dates as the client sends them: yyyy-MM-dd[ HH:mm[:ss]] or MM/dd/yyyy h:mm a. */
    static LocalDateTime date(String s) {
        s = s == null ? "" : s.trim();
        for (String p : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", "M/d/yyyy h:mm a"})
            try {
                return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(p, java.util.Locale.ENGLISH));
            } catch (RuntimeException e) {
                // next pattern
            }
        try {
            return LocalDate.parse(s.length() >= 10 ? s.substring(0, 10) : s).atStartOfDay();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String fmt(LocalDateTime t) {
        return t == null ? "" : t.format(DT);
    }

    static Rec attrs(Element e) {
        Rec r = new Rec();
        NamedNodeMap m = e.getAttributes();
        for (int i = 0; i < m.getLength(); i++)
            r.set(m.item(i).getNodeName(), m.item(i).getNodeValue());
        return r;
    }

    static List<Element> children(Element e, String name) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name)))
                l.add((Element) n);
        return l;
    }

    /** Entries of GetConfigInfo's data of one kind (Role, State, TaskDateTypes, RoomProperty...). */
    List<Rec> cfg(String kind) {
        List<Rec> l = new ArrayList<>();
        for (Element e : children(config, kind))
            l.add(attrs(e));
        return l;
    }

    String cfgName(String kind, String id) {
        for (Rec r : cfg(kind))
            if (r.is("Id", id))
                return r.g("Name");
        return "";
    }

    String roleName(String countryId, String roleId) {
        for (Rec r : cfg("Role"))
            if (r.is("Id", roleId) && (countryId.isEmpty() || r.is("CountryId", countryId)))
                return r.g("Name");
        return cfgName("Role", roleId);
    }

    static <T> List<T> where(Iterable<T> all, Predicate<T> p) {
        List<T> l = new ArrayList<>();
        for (T t : all)
            if (p.test(t))
                l.add(t);
        return l;
    }

    static Rec find(Map<String, Rec> m, String id, String what) {
        Rec r = m.get(id == null ? "" : id);
        if (r == null)
            throw new Fail(what.equals("Room") ? "RoomNotFound" : "BadData", what + " " + id + " was not found");
        return r;
    }

    // ---- users --------------------------------------------------------------------------------

    Rec addUser(Rec u) {
        String uid = u.g("UserId");
        String inbox = id(), mine = id();
        folders.put(inbox, new Rec("FolderId", inbox, "FolderName", "Inbox", "OwnerUserId", uid, "Kind", "Inbox",
                "CreatedDate", now()));
        folders.put(mine, new Rec("FolderId", mine, "FolderName", "My Docs", "OwnerUserId", uid, "CreatedDate", now()));
        u.set("InboxFolderId", inbox).set("MyDocsDefaultFolderId", mine);
        if (!u.containsKey("IsRegistered"))
            u.set("IsRegistered", "true");
        if (u.g("ValidSideIds").isEmpty())
            u.set("ValidSideIds", SIDES.replace(' ', ','));
        u.set("FreeFaxPagesRemaining", u.g("MaxFreeFaxPages").isEmpty() ? "-1" : u.g("MaxFreeFaxPages"));
        if (u.g("MaxFreeFaxPages").isEmpty())
            u.set("MaxFreeFaxPages", "-1");
        for (String k : "IncludeBox IncludeDropbox IncludeGoogleDrive IncludeSkyDrive IncludeZipForm".split(" "))
            if (!u.containsKey(k))
                u.set(k, "true");
        users.put(uid, u);
        categories(u);
        return u;
    }

    void categories(Rec u) {
        for (Rec c : categories)
            notify.computeIfAbsent(u.g("UserId") + ":" + c.g("Id"), k -> new Rec().copy(c, "Id Name Description")
                    .set("SendEmail", c.b("SendEmail")).set("SendTextToPhone", "false").set("SendTextToTablet", "false"));
    }

    Rec userByEmail(String email) {
        for (Rec u : users.values())
            if (u.g("Email").equalsIgnoreCase(email.trim()))
                return u;
        return null;
    }

    static String name(Rec u) {
        String n = (u.g("FirstName") + " " + u.g("LastName")).trim();
        return n.isEmpty() ? u.g("Email") : n;
    }

    String companyName(Rec u) {
        Rec c = companies.get(u.g("CompanyId"));
        return u.g("CompanyName").isEmpty() && c != null ? c.g("Name") : u.g("CompanyName");
    }

    /** Accounts are on the free plan unless their record says IsFree="false". */
    static boolean free(Rec u) {
        return !u.is("IsFree", "false");
    }

    boolean isManager(Rec u) {
        return u.is("UserType", "CompanyManager");
    }

    /** Users the caller works with: room mates, company peers and those they invited. */
    Set<String> network(Rec v) {
        String me = v.g("UserId");
        Set<String> s = new java.util.LinkedHashSet<>();
        for (Rec m : members)
            if (member(m.g("RoomId"), me) != null)
                s.add(m.g("UserId"));
        for (Rec u : users.values())
            if (!v.g("CompanyId").isEmpty() && u.is("CompanyId", v.g("CompanyId")))
                s.add(u.g("UserId"));
        for (String c : contacts) {
            String[] p = c.split(":");
            if (p[0].equals(me))
                s.add(p[1]);
            if (p[1].equals(me))
                s.add(p[0]);
        }
        s.remove(me);
        return s;
    }

    // ---- rooms and access -----------------------------------------------------------------------

    Rec member(String roomId, String userId) {
        for (Rec m : members)
            if (m.is("RoomId", roomId) && m.is("UserId", userId))
                return m;
        return null;
    }

    List<Rec> membersOf(String roomId) {
        return where(members, m -> m.is("RoomId", roomId));
    }

    boolean hasManager(Rec room) {
        return !room.g("CompanyId").isEmpty()
                && !where(users.values(), u -> isManager(u) && u.is("CompanyId", room.g("CompanyId"))).isEmpty();
    }

    boolean mgr(Rec v, Rec room) {
        return isManager(v) && !v.g("CompanyId").isEmpty() && v.is("CompanyId", room.g("CompanyId"));
    }

    boolean owner(Rec v, Rec room) {
        Rec m = member(room.g("RoomId"), v.g("UserId"));
        return m != null && m.b("IsOwner");
    }

    boolean admin(Rec v, Rec room) {
        return owner(v, room) || mgr(v, room);
    }

    /** Who approves the room's task lists and tasks: its company's managers, or its owners without one. */
    boolean approver(Rec v, Rec room) {
        return mgr(v, room) || (owner(v, room) && !hasManager(room));
    }

    boolean canSee(Rec v, Rec room) {
        return member(room.g("RoomId"), v.g("UserId")) != null || mgr(v, room);
    }

    Rec room(String id, Rec v) {
        Rec r = find(rooms, id, "Room");
        if (!canSee(v, r))
            throw new Fail("AccessDenied", "You are not in this room");
        return r;
    }

    static Rec open(Rec room) {
        if (room.is("Status", "Closed"))
            throw new Fail("RoomClosed", "The room is closed");
        return room;
    }

    boolean docAccess(Rec d, Rec v) {
        String uid = v.g("UserId");
        if (d.is("OwnerUserId", uid) || acl.contains(d.g("DocumentId") + ":" + uid))
            return true;
        if (!d.g("RoomId").isEmpty()) {
            Rec room = rooms.get(d.g("RoomId"));
            return room != null && admin(v, room);
        }
        Rec f = folders.get(d.g("FolderId"));
        return f != null && (f.is("OwnerUserId", uid) || (!f.g("CompanyId").isEmpty() && f.is("CompanyId", v.g("CompanyId"))));
    }

    Rec doc(String id, Rec v) {
        Rec d = find(docs, id, "Document");
        if (!docAccess(d, v))
            throw new Fail("AccessDenied", "No access to document " + id);
        return d;
    }

    Rec addDoc(Rec d, byte[] content) {
        if (d.g("DocumentId").isEmpty())
            d.set("DocumentId", id());
        if (d.g("CreatedDate").isEmpty())
            d.set("CreatedDate", now());
        d.set("Version", d.n("Version") + 1);
        if (d.g("Token").isEmpty())
            d.set("Token", java.util.UUID.randomUUID().toString().replace("-", ""));
        docs.put(d.g("DocumentId"), d);
        bytes.put(d.g("DocumentId"), content);
        return d;
    }

    static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase();
    }

    static String iconType(String name) {
        String e = ext(name);
        return (" csv eps jpg key numbers pages pdf ppt tif txt doc xls xml gif png bmp env rtf word docx xlsx pptx jpeg tiff zfx ")
                .contains(" " + e + " ") && !e.isEmpty() ? e : "other";
    }

    // ---- activity ---------------------------------------------------------------------------

    /** Records what was done; every feed (room, document, user, task, comments, attention) reads these. */
    Rec act(Rec v, String roomId, String detailType, String actionType, String action, Object... kv) {
        String aid = id();
        Rec a = new Rec("ActivityId", aid, "RoomId", roomId, "UserId", v.g("UserId"), "DetailType", detailType,
                "ActionType", actionType, "Action", action, "Date", now()).set("UserName", name(v));
        for (int i = 0; i + 1 < kv.length; i += 2)
            a.set((String) kv[i], kv[i + 1]);
        acts.put(aid, a);
        return a;
    }

    // ---- URLs of files ----------------------------------------------------------------------

    static String docUrl(String base, Rec d) {
        return base + "/Files/Document?Id=" + d.g("DocumentId") + "&Token=" + d.g("Token");
    }

    static String thumbUrl(String base, Rec d) {
        return base + "/Files/Thumbnail?Id=" + d.g("DocumentId") + "&Token=" + d.g("Token") + "&v=" + d.g("Version");
    }

    String picUrl(String base, String key) {
        Rec p = picInfo.get(key);
        return p == null ? "" : base + "/Files/Picture?Key=" + key + "&v=" + p.g("v");
    }

    void setPicture(String key, String fileName, byte[] content) {
        Rec p = picInfo.computeIfAbsent(key, k -> new Rec("v", "0"));
        p.set("v", p.n("v") + 1).set("FileName", fileName);
        pictures.put(key, content);
    }

    // ---- PDF and images -----------------------------------------------------------------------

    static byte[] textPdf(String title, String text) {
        try (PDDocument d = new PDDocument(); ByteArrayOutputStream o = new ByteArrayOutputStream()) {
            PDPage p = new PDPage(PDRectangle.LETTER);
            d.addPage(p);
            try (PDPageContentStream s = new PDPageContentStream(d, p)) {
                s.beginText();
                s.setFont(PDType1Font.HELVETICA_BOLD, 16);
                s.newLineAtOffset(60, 720);
                s.showText(ascii(title));
                s.setFont(PDType1Font.HELVETICA, 12);
                for (String line : text.split("\\|")) {
                    s.newLineAtOffset(0, -28);
                    s.showText(ascii(line));
                }
                s.endText();
            }
            d.save(o);
            return o.toByteArray();
        } catch (IOException e) {
            throw new Fail("ServerError", e.toString());
        }
    }

    private static String ascii(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?");
    }

    static boolean isPdf(byte[] b) {
        return b != null && b.length > 4 && new String(b, 0, 5, java.nio.charset.StandardCharsets.ISO_8859_1).equals("%PDF-");
    }

    /** The document as PDF: itself, or a page naming it (text files show their text). */
    byte[] asPdf(Rec d) {
        byte[] b = bytes.get(d.g("DocumentId"));
        if (isPdf(b))
            return b;
        String text = "txt csv xml".contains(ext(d.g("DocumentName"))) && b != null
                ? new String(b, java.nio.charset.StandardCharsets.UTF_8).replace("\r", "").replace('\n', '|') : "";
        return textPdf(d.g("DocumentName"), text);
    }

    /** Page images (JPEG) of a document: rendered PDF pages, or the picture itself scaled. */
    List<byte[]> pageImages(Rec d, float dpi, int maxPages) {
        List<byte[]> l = new ArrayList<>();
        try {
            byte[] b = bytes.get(d.g("DocumentId"));
            BufferedImage img = isPdf(b) || b == null ? null : ImageIO.read(new ByteArrayInputStream(b));
            if (img != null) {
                int w = Math.max(1, Math.round(img.getWidth() * dpi / 144f)), h = Math.max(1, Math.round(img.getHeight() * dpi / 144f));
                BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                t.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
                l.add(jpeg(t));
                return l;
            }
            try (PDDocument pdf = PDDocument.load(asPdf(d))) {
                PDFRenderer r = new PDFRenderer(pdf);
                for (int i = 0; i < pdf.getNumberOfPages() && i < maxPages; i++)
                    l.add(jpeg(r.renderImageWithDPI(i, dpi)));
            }
            return l;
        } catch (IOException e) {
            throw new Fail("ServerError", "Cannot read " + d.g("DocumentName") + ": " + e.getMessage());
        }
    }

    static byte[] jpeg(BufferedImage i) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(i, "jpg", o);
        return o.toByteArray();
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    int pageCount(Rec d) {
        try (PDDocument pdf = PDDocument.load(asPdf(d))) {
            return pdf.getNumberOfPages();
        } catch (IOException e) {
            return 1;
        }
    }

    static byte[] combine(List<byte[]> pdfs) throws IOException {
        PDFMergerUtility m = new PDFMergerUtility();
        for (byte[] b : pdfs)
            m.addSource(new ByteArrayInputStream(b));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        m.setDestinationStream(o);
        m.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
        return o.toByteArray();
    }

    /** A new PDF of the given source pages (1-based), each turned by its rotation in degrees. */
    static byte[] pages(byte[] src, List<int[]> pages) throws IOException {
        try (PDDocument s = PDDocument.load(src); PDDocument d = new PDDocument();
                ByteArrayOutputStream o = new ByteArrayOutputStream()) {
            for (int[] p : pages) {
                if (p[0] < 1 || p[0] > s.getNumberOfPages())
                    throw new Fail("BadData", "No page " + p[0]);
                PDPage page = d.importPage(s.getPage(p[0] - 1));
                page.setRotation(((page.getRotation() + p[1]) % 360 + 360) % 360);
            }
            d.save(o);
            return o.toByteArray();
        }
    }
}
