/*
 * Carries out one backend command per instance on the shared Store. run() first turns the XML body
 * into the argument map, except for the upload commands, whose body is file content and whose
 * arguments stay the query string. Then, for commands other than SignIn and ResetPassword, it
 * finds the signed-in user through the session id and hands over to dispatch, which falls through
 * dispatch2 to dispatch6 until a case matches, ending in BadApiMethod. Views recompute permission
 * flags from Store records on each call, while changes edit those records in place and log
 * activities. A thrown Fail becomes a Root reply with Success false and an Error code and message.
 */
package server.backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import server.backend.Store.Fail;
import server.backend.Store.Rec;
import server.backend.Store.Xml;

/** One command of the app's backend protocol (POST /Api/{session}/{Command}), done on the store. */
final class Api {

    static final Set<String> UPLOADS = Set.of("AddDocumentToFolder", "AddDocumentToRoom", "SetUserPicture",
            "SetCompanyPicture", "SetRoomPicture");
    private static final String OPEN = "Open", TO_DS = "SentToDocuSign", FOR_SIGN = "SentForESignature",
            DONE = "ClosedFullyExecuted";

    private final Store s;
    private final String sid, cmd, base;
    private final byte[] body;
    private Map<String, String> args;
    private Element req;
    private Rec me;

    Api(Store s, String sid, String cmd, Map<String, String> query, byte[] body, String base) {
        this.s = s;
        this.sid = sid;
        this.cmd = cmd;
        this.args = query;
        this.body = body;
        this.base = base;
    }

    String run() {
        try {
            if (!UPLOADS.contains(cmd)) {
                try {
                    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                    req = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
                } catch (Exception e) {
                    throw new Fail("ParseError", "The request is not XML: " + e.getMessage());
                }
                args = Store.attrs(req);
            }
            if (!cmd.equals("SignIn") && !cmd.equals("ResetPassword")) {
                me = s.users.get(s.sessions.get(sid));
                if (me == null)
                    throw new Fail("InvalidSessionId", "Your session has ended; please sign in again");
            }
            return dispatch();
        } catch (Fail f) {
            Rec e = new Rec("Code", f.code, "Message", f.getMessage());
            if (f.code.equals("LinkedToAccountServer") && cmd.equals("ResetPassword")) // SignIn's parser takes no URL
                e.set("AccountServerForgotPasswordUrl", base + "/AccountServer/Android?Forgot=true");
            return new Xml().start("Root", new Rec("Success", "false")).el("Error", e).done();
        }
    }

    // ---- request and reply helpers --------------------------------------------------------------

    private String a(String k) {
        String v = args.get(k);
        return v == null ? "" : v;
    }

    private String id(String k) {
        return a(k).trim();
    }

    private boolean ab(String k) {
        return Boolean.parseBoolean(a(k).trim());
    }

