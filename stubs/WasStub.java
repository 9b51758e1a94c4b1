// Stand-in for the app's own web server (WAS), for local runs and tests only: a small HTTP server on
// 127.0.0.1:80 that answers every server call the app's code makes, under the paths of its url_* string
// resources (res/values/server.xml: "/api/" + name), in the JSON or XML its parsers read. State lives in
// memory, seeded from seed.txt; XMPP pushes go out as headline messages through the local prosody
// (prosody.cfg.lua). Started by run.sh (java WasStub.java seed.txt [port]). JDK only.
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.imageio.ImageIO;

public class WasStub {
    static final java.nio.charset.Charset U8 = StandardCharsets.UTF_8, L1 = StandardCharsets.ISO_8859_1;

    static class User { String seq, email, pw, name, title, mobile, intro, color; byte[] photo; int ver, rev;
        Map<String, String> alarmSet = new LinkedHashMap<>(Map.of("reply", "1", "like", "1", "buddy", "1", "talk", "1", "simpc", "1")); }
    static class Comm { String seq, type, name, desc, owner, pub, color; Set<String> members = new LinkedHashSet<>(), invited = new HashSet<>(); }
    static class FileRec { String id, name, kind, msg; byte[] data; }
    static class Msg { String id, author, comm, parent = "0", text, time, device = "web", poll; boolean notice, deleted;
        Set<String> likes = new LinkedHashSet<>(); List<FileRec> files = new ArrayList<>(); }
    static class Poll { String seq, title; List<String[]> items = new ArrayList<>(); Map<String, String> votes = new HashMap<>(); }
    static class Alarm { String seq, to, type, value, text, from, author = "", comm = "", time; boolean confirmed; }
    static class ChatMsg { String id, from, type, text, attId = "", attName = "", time, resource = "", randomKey = ""; }
    static class Chat { String seq; boolean room; List<String> members = new ArrayList<>(); Map<String, String> joined = new HashMap<>();
        List<ChatMsg> msgs = new ArrayList<>(); Set<String> hidden = new HashSet<>(); Map<String, Integer> read = new HashMap<>(); }

    static String domain, appVersion = "0", minVersion = "0", appMsg = "", clientPath = "", xDomain = "localhost", xHost = "127.0.0.1", xUser, xPw;
    static int xPort = 5222, memberRev = 1, nextId = 1000;
    static boolean loading = true;
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Comm> comms = new LinkedHashMap<>();
    static final Map<String, Msg> msgs = new LinkedHashMap<>();
    static final Map<String, FileRec> files = new HashMap<>();
    static final Map<String, Poll> polls = new HashMap<>();
    static final List<Alarm> alarms = new ArrayList<>();
    static final Map<String, Chat> chats = new LinkedHashMap<>();
    static final Set<String> buddies = new HashSet<>(), requests = new HashSet<>();
    static final Map<String, String> sessions = new HashMap<>();
    static final ExecutorService pusher = Executors.newSingleThreadExecutor();
    static Xmpp xmpp;

    public static void main(String[] a) throws Exception {
        System.setProperty("java.awt.headless", "true");
        for (String line : Files.readAllLines(Paths.get(a.length > 0 ? a[0] : "seed.txt"), U8)) if (!line.isBlank() && !line.startsWith("#")) seed(line.split("\\|", -1));
        loading = false;
        xmpp = new Xmpp();
        HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), a.length > 1 ? Integer.parseInt(a[1]) : 80), 50);
        hs.createContext("/", WasStub::serve);
        hs.setExecutor(Executors.newFixedThreadPool(8));
        hs.start();
        log("listening, " + users.size() + " users, domain " + domain);
    }

    static void seed(String[] f) throws IOException {
        long now = System.currentTimeMillis();
        switch (f[0]) {
            case "domain": domain = f[1]; break;
            case "app": appVersion = f[1]; appMsg = f[2]; if (f.length > 3) minVersion = f[3]; break;
            case "clientpath": clientPath = f[1]; break;
            case "xmpp": xDomain = f[1]; xHost = f[2]; xPort = Integer.parseInt(f[3]); xUser = f[4]; xPw = f[5]; break;
            case "user": { User u = new User(); u.seq = f[1]; u.email = f[2]; u.pw = f[3]; u.name = f[4]; u.title = f[5]; u.mobile = f[6];
                u.intro = f[7]; u.color = f[8]; u.rev = memberRev; users.put(u.seq, u); break; }
            case "community": { Comm c = new Comm(); c.seq = f[1]; c.type = f[2]; c.name = f[3]; c.desc = f[4]; c.owner = f[5]; c.pub = f[6];
                c.members.addAll(Arrays.asList(f[7].split(","))); c.color = f[8]; comms.put(c.seq, c); break; }
            case "buddy": buddies.add(pair(f[1], f[2])); break;
            case "request": buddyRequest(users.get(f[1]), users.get(f[2])); break;
            case "invite": { Comm c = comms.get(f[2]); c.invited.add(f[1]);
                alarm(f[1], c.type.equals("department") ? "dept_invite" : "group_invite", c.seq, users.get(f[3]), users.get(f[3]).name + " invites you to " + c.name, "", c.seq); break; }
            case "message": post(users.get(f[2]), f[1], f[3], f[5], f[6], now - Long.parseLong(f[4]) * 60000); break;
            case "notice": { Msg m = new Msg(); m.id = f[1]; m.author = f[2]; m.comm = "0"; m.time = time(now - Long.parseLong(f[3]) * 60000); m.text = f[4]; m.notice = true;
                msgs.put(m.id, m); for (String s : users.keySet()) alarm(s, "admin_notice", m.id, users.get(m.author), m.text, m.text, m.author, "", m.time); break; }
            case "doc": case "attach": case "image": { FileRec r = file(f[1], f[3], f[0].equals("doc") ? "DOC" : f[0].equals("image") ? "IMG" : "ETC", null);
                r.data = r.kind.equals("IMG") ? png(480, 360, f[4]).body : f[4].replace(';', '\n').getBytes(U8);
                r.msg = f[2]; msgs.get(f[2]).files.add(r); break; }
            case "poll": { Poll p = new Poll(); p.seq = f[1]; p.title = f[3]; String[] it = f[4].split(";");
                for (int i = 0; i < it.length; i++) p.items.add(new String[]{p.seq + "0" + (i + 1), it[i]});
                polls.put(p.seq, p); msgs.get(f[2]).poll = p.seq; break; }
            case "vote": { Poll p = polls.get(f[1]); p.votes.put(f[3], p.items.get(Integer.parseInt(f[2]) - 1)[0]); break; }
            case "like": like(users.get(f[2]), msgs.get(f[1]), true); break;
            default: throw new IllegalArgumentException("seed: " + String.join("|", f));
        }
    }

    // ---------- HTTP ----------
    static class Req { HttpExchange ex; Map<String, String> p = new HashMap<>(); List<FileRec> parts = new ArrayList<>(); boolean multipart; User me; String base, more = "N";
        String p(String k) { String v = p.get(k); return v == null ? "" : v; }
        <T> List<T> page(List<T> l) {
            int skip = Math.min(num(p("skipResult"), 0), l.size()), max = num(p("maxResult"), Integer.MAX_VALUE);
            int end = (int) Math.min((long) skip + max, l.size()); more = end < l.size() ? "Y" : "N";
            return new ArrayList<>(l.subList(skip, end)); } }
    static class Resp { int code = 200; String type; byte[] body; String disposition;
        Resp(String type, byte[] body) { this.type = type; this.body = body; }
        Resp code(int c) { code = c; return this; } }

    static final Set<String> NOKEY = Set.of("domainchecked", "login", "android_clientpath", "bilogoimage");
    static final Set<String> XML = Set.of("logout", "buddy", "like_check", "like_uncheck", "write", "write_reply", "communitylist", "community_join",
            "alarmlist", "alram_count", "alram_confirm", "alram");
    static final Set<String> DOWN = Set.of("message_docfile", "message_bigimagefile", "message_attachfile", "chat_down_attach", "community_info");

    static void serve(HttpExchange ex) throws IOException {
        Resp r;
        try {
            Req q = new Req(); q.ex = ex;
            String host = ex.getRequestHeaders().getFirst("Host");
            q.base = "http://" + (host == null ? "localhost" : host);
            byte[] body = ex.getRequestBody().readAllBytes();
            form(q.p, ex.getRequestURI().getRawQuery());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.toLowerCase().startsWith("multipart/") && bm.find() && new String(body, L1).contains("--" + bm.group(1))) { q.multipart = true; multipart(q, body, bm.group(1)); }
            else if (new String(body, U8).trim().startsWith("<")) { Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(new String(body, U8)); while (m.find()) q.p.put(m.group(1), unxml(m.group(2))); }
            else form(q.p, new String(body, U8));
            String path = ex.getRequestURI().getPath(), name = path.startsWith("/api/") ? path.substring(5) : path;
            synchronized (WasStub.class) {
                q.me = users.get(sessions.get(q.p("key")));
                if (path.startsWith("/img/")) r = image(path.substring(5));
                else if (!path.startsWith("/api/")) r = new Resp("text/plain", "not found".getBytes()).code(404);
                else if (q.me == null && !NOKEY.contains(name)) r = DOWN.contains(name) ? new Resp("text/plain", "invalid key".getBytes()).code(403)
                        : XML.contains(name) ? xml("<message>" + x("result", "99") + "</message>") : err("99");
                else r = handle(name, q);
            }
            log(ex.getRequestMethod() + " " + path + " " + (q.me == null ? "-" : q.me.seq) + " -> " + r.code + " " + (r.type.startsWith("image") || r.body.length > 300 ? r.body.length + " bytes" : new String(r.body, U8)));
        } catch (Exception e) {
            e.printStackTrace();
            r = new Resp("text/plain", String.valueOf(e).getBytes(U8)).code(500);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.disposition != null) ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + r.disposition + "\"");
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
    }

    static void form(Map<String, String> p, String s) {
        if (s == null) return;
        for (String kv : s.split("&")) if (!kv.isEmpty()) { int i = kv.indexOf('='); p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1))); }
    }
    static String dec(String s) { try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; } }

    /** Both client stacks: parts split at --boundary; a part with a filename is a file, other values may be URL-encoded. */
    static void multipart(Req q, byte[] body, String boundary) {
        String all = new String(body, L1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher n = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            if (fn.find()) { FileRec r = new FileRec(); r.name = new String(fn.group(1).getBytes(L1), U8); r.data = val.getBytes(L1); q.parts.add(r); }
            else q.p.put(n.group(1), dec(new String(val.getBytes(L1), U8)));
        }
    }

    static Resp handle(String name, Req q) throws Exception {
        User me = q.me;
        switch (name) {
            case "domainchecked": return json(m("result", q.p("domain").equalsIgnoreCase(domain) ? "100" : "82"));
            case "login": {
                boolean js = q.p.containsKey("userLocale") || String.valueOf(q.ex.getRequestHeaders().getFirst("Accept")).contains("json");
                User u = users.values().stream().filter(v -> v.email.equalsIgnoreCase(q.p("email"))).findFirst().orElse(null);
                String res = u == null ? "01" : u.pw.equals(q.p("password")) ? "100" : "02";
                if (!res.equals("100")) return js ? json(m("result", res)) : xml("<loginResult>" + x("result", res) + "</loginResult>");
                String key = UUID.randomUUID().toString().replace("-", "");
                sessions.put(key, u.seq);
                String up = older(q.p("appVersion"), minVersion) ? "1" : older(q.p("appVersion"), appVersion) ? "10" : "0";
                Map<String, Object> r = m("result", "100", "syncKey", key, "buddyReqCount", "" + requests.stream().filter(s -> s.endsWith(">" + u.seq)).count(),
                        "serviceUserSeq", u.seq, "protocolVersion", "1", "appUpgrade", up, "appVersion", appVersion, "appUpgradeMsg", up.equals("0") ? "" : appMsg);
                if (js) { r.put("authType", "normal"); return json(r); }
                StringBuilder sb = new StringBuilder("<loginResult>");
                r.forEach((k, v) -> sb.append(x(k, v)));
                return xml(sb + "</loginResult>");
            }
            case "android_clientpath": return new Resp("text/plain; charset=utf-8", clientPath.getBytes(U8));
            case "bilogoimage": return png(200, 60, "3366CC");
            case "logout": sessions.remove(q.p("key")); return ok();

            // ----- members -----
            case "memberlist": {
                String type = q.p("type"), search = q.p("searchValue").toLowerCase();
                int rev = num(q.p("revnum"), -1);
                User target = users.get(q.p("targetUserSeq"));
                List<Map<String, Object>> l = users.values().stream()
                        .filter(u -> type.equals("all") ? u.rev > rev : type.equals("buddy") ? !rel(me, u).equals("none") : target != null && buddies.contains(pair(target.seq, u.seq)))
                        .filter(u -> (u.name + " " + u.email + " " + dept(u)).toLowerCase().contains(search))
                        .map(u -> member(q, me, u)).collect(Collectors.toList());
                l = q.page(l);
                return json(m("result", "100", "revision", "" + memberRev, "hasNext", q.more, "insert", m("item", l)));
            }
            case "memberinfo": {
                User u = users.get(q.p("targetUserSeq"));
                if (u == null) return json(m("result", "1"));
                Map<String, Object> it = member(q, me, u);
                long b = buddies.stream().filter(s -> s.startsWith(u.seq + "|") || s.endsWith("|" + u.seq)).count();
                it.putAll(m("buddyCount", "" + b, "followFlag", rel(me, u).equals("buddy") ? "1" : "0", "mobileNo", u.mobile,
                        "followCount", "" + (b + requests.stream().filter(s -> s.endsWith(">" + u.seq)).count()),
                        "followingCount", "" + (b + requests.stream().filter(s -> s.startsWith(u.seq + ">")).count()),
                        "postCount", "" + msgs.values().stream().filter(v -> v.author.equals(u.seq) && !v.deleted && !v.notice && v.parent.equals("0")).count()));
                return json(m("result", "100", "item", it));
            }
            case "memberinfo_update":
                if (q.multipart) { me.photo = q.parts.isEmpty() ? null : q.parts.get(0).data; me.ver++; }
                else { if (q.p.containsKey("mobileNo")) me.mobile = q.p("mobileNo"); if (q.p.containsKey("selfIntro")) me.intro = q.p("selfIntro").trim(); }
                me.rev = ++memberRev;
                return json(m("result", "100"));
            case "likeuser": {
                Msg mm = msgs.get(q.p("messageId"));
                if (mm == null) return json(m("result", "30"));
                List<Map<String, Object>> l = q.page(mm.likes.stream().map(s -> member(q, me, users.get(s))).collect(Collectors.toList()));
                return json(m("result", "100", "hasNext", q.more, "item", l));
            }
            case "buddy": {
                User u = users.get(q.p("targetUserSeq"));
                if (u == null || u == me) return ok("1");
                String rl = rel(me, u);
                if (rl.equals("buddy")) return ok("6");
                if (!q.p("type").matches("request|accept")) return ok("40");
                if (q.p("type").equals("request") && !rl.equals("res")) { if (rl.equals("none")) buddyRequest(me, u); return ok(); }
                if (!rl.equals("res")) return ok("1");    // accept, or a request to someone who asked first: both become buddies
                requests.remove(u.seq + ">" + me.seq);
                buddies.add(pair(me.seq, u.seq));
                alarm(u.seq, "buddy_response", me.seq, me, me.name + " accepted your buddy request", "", "");
                return ok();
            }

            // ----- feeds -----
            case "feedlist": case "noticelist": {
                String type = name.equals("noticelist") ? "notice" : q.p("type"), cs = q.p("communitySeq"), tu = q.p("targetUserSeq");
                int maxId = num(q.p("maxMessageId"), 0);
                List<Msg> l = msgs.values().stream().filter(v -> !v.deleted && v.parent.equals("0") && visible(me, v) && v.notice == type.equals("notice"))
                        .filter(v -> type.equals("company") ? v.comm.equals("0") : type.equals("community") ? v.comm.equals(cs) : type.equals("user") ? v.author.equals(tu)
                                : type.equals("myhome") ? (v.comm.equals("0") ? v.author.equals(me.seq) || rel(me, users.get(v.author)).equals("buddy") : comms.get(v.comm).members.contains(me.seq))
                                : type.equals("notice"))
                        .sorted((a, b) -> num(b.id, 0) - num(a.id, 0)).collect(Collectors.toList());
                if (type.equals("community") && !comms.containsKey(cs)) return err("65");
                if (maxId > 0 && l.stream().noneMatch(v -> num(v.id, 0) > maxId)) l.clear();    // the first page when a newer post exists, else nothing
                List<Object> items = q.page(l).stream().map(v -> feed(q, me, v, false)).collect(Collectors.toList());
                return json(m("result", "100", "hasNext", q.more, "timeDisplayType", "normal", "insert", m("message", items)));
            }
            case "message": {
                Msg mm = msgs.get(q.p("messageId"));
                String c = mm == null ? "30" : mm.deleted ? "37" : !mm.comm.equals("0") && !comms.containsKey(mm.comm) ? "65" : visible(me, mm) ? "100" : "30";
                return c.equals("100") ? json(m("result", "100", "timeDisplayType", "normal", "message", List.of(feed(q, me, mm, false)))) : err(c);
            }
            case "message_reply": {
                Msg mm = msgs.get(q.p("messageId"));
                if (mm == null || mm.deleted) return err(mm == null ? "30" : "37");
                List<Object> l = q.page(msgs.values().stream().filter(v -> v.parent.equals(mm.id) && !v.deleted).collect(Collectors.toList()))
                        .stream().map(v -> feed(q, me, v, true)).collect(Collectors.toList());
                return json(m("result", "100", "timeDisplayType", "normal", "replyMessages", l));
            }
            case "poll_view": case "poll_join": {
                Poll p = polls.get(q.p("pollSeq"));
                if (p == null) return json(m("result", "30"));
                if (name.equals("poll_join")) { if (p.items.stream().noneMatch(i -> i[0].equals(q.p("pollItemSeq")))) return json(m("result", "40")); p.votes.put(me.seq, q.p("pollItemSeq")); }
                return json(m("result", "100", "polls", poll(p, me)));
            }
            case "message_delete": {
                Msg mm = msgs.get(q.p("messageId"));
                if (mm == null || mm.deleted) return err(mm == null ? "30" : "37");
                if (!mm.author.equals(me.seq)) return err("40");
                mm.deleted = true;
                return json(m("result", "100", "deletedType", mm.parent.equals("0") ? "message" : "reply"));
            }
            case "like_check": case "like_uncheck": {
                Msg mm = msgs.get(q.p("messageId"));
                if (mm == null || mm.deleted) return ok(mm == null ? "30" : "37");
                like(me, mm, name.equals("like_check"));
                return ok();
            }
            case "write": case "write_reply": {
                String cs = q.p("communitySeq").isEmpty() ? "0" : q.p("communitySeq");
                Msg parent = name.equals("write_reply") ? msgs.get(q.p("parentId")) : null;
                if (name.equals("write_reply")) { if (parent == null || parent.deleted) return ok(parent == null ? "30" : "37"); cs = parent.comm; }
                if (!cs.equals("0") && (!comms.containsKey(cs) || !comms.get(cs).members.contains(me.seq))) return ok("65");
                Msg mm = post(me, null, cs, parent == null ? "0" : parent.id, q.p("twMessage"), System.currentTimeMillis());
                mm.device = "android";
                for (FileRec f : q.parts) { FileRec r = file(id(), f.name, kind(f.name), f.data); r.msg = mm.id; mm.files.add(r); }
                if (q.p("notiType").equals("group") && !cs.equals("0"))
                    for (String s : comms.get(cs).members) if (!s.equals(me.seq)) alarm(s, "msg_group", mm.id, me, me.name + " wrote to " + comms.get(cs).name + ": " + mm.text, mm.text, me.seq, cs, now());
                return ok();
            }
            case "message_docfile": case "message_attachfile": case "chat_down_attach": {
                FileRec f = files.get(q.p(name.equals("message_docfile") ? "docId" : "attId"));
                if (f == null) return new Resp("text/plain", "no such file".getBytes()).code(404);
                Resp r = new Resp("application/download", f.data); r.disposition = f.name; return r;
            }
            case "message_bigimagefile": {
                FileRec f = files.get(q.p("imageId"));
                if (f == null || !f.kind.equals("IMG") || !q.p("messageId").equals(f.msg)) return new Resp("text/plain", "no such image".getBytes()).code(404);
                return new Resp(mime(f.data), f.data);
            }

            // ----- communities, alarms -----
            case "communitylist": {
                String type = q.p("type");
                StringBuilder sb = new StringBuilder("<community>" + x("result", "100"));
                for (Comm c : comms.values())
                    if (c.members.contains(me.seq) && (type.equals("target") || c.type.equals(type)))
                        sb.append("<communityList>").append(x("communitySeq", c.seq)).append(x("communityName", c.name)).append(x("fullPath", q.base + "/img/g" + c.seq + ".png"))
                                .append(x("communityType", c.type)).append(x("communityDesc", c.desc)).append(x("memberCount", c.members.size())).append(x("publicFlag", c.pub)).append("</communityList>");
                return xml(sb + "</community>");
            }
            case "community_join": {
                Comm c = comms.get(q.p("communitySeq"));
                if (c == null) return ok("65");
                if (c.members.contains(me.seq)) return ok("67");
                if (!c.invited.remove(me.seq) && !c.pub.equals("Y")) return ok("66");
                c.members.add(me.seq);
                String t = c.type.equals("department") ? "dept" : "group";
                if (!c.owner.equals(me.seq)) alarm(c.owner, t + "_join", c.seq, me, me.name + " joined " + c.name, "", c.seq);
                return ok();
            }
            case "community_info": {
                Comm c = comms.get(q.p("communitySeq"));
                if (c == null) return new Resp("text/html; charset=utf-8", "<html><body>No such community.</body></html>".getBytes(U8)).code(404);
                StringBuilder sb = new StringBuilder("<html><head><meta charset='utf-8'><title>" + esc(c.name) + "</title></head><body><h2>" + esc(c.name) + "</h2><p>" + esc(c.desc)
                        + "</p><p>Owner: " + esc(users.get(c.owner).name) + " &middot; " + c.members.size() + " members</p><ul>");
                for (String s : c.members) { User u = users.get(s);
                    sb.append("<li><a href=\"javascript:OfficetalkApp.native_Profile('userSeq=").append(u.seq).append("')\">").append(esc(u.name)).append("</a> ")
                      .append(esc(u.title)).append(" <a href=\"tel:").append(esc(u.mobile)).append("\">").append(esc(u.mobile)).append("</a></li>"); }
                return new Resp("text/html; charset=utf-8", (sb + "</ul></body></html>").getBytes(U8));
            }
            case "alarmlist": {
                List<Alarm> l = q.page(mine(me));
                StringBuilder sb = new StringBuilder("<message><alarmHistoryResult>" + x("result", "100") + x("hasNext", q.more));
                for (Alarm al : l) { User f = users.get(al.from), au = users.get(al.author); Comm c = comms.get(al.comm);
                    sb.append("<item>").append(x("alarmHistorySeq", al.seq)).append(x("alarmCreateTime", al.time)).append(x("alarmConfirm", al.confirmed ? "Y" : "N"))
                      .append(x("msgType", al.type)).append(x("typeValue", al.value)).append(x("msgText", al.text)).append(x("fromUserSeq", al.from))
                      .append(x("fromUserName", f == null ? "" : f.name)).append(x("fromUserJobTitle", f == null ? "" : f.title)).append(x("fullPath", f == null ? "" : img(q, f)))
                      .append(x("toUserSeq", me.seq)).append(x("toUserName", me.name)).append(x("authorSeq", al.author)).append(x("authorUserName", au == null ? "" : au.name))
                      .append(x("communitySeq", al.comm)).append(x("communityName", c == null ? "" : c.name)).append(x("timeDisplayType", "normal")).append("</item>"); }
                return xml(sb + "</alarmHistoryResult></message>");
            }
            case "alram_count": {
                List<Alarm> l = q.page(mine(me).stream().filter(al -> q.p("alarmConfirm").isEmpty() || (al.confirmed ? "Y" : "N").equals(q.p("alarmConfirm"))).collect(Collectors.toList()));
                return xml("<message>" + x("result", "100") + x("alarmNotConfirmCount", l.size()) + "</message>");
            }
            case "alram_confirm":
                if (q.p("alarmConfirm").equals("D")) alarms.removeIf(al -> al.to.equals(me.seq) && al.value.equals(q.p("typeValue")) && al.type.startsWith("msg_"));
                else for (Alarm al : mine(me)) al.confirmed = true;
                return ok();
            case "alram": {
                String t = q.p("type");
                if (t.equals("read")) { StringBuilder sb = new StringBuilder("<message>" + x("result", "100") + "<alramResult>");
                    me.alarmSet.forEach((k, v) -> sb.append(x(k, v))); return xml(sb + "</alramResult></message>"); }
                if (!me.alarmSet.containsKey(t) || !q.p("flag").matches("[01]")) return ok("40");
                me.alarmSet.put(t, q.p("flag"));
                return ok();
            }

            // ----- chat -----
            case "chat_addbuddy": {
                List<String> add = Arrays.stream(q.p("buddySeq").split(",")).map(String::trim).filter(users::containsKey).collect(Collectors.toList());
                if (add.isEmpty()) return json(m("result", "1"));
                if (q.p("roomSeq").isEmpty()) { single(me.seq, add.get(0)).hidden.remove(me.seq); return json(m("result", "100")); }
                Chat c = chats.get(q.p("roomSeq"));
                if (c == null || !c.room || !c.members.contains(me.seq)) return json(m("result", "1"));
                for (String s : add) if (!c.members.contains(s)) { c.members.add(s); c.joined.put(s, now()); presence(q, c, users.get(s), "roomjoin"); }
                return json(m("result", "100"));
            }
            case "chat_muc_addroom": {
                Chat c = new Chat(); c.seq = id(); c.room = true; c.members.add(me.seq);
                for (String s : q.p("memberSeq").split(",")) if (users.containsKey(s.trim()) && !c.members.contains(s.trim())) c.members.add(s.trim());
                if (c.members.size() < 2) return json(m("result", "1"));
                for (String s : c.members) c.joined.put(s, now());
                chats.put(c.seq, c);
                return json(m("result", "100", "roomSeq", c.seq));
            }
            case "chat_send": {
                Chat c = chat(q, me);
                if (c == null) return json(m("result", "1"));
                ChatMsg dup = c.msgs.stream().filter(v -> v.from.equals(me.seq) && !q.p("randomKey").isEmpty() && v.randomKey.equals(q.p("randomKey"))).findFirst().orElse(null);
                if (dup != null) return json(m("result", "100", "messageId", dup.id));
                ChatMsg cm = new ChatMsg(); cm.id = id(); cm.from = me.seq; cm.time = now(); cm.resource = q.p("resource"); cm.randomKey = q.p("randomKey");
                boolean file = !q.p("attId").isEmpty();
                cm.type = file ? "sendfile" : "chat"; cm.attId = q.p("attId"); cm.attName = q.p("attName");
                cm.text = file ? "<msg><type>sendfile</type><value>" + esc(cm.attId) + "</value><fileName>" + esc(cm.attName) + "</fileName></msg>" : q.p("message");
                c.msgs.add(cm); c.hidden.clear(); c.read.put(me.seq, num(cm.id, 0));
                FileRec att = files.get(cm.attId);
                Map<String, Object> ci = chatinfo(q, me, cm, c);
                ci.put("photoSmallFullPath", att != null && att.kind.equals("IMG") ? q.base + "/img/f" + att.id + ".png" : "");
                String body = js(m("type", "chat", "subtype", c.room ? "group" : "single", "value", c.room ? c.seq : q.p("buddySeq"), "msg", cm.text, "chatinfo", ci));
                for (String s : c.members) push(s, body);
                return json(m("result", "100", "messageId", cm.id));
            }
            case "chat_history": {
                Chat c = q.p("roomSeq").isEmpty() ? (users.containsKey(q.p("buddySeq")) ? single(me.seq, q.p("buddySeq")) : null) : chats.get(q.p("roomSeq"));
                if (c == null || !c.members.contains(me.seq)) return json(m("result", "1"));
                List<ChatMsg> rev = new ArrayList<>(c.msgs); Collections.reverse(rev);
                List<ChatMsg> l = q.page(rev); Collections.reverse(l);
                List<Object> items = new ArrayList<>();
                for (ChatMsg cm : l) { User f = users.get(cm.from); FileRec att = files.get(cm.attId);
                    boolean read = c.members.stream().filter(s -> !s.equals(cm.from)).allMatch(s -> c.read.getOrDefault(s, 0) >= num(cm.id, 0));
                    items.add(m("messageId", cm.id, "sendUserName", f.name, "sendUserSeq", f.seq, "message", cm.text, "messageType", cm.type, "displayTime", cm.time,
                            "createdTime", cm.time, "userImage", img(q, f), "attId", cm.attId, "attName", cm.attName,
                            "photoSmallFullPath", att != null && att.kind.equals("IMG") ? q.base + "/img/f" + att.id + ".png" : "", "chatConfirm", read ? "1" : "0")); }
                return json(m("result", "100", "hasNext", q.more, "item", items));
            }
            case "chat_muc_member": {
                Chat c = chats.get(q.p("roomSeq"));
                if (c == null || !c.room) return json(m("result", "1"));
                List<Object> l = c.members.stream().map(users::get).map(u -> m("roomSeq", c.seq, "memberSeq", u.seq, "memberName", u.name, "memberImage", img(q, u),
                        "jobTitle", u.title, "joinTime", c.joined.get(u.seq))).collect(Collectors.toList());
                return json(m("result", "100", "member", l));
            }
            case "chat_muc_leave": {
                Chat c = chats.get(q.p("roomSeq"));
                if (c == null || !c.room || !c.members.contains(me.seq)) return json(m("result", "1"));
                presence(q, c, me, "roomleave");
                c.members.remove(me.seq);
                return json(m("result", "100"));
            }
            case "chat_save_attach": {
                if (q.parts.isEmpty()) return json(m("result", "40"));
                FileRec f = q.parts.get(0);
                FileRec r = file(id(), q.p("file").isEmpty() ? f.name : q.p("file"), "CHAT", f.data);
                if (mime(r.data).startsWith("image/")) r.kind = "IMG";
                return json(m("result", "100", "attId", r.id, "photoSmallFullPath", r.kind.equals("IMG") ? q.base + "/img/f" + r.id + ".png" : ""));
            }
            case "chat_confirm": {
                Chat c = chat(q, me);
                if (c == null) return json(m("result", "1"));
                int upTo = num(q.p("messageId"), 0);
                if (upTo > c.read.getOrDefault(me.seq, 0)) c.read.put(me.seq, upTo);
                String body = js(m("type", "confirm", "subtype", c.room ? "group" : "single", "value", c.room ? c.seq : me.seq, "msg", "",
                        "chatinfo", m("msgid", q.p("messageId"), "fromseq", me.seq)));
                for (String s : c.members) if (!s.equals(me.seq)) push(s, body);
                return json(m("result", "100"));
            }
            case "chat_list": {
                List<Chat> l = chats.values().stream().filter(c -> c.members.contains(me.seq) && !c.hidden.contains(me.seq) && (c.room || !c.msgs.isEmpty()))
                        .sorted((a, b) -> last(b).compareTo(last(a))).collect(Collectors.toList());
                List<Object> items = new ArrayList<>();
                for (Chat c : q.page(l)) {
                    List<User> others = c.members.stream().filter(s -> !s.equals(me.seq)).map(users::get).collect(Collectors.toList());
                    String names = others.stream().map(u -> u.name).collect(Collectors.joining(","));
                    ChatMsg lm = c.msgs.isEmpty() ? null : c.msgs.get(c.msgs.size() - 1);
                    items.add(m("buddyName", c.room ? "" : names, "buddySeq", c.room ? "" : others.get(0).seq, "roomSeq", c.room ? c.seq : "", "memberName", names,
                            "memberCount", "" + c.members.size(), "joinYn", "Y", "combineName", names, "userImage", others.isEmpty() ? "" : img(q, others.get(0)),
                            "messageId", lm == null ? "" : lm.id, "message", lm == null || lm.type.equals("sendfile") ? "" : lm.text, "createdTime", last(c),
                            "attId", lm == null ? "" : lm.attId, "attName", lm == null ? "" : lm.attName));
                }
                return json(m("result", "100", "hasNext", q.more, "item", items));
            }
            case "chat_remove": {
                Chat c = chat(q, me);
                if (c == null) return json(m("result", "1"));
                c.hidden.add(me.seq);
                return json(m("result", "100"));
            }
        }
        return new Resp("text/plain", ("unknown call " + name).getBytes()).code(404);
    }

    // ---------- state changes shared by seed and calls ----------
    static Msg post(User u, String id, String comm, String parent, String text, long when) {
        Msg m = new Msg(); m.id = id == null ? id() : id; m.author = u.seq; m.comm = comm; m.parent = parent; m.text = text; m.time = time(when);
        msgs.put(m.id, m);
        Msg p = msgs.get(parent);
        if (p != null && !p.author.equals(u.seq)) alarm(p.author, "msg_reply", p.id, u, u.name + " replied: " + text, text, p.author, p.comm, m.time);
        return m;
    }
    static void like(User u, Msg m, boolean on) {
        if (!on) { m.likes.remove(u.seq); return; }
        if (m.likes.add(u.seq) && !m.author.equals(u.seq)) alarm(m.author, "msg_like", m.id, u, u.name + " likes your post", m.text, m.author, m.comm, now());
    }
    static void buddyRequest(User from, User to) {
        requests.add(from.seq + ">" + to.seq);
        alarm(to.seq, "buddy_request", from.seq, from, from.name + " wants to be your buddy", "", "");
    }
    static void alarm(String to, String type, String value, User from, String text, String author, String comm) { alarm(to, type, value, from, text, text, author, comm, now()); }
    /** sentence: what the XMPP push says; text: the alarm's msgText, a post's or reply's own text where there is one. */
    static void alarm(String to, String type, String value, User from, String sentence, String text, String author, String comm, String when) {
        Alarm a = new Alarm(); a.seq = id(); a.to = to; a.type = type; a.value = value; a.from = from.seq; a.text = text; a.author = author; a.comm = comm; a.time = when;
        alarms.add(a);
        String[] t = type.split("_");    // msg_reply -> msg/reply, buddy_response -> buddy/accept, admin_notice -> admin/notice ...
        String sub = type.equals("buddy_response") ? "accept" : t[1];
        String gate = t[0].equals("buddy") ? "buddy" : sub;
        if (!users.get(to).alarmSet.getOrDefault(gate, "1").equals("0")) push(to, js(m("type", t[0], "subtype", sub, "value", value, "msg", sentence)));
    }
    static void presence(Req q, Chat c, User u, String what) {
        ChatMsg cm = new ChatMsg(); cm.id = id(); cm.from = u.seq; cm.type = what; cm.time = now();
        cm.text = u.name + (what.equals("roomjoin") ? " joined the chat" : " left the chat");
        c.msgs.add(cm);
        String body = js(m("type", "presence", "subtype", what, "value", c.seq, "msg", cm.text, "chatinfo", chatinfo(q, u, cm, c)));
        for (String s : c.members) push(s, body);
    }
    static Map<String, Object> chatinfo(Req q, User u, ChatMsg cm, Chat c) {
        return m("fromseq", u.seq, "fromname", u.name, "fromimg", img(q, u), "fromdept", dept(u), "fromtitle", u.title, "resource", cm.resource, "msgid", cm.id,
                "msgtype", cm.type, "roomseq", c.room ? c.seq : "", "attid", cm.attId, "attname", cm.attName, "photoSmallFullPath", "");
    }
    static Chat single(String a, String b) {
        return chats.values().stream().filter(c -> !c.room && c.members.contains(a) && c.members.contains(b)).findFirst().orElseGet(() -> {
            Chat c = new Chat(); c.seq = id(); c.members.add(a); c.members.add(b); chats.put(c.seq, c); return c; });
    }
    static Chat chat(Req q, User me) {
        if (q.p("roomSeq").isEmpty()) return users.containsKey(q.p("buddySeq")) && !q.p("buddySeq").equals(me.seq) ? single(me.seq, q.p("buddySeq")) : null;
        Chat c = chats.get(q.p("roomSeq"));
        return c != null && c.room && c.members.contains(me.seq) ? c : null;
    }
    static String last(Chat c) { return c.msgs.isEmpty() ? c.joined.values().stream().max(String::compareTo).orElse("") : c.msgs.get(c.msgs.size() - 1).time; }
    static FileRec file(String id, String name, String kind, byte[] data) { FileRec r = new FileRec(); r.id = id; r.name = name; r.kind = kind; r.data = data; files.put(id, r); return r; }
    static String kind(String n) { n = n.toLowerCase(); return n.matches(".*\\.(png|jpe?g|gif|bmp)") ? "IMG" : n.matches(".*\\.(txt|pdf|docx?|xlsx?|pptx?|hwp|csv)") ? "DOC" : "ETC"; }
    static void push(String to, String body) {
        if (!loading && xmpp != null) pusher.submit(() -> xmpp.send(to, body));
    }

    // ---------- views ----------
    static String rel(User me, User u) {
        return buddies.contains(pair(me.seq, u.seq)) ? "buddy" : requests.contains(me.seq + ">" + u.seq) ? "req" : requests.contains(u.seq + ">" + me.seq) ? "res" : "none";
    }
    static String pair(String a, String b) { return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a; }
    static String dept(User u) { return comms.values().stream().filter(c -> c.type.equals("department") && c.members.contains(u.seq)).map(c -> c.name).findFirst().orElse(""); }
    static String img(Req q, User u) { return q.base + "/img/u" + u.seq + "_" + u.ver + ".png"; }
    static boolean visible(User me, Msg m) { Comm c = comms.get(m.comm); return m.comm.equals("0") || c != null && (c.members.contains(me.seq) || c.pub.equals("Y")); }
    static List<Alarm> mine(User me) {
        return alarms.stream().filter(a -> a.to.equals(me.seq)).sorted((a, b) -> (b.time + b.seq).compareTo(a.time + a.seq)).collect(Collectors.toList());
    }
    static Map<String, Object> member(Req q, User me, User u) {
        return m("buddyType", rel(me, u), "departmentName", dept(u), "userEmail", u.email, "jobTitle", u.title, "userName", u.name,
                "userImage", img(q, u), "userId", u.email.replaceAll("@.*", ""), "userSeq", u.seq, "selfIntro", u.intro);
    }
    static Map<String, Object> poll(Poll p, User me) {
        List<Object> it = p.items.stream().map(i -> m("pollItemContent", i[1], "pollItemSeq", i[0], "pollResultItemCount", "" + p.votes.values().stream().filter(i[0]::equals).count()))
                .collect(Collectors.toList());
        return m("pollSeq", p.seq, "pollTitle", p.title, "pollResultTotalCount", "" + p.votes.size(), "pollJoin", p.votes.containsKey(me.seq) ? "1" : "0", "itemsList", it);
    }
    /** One feed item; reply thumbnails are paths (FeedsDetailComponent puts the server in front), post thumbnails full URLs. */
    static Map<String, Object> feed(Req q, User me, Msg v, boolean reply) {
        User a = users.get(v.author); Comm c = comms.get(v.comm);
        Map<String, Object> r = m("userName", a.name, "userId", a.email.replaceAll("@.*", ""), "serviceUserSeq", a.seq, "messageId", v.id, "createdTime", v.time,
                "communitySeq", v.comm, "communityName", c == null ? "" : c.name, "userImage", img(q, a), "bookmarkId", "0",
                "recommendFlag", v.likes.contains(me.seq) ? "1" : "0", "twText", v.text,
                "replyCount", "" + msgs.values().stream().filter(x -> x.parent.equals(v.id) && !x.deleted).count(), "recommendPoint", "" + v.likes.size(), "deviceType", v.device);
        List<Object> docs = new ArrayList<>(), imgs = new ArrayList<>(), atts = new ArrayList<>();
        for (FileRec f : v.files) {
            if (f.kind.equals("DOC")) docs.add(m("docId", f.id, "docName", f.name, "docSize", "" + f.data.length));
            else if (f.kind.equals("IMG")) imgs.add(m("imageId", f.id, "photoName", f.name, "photoSize", "" + f.data.length, "fullPath", (reply ? "" : q.base) + "/img/f" + f.id + ".png"));
            else atts.add(m("attachId", f.id, "attName", f.name, "attSize", "" + f.data.length));
        }
        if (!docs.isEmpty()) r.put("docfiles", docs);
        if (!imgs.isEmpty()) r.put("imagesfiles", imgs);
        if (!atts.isEmpty()) r.put("attachfiles", atts);
        if (v.poll != null) r.put("polls", List.of(poll(polls.get(v.poll), me)));
        Matcher lm = Pattern.compile("https?://[^\\s\"<>]+").matcher(v.text);
        if (lm.find()) r.put("links", List.of(m("linkUrl", lm.group(), "linkTitle", URI.create(lm.group()).getHost(), "linkImage", q.base + "/img/l" + v.id + ".png")));
        return r;
    }
    static Resp image(String n) throws IOException {
        Matcher m = Pattern.compile("([ufgl])(\\d+)(?:_(\\d+))?\\.png").matcher(n);
        if (!m.matches()) return new Resp("text/plain", "not found".getBytes()).code(404);
        String k = m.group(1), id = m.group(2);
        if (k.equals("u") && users.containsKey(id)) { User u = users.get(id); return u.photo != null ? new Resp(mime(u.photo), u.photo) : png(64, 64, u.color); }
        if (k.equals("g") && comms.containsKey(id)) return png(64, 64, comms.get(id).color);
        if (k.equals("l") && msgs.containsKey(id)) return png(64, 64, "888888");
        FileRec f = files.get(id);
        if (k.equals("f") && f != null && f.kind.equals("IMG")) return new Resp(mime(f.data), f.data);
        return new Resp("text/plain", "not found".getBytes()).code(404);
    }
    static Resp png(int w, int h, String color) throws IOException {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = bi.getGraphics(); g.setColor(new Color(Integer.parseInt(color, 16))); g.fillRect(0, 0, w, h); g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream(); ImageIO.write(bi, "png", bo);
        return new Resp("image/png", bo.toByteArray());
    }
    static String mime(byte[] d) {
        return d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' ? "image/png" : d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? "image/jpeg"
                : d.length > 2 && d[0] == 'G' && d[1] == 'I' ? "image/gif" : d.length > 1 && d[0] == 'B' && d[1] == 'M' ? "image/bmp" : "application/octet-stream";
    }

    // ---------- small helpers ----------
    static Resp json(Map<String, Object> o) { return new Resp("application/json; charset=utf-8", js(o).getBytes(U8)); }
    /** Error reply that every JSON parser reads as its result (each one's always-required keys included). */
    static Resp err(String code) { return json(m("result", code, "revision", "", "timeDisplayType", "normal", "deletedType", "")); }
    static Resp xml(String s) { return new Resp("text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + s).getBytes(U8)); }
    static Resp ok() { return ok("100"); }
    static Resp ok(String code) { return xml("<message>" + x("result", code) + "</message>"); }
    static Map<String, Object> m(Object... kv) { Map<String, Object> r = new LinkedHashMap<>(); for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]); return r; }
    /** JSON is ASCII only (non-ASCII as \\u escapes): the app's parsers read it with the platform charset. */
    static String js(Object o) {
        if (o instanceof Map) return ((Map<?, ?>) o).entrySet().stream().map(e -> js(e.getKey()) + ":" + js(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection) return ((Collection<?>) o).stream().map(WasStub::js).collect(Collectors.joining(",", "[", "]"));
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(o == null ? "" : o).toCharArray()) sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return sb.append('"').toString();
    }
    static String x(String tag, Object v) { return "<" + tag + ">" + esc(String.valueOf(v == null ? "" : v)) + "</" + tag + ">"; }
    /** XML/HTML text, ASCII only (non-ASCII as character references), so the app's platform-charset readers get it right. */
    static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) sb.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '"' ? "&quot;" : c > 0x7e ? "&#" + (int) c + ";" : String.valueOf(c));
        return sb.toString();
    }
    static String unxml(String s) { return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&").trim(); }
    static int num(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }
    static String id() { return "" + nextId++; }
    static String now() { return time(System.currentTimeMillis()); }
    static String time(long ms) { return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(ms)); }
    static boolean older(String have, String latest) {
        String[] a = have.split("\\."), b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i], -1) : 0, y = i < b.length ? num(b[i], 0) : 0;
            if (x < 0) return false;
            if (x != y) return x < y;
        }
        return false;
    }
    static void log(String s) { System.out.println(time(System.currentTimeMillis()) + " " + s); }

    /** Minimal XMPP client (SASL PLAIN, resource bind) that sends the headline pushes as the server's own account. */
    static class Xmpp {
        Socket s; Writer w;
        synchronized void send(String to, String body) {
            for (int i = 0; i < 2; i++) try {
                if (s == null) login();
                w.write("<message type='headline' to='" + to + "@" + xDomain + "'><body>" + esc(body) + "</body></message>");
                w.flush(); log("push " + to + " " + body); return;
            } catch (IOException e) { log("xmpp: " + e); close(); }
        }
        void login() throws IOException {
            s = new Socket(xHost, xPort); s.setSoTimeout(10000);
            Reader r = new InputStreamReader(s.getInputStream(), U8); w = new OutputStreamWriter(s.getOutputStream(), U8);
            String open = "<?xml version='1.0'?><stream:stream to='" + xDomain + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
            w.write(open); w.flush(); until(r, "</stream:features>");
            w.write("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + Base64.getEncoder().encodeToString(("\0" + xUser + "\0" + xPw).getBytes(U8)) + "</auth>");
            w.flush();
            if (!until(r, "<success", "<failure").contains("<success")) throw new IOException("login refused for " + xUser);
            w.write(open); w.flush(); until(r, "</stream:features>");
            w.write("<iq type='set' id='bind1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>was</resource></bind></iq>"); w.flush();
            if (!until(r, "</iq>").contains("result")) throw new IOException("bind failed");
            s.setSoTimeout(0);
            Socket mine = s;
            Thread t = new Thread(() -> { try { while (r.read() >= 0) { } } catch (IOException e) { } synchronized (this) { if (s == mine) close(); } });
            t.setDaemon(true); t.start();
        }
        static String until(Reader r, String... tokens) throws IOException {
            StringBuilder sb = new StringBuilder();
            for (int c; (c = r.read()) >= 0; ) { sb.append((char) c); for (String t : tokens) if (sb.indexOf(t) >= 0) return sb.toString(); }
            throw new IOException("xmpp stream closed: " + sb);
        }
        void close() { try { if (s != null) s.close(); } catch (IOException e) { } s = null; }
    }
}