    private int ai(String k, int def) {
        try {
            return Integer.parseInt(a(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private String need(String k) {
        if (a(k).trim().isEmpty())
            throw new Fail("MissingData", k + " is required");
        return a(k).trim();
    }

    private List<String> ids(String k) {
        List<String> l = new ArrayList<>();
        for (String p : a(k).split(","))
            if (!p.trim().isEmpty())
                l.add(p.trim());
        return l;
    }

    private Rec argRec() {
        Rec r = new Rec();
        r.putAll(args);
        return r;
    }

    private static Rec rec(Object... kv) {
        return new Rec(kv);
    }

    private static String ok(Object... kv) {
        Rec r = rec("Success", "true");
        r.putAll(rec(kv));
        return new Xml().el("Root", r).done();
    }

    private static Xml root(Object... kv) {
        Rec r = rec("Success", "true");
        r.putAll(rec(kv));
        return new Xml().start("Root", r);
    }

    /** A bulk reply: success when nothing failed, else BulkActionError and one Detail per failed id. */
    private static String bulk(List<Rec> failed) {
        if (failed.isEmpty())
            return ok();
        Xml x = new Xml().start("Root", rec("Success", "false"))
                .el("Error", rec("Code", "BulkActionError", "Message", failed.size() + " item(s) could not be done"));
        for (Rec f : failed)
            x.el("Detail", f);
        return x.done();
    }

    private interface Each {
        void run(String id);
    }

    private static List<Rec> each(List<String> list, String idKey, Each e) {
        List<Rec> failed = new ArrayList<>();
        for (String i : list)
            try {
                e.run(i);
            } catch (Fail f) {
                failed.add(rec(idKey, i, "Code", f.code, "Message", f.getMessage()));
            }
        return failed;
    }

    private static <T> List<T> page(List<T> l, int first, int count) {
        int from = Math.min(Math.max(first, 1) - 1, l.size());
        return count <= 0 ? l.subList(from, l.size()) : l.subList(from, Math.min(l.size(), from + count));
    }

    /** Sorts views by "Field asc|desc". */
    private static void sort(List<Rec> l, String sortBy, String def) {
        String[] p = (sortBy.trim().isEmpty() ? def : sortBy).trim().split("[ ,]+");
        Comparator<Rec> c = Comparator.comparing(r -> r.g(p[0]).toLowerCase());
        l.sort(p.length > 1 && p[1].equalsIgnoreCase("desc") ? c.reversed() : c);
    }

    private static boolean has(String text, String filter) {
        return filter.trim().isEmpty() || text.toLowerCase().contains(filter.trim().toLowerCase());
    }

    private String uid() {
        return me.g("UserId");
    }

    private static String md5(String in) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(in.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new Fail("ServerError", e.toString());
        }
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- views ----------------------------------------------------------------------------------

    private Rec user(Rec u) {
        String id = u.g("UserId");
        Rec o = new Rec().copy(u, "UserId Email FirstName LastName HomePhone MobilePhone OfficePhone FaxNumber InboundFaxNumber "
                + "WebSiteUrl PostalCode CountryId City StateId Address1 Address2 TwitterUrl FacebookUrl LinkedInUrl TimeZoneId "
                + "UserType IsRegistered InboundEmail ValidSideIds");
        o.set("UserName", Store.name(u)).set("PictureUrl", s.picUrl(base, "u" + id)).set("CompanyName", s.companyName(u))
                .set("CompanyPictureUrl", s.picUrl(base, u.g("CompanyId").isEmpty() ? "cu" + id : "c" + u.g("CompanyId")));
        if (me != null && !id.equals(uid())) {
            o.set("SharedRoomCount", Store.where(s.rooms.values(), r -> s.member(r.g("RoomId"), id) != null
                    && s.member(r.g("RoomId"), uid()) != null).size());
            o.set("SharedDocumentCount", Store.where(s.docs.values(), d -> !d.g("RoomId").isEmpty()
                    && s.docAccess(d, me) && s.docAccess(d, u)).size());
        }
        return o;
    }

    private Rec self(Rec u, boolean accountServer) {
        String id = u.g("UserId");
        Rec o = user(u).copy(u, "InboxFolderId MyDocsDefaultFolderId MaxStorageGB MaxFreeFaxPages ValidSideIds "
                + "DailyDigestEnabled IsLinkedToZipForm ZipFormUserName CanAccessZipForm DocuSignEmail");
        o.set("RoomCount", Store.where(s.members, m -> m.is("UserId", id)).size()).set("IsFree", Store.free(u))
                .set("CanFax", !Store.free(u)).set("HasDocuSignLogin", !u.g("DsUserId").isEmpty())
                .set("ShowPlanDetails", u.b("ShowPlanDetails")).set("AvailableRoomCount", Math.max(0, u.n("AvailableRoomCount")
                        - Store.where(s.rooms.values(), r -> r.is("CreatedByUserId", id)).size()))
                .set("ShowUnderReviewRoomFilter", !u.g("CompanyId").isEmpty()).set("AccountType", u.g("UserType"))
                .set("IsLinkedToAccountServer", accountServer);
        if (accountServer) {
            String t = token();
            s.refreshTokens.put(t, id);
            o.set("RefreshToken", t).set("DocuSignEmail", u.g("DocuSignEmail").isEmpty() ? u.g("Email") : u.g("DocuSignEmail"));
        }
        return o;
    }

    private void ownerEl(Xml x, Rec u) {
        if (u != null)
            x.el("Owner", new Rec().copy(user(u), "UserId FirstName LastName Email CompanyName PictureUrl"));
    }

    private boolean isNew(String itemId, String creator) {
        return !creator.equals(uid()) && !s.seen.contains(uid() + ":" + itemId);
    }

    private Rec roomView(Rec r) {
        String rid = r.g("RoomId");
        Rec m = s.member(rid, uid());
        boolean mgr = s.mgr(me, r), own = m != null && m.b("IsOwner"), admin = own || mgr, hasMgr = s.hasManager(r);
        boolean closed = r.is("Status", "Closed"), open = !closed, under = r.is("Status", "UnderReview");
        boolean approver = s.approver(me, r), enter = (m != null || mgr) && !(closed && Store.free(me));
        Rec o = new Rec().copy(r, "RoomId RoomName Address1 Address2 City StateId PostalCode CountryId Latitude Longitude "
                + "CreatedDate ClosedDate ExpectedClosingDate PictureFileName ZipFormTransactionId ZipFormUserName Status "
                + "ClosedReason UnderReviewSubStatus UnderReviewDescription UnderReviewDate");
        if (o.g("Latitude").isEmpty())
            o.set("Latitude", "0");
        if (o.g("Longitude").isEmpty())
            o.set("Longitude", "0");
        Rec creator = s.users.get(r.g("CreatedByUserId"));
        o.set("SortDate", closed ? r.g("ClosedDate") : r.g("CreatedDate"))
                .set("SortStreet", r.g("Address1").replaceFirst("^[0-9]+[A-Za-z]?\\s+", ""))
                .set("PictureUrl", s.picUrl(base, "r" + rid)).set("CanEnter", enter)
                .set("CanDelete", admin && Store.where(s.envelopes.values(), e -> e.is("RoomId", rid) && !e.is("StatusCode", OPEN)).isEmpty())
                .set("CanUpdate", admin && open).set("CanOpen", admin && closed)
                .set("CanClose", open && (mgr || (own && !hasMgr))).set("IsNew", isNew(rid, r.g("CreatedByUserId")))
                .set("Side", (m != null ? m : Store.where(s.membersOf(rid), x -> x.b("IsOwner")).get(0)).g("Side"))
                .set("RoleId", m == null ? "" : m.g("RoleId"))
                .set("RoleName", m == null ? "" : s.roleName(r.g("CountryId"), m.g("RoleId")))
                .set("DocumentCount", Store.where(s.docs.values(), d -> d.is("RoomId", rid) && s.docAccess(d, me)).size())
                .set("UserCount", s.membersOf(rid).size())
                .set("EnvelopeCount", Store.where(s.envelopes.values(), e -> e.is("RoomId", rid)).size())
                .set("TaskCount", Store.where(s.tasks.values(), t -> rid.equals(roomOfTask(t))).size())
                .set("CanManage", admin).set("CanDeleteDocuments", admin && open).set("CanUpdateSide", m != null && open)
                .set("CanUpdateRole", m != null && open)
                .set("CanSubmitForReview", own && hasMgr && !mgr && (r.is("Status", "Active")
                        || (under && r.is("UnderReviewSubStatus", "Rejected"))))
                .set("CanReject", mgr && under && r.is("UnderReviewSubStatus", "Submitted")).set("ShowOwnerBadge", own)
                .set("ValidSideIds", me.g("ValidSideIds"))
                .set("UnderReviewAwaitingViewingUser", mgr && under && r.is("UnderReviewSubStatus", "Submitted"))
                .set("CanViewTaskLists", enter).set("CanAssignDocumentsToTaskList", enter && open)
                .set("CanSubmitTaskListForReview", (own || m != null) && open && !approver).set("CanApproveTaskList", approver && open)
                .set("CanRejectTaskList", approver && open).set("CanModifyTaskList", admin && open)
                .set("CanAddTaskList", admin && open).set("CanRemoveTaskList", admin && open)
                .set("CanRemoveSelf", m != null && !own);
        if (creator != null)
            o.set("OwnerUserId", creator.g("UserId")).set("OwnerFirstName", creator.g("FirstName"))
                    .set("OwnerLastName", creator.g("LastName")).set("OwnerCompanyName", s.companyName(creator));
        return o;
    }

    private void roomEl(Xml x, Rec r) {
        x.start("Room", roomView(r));
        for (Rec m : s.membersOf(r.g("RoomId")))
            if (m.b("IsOwner"))
                ownerEl(x, s.users.get(m.g("UserId")));
        x.end();
    }

    private String rooms(List<Rec> l) {
        Xml x = root();
        for (Rec r : l)
            roomEl(x, r);
        return x.done();
    }

    private Rec docView(Rec d) {
        String did = d.g("DocumentId"), n = d.g("DocumentName");
        Rec room = s.rooms.get(d.g("RoomId"));
        boolean mine = d.is("OwnerUserId", uid());
        boolean admin = room != null && s.admin(me, room), open = room == null || !room.is("Status", "Closed");
        boolean change = (mine || admin || (room == null && folderMine(d))) && open;
        List<Rec> linked = Store.where(s.taskDocs.values(), t -> t.is("DocumentId", did));
        Rec o = rec("DocumentId", did, "DocumentName", n, "DocumentNameWithoutExtension",
                n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n, "SentFrom", d.g("SentFrom"),
                "DocumentSize", s.bytes.getOrDefault(did, new byte[0]).length, "DocumentUrl", Store.docUrl(base, d),
                "ThumbnailUrl", Store.thumbUrl(base, d), "CanDelete", change, "CanChangeAccess", change && room != null,
                "IsNew", isNew(did, d.g("OwnerUserId")), "ShowOwnerBadge", room != null && s.owner(s.users.get(d.g("OwnerUserId")), room),
                "CanRename", change, "HasAccess", s.docAccess(d, me));
        o.set("UsersWithAccessCount", room == null ? 1 : Store.where(s.membersOf(room.g("RoomId")),
                m -> s.docAccess(d, s.users.get(m.g("UserId")))).size());
        o.set("IsESigned", d.b("IsESigned")).set("IconType", Store.iconType(n)).set("CreatedDate", d.g("CreatedDate"))
                .set("CanRemoveFromTaskList", !linked.isEmpty() && open && room != null)
                .set("CanAssignToTaskList", room != null && open && s.canSee(me, room))
                .set("CanApproveTask", !linked.isEmpty() && room != null && s.approver(me, room) && open)
                .set("CanRejectTask", !linked.isEmpty() && room != null && s.approver(me, room) && open)
                .set("IsVirtual", d.b("IsVirtual"));
        return o;
    }

    private boolean folderMine(Rec d) {
        Rec f = s.folders.get(d.g("FolderId"));
        return f != null && f.is("OwnerUserId", uid());
    }

    private String docs(List<Rec> l, Object... rootKv) {
        Xml x = root(rootKv);
        for (Rec d : l) {
            x.start("Document", docView(d));
            ownerEl(x, s.users.get(d.g("OwnerUserId")));
            x.end();
        }
        return x.done();
    }

    private String users(List<Rec> l, Object... rootKv) {
        Xml x = root(rootKv);
        for (Rec u : l)
            x.el("User", u);
        return x.done();
    }

    // ---- dispatch -------------------------------------------------------------------------------

    private String dispatch() {
        switch (cmd) {
            case "SignIn": return signIn();
            case "ResetPassword": return resetPassword();
            case "Logout": s.sessions.remove(sid); return ok();
            case "GetRefreshToken": {
                String t = token();
                s.refreshTokens.put(t, uid());
                return ok("RefreshToken", t);
            }
            case "UpdateName": me.set("FirstName", a("FirstName")).set("LastName", a("LastName")); return ok();
            case "UpdateEmail": return updateEmail();
            case "UpdatePassword":
                if (!me.is("Password", a("OldPassword")))
                    throw new Fail("AccessDenied", "The old password is not right");
                if (a("NewPassword").length() < 6)
                    throw new Fail("BadData", "The new password needs at least 6 characters");
                me.set("Password", a("NewPassword"));
                return ok();
            case "UpdateAddress": me.copy(argRec(), "Address1 Address2 City StateId PostalCode CountryId"); return ok();
            case "UpdatePhones": me.copy(argRec(), "OfficePhone MobilePhone FaxNumber"); return ok();
            case "UpdateSocialMedia": me.copy(argRec(), "TwitterUrl FacebookUrl LinkedInUrl"); return ok();
            case "UpdateCompany": me.copy(argRec(), "CompanyName WebSiteUrl"); return ok();
            case "UpdateTimeZone":
                if (s.cfgName("TimeZone", id("TimeZoneId")).isEmpty())
                    throw new Fail("BadData", "Unknown time zone");
                me.set("TimeZoneId", id("TimeZoneId"));
                return ok();
            case "EnableDailyDigest": me.set("DailyDigestEnabled", ab("Enable")); return ok();
            case "UpdateNotificationCategory": {
                Rec c = s.notify.get(uid() + ":" + id("CategoryId"));
                if (c == null)
                    throw new Fail("BadData", "Unknown notification category");
                c.set("SendEmail", ab("SendEmail")).set("SendTextToPhone", ab("SendTextToPhone"))
                        .set("SendTextToTablet", ab("SendTextToTablet"));
                return ok();
            }
            case "UpdateInboundEmailAccount": return updateInbound();
            case "GetConfigInfo": return root().dom(s.config).done();
            case "GetExtraConfigInfo": return extraConfig();
            case "GetUsersInNetwork": return network();
            case "GetUserDetail": return users(List.of(user(Store.find(s.users, id("OtherUserId"), "User"))));
            case "GetCompanyRegions": return regions();
            case "GetCompanyOffices": return offices(Store.where(s.offices.values(), o -> o.is("CompanyId", me.g("CompanyId"))
                    && (id("RegionId").isEmpty() || o.is("RegionId", id("RegionId")))));
            case "GetOfficesForManager": {
                List<Rec> l = s.isManager(me) ? Store.where(s.offices.values(), o -> o.is("CompanyId", me.g("CompanyId")))
                        : new ArrayList<>();
                l.sort(Comparator.comparing(o -> o.is("Id", me.g("OfficeId")) ? 0 : 1));
                return offices(l);
            }
            case "GetCompanyUsers": return companyUsers(false);
            case "GetAgentsAndPeersForManager": return companyUsers(true);
            case "GetRoomCreators": {
                Set<String> c = new LinkedHashSet<>();
                for (Rec r : s.rooms.values())
                    if (s.canSee(me, r) && (id("Status").isEmpty() || r.is("Status", id("Status"))))
                        c.add(r.g("CreatedByUserId"));
                List<Rec> l = new ArrayList<>();
                for (String u : c)
                    if (s.users.containsKey(u))
                        l.add(user(s.users.get(u)));
                return users(l);
            }
            default: return dispatch2();
        }
    }

    // ---- session & profile ----------------------------------------------------------------------

    private String signIn() {
        String email = a("Email").trim(), pw = a("Password");
        boolean web = a("Type").equals("AccountServer");
        Rec u;
        if (web) {
            u = s.users.get(s.refreshTokens.get(pw));
            if (u == null)
                throw new Fail("InvalidRefreshToken", "Please sign in again");
        } else {
            u = s.userByEmail(email);
            if (u == null || u.g("Password").isEmpty() || !u.is("Password", pw)
                    || !md5(s.seed.getAttribute("SecretKey") + email + pw).equalsIgnoreCase(a("ApiHash")))
                throw new Fail("BadCredentials", "Wrong e-mail or password");
            if (!u.b("IsRegistered"))
                throw new Fail("NotActivated", "This account is not activated yet");
            if (u.b("IsLinkedToAccountServer"))
                throw new Fail("LinkedToAccountServer", "This account signs in through the account server");
        }
        String session = token();
        s.sessions.put(session, u.g("UserId"));
        me = u;
        Rec device = new Rec();
        if (req != null)
            for (Element d : Store.children(req, "Device"))
                device = Store.attrs(d);
        s.devices.put(u.g("UserId"), device);
        Rec company = s.companies.getOrDefault(u.g("CompanyId"), rec("Name", u.g("CompanyName"), "ShortName", u.g("CompanyName")));
        Xml x = root("SessionId", session).el("User", self(u, web));
        x.el("Company", new Rec().copy(company, "Name ShortName CoBrandingEnabled CoBrandingBackgroundColor CoBrandingTextColor")
                .set("LogoUrl", s.picUrl(base, "c" + u.g("CompanyId")))
                .set("CoBrandingLogoUrl", s.picUrl(base, "c" + u.g("CompanyId")))
                .set("HasFolders", !Store.where(s.folders.values(), f -> !f.g("CompanyId").isEmpty()
                        && f.is("CompanyId", u.g("CompanyId"))).isEmpty()));
        x.start("NotificationSettings", rec("PhoneName", device.g("Model"), "TabletName", ""));
        for (Rec c : s.categories)
            x.el("Category", s.notify.get(u.g("UserId") + ":" + c.g("Id")));
        x.end().el("LocalizationInfo", rec("LocalCultureId", "en-US", "ShortDatePattern", "yyyy-MM-dd", "ShortTimePattern",
                "HH:mm", "LongDatePattern", "MMMM d, yyyy", "LongTimePattern", "HH:mm:ss"));
        x.el("CloudStorageSettings", new Rec().copy(u, "IncludeBox IncludeDropbox IncludeGoogleDrive IncludeSkyDrive IncludeZipForm"));
        x.start("NetworkLevelFilters", rec());
        if (!u.g("CompanyId").isEmpty())
            x.el("Filter", rec("Id", "Office", "Label", "My office")).el("Filter", rec("Id", "Region", "Label", "My region"))
                    .el("Filter", rec("Id", "Company", "Label", "My company"));
        x.end();
        if (!u.g("DsUserId").isEmpty())
            x.el("DocuSignInfo", docuSignInfo(u));
        return x.done();
    }

    Rec docuSignInfo(Rec u) {
        return rec("Email", u.g("DocuSignEmail"), "EncryptedPassword", u.g("DsPassword"), "AccountId", u.g("DsAccountId"),
                "UserId", u.g("DsUserId"), "AccessToken", "", "BaseUrl", s.seed.getAttribute("ESignRestUrl"));
    }

    private String resetPassword() {
        Rec u = s.userByEmail(a("Email"));
        if (u == null)
            throw new Fail("BadEmail", "No account uses that e-mail address");
        if (u.b("IsLinkedToAccountServer"))
            throw new Fail("LinkedToAccountServer", "Reset the password on the account server");
        s.outbox.add(rec("Kind", "email", "To", u.g("Email"), "Subject", "Reset your password", "Date", Store.now(),
                "Body", base + "/AccountServer/Android?Forgot=true"));
        return ok();
    }

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private String updateEmail() {
        String e = a("Email").trim();
        if (!EMAIL.matcher(e).matches())
            throw new Fail("BadEmail", "That is not an e-mail address");
        Rec other = s.userByEmail(e);
        if (other != null && other != me)
            throw new Fail("EmailInUse", "Another account uses that e-mail address");
        me.set("Email", e);
        return ok();
    }

    private String updateInbound() {
        String local = a("InboundEmailAccount").trim();
        if (!local.matches("[A-Za-z0-9._-]+"))
            throw new Fail("InvalidChars", "Use letters, digits, dots, dashes and underscores only");
        String full = local + "@" + s.seed.getAttribute("InboundEmailDomain");
        for (Rec u : s.users.values())
            if (u != me && u.g("InboundEmail").equalsIgnoreCase(full))
                throw new Fail("EmailInUse", "That address is taken");
        me.set("InboundEmail", full);
        return ok("InboundEmail", full);
    }

    private String extraConfig() {
        Element seed = s.seed;
        Xml x = root().el("DocuSignInfo", rec("DocuSignIntegratorKey", seed.getAttribute("ESignIntegratorKey"),
                "DocuSignRestUrl", seed.getAttribute("ESignRestUrl")));
        x.el("CloudStorageInfo", Store.attrs(Store.children(seed, "CloudStorageInfo").get(0)));
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[32], "AES"), new IvParameterSpec(new byte[16]));
            StringBuilder hex = new StringBuilder();
            for (byte b : c.doFinal(x.done().getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return ok("Data", hex);
        } catch (Exception e) {
            throw new Fail("ServerError", e.toString());
        }
    }

    // ---- network & company ----------------------------------------------------------------------

    private String network() {
        List<Rec> l = new ArrayList<>();
        String status = id("StatusFilter"), level = id("LevelFilter");
        for (String id : s.network(me)) {
            Rec u = s.users.get(id);
            if (u == null || !has(Store.name(u) + " " + u.g("Email") + " " + s.companyName(u), a("Filter")))
                continue;
            if ((status.equals("Active") && !u.b("IsRegistered")) || (status.equals("Invited") && u.b("IsRegistered")))
                continue;
            if (!level.isEmpty() && !level.equals("All") && (me.g(level + "Id").isEmpty()
                    ? !u.is("CompanyId", me.g("CompanyId")) || me.g("CompanyId").isEmpty()
                    : !u.is(level + "Id", me.g(level + "Id"))))
                continue;
            Rec o = user(u);
            l.add(o.set("RoomCount", o.g("SharedRoomCount")));
        }
        sort(l, a("SortBy").replace("Role", "UserType").replace("Side", "UserType"), "FirstName asc");
        List<Rec> p = page(l, ai("FirstRow", 1), ai("RowCount", 0));
        return users(p, "HasMore", Math.max(ai("FirstRow", 1), 1) - 1 + p.size() < l.size());
    }

    private String regions() {
        Xml x = root();
        for (Rec r : Store.where(s.regions.values(), r -> r.is("CompanyId", me.g("CompanyId")))) {
            List<Rec> offs = Store.where(s.offices.values(), o -> o.is("RegionId", r.g("Id")));
            List<Rec> us = Store.where(s.users.values(), u -> offs.stream().anyMatch(o -> o.is("Id", u.g("OfficeId"))));
            int mgrs = Store.where(us, s::isManager).size();
            x.el("Region", rec("RegionId", r.g("Id"), "RegionName", r.g("Name"), "OfficeCount", offs.size(), "UserCount", us.size(),
                    "ManagerCount", mgrs, "AgentCount", us.size() - mgrs, "CanManage", s.isManager(me)));
        }
        return x.done();
    }

    private String offices(List<Rec> l) {
        Xml x = root();
        for (Rec o : l) {
            List<Rec> us = Store.where(s.users.values(), u -> u.is("OfficeId", o.g("Id")));
            int mgrs = Store.where(us, s::isManager).size();
            Rec region = s.regions.getOrDefault(o.g("RegionId"), rec());
            x.el("Office", rec("OfficeId", o.g("Id"), "OfficeName", o.g("Name"), "RegionId", o.g("RegionId"),
                    "RegionName", region.g("Name")).copy(o, "Address1 Address2 City StateId PostalCode CountryId TimeZoneId Phone")
                    .set("ManagerCount", mgrs).set("AgentCount", us.size() - mgrs).set("UserCount", us.size())
                    .set("CompanyId", o.g("CompanyId")).set("CanManage", s.isManager(me)));
        }
        return x.done();
    }

    private String companyUsers(boolean forRooms) {
        List<Rec> l = new ArrayList<>();
        if (!me.g("CompanyId").isEmpty())
            for (Rec u : s.users.values()) {
                Rec off = s.offices.getOrDefault(u.g("OfficeId"), rec());
                if (!u.is("CompanyId", me.g("CompanyId")) || !has(Store.name(u) + " " + u.g("Email"), a("Filter")))
                    continue;
                if ((!id("RegionId").isEmpty() && !off.is("RegionId", id("RegionId")))
                        || (!id("OfficeId").isEmpty() && !u.is("OfficeId", id("OfficeId"))))
                    continue;
                if (forRooms && !s.isManager(me))
                    continue;
                l.add(user(u));
            }
        sort(l, a("SortBy"), "FirstName asc");
        List<Rec> p = page(l, ai("FirstRow", 1), ai("RowCount", 0));
        return users(p, "HasMore", Math.max(ai("FirstRow", 1), 1) - 1 + p.size() < l.size());
    }

    String roomOfTask(Rec t) {
        Rec tl = s.taskLists.get(t.g("TaskListId"));
        return tl == null ? "" : tl.g("RoomId");
    }

    /** GET or fetch bytes over HTTP from another replacement: null when the reply is 404. */
    static byte[] fetch(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> h : headers.entrySet())
            c.setRequestProperty(h.getKey(), h.getValue());
        int code = c.getResponseCode();
        if (code == 404 || code == 401 || code == 400)
            return null;
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    static String jsonField(String json, String field) {
        Matcher m = Pattern.compile("\"" + field + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static List<String> list(String csv) {
        return csv.trim().isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(csv.trim().split("\\s*,\\s*")));
    }

    // ---- rooms ----------------------------------------------------------------------------------

    private String dispatch2() {
        switch (cmd) {
            case "GetRoomsForUser": return roomsForUser();
            case "GetRoomDetail": {
                Rec r = s.room(id("RoomId"), me);
                s.seen.add(uid() + ":" + r.g("RoomId"));
                Xml x = root();
                roomEl(x, r);
                Rec c = s.users.get(r.g("CreatedByUserId"));
                if (ab("IncludeDisplayUser") && c != null)
                    x.el("DisplayUser", user(c));
                return x.done();
            }
            case "GetSharedRooms": return rooms(Store.where(s.rooms.values(), r -> s.canSee(me, r)
                    && s.member(r.g("RoomId"), id("OtherUserId")) != null));
            case "AddRoom": return addRoom();
            case "DeleteRoom": {
                Rec r = s.room(id("RoomId"), me);
                if (!s.admin(me, r))
                    throw new Fail("AccessDenied", "Only the room's owners can delete it");
                deleteRoom(r);
                return ok();
            }
            case "GetRoomProperties": return props(s.room(id("RoomId"), me));
            case "UpdateRoomProperties": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                for (Element p : Store.children(req, "Property"))
                    setProp(r, p.getAttribute("Id"), p.getAttribute("Value"));
                s.act(me, r.g("RoomId"), "room", "RoomUpdated", "updated the room details", "Title", r.g("RoomName"));
                return props(r);
            }
            case "GetRoomTemplates": {
                Xml x = root();
                for (Rec t : s.roomTemplates.values())
                    if (t.g("CompanyId").isEmpty() || t.is("CompanyId", me.g("CompanyId")))
                        x.el("RoomTemplate", rec("Id", t.g("Id"), "Name", t.g("Name"), "SideId", t.g("SideId")));
                return x.done();
            }
            case "CloseRoom": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                if (!s.mgr(me, r) && !(s.owner(me, r) && !s.hasManager(r)))
                    throw new Fail("AccessDenied", "Submit the room for review to close it");
                r.set("Status", "Closed").set("ClosedDate", Store.now()).set("ClosedReason", s.cfgName("ClosedStatus", r.g("ClosedStatusId")));
                s.act(me, r.g("RoomId"), "room", "RoomClosed", "closed the room", "Comment", a("Comment"), "Title", r.g("RoomName"));
                return rooms(List.of(r));
            }
            case "OpenRoom": {
                Rec r = s.room(id("RoomId"), me);
                if (!s.admin(me, r))
                    throw new Fail("AccessDenied", "Only the room's owners can reopen it");
                for (String k : "ClosedDate ClosedReason ClosedStatusId UnderReviewSubStatus UnderReviewDescription UnderReviewDate".split(" "))
                    r.set(k, "");
                r.set("Status", "Active");
                s.act(me, r.g("RoomId"), "room", "RoomOpened", "reopened the room", "Title", r.g("RoomName"));
                return rooms(List.of(r));
            }
            case "SubmitRoomForReview": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                if (!s.owner(me, r))
                    throw new Fail("AccessDenied", "Only the room's owners can submit it");
                r.set("Status", "UnderReview").set("UnderReviewSubStatus", "Submitted").set("UnderReviewDate", Store.now())
                        .set("UnderReviewDescription", a("Comment")).set("ClosedStatusId", id("ClosedStatusId"));
                s.act(me, r.g("RoomId"), "room", "RoomSubmitted", "submitted the room for closing", "Comment", a("Comment"),
                        "Title", r.g("RoomName"));
                return rooms(List.of(r));
            }
            case "RejectRoomClosing": {
                Rec r = s.room(id("RoomId"), me);
                if (!s.mgr(me, r) || !r.is("Status", "UnderReview"))
                    throw new Fail("AccessDenied", "Only a manager can reject a room under review");
                r.set("UnderReviewSubStatus", "Rejected").set("UnderReviewDescription", a("Comment"))
                        .set("UnderReviewDate", Store.now());
                s.act(me, r.g("RoomId"), "room", "RoomRejected", "asked for corrections before closing", "Comment", a("Comment"),
                        "Title", r.g("RoomName"));
                return rooms(List.of(r));
            }
            case "GetUsersInRoom": return usersInRoom();
            case "GetUsersNotInRoom": {
                Rec r = s.room(id("RoomId"), me);
                List<Rec> l = new ArrayList<>();
                for (String u : s.network(me))
                    if (s.member(r.g("RoomId"), u) == null && s.users.containsKey(u))
                        l.add(user(s.users.get(u)));
                sort(l, "FirstName asc", "");
                return users(l);
            }
            case "AddUserToRoom": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                addMember(r, Store.find(s.users, id("OtherUserId"), "User"));
                return ok();
            }
            case "InviteUserToRoom": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                String email = a("Email").trim();
                if (!EMAIL.matcher(email).matches())
                    throw new Fail("BadEmail", "That is not an e-mail address");
                Rec u = s.userByEmail(email);
                if (u == null)
                    u = s.addUser(rec("UserId", s.id(), "Email", email, "FirstName", a("FirstName"), "LastName", a("LastName"),
                            "Password", "", "UserType", "IndependentAgent", "IsRegistered", "false", "CountryId", me.g("CountryId"),
                            "TimeZoneId", me.g("TimeZoneId")));
                addMember(r, u);
                s.outbox.add(rec("Kind", "email", "To", email, "Subject", Store.name(me) + " invites you to " + r.g("RoomName"),
                        "Date", Store.now()));
                return ok("UserId", u.g("UserId"));
            }
            case "RemoveUserFromRoom": {
                Rec r = s.room(id("RoomId"), me);
                Rec m = targetMember(r);
                if (m.b("IsOwner") && owners(r) == 1)
                    throw new Fail("BadData", "A room needs at least one owner");
                s.members.remove(m);
                for (Rec d : s.docs.values())
                    if (d.is("RoomId", r.g("RoomId")))
                        s.acl.remove(d.g("DocumentId") + ":" + m.g("UserId"));
                Rec u = s.users.get(m.g("UserId"));
                s.act(me, r.g("RoomId"), "", "UserRemoved", m.is("UserId", uid()) ? "left the room"
                        : "removed " + Store.name(u) + " from the room", "OtherUserId", m.g("UserId"));
                return ok();
            }
            case "UpdateUserInRoom": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                Rec m = targetMember(r);
                m.set("Side", side(a("Side"))).set("RoleId", id("RoleId"));
                s.act(me, r.g("RoomId"), "", "UserUpdated", "changed the side or role of " + Store.name(s.users.get(m.g("UserId"))));
                return ok();
            }
            case "UpdateOwnerStatusForUser": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                if (!s.admin(me, r))
                    throw new Fail("AccessDenied", "Only the room's owners can do that");
                Rec m = targetMember(r);
                if (!ab("IsOwner") && m.b("IsOwner") && owners(r) == 1)
                    throw new Fail("BadData", "A room needs at least one owner");
                m.set("IsOwner", ab("IsOwner"));
                s.act(me, r.g("RoomId"), "", "OwnerChanged", (ab("IsOwner") ? "made " : "removed as owner ")
                        + Store.name(s.users.get(m.g("UserId"))) + (ab("IsOwner") ? " an owner" : ""));
                return ok();
            }
            default: return dispatch3();
        }
    }

    private String roomsForUser() {
        List<Rec> l = new ArrayList<>();
        LocalDateTime from = Store.date(a("StartDate")), to = Store.date(a("EndDate"));
        for (Rec r : s.rooms.values()) {
            Rec m = s.member(r.g("RoomId"), uid());
            if (!s.canSee(me, r) || (!id("Status").isEmpty() && !r.is("Status", id("Status"))))
                continue;
            if ((ab("OwnedOnly") && (m == null || !m.b("IsOwner"))) || (!id("Side").isEmpty() && (m == null || !m.is("Side", id("Side")))))
                continue;
            if (!has(r.g("RoomName") + " " + r.g("Address1") + " " + r.g("City") + " " + r.g("PostalCode"), a("Filter")))
                continue;
            if (ab("HasSubmittedTaskList") && Store.where(s.taskLists.values(), t -> t.is("RoomId", r.g("RoomId"))
                    && submitted(t)).isEmpty())
                continue;
            if (!id("IsUnderContract").isEmpty() && s.roomProps.get(r.g("RoomId")).b("IsUnderContract") != ab("IsUnderContract"))
                continue;
            if ((!id("ClosedStatusId").isEmpty() && !r.is("ClosedStatusId", id("ClosedStatusId")))
                    || (!id("OfficeId").isEmpty() && !r.is("OfficeId", id("OfficeId")))
                    || (!id("MemberId").isEmpty() && s.member(r.g("RoomId"), id("MemberId")) == null)
                    || (!id("CreatedByUserId").isEmpty() && !r.is("CreatedByUserId", id("CreatedByUserId"))))
                continue;
            LocalDateTime closed = Store.date(r.g("ClosedDate"));
            if ((from != null || to != null) && (closed == null || (from != null && closed.isBefore(from))
                    || (to != null && closed.isAfter(to.plusDays(1)))))
                continue;
            l.add(r);
        }
        l.sort(Comparator.comparing((Rec r) -> r.g("CreatedDate")).reversed());
        if (!a("SortBy").trim().isEmpty())
            sort(l, a("SortBy"), "");
        return rooms(l);
    }

    private String side(String v) {
        if (!Arrays.asList(Store.SIDES.split(" ")).contains(v.trim()))
            throw new Fail("BadData", "Choose a side");
        return v.trim();
    }

    private int owners(Rec r) {
        return Store.where(s.membersOf(r.g("RoomId")), m -> m.b("IsOwner")).size();
    }

    private Rec targetMember(Rec r) {
        Rec m = s.member(r.g("RoomId"), id("OtherUserId"));
        if (m == null)
            throw new Fail("BadData", "That person is not in the room");
        if (!m.is("UserId", uid()) && !s.admin(me, r))
            throw new Fail("AccessDenied", "Only the room's owners can do that");
        return m;
    }

    private void addMember(Rec r, Rec u) {
        if (s.member(r.g("RoomId"), uid()) == null && !s.mgr(me, r))
            throw new Fail("AccessDenied", "You are not in this room");
        if (s.member(r.g("RoomId"), u.g("UserId")) != null)
            throw new Fail("BadData", Store.name(u) + " is already in the room");
        s.members.add(rec("RoomId", r.g("RoomId"), "UserId", u.g("UserId"), "Side", side(a("Side")), "RoleId", id("RoleId"),
                "IsOwner", "false", "FirstInvitedDate", Store.now()));
        s.contacts.add(uid() + ":" + u.g("UserId"));
        s.act(me, r.g("RoomId"), "", "UserAdded", "added " + Store.name(u) + " to the room", "OtherUserId", u.g("UserId"));
    }

    private String usersInRoom() {
        Rec r = s.room(id("RoomId"), me);
        boolean admin = s.admin(me, r), open = !r.is("Status", "Closed");
        int owners = owners(r);
        List<Rec> l = new ArrayList<>();
        for (Rec m : s.membersOf(r.g("RoomId"))) {
            Rec u = s.users.get(m.g("UserId"));
            boolean self = m.is("UserId", uid()), own = m.b("IsOwner");
            l.add(user(u).set("Side", m.g("Side")).set("RoleId", m.g("RoleId"))
                    .set("RoleName", s.roleName(r.g("CountryId"), m.g("RoleId"))).set("IsOwner", own)
                    .set("CanUpdate", open && (admin || self)).set("CanRemove", open && admin && !self && !(own && owners == 1))
                    .set("CanPromoteToOwner", open && admin && !own && u.b("IsRegistered"))
                    .set("CanDemoteFromOwner", open && admin && own && owners > 1)
                    .set("FirstInvitedDate", m.g("FirstInvitedDate")));
            if (self)
                l.get(l.size() - 1).set("SharedDocumentCount", Store.where(s.docs.values(), d -> d.is("RoomId", r.g("RoomId"))
                        && s.docAccess(d, me)).size());
        }
        return users(l);
    }

    private static final List<String> ROOM_FIELDS = List.of("RoomName", "Address1", "Address2", "City", "StateId",
            "PostalCode", "CountryId", "ExpectedClosingDate");

    private void setProp(Rec r, String pid, String value) {
        Rec m = s.member(r.g("RoomId"), uid());
        if (ROOM_FIELDS.contains(pid))
            r.set(pid, value);
        else if (pid.equals("SideId") && m != null)
            m.set("Side", side(value));
        else if (pid.equals("RoleId") && m != null)
            m.set("RoleId", value);
        else if (!pid.equals("Photo"))
            s.roomProps.get(r.g("RoomId")).set(pid, value);
    }

    private String props(Rec r) {
        Rec m = s.member(r.g("RoomId"), uid());
        boolean can = s.admin(me, r) && !r.is("Status", "Closed");
        Xml x = root();
        for (Rec p : s.cfg("RoomProperty")) {
            String pid = p.g("Id");
            String v = ROOM_FIELDS.contains(pid) ? r.g(pid) : pid.equals("SideId") ? (m == null ? "" : m.g("Side"))
                    : pid.equals("RoleId") ? (m == null ? "" : m.g("RoleId")) : pid.equals("Photo") ? s.picUrl(base, "r" + r.g("RoomId"))
                    : s.roomProps.get(r.g("RoomId")).g(pid);
            boolean mine = pid.equals("SideId") || pid.equals("RoleId");
            x.el("Property", rec("Id", pid, "Value", v, "CanUpdate", mine ? m != null && !r.is("Status", "Closed") : can,
                    "HideInViewMode", p.is("Type", "Photo"), "ValidSideIds", p.g("ValidSideIds").isEmpty()
                            ? Store.SIDES.replace(' ', ',') : p.g("ValidSideIds")));
        }
        return x.done();
    }

    private String addRoom() {
        Rec v = argRec();
        if (req != null)
            for (Element p : Store.children(req, "Property"))
                v.set(p.getAttribute("Id"), p.getAttribute("Value"));
        if (v.g("Side").isEmpty())
            v.set("Side", v.g("SideId"));
        if (v.g("RoomName").trim().isEmpty())
            throw new Fail("MissingData", "The room needs a name");
        Rec owner = id("AgentId").isEmpty() ? me : Store.find(s.users, id("AgentId"), "User");
        String rid = s.id();
        Rec r = new Rec("RoomId", rid).copy(v, "RoomName Address1 Address2 City StateId PostalCode CountryId ExpectedClosingDate");
        r.set("Latitude", "0").set("Longitude", "0").set("CreatedDate", Store.now()).set("CreatedByUserId", uid())
                .set("CompanyId", owner.g("CompanyId")).set("OfficeId", id("OfficeId").isEmpty() ? owner.g("OfficeId") : id("OfficeId"))
                .set("Status", "Active");
        String side = side(v.g("Side"));
        s.rooms.put(rid, r);
        s.roomProps.put(rid, new Rec());
        s.members.add(rec("RoomId", rid, "UserId", owner.g("UserId"), "Side", side, "RoleId", v.g("RoleId"), "IsOwner", "true",
                "FirstInvitedDate", Store.now()));
        for (Map.Entry<String, String> p : v.entrySet())
            if (s.cfg("RoomProperty").stream().anyMatch(c -> c.is("Id", p.getKey())) && !ROOM_FIELDS.contains(p.getKey())
                    && !p.getKey().equals("SideId") && !p.getKey().equals("RoleId") && !p.getKey().equals("Photo"))
                s.roomProps.get(rid).set(p.getKey(), p.getValue());
        s.act(me, rid, "room", "RoomCreated", "created the room", "Title", r.g("RoomName"));
        Rec t = s.roomTemplates.get(id("RoomTemplateId"));
        if (t != null) {
            for (String f : list(t.g("Folders"))) {
                String fid = s.id();
                s.roomFolders.put(fid, rec("FolderId", fid, "Name", f, "RoomId", rid, "CreatedDate", Store.now()));
            }
            for (String tl : list(t.g("TaskListTemplateIds")))
                if (s.templates.containsKey(tl))
                    addTaskList(r, s.templates.get(tl));
        }
        return rooms(List.of(r));
    }

    private void deleteRoom(Rec r) {
        String rid = r.g("RoomId");
        for (Rec d : Store.where(s.docs.values(), d -> d.is("RoomId", rid)))
            deleteDoc(d);
        s.roomFolders.values().removeIf(f -> f.is("RoomId", rid));
        for (Rec tl : Store.where(s.taskLists.values(), t -> t.is("RoomId", rid)))
            deleteTaskList(tl);
        for (Rec e : Store.where(s.envelopes.values(), e -> e.is("RoomId", rid)))
            deleteEnvelope(e);
        s.members.removeIf(m -> m.is("RoomId", rid));
        s.acts.values().removeIf(x -> x.is("RoomId", rid));
        s.rooms.remove(rid);
        s.roomProps.remove(rid);
    }

    // ---- folders & documents --------------------------------------------------------------------

    private static final Pattern BAD_NAME = Pattern.compile("[\\\\/:*?\"<>|]");

    private String folderName(String k, List<Rec> siblings, Rec self) {
        String n = need(k);
        if (BAD_NAME.matcher(n).find())
            throw new Fail("InvalidChars", "A name cannot contain \\ / : * ? \" < > |");
        for (Rec f : siblings)
            if (f != self && (f.g("FolderName") + f.g("Name")).equalsIgnoreCase(n))
                throw new Fail("DupFolderName", "A folder with that name exists");
        return n;
    }

    private Rec roomFolder(String fid) {
        Rec f = Store.find(s.roomFolders, fid, "Folder");
        Store.open(s.room(f.g("RoomId"), me));
        return f;
    }

    private Rec myFolder(String fid, boolean write) {
        Rec f = Store.find(s.folders, fid, "Folder");
        boolean company = !f.g("CompanyId").isEmpty() && f.is("CompanyId", me.g("CompanyId"));
        if (!f.is("OwnerUserId", uid()) && !(company && (!write || s.isManager(me))))
            throw new Fail("AccessDenied", "Not your folder");
        return f;
    }

    private List<Rec> myFolders() {
        return Store.where(s.folders.values(), f -> f.is("OwnerUserId", uid()) && !f.is("Kind", "Inbox"));
    }

    private String dispatch3() {
        switch (cmd) {
            case "GetRoomFoldersForUser": {
                Rec r = s.room(id("RoomId"), me);
                Xml x = root();
                for (Rec f : Store.where(s.roomFolders.values(), f -> f.is("RoomId", r.g("RoomId")))) {
                    x.start("Folder", rec("FolderId", f.g("FolderId"), "Name", f.g("Name")));
                    for (Rec d : s.docs.values())
                        if (d.is("RoomFolderId", f.g("FolderId")) && s.docAccess(d, me))
                            x.el("Document", docView(d));
                    x.end();
                }
                return x.done();
            }
            case "InsertRoomFolder": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                String n = folderName("FolderName", Store.where(s.roomFolders.values(), f -> f.is("RoomId", r.g("RoomId"))), null);
                String fid = s.id();
                s.roomFolders.put(fid, rec("FolderId", fid, "Name", n, "RoomId", r.g("RoomId"), "CreatedDate", Store.now()));
                return ok("FolderId", fid);
            }
            case "RenameRoomFolder": {
                Rec f = roomFolder(id("FolderId"));
                f.set("Name", folderName("FolderName", Store.where(s.roomFolders.values(), o -> o.is("RoomId", f.g("RoomId"))), f));
                return ok();
            }
            case "DeleteRoomFolder": {
                Rec f = roomFolder(id("FolderId"));
                for (Rec d : s.docs.values())
                    if (d.is("RoomFolderId", f.g("FolderId")))
                        d.set("RoomFolderId", "");
                s.roomFolders.remove(f.g("FolderId"));
                return ok();
            }
            case "MoveDocumentsToRoomFolder": {
                Rec f = id("FolderId").isEmpty() ? null : roomFolder(id("FolderId"));
                return bulk(each(ids("DocumentIds"), "DocumentId", i -> {
                    Rec d = s.doc(i, me);
                    if (d.g("RoomId").isEmpty() || (f != null && !f.is("RoomId", d.g("RoomId"))))
                        throw new Fail("BadData", d.g("DocumentName") + " is not in this room");
                    Store.open(s.rooms.get(d.g("RoomId")));
                    d.set("RoomFolderId", f == null ? "" : f.g("FolderId"));
                }));
            }
            case "GetFolders": {
                List<Rec> l = ab("Shared") ? Store.where(s.folders.values(), f -> !f.g("CompanyId").isEmpty()
                        && f.is("CompanyId", me.g("CompanyId"))) : myFolders();
                Xml x = root();
                int order = 0;
                for (Rec f : l) {
                    List<Rec> in = Store.where(s.docs.values(), d -> d.is("FolderId", f.g("FolderId")));
                    long size = 0;
                    for (Rec d : in)
                        size += s.bytes.getOrDefault(d.g("DocumentId"), new byte[0]).length;
                    x.el("Folder", rec("FolderId", f.g("FolderId"), "FolderName", f.g("FolderName"), "ThumbnailUrl",
                            in.isEmpty() ? "" : Store.thumbUrl(base, in.get(0)), "CreatedDate", f.g("CreatedDate"),
                            "DisplayOrder", ++order, "DocumentSize", size, "DocumentCount", in.size()));
                }
                return x.done();
            }
            case "AddFolder": {
                String fid = s.id();
                s.folders.put(fid, rec("FolderId", fid, "FolderName", folderName("FolderName", myFolders(), null),
                        "OwnerUserId", uid(), "CreatedDate", Store.now()));
                return ok("FolderId", fid);
            }
            case "RenameFolder": {
                Rec f = myFolder(id("FolderId"), true);
                f.set("FolderName", folderName("FolderName", f.g("CompanyId").isEmpty() ? myFolders()
                        : Store.where(s.folders.values(), o -> o.is("CompanyId", f.g("CompanyId"))), f));
                return ok();
            }
            case "DeleteFolder": {
                Rec f = myFolder(id("FolderId"), true);
                if (f.is("Kind", "Inbox") || f.is("FolderId", me.g("MyDocsDefaultFolderId")))
                    throw new Fail("AccessDenied", "This folder cannot be deleted");
                for (Rec d : Store.where(s.docs.values(), d -> d.is("FolderId", f.g("FolderId"))))
                    deleteDoc(d);
                s.folders.remove(f.g("FolderId"));
                return ok();
            }
            case "GetDocumentsInFolder": {
                Rec f = myFolder(id("FolderId"), false);
                return docs(Store.where(s.docs.values(), d -> d.is("FolderId", f.g("FolderId"))));
            }
            case "GetMyDocs": {
                boolean shared = ab("Shared");
                List<Rec> l = Store.where(s.docs.values(), d -> {
                    Rec f = s.folders.get(d.g("FolderId"));
                    return f != null && (shared ? !f.g("CompanyId").isEmpty() && f.is("CompanyId", me.g("CompanyId"))
                            : f.is("OwnerUserId", uid())) && has(d.g("DocumentName"), a("Filter"));
                });
                sort(l, a("SortBy"), "DocumentName asc");
                List<Rec> p = page(l, ai("FirstRow", 1), ai("RowCount", 0));
                return docs(p, "HasMore", Math.max(ai("FirstRow", 1), 1) - 1 + p.size() < l.size());
            }
            case "AddDocumentToRoom": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                Rec d = s.addDoc(rec("DocumentName", need("FileName"), "OwnerUserId", uid(), "RoomId", r.g("RoomId")), body);
                docAct(d, "DocumentAdded", "added the document");
                return ok("DocumentId", d.g("DocumentId"), "DocumentUrl", Store.docUrl(base, d));
            }
            case "AddDocumentToFolder": {
                Rec f = myFolder(id("FolderId"), true);
                Rec d = s.addDoc(rec("DocumentName", need("FileName"), "OwnerUserId", uid(), "FolderId", f.g("FolderId")), body);
                docAct(d, "DocumentAdded", "added the document");
                return ok("DocumentId", d.g("DocumentId"), "DocumentUrl", Store.docUrl(base, d));
            }
            case "AddExternalDocumentToRoom":
            case "AddExternalDocumentToFolder": {
                Rec where = cmd.endsWith("Room") ? rec("RoomId", Store.open(s.room(id("RoomId"), me)).g("RoomId"))
                        : rec("FolderId", myFolder(id("FolderId"), true).g("FolderId"));
                Rec d = rec("DocumentName", need("FileName"), "OwnerUserId", uid(), "IsVirtual", "true", "SentFrom", a("ProviderName"),
                        "ExtProvider", a("ProviderName"), "ExtFileId", a("FileId"), "ExtToken", a("AccessToken"),
                        "ExtVersion", a("FileVersion"));
                d.putAll(where);
                byte[] b;
                try {
                    b = cloud(d);
                } catch (IOException e) {
                    throw new Fail("ServerError", "The cloud store cannot be reached");
                }
                if (b == null)
                    throw new Fail("VirtualDocumentUnavailable", a("FileName") + " is not in the cloud store");
                docAct(s.addDoc(d, b), "DocumentAdded", "added the document from " + a("ProviderName"));
                return ok("DocumentId", d.g("DocumentId"));
            }
            case "GetAccessibleDocuments": {
                Rec r = s.room(id("RoomId"), me);
                return docs(Store.where(s.docs.values(), d -> d.is("RoomId", r.g("RoomId")) && s.docAccess(d, me)));
            }
            case "GetDocumentDetail": {
                Rec d = s.doc(id("DocumentId"), me);
                s.seen.add(uid() + ":" + d.g("DocumentId"));
                return docs(List.of(d));
            }
            case "GetDocumentThumbnails": {
                Rec d = s.doc(id("DocumentId"), me);
                Xml x = root();
                int n = 0;
                for (byte[] img : s.pageImages(d, 50, 500))
                    x.el("Thumbnail", rec("Pagenumber", ++n, "Base64Image", Store.b64(img)));
                return x.done();
            }
            case "RenameDocument": {
                Rec d = s.doc(id("DocumentId"), me);
                if (!docView(d).b("CanRename"))
                    throw new Fail("AccessDenied", "You cannot rename this document");
                String n = need("NewName"), e = Store.ext(d.g("DocumentName"));
                if (BAD_NAME.matcher(n).find())
                    throw new Fail("InvalidChars", "A name cannot contain \\ / : * ? \" < > |");
                String full = e.isEmpty() ? n : n + "." + e;
                for (Rec o : s.docs.values())
                    if (o != d && o.g("DocumentName").equalsIgnoreCase(full) && o.is("RoomId", d.g("RoomId"))
                            && o.is("FolderId", d.g("FolderId")) && o.is("RoomFolderId", d.g("RoomFolderId")))
                        throw new Fail("DupDocName", "A document with that name exists");
                d.set("DocumentName", full);
                docAct(d, "DocumentRenamed", "renamed the document");
                return ok();
            }
            case "DeleteDocuments": return bulk(each(ids("DocumentIds"), "DocumentId", i -> {
                Rec d = s.doc(i, me);
                if (!docView(d).b("CanDelete"))
                    throw new Fail("AccessDenied", "You cannot delete " + d.g("DocumentName"));
                if (!d.g("RoomId").isEmpty())
                    s.act(me, d.g("RoomId"), "", "DocumentDeleted", "deleted the document", "DocumentName", d.g("DocumentName"),
                            "Title", d.g("DocumentName"));
                deleteDoc(d);
            }));
            case "CopyDocuments": return copyDocuments();
            case "CombinePdfDocuments": {
                List<byte[]> parts = new ArrayList<>();
                for (String i : ids("DocumentIds"))
                    parts.add(s.asPdf(s.doc(i, me)));
                try {
                    Rec d = s.addDoc(newDocPlace(rec("DocumentName", pdfName(need("DocumentName")), "OwnerUserId", uid())),
                            Store.combine(parts));
                    docAct(d, "DocumentAdded", "combined documents into this one");
                    return docs(List.of(d));
                } catch (IOException e) {
                    throw new Fail("BadData", "The documents cannot be combined: " + e.getMessage());
                }
            }
            case "EditPdfDocument": {
                Rec src = s.doc(id("SourceDocumentId"), me);
                byte[] pdf = s.asPdf(src);
                List<Rec> made = new ArrayList<>();
                for (Element nd : Store.children(req, "NewDocument")) {
                    List<int[]> pages = new ArrayList<>();
                    for (Element p : Store.children(nd, "Page"))
                        pages.add(new int[] {(int) Double.parseDouble(p.getAttribute("SourcePageNumber")),
                                (int) Double.parseDouble(p.getAttribute("Rotation").isEmpty() ? "0" : p.getAttribute("Rotation"))});
                    try {
                        Rec d = rec("DocumentName", pdfName(nd.getAttribute("DocumentName")), "OwnerUserId", uid())
                                .copy(src, "RoomId RoomFolderId FolderId");
                        made.add(s.addDoc(d, Store.pages(pdf, pages)));
                        docAct(d, "DocumentAdded", "made this document from " + src.g("DocumentName"));
                    } catch (IOException e) {
                        throw new Fail("BadData", "The document cannot be edited: " + e.getMessage());
                    }
                }
                return docs(made);
            }
            case "UpdateVirtualDocument": {
                Rec d = s.doc(id("DocumentId"), me);
                refresh(d);
                return ok();
            }
            case "GetSharingViewForDocument": return sharingView(s.doc(id("DocumentId"), me));
            case "GetSharingViewForOtherUser": {
                Rec r = s.room(id("RoomId"), me);
                Rec other = Store.find(s.users, id("OtherUserId"), "User");
                Xml x = root();
                for (Rec d : s.docs.values())
                    if (d.is("RoomId", r.g("RoomId")) && s.docAccess(d, me)) {
                        x.start("Document", docView(d).set("HasAccess", s.docAccess(d, other))
                                .set("CanChangeAccess", docView(d).b("CanChangeAccess") && !d.is("OwnerUserId", other.g("UserId"))));
                        ownerEl(x, s.users.get(d.g("OwnerUserId")));
                        x.end();
                    }
                return x.done();
            }
            case "GrantAccessToDocument":
            case "RevokeAccessToDocument": {
                Rec d = changeable(s.doc(id("DocumentId"), me));
                Rec u = Store.find(s.users, id("OtherUserId"), "User");
                share(d, u, cmd.startsWith("Grant"));
                return ok();
            }
            case "GrantDocumentAccessToAllUsers":
            case "RevokeDocumentAccessFromAllUsers": {
                Rec d = changeable(s.doc(id("DocumentId"), me));
                Rec r = s.rooms.get(d.g("RoomId"));
                for (Rec m : s.membersOf(r.g("RoomId")))
                    if ((id("Side").isEmpty() || m.is("Side", id("Side"))) && !(cmd.startsWith("Revoke") && m.b("IsOwner")))
                        share(d, s.users.get(m.g("UserId")), cmd.startsWith("Grant"));
                return sharingView(d);
            }
            case "GrantUserAccessToAllDocuments":
            case "RevokeUserAccessFromAllDocuments": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                Rec u = Store.find(s.users, id("UserId"), "User");
                for (Rec d : Store.where(s.docs.values(), d -> d.is("RoomId", r.g("RoomId")) && s.docAccess(d, me)))
                    if (docView(d).b("CanChangeAccess"))
                        share(d, u, cmd.startsWith("Grant"));
                return ok();
            }
            default: return dispatch4();
        }
    }

    private static String pdfName(String n) {
        return n.toLowerCase().endsWith(".pdf") ? n : n + ".pdf";
    }

    private Rec newDocPlace(Rec d) {
        if (!id("RoomId").isEmpty())
            d.set("RoomId", Store.open(s.room(id("RoomId"), me)).g("RoomId"));
        else
            d.set("FolderId", myFolder(id("FolderId").isEmpty() ? me.g("MyDocsDefaultFolderId") : id("FolderId"), true).g("FolderId"));
        return d;
    }

    private void docAct(Rec d, String type, String action) {
        if (!d.g("RoomId").isEmpty())
            s.act(me, d.g("RoomId"), "document", type, action, "DocumentId", d.g("DocumentId"), "DocumentName",
                    d.g("DocumentName"), "Title", d.g("DocumentName"));
        else
            s.act(me, "", "", type, action, "DocumentId", d.g("DocumentId"), "DocumentName", d.g("DocumentName"));
    }

    void deleteDoc(Rec d) {
        String did = d.g("DocumentId");
        s.docs.remove(did);
        s.bytes.remove(did);
        s.acl.removeIf(k -> k.startsWith(did + ":"));
        for (Rec t : s.taskDocs.values())
            if (t.is("DocumentId", did))
                t.set("DocumentId", "");
        for (Rec e : Store.where(s.envDocs, e -> e.is("DocumentId", did))) {
            s.envDocs.remove(e);
            renumber(e.g("EnvelopeId"));
        }
    }

    private Rec changeable(Rec d) {
        if (d.g("RoomId").isEmpty() || !docView(d).b("CanChangeAccess"))
            throw new Fail("AccessDenied", "You cannot change who sees " + d.g("DocumentName"));
        return d;
    }

    private void share(Rec d, Rec u, boolean grant) {
        if (s.member(d.g("RoomId"), u.g("UserId")) == null)
            throw new Fail("BadData", Store.name(u) + " is not in the room");
        if (d.is("OwnerUserId", u.g("UserId")))
            return;
        if (grant ? s.acl.add(d.g("DocumentId") + ":" + u.g("UserId")) : s.acl.remove(d.g("DocumentId") + ":" + u.g("UserId")))
            s.act(me, d.g("RoomId"), "document", grant ? "DocumentShared" : "DocumentUnshared",
                    (grant ? "shared the document with " : "stopped sharing the document with ") + Store.name(u),
                    "DocumentId", d.g("DocumentId"), "DocumentName", d.g("DocumentName"), "Title", d.g("DocumentName"),
                    "OtherUserId", u.g("UserId"));
    }

    private String sharingView(Rec d) {
        Rec r = s.rooms.get(d.g("RoomId"));
        boolean change = docView(d).b("CanChangeAccess");
        List<Rec> l = new ArrayList<>();
        if (r != null)
            for (Rec m : s.membersOf(r.g("RoomId"))) {
                Rec u = s.users.get(m.g("UserId"));
                l.add(user(u).set("HasAccess", s.docAccess(d, u)).set("CanChangeAccess", change && !d.is("OwnerUserId", u.g("UserId"))
                        && !m.b("IsOwner")).set("Side", m.g("Side")).set("RoleId", m.g("RoleId"))
                        .set("RoleName", s.roleName(r.g("CountryId"), m.g("RoleId"))).set("IsOwner", m.b("IsOwner")));
            }
        return users(l);
    }

    private String copyDocuments() {
        String type = id("DestinationType"), dest = id("DestinationId");
        Rec place;
        if (type.equals("Room"))
            place = rec("RoomId", Store.open(s.room(dest, me)).g("RoomId"));
        else if (type.equals("Inbox")) {
            Rec f = s.folders.get(dest);
            if (f == null && s.users.containsKey(dest))
                f = s.folders.get(s.users.get(dest).g("InboxFolderId"));
            if (f == null || !f.is("Kind", "Inbox"))
                throw new Fail("BadData", "Unknown inbox");
            place = rec("FolderId", f.g("FolderId"));
        } else
            place = rec("FolderId", myFolder(dest, true).g("FolderId"));
        return bulk(each(ids("DocumentIds"), "DocumentId", i -> {
            Rec d = s.doc(i, me);
            if (ab("IsMove")) {
                if (!docView(d).b("CanDelete"))
                    throw new Fail("AccessDenied", "You cannot move " + d.g("DocumentName"));
                s.acl.removeIf(k -> k.startsWith(i + ":"));
                d.set("RoomId", "").set("RoomFolderId", "").set("FolderId", "").putAll(place);
                docAct(d, "DocumentMoved", "moved the document here");
            } else {
                Rec c = new Rec().copy(d, "DocumentName IsESigned IsVirtual ExtProvider ExtFileId ExtToken ExtVersion")
                        .set("OwnerUserId", uid()).set("SentFrom", type.equals("Inbox") ? Store.name(me) : d.g("SentFrom"));
                c.putAll(place);
                docAct(s.addDoc(c, s.bytes.get(i)), "DocumentAdded", "copied the document here");
            }
        }));
    }

    private byte[] cloud(Rec d) throws IOException {
        return fetch(s.seed.getAttribute("CloudFetchUrl") + "?provider=" + enc(d.g("ExtProvider")) + "&id=" + enc(d.g("ExtFileId"))
                + "&token=" + enc(d.g("ExtToken")), Map.of());
    }

    /** Brings an external document up to date; VirtualDocumentStale/Unavailable as the cloud answers. */
    void refresh(Rec d) {
        if (!d.b("IsVirtual") || ab("Force"))
            return;
        byte[] b;
        try {
            b = cloud(d);
        } catch (IOException e) {
            throw new Fail("VirtualDocumentStale", "The cloud store cannot be reached; the last copy is shown");
        }
        if (b == null)
            throw new Fail("VirtualDocumentUnavailable", d.g("DocumentName") + " is no longer in the cloud store");
        if (!Arrays.equals(b, s.bytes.get(d.g("DocumentId"))))
            s.addDoc(d, b);
    }

    // ---- task lists & tasks ---------------------------------------------------------------------

    private Rec taskList(String tlid) {
        Rec tl = Store.find(s.taskLists, tlid, "Task list");
        s.room(tl.g("RoomId"), me);
        return tl;
    }

    private Rec task(String tid) {
        Rec t = Store.find(s.tasks, tid, "Task");
        taskList(t.g("TaskListId"));
        return t;
    }

    private Rec roomOf(Rec tl) {
        return s.rooms.get(tl.g("RoomId"));
    }

    private List<Rec> tasksOf(String tlid) {
        List<Rec> l = Store.where(s.tasks.values(), t -> t.is("TaskListId", tlid));
        l.sort(Comparator.comparingLong(t -> t.n("DisplayOrder")));
        return l;
    }

    private static boolean submitted(Rec tl) {
        return !tl.g("SubmittedForReviewDate").isEmpty() && tl.g("ApprovedDate").isEmpty();
    }

    private boolean assigned(Rec t) {
        return s.taskDocs.values().stream().anyMatch(d -> d.is("TaskId", t.g("TaskId")) && !d.g("DocumentId").isEmpty());
    }

    private List<Rec> workersOf(String tid) {
        return Store.where(s.workers, w -> w.is("TaskId", tid));
    }

    /** The task's due date from its date type: a fixed date, or days after the room's creation or before its closing. */
    String dueDate(Rec t) {
        Rec r = s.rooms.get(roomOfTask(t));
        LocalDateTime base = t.is("DueDateTypeId", "sd") ? Store.date(t.g("FixedDueDate"))
                : t.is("DueDateTypeId", "rc") && r != null ? Store.date(r.g("CreatedDate"))
                : t.is("DueDateTypeId", "ec") && r != null ? Store.date(r.g("ExpectedClosingDate")) : null;
        return base == null ? "" : Store.fmt(t.is("DueDateTypeId", "sd") ? base : base.plusDays(t.n("DueDateOffset")));
    }

    private Rec named(Rec to, String prefix, String userId, String suffix) {
        Rec u = s.users.get(userId);
        return to.set(prefix + "FirstName" + suffix, u == null ? "" : u.g("FirstName"))
                .set(prefix + "LastName" + suffix, u == null ? "" : u.g("LastName"));
    }

    private Rec taskView(Rec t, Rec r) {
        String tid = t.g("TaskId");
        boolean open = !r.is("Status", "Closed"), admin = s.admin(me, r), appr = s.approver(me, r), member = s.canSee(me, r);
        List<Rec> ws = workersOf(tid);
        boolean assignee = ws.stream().anyMatch(w -> w.is("UserId", uid()) && w.b("IsAssignee"));
        boolean done = !t.g("CompletionDate").isEmpty(), approved = !t.g("ApprovedDate").isEmpty();
        boolean rejected = !t.g("RejectedDate").isEmpty(), mine = t.is("OwnerUserId", uid()), req = t.b("RequiresApproval");
        boolean doer = assignee || admin || mine || ws.stream().noneMatch(w -> w.b("IsAssignee"));
        Rec o = new Rec().copy(t, "TaskId TaskTemplateId DueDateTypeId DueDateOffset OwnerUserId CompletedByUserId CompletionComment "
                + "Comment ApprovedByUserId RejectedByUserId DisplayOrder ItemText Description RequiresApproval AgentCanEdit "
                + "AgentCanRemove FixedDueDate ApprovedDate CompletionDate RejectedDate LastUpdatedDate");
        named(o, "CompletedByUser", t.g("CompletedByUserId"), "");
        named(o, "ApprovedByUser", t.g("ApprovedByUserId"), "");
        named(o, "RejectedByUser", t.g("RejectedByUserId"), "");
        named(o, "OwnerUser", t.g("OwnerUserId"), "");
        Rec owner = s.users.get(t.g("OwnerUserId"));
        return o.set("OwnerPictureUrl", s.picUrl(base, "u" + t.g("OwnerUserId"))).set("OwnerCompanyName", owner == null ? "" : s.companyName(owner))
                .set("IsNew", isNew(tid, t.g("OwnerUserId"))).set("CanMarkComplete", open && !done && member && doer)
                .set("CanMarkIncomplete", open && done && !approved && member && (doer || t.is("CompletedByUserId", uid())))
                .set("CanAssignDocument", open && member).set("CanRemove", open && (admin || mine || t.b("AgentCanRemove")))
                .set("CanApprove", open && appr && req && done && !approved).set("CanReject", open && appr && req && !rejected)
                .set("CanRemoveApproval", open && appr && (approved || rejected)).set("HasAccess", member).set("CanView", member)
                .set("CanEdit", open && (admin || mine || t.b("AgentCanEdit")))
                .set("CanSendReminder", open && member && !done && ws.stream().anyMatch(w -> w.b("IsAssignee")))
                .set("TaskDueDate", dueDate(t));
    }

    private void taskListEl(Xml x, Rec tl, String onlyTask) {
        Rec r = roomOf(tl);
        boolean open = !r.is("Status", "Closed"), admin = s.admin(me, r), appr = s.approver(me, r), member = s.canSee(me, r);
        List<Rec> ts = tasksOf(tl.g("TaskListId"));
        int req = 0, opt = 0, rej = 0, missing = 0, reqA = 0, optA = 0, reqOk = 0, optOk = 0;
        for (Rec t : ts) {
            boolean rq = t.b("RequiresApproval"), as = assigned(t), ok = !t.g("ApprovedDate").isEmpty();
            req += rq ? 1 : 0;
            opt += rq ? 0 : 1;
            rej += t.g("RejectedDate").isEmpty() ? 0 : 1;
            missing += rq && !as ? 1 : 0;
            reqA += rq && as ? 1 : 0;
            optA += !rq && as ? 1 : 0;
            reqOk += rq && ok ? 1 : 0;
            optOk += !rq && ok ? 1 : 0;
        }
        Rec o = new Rec().copy(tl, "TaskListId RoomId TaskListName TaskListTemplateName TaskListTemplateId Comment IsDefault "
                + "SubmittedForReviewDate ApprovedDate RejectedDate");
        named(o, "ApprovedBy", tl.g("ApprovedByUserId"), "");
        named(o, "RejectedBy", tl.g("RejectedByUserId"), "");
        x.start("TaskList", o.set("TemplateName", tl.g("TaskListTemplateName")).set("ItemCount", ts.size()).set("RequiredCount", req)
                .set("OptionalCount", opt).set("RejectedCount", rej).set("MissingRequiredItemCount", missing)
                .set("RequiredAndAssignedCount", reqA).set("OptionalAndAssignedCount", optA)
                .set("RequiredAndApprovedCount", reqOk).set("OptionalAndApprovedCount", optOk)
                .set("CanAssignDocumentsToTaskList", open && member)
                .set("CanSubmitForReview", open && member && !appr && !submitted(tl))
                .set("CanApprove", open && appr && submitted(tl)).set("CanReject", open && appr && !tl.g("SubmittedForReviewDate").isEmpty())
                .set("CanModify", open && admin).set("CanRemove", open && admin));
        for (Rec t : ts) {
            if (onlyTask != null && !t.is("TaskId", onlyTask))
                continue;
            x.start("Task", taskView(t, r));
            for (Rec d : s.taskDocs.values())
                if (d.is("TaskId", t.g("TaskId"))) {
                    Rec doc = s.docs.get(d.g("DocumentId"));
                    x.el("Document", rec("TaskDocumentId", d.g("TaskDocumentId"), "DocumentPlaceholderText",
                            d.g("DocumentPlaceholderText"), "DocumentId", doc == null ? "" : d.g("DocumentId"),
                            "DocumentName", doc == null ? "" : doc.g("DocumentName"), "HasAccess", doc != null && s.docAccess(doc, me)));
                }
            for (Rec w : workersOf(t.g("TaskId"))) {
                Rec u = s.users.get(w.g("UserId"));
                Rec m = s.member(r.g("RoomId"), w.g("UserId"));
                x.el("Worker", rec("UserId", w.g("UserId"), "FirstName", u.g("FirstName"), "LastName", u.g("LastName"),
                        "IsAssignee", w.b("IsAssignee"), "IsRoomOwner", m != null && m.b("IsOwner"),
                        "IsTaskOwner", t.is("OwnerUserId", w.g("UserId")), "PictureUrl", s.picUrl(base, "u" + w.g("UserId")),
                        "RoleName", m == null ? "" : s.roleName(r.g("CountryId"), m.g("RoleId")), "Side", m == null ? "" : m.g("Side")));
            }
            for (Rec rm : s.reminders.values())
                if (rm.is("TaskId", t.g("TaskId")))
                    x.el("Reminder", new Rec().copy(rm, "TaskReminderId ReminderDateTypeId ReminderDateOffset FixedReminderDate")
                            .set("ReminderDateType", s.cfgName("TaskDateTypes", rm.g("ReminderDateTypeId"))));
            x.end();
        }
        x.end();
    }

    private String lists(List<Rec> l) {
        Xml x = root();
        for (Rec tl : l)
            taskListEl(x, tl, null);
        return x.done();
    }

    private String listOf(Rec tl) {
        return lists(List.of(tl));
    }

    void addTaskList(Rec r, Rec tpl) {
        String tlid = s.id();
        Rec tl = rec("TaskListId", tlid, "RoomId", r.g("RoomId"), "TaskListTemplateId", tpl.g("TemplateId"), "TaskListName",
                tpl.g("TemplateName"), "TaskListTemplateName", tpl.g("TemplateName"), "CreatedDate", Store.now(),
                "IsDefault", Store.where(s.taskLists.values(), o -> o.is("RoomId", r.g("RoomId"))).isEmpty());
        s.taskLists.put(tlid, tl);
        int order = 0;
        for (Rec i : Store.where(s.templateItems, i -> i.is("TemplateId", tpl.g("TemplateId")))) {
            Rec t = newTask(tl, ++order).set("TaskTemplateId", tpl.g("TemplateId")).set("ItemText", i.g("Text"))
                    .set("RequiresApproval", i.b("RequiresApproval")).set("DueDateTypeId", i.g("DueDateTypeId"))
                    .set("DueDateOffset", i.g("DueDateOffset")).set("Description", i.g("Description"))
                    .set("AgentCanEdit", "false").set("AgentCanRemove", "false");
            if (!i.g("Placeholder").isEmpty())
                placeholder(t, i.g("Placeholder"));
        }
        s.act(me, r.g("RoomId"), "checklist", "TaskListAdded", "added the task list", "TaskListId", tlid, "Title",
                tl.g("TaskListName"));
    }

    private Rec newTask(Rec tl, int order) {
        String tid = s.id();
        Rec t = rec("TaskId", tid, "TaskListId", tl.g("TaskListId"), "DisplayOrder", order, "OwnerUserId", uid(),
                "CreatedDate", Store.now(), "LastUpdatedDate", Store.now());
        s.tasks.put(tid, t);
        return t;
    }

    private Rec placeholder(Rec t, String text) {
        String id = s.id();
        Rec d = rec("TaskDocumentId", id, "TaskId", t.g("TaskId"), "DocumentPlaceholderText", text, "DocumentId", "");
        s.taskDocs.put(id, d);
        return d;
    }

    void deleteTaskList(Rec tl) {
        for (Rec t : tasksOf(tl.g("TaskListId")))
            deleteTask(t);
        s.taskLists.remove(tl.g("TaskListId"));
    }

    private void deleteTask(Rec t) {
        String tid = t.g("TaskId");
        s.tasks.remove(tid);
        s.taskDocs.values().removeIf(d -> d.is("TaskId", tid));
        s.workers.removeIf(w -> w.is("TaskId", tid));
        s.reminders.values().removeIf(r -> r.is("TaskId", tid));
    }

    private Rec taskAct(Rec t, String type, String action, String comment) {
        Rec tl = s.taskLists.get(t.g("TaskListId"));
        return s.act(me, tl.g("RoomId"), "checklist", type, action, "TaskId", t.g("TaskId"), "TaskListId", tl.g("TaskListId"),
                "TaskText", t.g("ItemText"), "Title", t.g("ItemText"), "Comment", comment);
    }

    private Rec listAct(Rec tl, String type, String action) {
        return s.act(me, tl.g("RoomId"), "checklist", type, action, "TaskListId", tl.g("TaskListId"), "Title",
                tl.g("TaskListName"), "Comment", a("Comment"));
    }

    private Rec can(Rec t, String flag) {
        Rec r = Store.open(roomOf(s.taskLists.get(t.g("TaskListId"))));
        if (!taskView(t, r).b(flag))
            throw new Fail("AccessDenied", "You cannot do that to the task \"" + t.g("ItemText") + "\"");
        return t;
    }

    private void complete(Rec t, boolean done, String comment) {
        can(t, done ? "CanMarkComplete" : "CanMarkIncomplete");
        t.set("CompletionDate", done ? Store.now() : "").set("CompletedByUserId", done ? uid() : "")
                .set("CompletionComment", done ? comment : "").set("RejectedDate", "").set("RejectedByUserId", "")
                .set("LastUpdatedDate", Store.now());
        taskAct(t, done ? "TaskCompleted" : "TaskReopened", done ? "completed the task" : "marked the task incomplete", comment);
    }

    private void approve(Rec t, boolean ok, String comment) {
        can(t, ok ? "CanApprove" : "CanReject");
        t.set(ok ? "ApprovedDate" : "RejectedDate", Store.now()).set(ok ? "ApprovedByUserId" : "RejectedByUserId", uid())
                .set(ok ? "RejectedDate" : "ApprovedDate", "").set(ok ? "RejectedByUserId" : "ApprovedByUserId", "")
                .set("Comment", comment).set("LastUpdatedDate", Store.now());
        if (!ok)
            t.set("CompletionDate", "").set("CompletedByUserId", "");
        taskAct(t, ok ? "TaskApproved" : "TaskRejected", ok ? "approved the task" : "rejected the task", comment);
    }

    private void taskFields(Rec t) {
        t.set("RequiresApproval", ab("RequiresApproval")).set("ItemText", need("ItemText")).set("AgentCanEdit", ab("AgentCanEdit"))
                .set("AgentCanRemove", ab("AgentCanRemove")).set("DueDateTypeId", id("DueDateTypeId"))
                .set("FixedDueDate", Store.fmt(Store.date(a("FixedDueDate")))).set("DueDateOffset", ai("DueDateOffset", 0))
                .set("Description", a("Description")).set("LastUpdatedDate", Store.now());
        int order = ai("DisplayOrder", 0);
        List<Rec> ts = tasksOf(t.g("TaskListId"));
        ts.remove(t);
        ts.add(order <= 0 || order > ts.size() ? ts.size() : order - 1, t);
        for (int i = 0; i < ts.size(); i++)
            ts.get(i).set("DisplayOrder", i + 1);
    }

    private Rec reminderFields(Rec rm) {
        if (s.cfgName("TaskDateTypes", id("ReminderDateTypeId")).isEmpty())
            throw new Fail("BadData", "Choose when to remind");
        return rm.set("ReminderDateTypeId", id("ReminderDateTypeId")).set("ReminderDateOffset", ai("ReminderDateOffset", 0))
                .set("FixedReminderDate", Store.fmt(Store.date(a("ReminderFixedDate"))));
    }

    private Rec taskDoc(String id) {
        Rec d = Store.find(s.taskDocs, id, "Task document");
        task(d.g("TaskId"));
        return d;
    }

    private String dispatch4() {
        switch (cmd) {
            case "GetTaskListsForRoom": {
                Rec r = s.room(id("RoomId"), me);
                return lists(Store.where(s.taskLists.values(), t -> t.is("RoomId", r.g("RoomId"))));
            }
            case "GetTaskList": return listOf(taskList(id("TaskListId")));
            case "GetTask": {
                Rec t = task(id("TaskId"));
                Xml x = root();
                taskListEl(x, s.taskLists.get(t.g("TaskListId")), t.g("TaskId"));
                return x.done();
            }
            case "GetTaskListTemplates": {
                Xml x = root();
                for (Rec t : s.templates.values()) {
                    if (!(t.g("OwnerUserId").isEmpty() ? t.g("CompanyId").isEmpty() || t.is("CompanyId", me.g("CompanyId"))
                            : t.is("OwnerUserId", uid())))
                        continue;
                    List<Rec> items = Store.where(s.templateItems, i -> i.is("TemplateId", t.g("TemplateId")));
                    int req = Store.where(items, i -> i.b("RequiresApproval")).size();
                    if (!ab("NonEmptyOnly") || !items.isEmpty())
                        x.el("Template", rec("TemplateId", t.g("TemplateId"), "TemplateName", t.g("TemplateName"),
                                "RequiredItemCount", req, "OptionalItemCount", items.size() - req));
                }
                return x.done();
            }
            case "AddTaskListToRoom": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                if (!s.admin(me, r))
                    throw new Fail("AccessDenied", "Only the room's owners can add task lists");
                addTaskList(r, Store.find(s.templates, id("TemplateId"), "Template"));
                return ok();
            }
            case "RemoveTaskListFromRoom": {
                Rec tl = taskList(id("TaskListId"));
                Rec r = Store.open(roomOf(tl));
                if (!s.admin(me, r))
                    throw new Fail("AccessDenied", "Only the room's owners can remove task lists");
                listAct(tl, "TaskListRemoved", "removed the task list").set("DetailType", "");
                deleteTaskList(tl);
                return ok();
            }
            case "CreateChecklistTemplate": {
                String tid = s.id();
                s.templates.put(tid, rec("TemplateId", tid, "TemplateName", need("TemplateName"), "OwnerUserId", uid()));
                return ok("TemplateId", tid);
            }
            case "DeleteChecklistTemplate": {
                Rec t = Store.find(s.templates, id("TemplateId"), "Template");
                if (!t.is("OwnerUserId", uid()) && !(s.isManager(me) && t.is("CompanyId", me.g("CompanyId"))))
                    throw new Fail("AccessDenied", "Not your template");
                s.templates.remove(t.g("TemplateId"));
                s.templateItems.removeIf(i -> i.is("TemplateId", t.g("TemplateId")));
                return ok();
            }
            case "SubmitTaskListForReview": {
                Rec tl = taskList(id("TaskListId"));
                Store.open(roomOf(tl));
                tl.set("SubmittedForReviewDate", Store.now()).set("RejectedDate", "").set("RejectedByUserId", "")
                        .set("ApprovedDate", "").set("ApprovedByUserId", "").set("Comment", a("Comment"));
                listAct(tl, "TaskListSubmitted", "submitted the task list for review");
                return listOf(tl);
            }
            case "ApproveTaskList":
            case "RejectTaskList": {
                Rec tl = taskList(id("TaskListId"));
                if (!s.approver(me, Store.open(roomOf(tl))))
                    throw new Fail("AccessDenied", "You do not review this room's task lists");
                boolean ok = cmd.startsWith("Approve");
                tl.set(ok ? "ApprovedDate" : "RejectedDate", Store.now()).set(ok ? "ApprovedByUserId" : "RejectedByUserId", uid())
                        .set(ok ? "RejectedDate" : "ApprovedDate", "").set("Comment", a("Comment"));
                if (!ok)
                    tl.set("SubmittedForReviewDate", "");
                listAct(tl, ok ? "TaskListApproved" : "TaskListRejected", ok ? "approved the task list" : "rejected the task list");
                return listOf(tl);
            }
            case "InsertTask": {
                Rec tl = taskList(id("TaskListId"));
                Store.open(roomOf(tl));
                Rec t = newTask(tl, tasksOf(tl.g("TaskListId")).size() + 1);
                taskFields(t);
                taskAct(t, "TaskAdded", "added the task", "");
                return listOf(tl);
            }
            case "UpdateTask": {
                Rec t = can(task(id("TaskId")), "CanEdit");
                taskFields(t);
                if (!a("DocumentPlaceholderText").trim().isEmpty()) {
                    List<Rec> ph = Store.where(s.taskDocs.values(), d -> d.is("TaskId", t.g("TaskId")));
                    if (ph.isEmpty())
                        placeholder(t, a("DocumentPlaceholderText"));
                    else
                        ph.get(0).set("DocumentPlaceholderText", a("DocumentPlaceholderText"));
                }
                taskAct(t, "TaskUpdated", "updated the task", "");
                return listOf(s.taskLists.get(t.g("TaskListId")));
            }
            case "RemoveTask": {
                Rec t = can(task(id("TaskId")), "CanRemove");
                taskAct(t, "TaskRemoved", "removed the task", "");
                deleteTask(t);
                return listOf(s.taskLists.get(t.g("TaskListId")));
            }
            case "RemoveTasks": return bulk(each(ids("TaskIds"), "TaskId", i -> {
                Rec t = can(task(i), "CanRemove");
                taskAct(t, "TaskRemoved", "removed the task", a("Comment"));
                deleteTask(t);
            }));
            case "SetTaskCompletionStatus": {
                Rec t = task(id("TaskId"));
                complete(t, ab("IsComplete"), a("CompletionComment"));
                return listOf(s.taskLists.get(t.g("TaskListId")));
            }
            case "CompleteTasks": return bulk(each(ids("TaskIds"), "TaskId", i -> complete(task(i), true, a("Comment"))));
            case "ApproveTask":
            case "RejectTask": {
                Rec t = task(id("TaskId"));
                approve(t, cmd.startsWith("Approve"), a("Comment"));
                return listOf(s.taskLists.get(t.g("TaskListId")));
            }
            case "ApproveTasks": return bulk(each(ids("TaskIds"), "TaskId", i -> approve(task(i), true, a("Comment"))));
            case "RejectTasks": return bulk(each(ids("TaskIds"), "TaskId", i -> approve(task(i), false, a("Comment"))));
            case "RemoveTaskApprovalStatus": {
                Rec t = can(task(id("TaskId")), "CanRemoveApproval");
                t.set("ApprovedDate", "").set("ApprovedByUserId", "").set("RejectedDate", "").set("RejectedByUserId", "")
                        .set("Comment", a("Comment"));
                taskAct(t, "TaskApprovalRemoved", "removed the approval status", a("Comment"));
                return listOf(s.taskLists.get(t.g("TaskListId")));
            }
            case "InsertTaskDocument": {
                Rec t = can(task(id("TaskId")), "CanAssignDocument");
                placeholder(t, need("PlaceholderText"));
                return listOf(s.taskLists.get(t.g("TaskListId")));
            }
            case "UpdateTaskDocument":
            case "RemoveTaskDocument":
            case "RemoveDocumentFromTask": {
                Rec d = taskDoc(id("TaskDocumentId"));
                Rec t = can(s.tasks.get(d.g("TaskId")), "CanAssignDocument");
                if (cmd.equals("UpdateTaskDocument"))
                    d.set("DocumentPlaceholderText", need("PlaceholderText"));
                else if (cmd.equals("RemoveTaskDocument"))
                    s.taskDocs.remove(d.g("TaskDocumentId"));
                else {
                    taskAct(t, "DocumentUnassigned", "removed a document from the task", "").set("DocumentId", d.g("DocumentId"));
                    d.set("DocumentId", "");
                }
                return listOf(s.taskLists.get(t.g("TaskListId")));
            }
            case "AssignDocumentToTask": {
                Rec t = can(task(id("TaskId")), "CanAssignDocument");
                Rec doc = s.doc(id("DocumentId"), me);
                if (!doc.is("RoomId", roomOfTask(t)))
                    throw new Fail("BadData", doc.g("DocumentName") + " is not in this room");
                Rec d = id("TaskDocumentId").isEmpty() ? placeholder(t, doc.g("DocumentName")) : taskDoc(id("TaskDocumentId"));
                d.set("DocumentId", doc.g("DocumentId"));
                taskAct(t, "DocumentAssigned", "assigned " + doc.g("DocumentName") + " to the task", "")
                        .set("DocumentId", doc.g("DocumentId")).set("DocumentName", doc.g("DocumentName"))
                        .set("DocumentPlaceholderText", d.g("DocumentPlaceholderText"));
                return listOf(s.taskLists.get(t.g("TaskListId")));
            }
            case "InsertTaskReminder": {
                Rec t = task(id("TaskId"));
                String id = s.id();
                s.reminders.put(id, reminderFields(rec("TaskReminderId", id, "TaskId", t.g("TaskId"), "UserId", uid())));
                return ok("TaskReminderId", id);
            }
            case "UpdateTaskReminder": {
                Rec rm = Store.find(s.reminders, id("TaskReminderId"), "Reminder");
                task(rm.g("TaskId"));
                reminderFields(rm);
                return ok();
            }
            case "RemoveTaskReminder": {
                Rec rm = Store.find(s.reminders, id("TaskReminderId"), "Reminder");
                task(rm.g("TaskId"));
                s.reminders.remove(rm.g("TaskReminderId"));
                return ok();
            }
            case "SendTaskReminders": {
                List<String> l = ids("TaskIds");
                if (!id("TaskId").isEmpty() && !l.contains(id("TaskId")))
                    l.add(id("TaskId"));
                return bulk(each(l, "TaskId", i -> {
                    Rec t = can(task(i), "CanSendReminder");
                    for (Rec w : workersOf(i))
                        if (w.b("IsAssignee"))
                            s.outbox.add(rec("Kind", "email", "To", s.users.get(w.g("UserId")).g("Email"), "Subject",
                                    "Reminder: " + t.g("ItemText"), "Date", Store.now()));
                    taskAct(t, "ReminderSent", "sent a reminder", "");
                }));
            }
            case "UpdateTaskWorker": {
                Rec t = can(task(id("TaskId")), "CanAssignDocument");
                Rec u = Store.find(s.users, id("UserId"), "User");
                if (s.member(roomOfTask(t), u.g("UserId")) == null)
                    throw new Fail("BadData", Store.name(u) + " is not in the room");
                String st = a("Status").trim();
                s.workers.removeIf(w -> w.is("TaskId", t.g("TaskId")) && w.is("UserId", u.g("UserId")));
                if (!st.isEmpty())
                    s.workers.add(rec("TaskId", t.g("TaskId"), "UserId", u.g("UserId"), "IsAssignee", st.equalsIgnoreCase("Assignee")));
                taskAct(t, "WorkerChanged", st.isEmpty() ? "removed " + Store.name(u) + " from the task"
                        : "made " + Store.name(u) + " " + st.toLowerCase() + " of the task", "");
                return ok();
            }
            case "InsertTaskViewedActivity": {
                Rec t = task(id("TaskId"));
                if (s.seen.add(uid() + ":" + t.g("TaskId")))
                    taskAct(t, "TaskViewed", "viewed the task", "").set("DetailType", "");
                return ok();
            }
            case "GetItemsRequiringAttention": return attention();
            default: return dispatch5();
        }
    }

    // ---- dashboard ------------------------------------------------------------------------------

    private Rec lastAct(Predicate<Rec> p) {
        Rec last = null;
        for (Rec x : s.acts.values())
            if (p.test(x))
                last = x;
        return last;
    }

    private int comments(String key, String id) {
        return Store.where(s.acts.values(), x -> x.is(key, id) && !x.g("Comment").trim().isEmpty()).size();
    }

    private Rec item(Rec r, String type, String name, String state, Rec act) {
        boolean red = state.equals("rejected") || state.equals("pastdue");
        return new Rec().copy(r, "RoomId RoomName Address1 Address2 City StateId").set("ItemType", type).set("ItemName", name)
                .set("StatusColor", red ? "red" : state.equals("submitted") ? "green" : "blue")
                .set("StatusIcon", "icof-" + (state.equals("submitted") ? "completed" : state.equals("open") ? "started" : state))
                .set("StatusText", state.equals("rejected") ? "Rejected" : state.equals("submitted") ? "Awaiting your review"
                        : state.equals("pastdue") ? "Past due" : "Open")
                .set("ActivityId", act == null ? "" : act.g("ActivityId")).set("State", state);
    }

    private String attention() {
        List<Rec> items = new ArrayList<>();
        for (Rec r : s.rooms.values()) {
            if (!s.canSee(me, r) || r.is("Status", "Closed"))
                continue;
            String rid = r.g("RoomId");
            boolean appr = s.approver(me, r), rej = r.is("UnderReviewSubStatus", "Rejected");
            if (r.is("Status", "UnderReview") && (rej ? s.owner(me, r) : s.mgr(me, r)))
                items.add(item(r, "Room", r.g("RoomName"), rej ? "rejected" : "submitted",
                        lastAct(x -> x.is("RoomId", rid) && x.is("DetailType", "room"))).set("Comment", r.g("UnderReviewDescription"))
                        .set(rej ? "RejectedDate" : "SubmittedForReviewDate", r.g("UnderReviewDate"))
                        .set("OrderDate", r.g("UnderReviewDate")).set("CommentCount", comments("RoomId", rid)));
            for (Rec tl : Store.where(s.taskLists.values(), t -> t.is("RoomId", rid))) {
                String tlid = tl.g("TaskListId");
                boolean tlRej = !tl.g("RejectedDate").isEmpty();
                if ((appr && submitted(tl)) || (!appr && tlRej))
                    items.add(named(item(r, "Task List", tl.g("TaskListName"), tlRej ? "rejected" : "submitted",
                            lastAct(x -> x.is("TaskListId", tlid) && x.g("TaskId").isEmpty())), "RejectedBy", tl.g("RejectedByUserId"), "")
                            .set("TaskListId", tlid).set("TemplateName", tl.g("TaskListTemplateName")).set("Comment", tl.g("Comment"))
                            .set("RejectedDate", tl.g("RejectedDate")).set("SubmittedForReviewDate", tl.g("SubmittedForReviewDate"))
                            .set("OrderDate", tlRej ? tl.g("RejectedDate") : tl.g("SubmittedForReviewDate"))
                            .set("CommentCount", comments("TaskListId", tlid)));
                for (Rec t : tasksOf(tlid)) {
                    String tid = t.g("TaskId");
                    List<Rec> ws = workersOf(tid);
                    boolean mine = ws.stream().anyMatch(w -> w.is("UserId", uid()) && w.b("IsAssignee"));
                    boolean done = !t.g("CompletionDate").isEmpty(), review = appr && t.b("RequiresApproval") && done
                            && t.g("ApprovedDate").isEmpty();
                    if (!(mine && !done) && !review)
                        continue;
                    LocalDateTime due = Store.date(dueDate(t));
                    String state = review ? "submitted" : !t.g("RejectedDate").isEmpty() ? "rejected"
                            : due != null && due.isBefore(LocalDateTime.now()) ? "pastdue" : "open";
                    StringBuilder names = new StringBuilder();
                    for (Rec w : ws)
                        if (w.b("IsAssignee"))
                            names.append(names.length() == 0 ? "" : ", ").append(Store.name(s.users.get(w.g("UserId"))));
                    Rec ph = Store.where(s.taskDocs.values(), d -> d.is("TaskId", tid)).stream().findFirst().orElse(rec());
                    Rec doc = s.docs.getOrDefault(ph.g("DocumentId"), rec());
                    items.add(named(item(r, "Task", t.g("ItemText"), state, lastAct(x -> x.is("TaskId", tid) || (x.is("TaskListId", tlid)
                            && x.g("TaskId").isEmpty()))), "RejectedBy", t.g("RejectedByUserId"), "")
                            .set("TaskListId", tlid).set("TemplateName", tl.g("TaskListTemplateName")).set("TaskId", tid)
                            .set("DocumentPlaceholderText", ph.g("DocumentPlaceholderText")).set("DocumentId", doc.g("DocumentId"))
                            .set("DocumentName", doc.g("DocumentName")).set("Comment", t.g("Comment")).set("Assignees", names)
                            .set("OrderDate", Store.fmt(due)).set("RejectedDate", t.g("RejectedDate")).set("DueDate", Store.fmt(due))
                            .set("SubmittedForReviewDate", review ? t.g("CompletionDate") : "")
                            .set("RequiresApproval", t.b("RequiresApproval")).set("CommentCount", comments("TaskId", tid))
                            .set("NeedsDocumentReview", review && assigned(t)));
                }
            }
        }
        String type = id("ItemType"), status = id("Status"), due = id("Due");
        LocalDateTime now = LocalDateTime.now();
        items.removeIf(i -> {
            LocalDateTime d = Store.date(i.g("DueDate"));
            String t = i.g("ItemType");
            return (type.equals("Tasks") && !t.equals("Task")) || (type.equals("TaskLists") && !t.equals("Task List"))
                    || (type.equals("Rooms") && !t.equals("Room"))
                    || (status.equals("Declined") && !i.is("State", "rejected")) || (status.equals("Submitted") && !i.is("State", "submitted"))
                    || (ab("RequiresApprovalTasks") && t.equals("Task") && !i.b("RequiresApproval"))
                    || (due.equals("Never") && d != null) || (due.equals("InThePast") && (d == null || !d.isBefore(now)))
                    || (due.startsWith("InTheNext") && (d == null || d.isBefore(now) || d.isAfter(due.equals("InTheNextWeek")
                            ? now.plusWeeks(1) : due.equals("InTheNext2Weeks") ? now.plusWeeks(2) : now.plusMonths(1))))
                    || !has(i.g("ItemName") + " " + i.g("RoomName") + " " + i.g("Address1") + " " + i.g("City"), a("Finder"));
        });
        String sort = a("Sort").trim();
        String key = sort.startsWith("ItemName") ? "ItemName" : sort.toLowerCase().startsWith("address1") ? "Address1" : "DueDate";
        Comparator<Rec> c = Comparator.comparing((Rec i) -> i.g(key).isEmpty() ? "\uffff" : i.g(key).toLowerCase())
                .thenComparing(i -> i.g("City").toLowerCase());
        items.sort(sort.toLowerCase().contains("desc") ? c.reversed() : c);
        int first = Math.max(ai("RowStart", 1), 1), end = ai("RowEnd", 0);
        List<Rec> p = page(items, first, end > first ? end - first : 0);
        Xml x = root("HasMore", first - 1 + p.size() < items.size());
        for (Rec i : p) {
            i.remove("State");
            x.el("Item", i);
        }
        return x.done();
    }

    // ---- envelopes ------------------------------------------------------------------------------

    private static final List<String> STATUS_ORDER = List.of(OPEN, TO_DS, FOR_SIGN, DONE, "ClosedDeclined", "ClosedVoided");

    private Rec envelope(String eid, boolean edit) {
        Rec e = Store.find(s.envelopes, eid, "Envelope");
        Rec r = s.room(e.g("RoomId"), me);
        if (edit && (!e.is("OwnerUserId", uid()) || !(e.is("StatusCode", OPEN) || e.is("StatusCode", TO_DS))))
            throw new Fail("AccessDenied", "Only its sender can change the envelope before it is sent");
        if (edit)
            Store.open(r);
        return e;
    }

    private List<Rec> envDocsOf(String eid) {
        List<Rec> l = Store.where(s.envDocs, d -> d.is("EnvelopeId", eid));
        l.sort(Comparator.comparingLong(d -> d.n("Position")));
        return l;
    }

    void renumber(String eid) {
        int i = 0;
        for (Rec d : envDocsOf(eid))
            d.set("Position", ++i);
    }

    private Rec envUser(Rec e, String userId) {
        for (Rec u : s.envUsers)
            if (u.is("EnvelopeId", e.g("EnvelopeId")) && u.is("UserId", userId))
                return u;
        throw new Fail("BadData", "That person is not a recipient of the envelope");
    }

    private void envEl(Xml x, Rec e, boolean full) {
        String eid = e.g("EnvelopeId");
        Rec o = s.users.get(e.g("OwnerUserId"));
        List<Rec> us = Store.where(s.envUsers, u -> u.is("EnvelopeId", eid));
        String st = e.g("StatusCode");
        x.start("Envelope", new Rec().copy(e, "EnvelopeId EnvelopeName EmailSubject EmailMessage CreatedDate CompletedDate StatusCode")
                .set("IsOwner", e.is("OwnerUserId", uid())).set("OwnerName", Store.name(o))
                .set("StatusDisplayOrder", STATUS_ORDER.indexOf(st) + 1).set("IsNew", isNew(eid, e.g("OwnerUserId")))
                .set("StatusMessage", st.equals(OPEN) ? "Draft" : st.equals(TO_DS) ? "Being prepared for sending"
                        : st.equals(FOR_SIGN) ? "Out for signature" : st.equals(DONE) ? "Completed" : st.equals("ClosedDeclined")
                        ? "Declined" : "Voided")
                .set("StatusDescription", e.g("StatusDescription")).set("DocumentCount", envDocsOf(eid).size())
                .set("UserCount", us.size()).set("OwnerFirstName", o.g("FirstName")).set("OwnerLastName", o.g("LastName"))
                .set("OwnerCompanyName", s.companyName(o)).set("OwnerUserId", o.g("UserId"))
                .set("OwnerPictureUrl", s.picUrl(base, "u" + o.g("UserId"))));
        if (full) {
            Rec r = s.rooms.get(e.g("RoomId"));
            for (Rec u : us) {
                Rec usr = s.users.get(u.g("UserId"));
                Rec m = s.member(r.g("RoomId"), u.g("UserId"));
                x.el("User", new Rec().copy(u, "EnvelopeUserId UserId TypeId RoutingOrder EmailMessage RoleName")
                        .set("UserName", Store.name(usr)).set("Side", m == null ? "" : m.g("Side"))
                        .set("IsRegistered", usr.b("IsRegistered")).set("CompanyName", s.companyName(usr))
                        .set("PictureUrl", s.picUrl(base, "u" + u.g("UserId"))));
            }
            envDocEls(x, eid);
            for (Rec a : s.envActs)
                if (a.is("EnvelopeId", eid)) {
                    Rec u = s.users.get(a.g("UserId"));
                    x.el("Activity", rec("TypeId", a.g("TypeId"), "CreatedDate", a.g("CreatedDate"), "UserName", Store.name(u),
                            "CompanyName", s.companyName(u), "PictureUrl", s.picUrl(base, "u" + u.g("UserId")),
                            "DocuSignUserName", a.g("DocuSignUserName"), "IsRegistered", u.b("IsRegistered")));
                }
        }
        x.end();
    }

    private void envDocEls(Xml x, String eid) {
        for (Rec d : envDocsOf(eid)) {
            Rec doc = s.docs.get(d.g("DocumentId"));
            x.el("Document", rec("EnvelopeUserId", d.g("EnvelopeDocumentId"), "DocumentId", d.g("DocumentId"),
                    "DocumentName", doc.g("DocumentName"), "Position", d.g("Position"),
                    "OwnerName", Store.name(s.users.get(doc.g("OwnerUserId"))), "ThumbnailUrl", Store.thumbUrl(base, doc),
                    "PreTagged", !doc.g("Roles").isEmpty()));
        }
    }

    private String bareDocs(Rec e) {
        Xml x = root();
        envDocEls(x, e.g("EnvelopeId"));
        return x.done();
    }

    static void envAct(Store s, Rec e, String userId, String type) {
        s.envActs.add(new Rec("EnvelopeId", e.g("EnvelopeId"), "UserId", userId, "TypeId", type, "CreatedDate", Store.now()));
    }

    void deleteEnvelope(Rec e) {
        String eid = e.g("EnvelopeId");
        s.envUsers.removeIf(u -> u.is("EnvelopeId", eid));
        s.envDocs.removeIf(d -> d.is("EnvelopeId", eid));
        s.envActs.removeIf(a -> a.is("EnvelopeId", eid));
        s.envelopes.remove(eid);
    }

    private String fakeSendUrl(Rec e) {
        return base + "/Api/FakeDocuSign?EnvelopeId=" + e.g("EnvelopeId");
    }

    /** The fake sending page's outcome (event=Send|Save|Cancel, or the recipients' Complete|Decline|Void). */
    static void esignEvent(Store s, Rec e, String event) {
        Rec room = s.rooms.get(e.g("RoomId"));
        Rec owner = s.users.get(e.g("OwnerUserId"));
        String st = e.g("StatusCode");
        if (event.equals("Send") && (st.equals(TO_DS) || st.equals(OPEN))) {
            e.set("StatusCode", FOR_SIGN).set("SentDate", Store.now());
            envAct(s, e, owner.g("UserId"), "envsent");
            for (Rec u : Store.where(s.envUsers, u -> u.is("EnvelopeId", e.g("EnvelopeId"))))
                s.outbox.add(new Rec("Kind", "email", "To", s.users.get(u.g("UserId")).g("Email"), "Subject", e.g("EmailSubject"),
                        "Body", e.g("EmailMessage") + " " + u.g("EmailMessage"), "Date", Store.now()));
            s.act(owner, room.g("RoomId"), "", "EnvelopeSent", "sent the envelope " + e.g("EnvelopeName") + " for signature",
                    "EnvelopeId", e.g("EnvelopeId"), "Title", e.g("EnvelopeName"));
        } else if (event.equals("Cancel") && st.equals(TO_DS))
            e.set("StatusCode", OPEN);
        else if (st.equals(FOR_SIGN) && (event.equals("Complete") || event.equals("Decline") || event.equals("Void"))) {
            String to = event.equals("Complete") ? DONE : event.equals("Decline") ? "ClosedDeclined" : "ClosedVoided";
            e.set("StatusCode", to).set("CompletedDate", Store.now());
            envAct(s, e, owner.g("UserId"), event.equals("Complete") ? "envcmplt" : event.equals("Decline") ? "envdcln" : "envvoid");
            s.act(owner, room.g("RoomId"), "", "Envelope" + event, "envelope " + e.g("EnvelopeName") + ": "
                    + event.toLowerCase(), "EnvelopeId", e.g("EnvelopeId"), "Title", e.g("EnvelopeName"));
        }
    }

    private String dispatch5() {
        switch (cmd) {
            case "GetEnvelopesInRoom": {
                Rec r = s.room(id("RoomId"), me);
                Xml x = root();
                for (Rec e : s.envelopes.values())
                    if (e.is("RoomId", r.g("RoomId")))
                        envEl(x, e, false);
                return x.done();
            }
            case "GetEnvelopeDetail": {
                Rec e = envelope(id("EnvelopeId"), false);
                Xml x = root();
                envEl(x, e, true);
                s.seen.add(uid() + ":" + e.g("EnvelopeId"));
                return x.done();
            }
            case "CreateEnvelope": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                String eid = s.id();
                Rec e = rec("EnvelopeId", eid, "RoomId", r.g("RoomId"), "EnvelopeName", need("EnvelopeName"), "EmailSubject",
                        a("EmailSubject"), "EmailMessage", "", "OwnerUserId", uid(), "CreatedDate", Store.now(), "StatusCode", OPEN);
                s.envelopes.put(eid, e);
                envAct(s, e, uid(), "envcrtd");
                s.act(me, r.g("RoomId"), "", "EnvelopeCreated", "created the envelope " + e.g("EnvelopeName"), "EnvelopeId", eid,
                        "Title", e.g("EnvelopeName"));
                return ok("EnvelopeId", eid);
            }
            case "UpdateEnvelope":
                envelope(id("EnvelopeId"), true).set("EnvelopeName", need("EnvelopeName")).set("EmailSubject", a("EmailSubject"))
                        .set("EmailMessage", a("EmailMessage"));
                return ok();
            case "DeleteEnvelope": {
                Rec e = envelope(id("EnvelopeId"), false);
                if (!e.is("OwnerUserId", uid()))
                    throw new Fail("AccessDenied", "Only its sender can delete the envelope");
                if (e.is("StatusCode", FOR_SIGN))
                    esignEvent(s, e, "Void");
                else
                    deleteEnvelope(e);
                return ok();
            }
            case "AddEnvelopeDocument": {
                Rec e = envelope(id("EnvelopeId"), true);
                Rec d = s.doc(id("DocumentId"), me);
                if (!d.is("RoomId", e.g("RoomId")))
                    throw new Fail("BadData", d.g("DocumentName") + " is not in this room");
                if (envDocsOf(e.g("EnvelopeId")).stream().anyMatch(x -> x.is("DocumentId", d.g("DocumentId"))))
                    throw new Fail("BadData", d.g("DocumentName") + " is already in the envelope");
                s.envDocs.add(rec("EnvelopeDocumentId", s.id(), "EnvelopeId", e.g("EnvelopeId"), "DocumentId", d.g("DocumentId"),
                        "Position", envDocsOf(e.g("EnvelopeId")).size() + 1));
                return bareDocs(e);
            }
            case "RemoveEnvelopeDocument":
            case "MoveEnvelopeDocument": {
                Rec e = envelope(id("EnvelopeId"), true);
                List<Rec> l = envDocsOf(e.g("EnvelopeId"));
                Rec d = l.stream().filter(x -> x.is("DocumentId", id("DocumentId"))).findFirst()
                        .orElseThrow(() -> new Fail("BadData", "That document is not in the envelope"));
                l.remove(d);
                if (cmd.startsWith("Remove"))
                    s.envDocs.remove(d);
                else
                    l.add(Math.min(Math.max(ai("NewPosition", 1), 1), l.size() + 1) - 1, d);
                for (int i = 0; i < l.size(); i++)
                    l.get(i).set("Position", i + 1);
                return bareDocs(e);
            }
            case "AddEnvelopeUser": {
                Rec e = envelope(id("EnvelopeId"), true);
                Rec u = Store.find(s.users, id("UserId"), "User");
                if (s.member(e.g("RoomId"), u.g("UserId")) == null)
                    throw new Fail("BadData", Store.name(u) + " is not in the room");
                if (s.cfgName("EnvelopeUserType", id("TypeId")).isEmpty())
                    throw new Fail("BadData", "Unknown recipient type");
                List<Rec> us = Store.where(s.envUsers, x -> x.is("EnvelopeId", e.g("EnvelopeId")));
                if (us.stream().anyMatch(x -> x.is("UserId", u.g("UserId"))))
                    throw new Fail("BadData", Store.name(u) + " is already a recipient");
                String id = s.id();
                s.envUsers.add(rec("EnvelopeUserId", id, "EnvelopeId", e.g("EnvelopeId"), "UserId", u.g("UserId"), "TypeId",
                        id("TypeId"), "RoutingOrder", 1, "EmailMessage", "", "RoleName", ""));
                return ok("EnvelopeUserId", id);
            }
            case "UpdateEnvelopeUser": {
                Rec e = envelope(id("EnvelopeId"), true);
                Rec u = envUser(e, id("UserId"));
                if (!id("TypeId").isEmpty())
                    u.set("TypeId", id("TypeId"));
                u.set("RoutingOrder", ai("RoutingOrder", (int) u.n("RoutingOrder"))).set("EmailMessage", a("EmailMessage"));
                return ok();
            }
            case "RemoveEnvelopeUser": {
                Rec e = envelope(id("EnvelopeId"), true);
                s.envUsers.remove(envUser(e, id("UserId")));
                return ok();
            }
            case "GetEnvelopeRoleNames": {
                Rec e = envelope(id("EnvelopeId"), false);
                Set<String> roles = new LinkedHashSet<>();
                for (Rec d : envDocsOf(e.g("EnvelopeId")))
                    roles.addAll(list(s.docs.get(d.g("DocumentId")).g("Roles")));
                return ok("Roles", String.join(",", roles));
            }
            case "SendEnvelope": {
                Rec e = envelope(id("EnvelopeId"), true);
                if (envDocsOf(e.g("EnvelopeId")).isEmpty())
                    throw new Fail("MissingData", "Add a document to the envelope first");
                if (Store.where(s.envUsers, u -> u.is("EnvelopeId", e.g("EnvelopeId")) && u.is("TypeId", "signer")).isEmpty())
                    throw new Fail("MissingData", "Add a signer to the envelope first");
                if (req != null)
                    for (Element roles : Store.children(req, "Roles"))
                        for (Element role : Store.children(roles, "Role"))
                            for (Rec u : s.envUsers)
                                if (u.is("EnvelopeUserId", role.getAttribute("EnvelopeUserId")) && u.is("EnvelopeId", e.g("EnvelopeId")))
                                    u.set("RoleName", role.getAttribute("Name"));
                e.set("StatusCode", TO_DS);
                return ok("RedirectUrl", fakeSendUrl(e));
            }
            case "GetUrlForSealedEnvelope": {
                Rec e = envelope(id("EnvelopeId"), false);
                if (!e.is("OwnerUserId", uid()) || !e.is("StatusCode", TO_DS))
                    throw new Fail("AccessDenied", "The envelope is not waiting to be sent by you");
                return ok("RedirectUrl", fakeSendUrl(e));
            }
            default: return dispatch6();
        }
    }

    // ---- activity & comments --------------------------------------------------------------------

    private List<Rec> newestFirst(Predicate<Rec> p) {
        List<Rec> l = Store.where(s.acts.values(), p);
        java.util.Collections.reverse(l);
        return l;
    }

    private Rec ta(Rec a) {
        Rec u = s.users.get(a.g("UserId")), r = s.rooms.get(a.g("RoomId"));
        Rec m = r == null ? null : s.member(r.g("RoomId"), a.g("UserId"));
        String dt = a.g("DetailType");
        return rec("ActivityId", a.g("ActivityId"), "DetailType", dt, "Date", a.g("Date"), "Title", a.g("Title"),
                "Action", a.g("Action"), "IconType", dt.equals("document") ? Store.iconType(a.g("DocumentName"))
                        : dt.equals("checklist") ? "checklist" : dt.equals("room") ? "tr" : a.g("EnvelopeId").isEmpty() ? "" : "envelope",
                "IconSubType", a.g("ActionType"), "UserPictureUrl", s.picUrl(base, "u" + a.g("UserId")), "UserName", Store.name(u),
                "CompanyName", s.companyName(u), "RoleName", m == null || r == null ? "" : s.roleName(r.g("CountryId"), m.g("RoleId")),
                "Comments", a.g("Comment"));
    }

    /** An activity with the details of what it is about (room, task list, task, document) as they stand now. */
    private String taDetail() {
        Rec a = Store.find(s.acts, id("ActivityId"), "Activity");
        Rec r = s.room(a.g("RoomId"), me);
        Rec o = ta(a).copy(r, "Address1 Address2 City StateId PostalCode CountryId")
                .set("RoomPictureUrl", s.picUrl(base, "r" + r.g("RoomId")))
                .set("OwnerFullName", Store.name(s.users.get(r.g("CreatedByUserId")))).set("StatusDescription", r.g("Status"));
        Rec tl = s.taskLists.get(a.g("TaskListId")), t = s.tasks.get(a.g("TaskId")), d = s.docs.get(a.g("DocumentId"));
        if (tl != null) {
            List<Rec> ts = tasksOf(tl.g("TaskListId"));
            int req = Store.where(ts, x -> x.b("RequiresApproval")).size();
            o.set("TaskListName", tl.g("TaskListName")).set("ApprovedDate", tl.g("ApprovedDate")).set("RejectedDate", tl.g("RejectedDate"))
                    .set("HasRequiredItems", req > 0).set("RequiredCount", req).set("OptionalCount", ts.size() - req)
                    .set("RequiredAndAssignedCount", Store.where(ts, x -> x.b("RequiresApproval") && assigned(x)).size())
                    .set("OptionalAndAssignedCount", Store.where(ts, x -> !x.b("RequiresApproval") && assigned(x)).size())
                    .set("StatusDescription", !tl.g("ApprovedDate").isEmpty() ? "Approved" : !tl.g("RejectedDate").isEmpty()
                            ? "Rejected" : submitted(tl) ? "Submitted for review" : "Open");
        }
        if (t != null)
            o.set("TaskName", t.g("ItemText")).set("TaskText", t.g("ItemText")).set("RequiresApproval", t.b("RequiresApproval"))
                    .set("ApprovedDate", t.g("ApprovedDate")).set("RejectedDate", t.g("RejectedDate"))
                    .set("StatusDescription", !t.g("ApprovedDate").isEmpty() ? "Approved" : !t.g("RejectedDate").isEmpty() ? "Rejected"
                            : !t.g("CompletionDate").isEmpty() ? "Completed" : "Open");
        o.set("DocumentName", d != null ? d.g("DocumentName") : a.g("DocumentName"));
        return root().el("Activity", o).done();
    }

    private Rec activity(Rec a) {
        Rec u = s.users.get(a.g("UserId"));
        Rec m = s.member(a.g("RoomId"), a.g("UserId"));
        Rec o = rec("ActionType", a.g("ActionType"), "Action", a.g("Action"), "ActionDetail", a.g("Title"), "UserName", Store.name(u),
                "DocuSignUserName", a.g("DocuSignUserName"), "DocumentName", a.g("DocumentName"),
                "PictureUrl", s.picUrl(base, "u" + a.g("UserId")), "CompanyName", s.companyName(u), "CreatedDate", a.g("Date"),
                "IconType", Store.iconType(a.g("DocumentName")), "IsRegistered", u.b("IsRegistered"),
                "Side", m == null ? "" : m.g("Side"), "Comment", a.g("Comment"), "IPAddress", a.g("IPAddress"));
        if (!a.g("IPAddress").isEmpty())
            o.set("ActivityPictureUrl", s.picUrl(base, "a" + a.g("ActivityId"))).set("Latitude", a.g("Latitude").isEmpty() ? "0"
                    : a.g("Latitude")).set("Longitude", a.g("Longitude").isEmpty() ? "0" : a.g("Longitude"));
        return o;
    }

    private String activities(List<Rec> l) {
        Xml x = root();
        for (Rec a : l)
            x.el("Activity", activity(a));
        return x.done();
    }

    private String dispatch6() {
        switch (cmd) {
            case "GetRoomActivity": {
                Rec r = s.room(id("RoomId"), me);
                Xml x = root();
                for (Rec a : newestFirst(a -> a.is("RoomId", r.g("RoomId"))))
                    x.el("Activity", ta(a));
                return x.done();
            }
            case "GetRoomActivityRoomDetail":
            case "GetRoomActivityDocumentDetail":
            case "GetRoomActivityTaskDetail":
            case "GetRoomActivityTaskListDetail": return taDetail();
            case "GetDocumentActivity": {
                Rec d = s.doc(id("DocumentId"), me);
                return activities(newestFirst(a -> a.is("DocumentId", d.g("DocumentId"))));
            }
            case "GetOtherUserActivityInRoom": {
                Rec r = s.room(id("RoomId"), me);
                return activities(newestFirst(a -> a.is("RoomId", r.g("RoomId")) && a.is("UserId", id("OtherUserId"))));
            }
            case "GetTaskActivity": {
                Rec t = task(id("TaskId"));
                Xml x = root();
                for (Rec a : newestFirst(a -> a.is("TaskId", t.g("TaskId")))) {
                    Rec u = s.users.get(a.g("UserId"));
                    Rec d = s.docs.get(a.g("DocumentId"));
                    Rec m = s.member(a.g("RoomId"), a.g("UserId"));
                    x.el("Activity", rec("Action", a.g("Action"), "ActionType", a.g("ActionType"), "ActionDetail", a.g("Title"),
                            "UserFirstName", u.g("FirstName"), "UserLastName", u.g("LastName"), "UserPictureUrl",
                            s.picUrl(base, "u" + u.g("UserId")), "DocumentName", a.g("DocumentName"),
                            "DocumentIconTypeId", Store.iconType(a.g("DocumentName")), "CreatedDate", a.g("Date"),
                            "UserCompanyName", s.companyName(u), "IsRegistered", u.b("IsRegistered"), "Comment", a.g("Comment"),
                            "UserSide", m == null ? "" : m.g("Side"), "TaskText", a.g("TaskText"),
                            "DocumentPlaceholderText", a.g("DocumentPlaceholderText"),
                            "DocumentOwnerName", d == null ? "" : Store.name(s.users.get(d.g("OwnerUserId"))), "Title", a.g("Title")));
                }
                return x.done();
            }
            case "GetItemComments": {
                Rec r = s.room(id("RoomId"), me);
                String item = id("ItemId"), type = id("ItemType").replace(" ", "").toLowerCase();
                Xml x = root();
                for (Rec a : newestFirst(a -> a.is("RoomId", r.g("RoomId")) && !a.g("Comment").trim().isEmpty()
                        && (type.equals("room") ? a.is("DetailType", "room") : type.equals("tasklist")
                                ? a.is("TaskListId", item) && a.g("TaskId").isEmpty() : type.equals("task") ? a.is("TaskId", item)
                                : a.is("DocumentId", item) || a.is("EnvelopeId", item)))) {
                    Rec u = s.users.get(a.g("UserId"));
                    Rec m = s.member(a.g("RoomId"), a.g("UserId"));
                    String t = a.g("ActionType");
                    x.el("Comment", rec("Action", a.g("Action"), "ActionColor", t.endsWith("Approved") ? "green"
                            : t.endsWith("Rejected") ? "red" : "blue", "Comment", a.g("Comment"), "Date", a.g("Date"),
                            "Side", m == null ? "" : m.g("Side"), "UserName", Store.name(u), "UserPictureUrl",
                            s.picUrl(base, "u" + u.g("UserId"))));
                }
                return x.done();
            }
            case "LinkZipFormMember": {
                Rec zm = s.zipMembers.get(a("UserName").trim());
                if (zm == null || !zm.is("Password", a("Password")))
                    throw new Fail("BadCredentials", "Wrong zipForm user name or password");
                me.set("IsLinkedToZipForm", "true").set("ZipFormUserName", zm.g("UserName"));
                return ok();
            }
            case "UnlinkZipFormMember": me.set("IsLinkedToZipForm", "false").set("ZipFormUserName", ""); return ok();
            case "GetUnlinkedZipFormTransactions": {
                Xml x = root();
                for (Rec t : s.zipTransactions.values())
                    if (t.is("Member", zipUser()) && s.rooms.values().stream().noneMatch(r -> r.is("ZipFormTransactionId", t.g("Id"))))
                        x.el("Transaction", rec("ZipFormTransactionId", t.g("Id")).copy(t, "Name Address City State Zip"));
                return x.done();
            }
            case "LinkZipFormTransaction": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                Rec t = zipTransaction();
                r.set("ZipFormTransactionId", t.g("Id")).set("ZipFormUserName", t.g("Member"));
                s.act(me, r.g("RoomId"), "room", "ZipFormLinked", "linked the zipForm transaction " + t.g("Name"), "Title", r.g("RoomName"));
                return ok();
            }
            case "UnlinkZipFormTransaction":
                Store.open(s.room(id("RoomId"), me)).set("ZipFormTransactionId", "").set("ZipFormUserName", "");
                return ok();
            case "GetZipFormDocuments": {
                Rec r = s.room(id("RoomId"), me);
                Rec t = zipTransaction();
                Xml x = root("ZipFormTransactionName", t.g("Name"));
                for (Rec f : Store.where(s.zipForms, f -> f.is("ZipFormTransactionId", t.g("Id")))) {
                    Rec copy = zipCopy(r, f);
                    x.el("Document", rec("Name", f.g("Name"), "ZipFormTransactionId", t.g("Id")).copy(f, "FormId FormVersion FormHash")
                            .set("DraderioStatus", copy == null ? "Missing" : copy.is("ZipFormHash", f.g("FormHash")) ? "UpToDate"
                                    : copy.n("ZipFormVersion") < f.n("FormVersion") ? "Changed" : "Changed_old"));
                }
                return x.done();
            }
            case "CopyZipFormDocumentsToDraderio": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                Rec t = zipTransaction();
                List<Element> parts = req == null ? List.of() : Store.children(req, "Form");
                for (Rec f : Store.where(s.zipForms, f -> f.is("ZipFormTransactionId", t.g("Id"))))
                    if (parts.isEmpty() || parts.stream().anyMatch(p -> p.getAttribute("FormId").equals(f.g("FormId")))) {
                        Rec copy = zipCopy(r, f);
                        Rec d = copy != null ? copy : rec("DocumentName", f.g("Name") + ".pdf", "OwnerUserId", uid(), "RoomId",
                                r.g("RoomId"), "SentFrom", "zipForm", "ZipFormId", f.g("FormId"), "Roles", f.g("Roles"));
                        d.set("ZipFormVersion", f.g("FormVersion")).set("ZipFormHash", f.g("FormHash"));
                        docAct(s.addDoc(d, Store.textPdf(f.g("Name"), f.g("Text"))), "DocumentAdded",
                                (copy == null ? "copied" : "updated") + " the document from zipForm");
                    }
                return ok();
            }
            case "LinkDocuSignAccount": return linkESign();
            case "UnlinkDocuSignAccount":
                if (s.envelopes.values().stream().anyMatch(e -> e.is("OwnerUserId", uid())
                        && (e.is("StatusCode", TO_DS) || e.is("StatusCode", FOR_SIGN))))
                    throw new Fail("OtherError", "OwnsActiveEnvelope: finish or void your envelopes out for signature first");
                for (String k : "DocuSignEmail DsPassword DsAccountId DsUserId".split(" "))
                    me.set(k, "");
                return ok();
            case "AddSignedDocumentToRoom":
            case "AddSignedDocumentToFolder": return addSigned();
            case "UpdateCloudStorageSettings": {
                int n = 0;
                for (String k : "IncludeBox IncludeDropbox IncludeGoogleDrive IncludeSkyDrive IncludeZipForm".split(" "))
                    if (args.containsKey(k)) {
                        me.set(k, ab(k));
                        n++;
                    }
                if (n == 0)
                    throw new Fail("MissingData", "Name a cloud store");
                return ok();
            }
            case "SendDocumentAsFax": {
                Rec d = s.doc(id("DocumentId"), me);
                refresh(d);
                String digits = a("FaxNumber").replaceAll("\\D", "");
                if (digits.length() < 7 || digits.length() > 15)
                    throw new Fail("BadFax", "That is not a fax number");
                int pages = s.pageCount(d);
                long left = me.n("FreeFaxPagesRemaining");
                if (!me.is("FreeFaxPagesRemaining", "-1") && pages > left)
                    throw new Fail("FaxFailed", "The fax needs " + pages + " pages; " + left + " free pages are left");
                if (!me.is("FreeFaxPagesRemaining", "-1"))
                    me.set("FreeFaxPagesRemaining", left - pages);
                s.outbox.add(rec("Kind", "fax", "To", a("To"), "FaxNumber", a("FaxNumber"), "DocumentId", d.g("DocumentId"),
                        "Pages", pages, "Date", Store.now()));
                docAct(d, "DocumentFaxed", "faxed the document to " + (a("To").isEmpty() ? a("FaxNumber") : a("To")));
                return ok();
            }
            case "GetFreeFaxPagesRemaining": return ok("FreeFaxPagesRemaining", me.g("FreeFaxPagesRemaining"));
            case "AssignUserFaxNumber": {
                Rec u = Store.find(s.users, id("UserId").isEmpty() ? uid() : id("UserId"), "User");
                if (u != me && !(s.isManager(me) && u.is("CompanyId", me.g("CompanyId"))))
                    throw new Fail("AccessDenied", "You cannot give that user a fax number");
                if (u.g("InboundFaxNumber").isEmpty())
                    u.set("InboundFaxNumber", s.seed.getAttribute("FaxPrefix")
                            + (100 + s.users.values().stream().filter(x -> !x.g("InboundFaxNumber").isEmpty()).count()));
                return ok("FaxNumber", u.g("InboundFaxNumber"));
            }
            case "SendDocumentsAsEmailLinks": {
                List<String> to = new ArrayList<>();
                for (String e : a("Emails").split("[,;\\s]+"))
                    if (!e.isEmpty()) {
                        if (!EMAIL.matcher(e).matches())
                            throw new Fail("BadEmail", e + " is not an e-mail address");
                        to.add(e);
                    }
                if (to.isEmpty())
                    throw new Fail("BadEmail", "Give at least one e-mail address");
                for (String i : ids("DocumentIds"))
                    if (s.docs.containsKey(i) && s.docAccess(s.docs.get(i), me))
                        refresh(s.docs.get(i));
                return bulk(each(ids("DocumentIds"), "DocumentId", i -> {
                    Rec d = s.doc(i, me);
                    for (String e : to)
                        s.outbox.add(rec("Kind", "email", "To", e, "Subject", a("Subject"), "Body", a("Message") + " "
                                + Store.docUrl(base, d), "DocumentId", i, "Date", Store.now()));
                    docAct(d, "DocumentEmailed", "e-mailed a link to " + String.join(", ", to));
                }));
            }
            case "SetUserPicture": {
                s.setPicture("u" + uid(), a("FileName"), body);
                return ok("PictureUrl", s.picUrl(base, "u" + uid()));
            }
            case "SetCompanyPicture": {
                if (!me.g("CompanyId").isEmpty() && !s.isManager(me))
                    throw new Fail("AccessDenied", "Only a manager can change the company picture");
                String key = me.g("CompanyId").isEmpty() ? "cu" + uid() : "c" + me.g("CompanyId");
                s.setPicture(key, a("FileName"), body);
                return ok("CompanyPictureUrl", s.picUrl(base, key));
            }
            case "SetRoomPicture": {
                Rec r = Store.open(s.room(id("RoomId"), me));
                s.setPicture("r" + r.g("RoomId"), a("FileName"), body);
                r.set("PictureFileName", a("FileName"));
                return ok("PictureUrl", s.picUrl(base, "r" + r.g("RoomId")));
            }
            default: throw new Fail("BadApiMethod", "Unknown command " + cmd);
        }
    }

    private String zipUser() {
        if (!me.b("IsLinkedToZipForm"))
            throw new Fail("ZipFormAuthenticationFailure", "Link your zipForm account first");
        return me.g("ZipFormUserName");
    }

    private Rec zipTransaction() {
        Rec t = s.zipTransactions.get(id("ZipFormTransactionId"));
        if (t == null || !t.is("Member", zipUser()))
            throw new Fail("ZipFormTransactionNotFound", "No such zipForm transaction");
        return t;
    }

    private Rec zipCopy(Rec r, Rec f) {
        for (Rec d : s.docs.values())
            if (d.is("RoomId", r.g("RoomId")) && d.is("ZipFormId", f.g("FormId")))
                return d;
        return null;
    }

    private Map<String, String> esignHeaders(String user, String password) {
        return Map.of("Accept", "application/json", "X-DocuSign-Authentication", "<DocuSignCredentials><Username><![CDATA["
                + user + "]]></Username><Password><![CDATA[" + password + "]]></Password><IntegratorKey>"
                + s.seed.getAttribute("ESignIntegratorKey") + "</IntegratorKey></DocuSignCredentials>");
    }

    private String linkESign() {
        byte[] reply;
        try {
            reply = fetch(s.seed.getAttribute("ESignRestUrl") + "/login_information?include_account_id_guid=true&api_password=true",
                    esignHeaders(a("Email").trim(), a("Password")));
        } catch (IOException e) {
            throw new Fail("ServerError", "The e-sign service cannot be reached");
        }
        if (reply == null)
            throw new Fail("BadCredentials", "Wrong e-sign e-mail or password");
        String json = new String(reply, StandardCharsets.UTF_8), api = jsonField(json, "apiPassword");
        me.set("DocuSignEmail", a("Email").trim()).set("DsPassword", api.isEmpty() ? a("Password") : api)
                .set("DsAccountId", jsonField(json, "accountIdGuid").toLowerCase()).set("DsUserId", jsonField(json, "userId"));
        return root().el("DocuSignInfo", docuSignInfo(me)).done();
    }

    /** The signed envelope's combined PDF from the e-sign service; a page recording the signing when it cannot be had. */
    private byte[] signedPdf(String envelopeId, String name, List<String> signers) {
        try {
            byte[] b = fetch(s.seed.getAttribute("ESignRestUrl") + "/accounts/" + (me.g("DsAccountId").isEmpty() ? "current"
                    : me.g("DsAccountId")) + "/envelopes/" + enc(envelopeId) + "/documents/combined?certificate=false&watermark=false",
                    me.g("DsUserId").isEmpty() ? Map.of() : esignHeaders(me.g("DocuSignEmail"), me.g("DsPassword")));
            if (Store.isPdf(b))
                return b;
        } catch (IOException e) {
            // kept as a record of the signing below
        }
        return Store.textPdf(name, "Signed electronically|Envelope " + envelopeId + "|Signers: " + String.join(", ", signers)
                + "|Recorded " + Store.now());
    }

    private String addSigned() {
        boolean room = cmd.endsWith("Room");
        Rec place = room ? rec("RoomId", Store.open(s.room(id("RoomId"), me)).g("RoomId"))
                : rec("FolderId", myFolder(id("FolderId"), true).g("FolderId"));
        List<Element> signers = req == null ? List.of() : Store.children(req, "Signer");
        List<String> names = new ArrayList<>();
        for (Element sg : signers)
            names.add(sg.getAttribute("DocuSignUserName"));
        if (!room)
            names.add(a("DocuSignUserName"));
        Rec d = rec("DocumentName", pdfName(need("DocumentName")), "OwnerUserId", uid(), "IsESigned", "true", "SentFrom", "e-sign",
                "DsEnvelopeId", a("DsEnvelopeId"));
        d.putAll(place);
        s.addDoc(d, signedPdf(a("DsEnvelopeId"), d.g("DocumentName"), names));
        docAct(d, "DocumentSigned", "added the signed document");
        for (Element sg : signers) {
            Rec signer = s.users.getOrDefault(sg.getAttribute("UserId"), me);
            Rec act = s.act(signer, d.g("RoomId"), "document", "DocumentSigned", "signed the document", "DocumentId",
                    d.g("DocumentId"), "DocumentName", d.g("DocumentName"), "Title", d.g("DocumentName"),
                    "DocuSignUserName", sg.getAttribute("DocuSignUserName"), "IPAddress", sg.getAttribute("IPAddress"),
                    "Latitude", sg.getAttribute("Latitude"), "Longitude", sg.getAttribute("Longitude"),
                    "PhotoDate", sg.getAttribute("PhotoDate"));
            if (!sg.getAttribute("Photo").isEmpty())
                s.setPicture("a" + act.g("ActivityId"), sg.getAttribute("PhotoFileName"),
                        java.util.Base64.getDecoder().decode(sg.getAttribute("Photo").replaceAll("\\s", "")));
        }
        return ok("DocumentId", d.g("DocumentId"));
    }
}
