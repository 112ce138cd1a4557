/*
 * The mail-service stand-in (test code; the real service can't be had here). One small program plays the center
 * server (/locate.mxml, /register.mxml, /anonymousRegister.mxml), the node server (/mxml; GET /preview/ serves the
 * attachments' preview pages) and the push tunnel, with the app's own packet format and cipher (support.CipherUtil,
 * keyed by the JSESSIONID; records never compressed).
 * It keeps users, mailboxes, accounts, filters, channels and settings in memory and answers from that state.
 * HTTP is written by hand, so the header names keep the case the client compares. The login ticket is the session
 * id, so the tunnel's session key decrypts the same way. In-process: new MailServer().start(18080, 18081), stop().
 * Alone: main, ports from the arguments (default 18080 and 18081).
 */
package mailstub;

import com.sina.free.sm.pro.support.CipherUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class MailServer {
    private static final String HOST = "127.0.0.1";
    private static final Pattern SESSION_COOKIE = Pattern.compile("JSESSIONID=([^;\\s]+)");
    private static final Pattern ADDRESS = Pattern.compile("[^\\s<>\"',;:]+@[^\\s<>\"',;:]+");
    private static final String[] ACCOUNT_FIELDS = {"type", "name", "displayname", "address", "login", "password",
            "receive", "rport", "rssl", "send", "sport", "sssl", "default", "mailboxid", "mailboxtype"};
    private static final List<String> NUMERIC = Arrays.asList("type", "rport", "rssl", "sport", "sssl", "default",
            "mailboxtype");
    /** A new user's settings, under the names the client reads back (its own defaults where it has them). */
    private static final String[] CONFIG = {"allday", "1", "starttime", "480", "endtime", "1200", "weekday", "127",
            "download", "2", "filtertype", "0", "autoreply", "0", "global_use_signature", "1", "global_selfbcc", "0",
            "global_accountlimit", "2", "global_keep_mails", "0", "global_check_frequency", "1"};
    /** Update sends these three under other names than the ones the client reads back. */
    private static final Map<String, String> RENAMED = Map.of("usesignature", "global_use_signature",
            "selfbcc", "global_selfbcc", "cleantime", "global_keep_mails");

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Mail> mails = new HashMap<>();
    private final Map<String, List<Mail>> mailboxes = new HashMap<>();
    private final Map<String, String[]> channels = new LinkedHashMap<>();
    private final Map<String, String> capabilities = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private final SecureRandom random = new SecureRandom();
    private ServerSocket httpSocket;
    private ServerSocket tunnelSocket;
    private final List<Thread> acceptors = new ArrayList<>();
    private String upgradeUrl;

    public static void main(String[] args) throws Exception {
        int http = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int tunnel = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        new MailServer().start(http, tunnel);
        System.out.println("Mail-service stand-in on " + HOST + ":" + http + ", tunnel port " + tunnel);
        Thread.currentThread().join();
    }

    public synchronized MailServer start(int httpPort, int tunnelPort) throws IOException {
        httpSocket = listen(httpPort);
        tunnelSocket = listen(tunnelPort);
        acceptors.add(accept(httpSocket, this::serveHttp));
        acceptors.add(accept(tunnelSocket, this::serveTunnel));
        return this;
    }

    public synchronized void stop() {
        close(httpSocket);
        close(tunnelSocket);
        for (User user : users.values()) {
            for (Tunnel tunnel : user.tunnels) {
                close(tunnel.socket);
            }
        }
        // A listening socket is released only when its blocked accept returns: wait, so the ports can be bound again.
        for (Thread acceptor : acceptors) {
            try {
                acceptor.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        acceptors.clear();
    }

    public synchronized void createUser(String name, String password) {
        addUser(name, password);
    }

    /** Ends the user's logged-in sessions: their next request gets 407. */
    public synchronized void expireSessions(String name) {
        User user = users.get(key(name));
        sessions.values().removeIf(u -> u == user);
    }

    /** Sends C:DESTROY (the remote wipe) on the user's open tunnels. */
    public synchronized void destroy(String name) {
        for (Tunnel tunnel : users.get(key(name)).tunnels) {
            tunnel.send("C:DESTROY");
        }
    }

    /** Profile offers this upgrade while it is set (null: none). */
    public synchronized void setUpgradeUrl(String url) {
        upgradeUrl = url;
    }

    public synchronized void addChannel(String identity, String name, String extension) {
        channels.put(identity, new String[] {name, extension});
    }

    public synchronized void setCapability(String id, String property) {
        capabilities.put(id, property);
        for (User user : users.values()) {
            notify(user, "N:CAPABILITYCONFIG");
        }
    }

    private User addUser(String name, String password) {
        User user = new User();
        rename(user, name, password);
        return user;
    }

    private void rename(User user, String name, String password) {
        if (name.isEmpty() || password.isEmpty()) {
            throw new Fault(404, "用户名或密码为空");
        }
        if (users.containsKey(key(name))) {
            throw new Fault(414, "用户已存在");
        }
        if (user.name != null) {
            users.remove(key(user.name));
        }
        user.name = name;
        user.password = password;
        users.put(key(name), user);
    }

    // ---- HTTP: the center and node server on one port, one request per connection ----

    private void serveHttp(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            if (line == null) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Matcher cookie = SESSION_COOKIE.matcher(headers.getOrDefault("cookie", ""));
            if (line.startsWith("GET /preview/")) {
                preview(line.split(" ")[1].split("/"), out);
            } else if (body.length == 0) {
                // The handshake: a new session, in the header spelled exactly as the client looks for it.
                String id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
                respond(out, "204 No Content", "Set-Cookie: JSESSIONID=" + id + "; Path=/\r\n", null);
            } else if (!cookie.find()) {
                respond(out, "400 Bad Request", "", new byte[0]);
            } else {
                byte[] reply;
                try {
                    reply = handle(cookie.group(1), body);
                } catch (Exception e) {
                    respond(out, "500 Internal Server Error", "", new byte[0]);
                    return;
                }
                respond(out, "200 OK", "Content-Type: application/octet-stream\r\n", reply);
            }
        } catch (IOException | RuntimeException e) {
            // a broken connection just ends
        }
    }

    private static void respond(OutputStream out, String status, String headers, byte[] body) throws IOException {
        String length = body == null ? "" : "Content-Length: " + body.length + "\r\n";
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + length + "Connection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    /** Reads one packet ("SM", then records: the XML request, then the binary parts) and answers it. */
    private byte[] handle(String session, byte[] packet) throws Exception {
        DataInputStream in = new DataInputStream(CipherUtil.decryptStream(new ByteArrayInputStream(packet), session));
        if (in.readByte() != 'S' || in.readByte() != 'M') {
            throw new IOException("not a packet");
        }
        in.readInt();
        int count = in.readInt();
        in.readInt();
        Element request = null;
        List<byte[]> parts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            short type = in.readShort();
            in.readShort();
            in.readShort();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            if (type == 1) {
                KXmlParser parser = new KXmlParser();
                parser.setInput(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8));
                Document document = new Document();
                document.parse(parser);
                request = child(document.getRootElement(), "request");
            } else {
                parts.add(data);
            }
        }
        Reply reply = new Reply();
        String head = "<response>";
        try {
            synchronized (this) {
                dispatch(session, request, parts, reply);
            }
        } catch (Fault f) {
            reply = new Reply();
            head = "<response" + attrs(map("errorcode", f.code, "description", f.getMessage())) + ">";
        }
        byte[] xml = ("<mxml>" + head + reply.xml + "</response></mxml>").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(records);
        record(r, 1, xml);
        for (byte[] part : reply.parts) {
            record(r, 3, part);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(all);
        o.writeBytes("SM");
        o.writeInt(14 + records.size());
        o.writeInt(1 + reply.parts.size());
        o.writeInt(10 + xml.length);
        records.writeTo(o);
        return CipherUtil.encrypt(all.toByteArray(), session);
    }

    private static void record(DataOutputStream out, int type, byte[] data) throws IOException {
        out.writeShort(type);
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(data.length);
        out.write(data);
    }

    // ---- the operations ----

    private void dispatch(String session, Element request, List<byte[]> parts, Reply r) {
        String op = request == null ? "" : get(request, "operation");
        switch (op) {
            case "Locate":
                if (!users.containsKey(key(text(request, "username")))) {
                    throw new Fault(404, "");
                }
                serverInfo(r);
                return;
            case "Register":
                register(request);
                serverInfo(r);
                return;
            case "AnonymousRegister":
                User anonymous = addUser("anon" + ids.incrementAndGet(), Long.toHexString(random.nextLong()));
                r.text("username", anonymous.name).text("password", anonymous.password);
                serverInfo(r);
                return;
            case "Login":
                User known = users.get(key(text(request, "username")));
                if (known == null || !known.password.equals(text(request, "password"))) {
                    throw new Fault(404, "");
                }
                sessions.put(session, known);
                for (String type : new String[] {"Account", "CapabilityConfig", "Subscription", "Configuration",
                        "Filter"}) {
                    fetchType(known, type, r);
                }
                r.text("ticket", session);
                return;
            default:
        }
        User user = sessions.get(session);
        if (user == null) {
            throw new Fault(407, "会话已过期，请重新登录");
        }
        Element type = child(request, "type");
        String value = type == null ? "" : get(type, "value");
        switch (op) {
            case "Profile":
                if (upgradeUrl != null) {
                    r.el("upgrade", map("url", upgradeUrl), null);
                }
                break;
            case "Noop":
                for (String update : user.updates) {
                    r.text("update", update);
                }
                user.updates.clear();
                break;
            case "List":
                for (String id : visible(user).keySet()) {
                    if (!user.acked.contains(id)) {
                        r.el("message", map("identity", id), null);
                    }
                }
                break;
            case "Synced":
                user.acked.add(get(child(request, "data"), "identity"));
                break;
            case "Fetch":
                if (value.equals("Email")) {
                    for (Element identity : children(type, "identity")) {
                        fetchMail(user, identity, r);
                    }
                } else {
                    fetchType(user, value, r);
                }
                break;
            case "Create":
                create(user, value, type, parts, r);
                break;
            case "Update":
                update(user, value, type);
                break;
            case "Delete":
                Map<String, Map<String, String>> items = value.equals("Account") ? user.accounts
                        : value.equals("Filter") ? user.filters : null;
                if (items == null || items.remove(get(child(type, "identity"), "value")) == null) {
                    throw new Fault(404, "没有这一项");
                }
                break;
            default:
                throw new Fault(400, "不支持的操作");
        }
    }

    private void serverInfo(Reply r) {
        r.text("server", HOST).text("tport", String.valueOf(tunnelSocket.getLocalPort()))
                .text("dport", String.valueOf(httpSocket.getLocalPort()));
    }

    /** Register: a new user, or the anonymous user given in anonname/anonpassword renamed, keeping its data. */
    private void register(Element request) {
        String name = text(request, "username").trim();
        String password = text(request, "password");
        String anonymous = text(request, "anonname").trim();
        if (anonymous.isEmpty()) {
            addUser(name, password);
            return;
        }
        User user = users.get(key(anonymous));
        if (user == null || !user.password.equals(text(request, "anonpassword"))) {
            throw new Fault(404, "");
        }
        rename(user, name, password);
    }

    private void fetchType(User user, String type, Reply r) {
        switch (type) {
            case "Account":
                for (Map<String, String> account : user.accounts.values()) {
                    r.el("account", account, null);
                }
                break;
            case "CapabilityConfig":
                capabilities.forEach((id, property) -> r.el("capability", map("id", id, "property", property), null));
                break;
            case "Subscription":
                channels.forEach((id, c) -> r.el("channel", map("identity", id, "name", c[0], "extension", c[1],
                        "subscribed", user.subscribed.contains(id) ? 1 : 0), null));
                break;
            case "Configuration":
                r.el("configuration", user.config, "<signature>" + escape(user.signature) + "</signature>");
                break;
            case "Filter":
                for (Map<String, String> filter : user.filters.values()) {
                    r.el("filter", filter, null);
                }
                break;
            default:
                throw new Fault(400, "不支持的类型");
        }
    }

    /** One mail's head, body or attachment (from a position, a length), as the parts under its identity ask. */
    private void fetchMail(User user, Element identity, Reply r) {
        String id = get(identity, "value");
        String account = visible(user).get(id);
        if (account == null) {
            throw new Fault(411, "邮件不存在");
        }
        Mail mail = mails.get(id);
        StringBuilder content = new StringBuilder();
        for (Element part : children(identity, "part")) {
            String value = get(part, "value");
            if (value.equals("Head")) {
                StringBuilder head = new StringBuilder(el("body", map("length", mail.body.length), null));
                for (int i = 0; i < mail.attachments.size(); i++) {
                    head.append(el("attachment", map("filename", mail.names.get(i), "order", i,
                            "length", mail.attachments.get(i).length, "summary", id + ":" + i,
                            "url", "http://" + HOST + ":" + httpSocket.getLocalPort() + "/preview/" + id + "/" + i), null));
                }
                Map<String, String> attributes = new LinkedHashMap<>(mail.head);
                attributes.putAll(map("account", account, "status", 0));
                content.append(el("head", attributes, head.toString()));
            } else if (value.equals("Body")) {
                content.append(el("body", map("index", r.part(mail.body), "html", false), null));
            } else if (value.equals("Attachment")) {
                int order = number(get(part, "order"));
                if (order < 0 || order >= mail.attachments.size()) {
                    throw new Fault(411, "附件不存在");
                }
                byte[] data = mail.attachments.get(order);
                int from = Math.min(number(get(part, "position")), data.length);
                int length = attr(part, "length") != null ? number(get(part, "length")) : data.length;
                content.append(el("attachment", map("filename", mail.names.get(order), "order", order,
                        "length", data.length), null));
                r.part(Arrays.copyOfRange(data, from, Math.min(data.length, from + length)));
            }
        }
        r.el("email", map("identity", id), content.toString());
    }

    /** The preview page of an attachment, at the url Fetch gives out: /preview/(mail id)/(order). */
    private void preview(String[] path, OutputStream out) throws IOException {
        Mail mail;
        synchronized (this) {
            mail = path.length == 4 ? mails.get(path[2]) : null;
        }
        int order = path.length == 4 ? number(path[3]) : -1;
        if (mail == null || order < 0 || order >= mail.attachments.size()) {
            respond(out, "404 Not Found", "", new byte[0]);
            return;
        }
        String type = or(URLConnection.guessContentTypeFromName(mail.names.get(order)), "application/octet-stream");
        respond(out, "200 OK", "Content-Type: " + type + "\r\n", mail.attachments.get(order));
    }

    private void create(User user, String value, Element type, List<byte[]> parts, Reply r) {
        if (value.equals("Email")) {
            send(user, child(type, "email"), parts);
        } else if (value.equals("Account")) {
            r.el("account", createAccount(user, child(type, "account")), null);
        } else if (value.equals("Filter")) {
            Element filter = child(type, "filter");
            String id = String.valueOf(ids.incrementAndGet());
            user.filters.put(id, map("identity", id, "type", or(attr(filter, "type"), "0"),
                    "address", or(attr(filter, "address"), ""), "regex", or(attr(filter, "regex"), "0")));
        } else {
            throw new Fault(400, "不支持的类型");
        }
    }

    /**
     * A sent mail goes into the mailbox of each address in to, cc and bcc; the users holding that address see it
     * as new until they acknowledge it, and get N:MESSAGE. An attachment sent with a summary (no bytes) is one the
     * server holds already: the summary names it as "mailId:order", as Fetch gives it out.
     */
    private void send(User user, Element email, List<byte[]> parts) {
        Element head = child(email, "head");
        Mail mail = new Mail();
        mail.id = String.valueOf(ids.incrementAndGet());
        for (String name : new String[] {"subject", "from", "to", "cc", "bcc", "time"}) {
            String value = attr(head, name);
            if (value != null) {
                mail.head.put(name, value);
            }
        }
        mail.head.putIfAbsent("from", user.name);
        mail.head.putIfAbsent("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mail.body = part(parts, attr(child(email, "body"), "index"));
        List<Element> sent = children(head, "attachment");
        for (int i = 0; i < sent.size(); i++) {
            String summary = or(attr(sent.get(i), "summary"), "");
            byte[] data = new byte[0];
            if (summary.isEmpty()) {
                for (Element index : children(email, "attachment")) {
                    if (get(index, "order").equals(String.valueOf(i))) {
                        data = part(parts, get(index, "index"));
                    }
                }
            } else if (summary.contains(":") && visible(user).containsKey(summary.substring(0, summary.indexOf(':')))) {
                Mail original = mails.get(summary.substring(0, summary.indexOf(':')));
                int order = number(summary.substring(summary.indexOf(':') + 1));
                data = order < original.attachments.size() ? original.attachments.get(order) : data;
            }
            mail.names.add(or(attr(sent.get(i), "filename"), ""));
            mail.attachments.add(data);
        }
        mails.put(mail.id, mail);
        Set<String> recipients = new LinkedHashSet<>();
        for (String field : new String[] {"to", "cc", "bcc"}) {
            Matcher m = ADDRESS.matcher(mail.head.getOrDefault(field, ""));
            while (m.find()) {
                recipients.add(key(m.group()));
            }
        }
        Set<User> holders = new LinkedHashSet<>();
        for (String address : recipients) {
            mailboxes.computeIfAbsent(address, a -> new ArrayList<>()).add(mail);
            for (User holder : users.values()) {
                if (addresses(holder).stream().anyMatch(a -> key(a).equals(address))) {
                    holders.add(holder);
                }
            }
        }
        for (User holder : holders) {
            notify(holder, "N:MESSAGE");
        }
    }

    /**
     * The full form stores the account as given. The short form (address, password) sets up only a mailbox this
     * server holds, with that user's password; any other needs the manual settings (421).
     */
    private Map<String, String> createAccount(User user, Element request) {
        String address = or(attr(request, "address"), "");
        for (Map<String, String> account : user.accounts.values()) {
            if (account.get("address").equalsIgnoreCase(address)) {
                throw new Fault(414, "帐户已存在");
            }
        }
        Map<String, String> account = map("identity", ids.incrementAndGet());
        if (attr(request, "type") != null) {
            for (String field : ACCOUNT_FIELDS) {
                account.put(field, or(attr(request, field), NUMERIC.contains(field) ? "0" : ""));
            }
        } else {
            User owner = users.get(key(address));
            if (owner == null) {
                throw new Fault(421, "无法自动设置此帐户");
            }
            if (!owner.password.equals(attr(request, "password"))) {
                throw new Fault(404, "");
            }
            String local = address.substring(0, Math.max(0, address.indexOf('@')));
            account.putAll(map("type", 1, "name", local, "displayname", local, "address", address, "login", address,
                    "password", owner.password, "receive", HOST, "rport", 110, "rssl", 0, "send", HOST, "sport", 25,
                    "sssl", 0, "default", user.accounts.isEmpty() ? 1 : 0, "mailboxid", 0, "mailboxtype", 0));
        }
        account.put("status", "0");
        if ("1".equals(account.get("default"))) {
            user.accounts.values().forEach(a -> a.put("default", "0"));
        }
        user.accounts.put(account.get("identity"), account);
        return account;
    }

    private void update(User user, String value, Element type) {
        if (value.equals("Configuration")) {
            Element config = child(type, "configuration");
            for (int i = 0; i < config.getAttributeCount(); i++) {
                String name = config.getAttributeName(i);
                user.config.put(RENAMED.getOrDefault(name, name), config.getAttributeValue(i));
            }
            user.signature = text(config, "signature");
        } else if (value.equals("Account")) {
            Element request = child(type, "account");
            Map<String, String> account = user.accounts.get(get(request, "identity"));
            if (account == null) {
                throw new Fault(404, "帐户不存在");
            }
            if ("1".equals(attr(request, "default"))) {
                user.accounts.values().forEach(a -> a.put("default", "0"));
            }
            for (int i = 0; i < request.getAttributeCount(); i++) {
                account.put(request.getAttributeName(i), request.getAttributeValue(i));
            }
        } else if (value.equals("Subscription")) {
            for (Element channel : children(type, "channel")) {
                if ("1".equals(get(channel, "subscribed"))) {
                    user.subscribed.add(get(channel, "identity"));
                } else {
                    user.subscribed.remove(get(channel, "identity"));
                }
            }
        } else {
            throw new Fault(400, "不支持的类型");
        }
    }

    /** The user's own name and its accounts' addresses: the mailboxes it reads. */
    private static List<String> addresses(User user) {
        List<String> addresses = new ArrayList<>();
        addresses.add(user.name);
        for (Map<String, String> account : user.accounts.values()) {
            addresses.add(account.get("address"));
        }
        return addresses;
    }

    /** The ids of the mails the user can read, in the order they came, each with the address it came to. */
    private Map<String, String> visible(User user) {
        Map<String, String> visible = new TreeMap<>(Comparator.comparingLong(Long::parseLong));
        for (String address : addresses(user)) {
            for (Mail mail : mailboxes.getOrDefault(key(address), new ArrayList<>())) {
                visible.putIfAbsent(mail.id, address);
            }
        }
        return visible;
    }

    private void notify(User user, String update) {
        user.updates.add(update);
        for (Tunnel tunnel : user.tunnels) {
            tunnel.send(update);
        }
    }

    // ---- the push tunnel: a plaintext request line and "T" heartbeats in, encrypted lines out ----

    private void serveTunnel(Socket socket) {
        User user = null;
        Tunnel tunnel = null;
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            Map<String, String> query = new HashMap<>();
            String request = readLine(in);
            if (request != null && request.contains("?")) {
                for (String pair : request.substring(request.indexOf('?') + 1).trim().split("&")) {
                    String[] nv = pair.split("=", 2);
                    query.put(nv[0], nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
                }
            }
            tunnel = new Tunnel(s, query.get("sessionid"));
            synchronized (this) {
                user = sessions.get(tunnel.key);
                if (user != null) {
                    user.tunnels.add(tunnel);
                    // Mail that came while no tunnel was open is announced on the new one.
                    if (!user.acked.containsAll(visible(user).keySet())) {
                        tunnel.send("N:MESSAGE");
                    }
                }
            }
            if (user == null) {
                tunnel.send("C:error invalid session");
                return;
            }
            for (String line; (line = readLine(in)) != null; ) {
                if (line.trim().equals("T")) {
                    tunnel.send("T:" + query.getOrDefault("timeout", "300"));
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            if (user != null) {
                synchronized (this) {
                    user.tunnels.remove(tunnel);
                }
            }
        }
    }

    // ---- small helpers ----

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
        return socket;
    }

    private static Thread accept(ServerSocket server, Consumer<Socket> handler) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> handler.accept(socket), "mailstub-" + socket.getPort());
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "mailstub-" + server.getLocalPort());
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    private static byte[] part(List<byte[]> parts, String index) {
        int i = number(index);
        return i >= 1 && i <= parts.size() ? parts.get(i - 1) : new byte[0];
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String or(String value, String fallback) {
        return value == null ? fallback : value;
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            if (parent.getType(i) == Node.ELEMENT && parent.getElement(i).getName().equals(name)) {
                found.add(parent.getElement(i));
            }
        }
        return found;
    }

    private static String text(Element parent, String name) {
        Element child = child(parent, name);
        StringBuilder text = new StringBuilder();
        for (int i = 0; child != null && i < child.getChildCount(); i++) {
            text.append(child.getType(i) == Node.TEXT ? child.getText(i) : "");
        }
        return text.toString();
    }

    private static String attr(Element element, String name) {
        return element == null ? null : element.getAttributeValue(null, name);
    }

    private static String get(Element element, String name) {
        return or(attr(element, name), "");
    }

    /** Name/value pairs in order; a null value is left out. */
    private static Map<String, String> map(Object... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
        }
        return map;
    }

    private static String attrs(Map<String, String> attributes) {
        StringBuilder b = new StringBuilder();
        attributes.forEach((name, value) -> b.append(' ').append(name).append("=\"").append(escape(value)).append('"'));
        return b.toString();
    }

    /** An element written compactly (the client doesn't trim text); content is XML already, null for none. */
    private static String el(String name, Map<String, String> attributes, String content) {
        return "<" + name + attrs(attributes) + (content == null ? "/>" : ">" + content + "</" + name + ">");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final class Fault extends RuntimeException {
        final int code;

        Fault(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    /** The reply's XML children of <response> and its binary records (XML index attributes count them from 1). */
    private static final class Reply {
        final StringBuilder xml = new StringBuilder();
        final List<byte[]> parts = new ArrayList<>();

        int part(byte[] data) {
            parts.add(data);
            return parts.size();
        }

        Reply el(String name, Map<String, String> attributes, String content) {
            xml.append(MailServer.el(name, attributes, content));
            return this;
        }

        Reply text(String name, String value) {
            return el(name, map(), escape(value));
        }
    }

    private static final class User {
        String name;
        String password;
        final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
        final Map<String, Map<String, String>> filters = new LinkedHashMap<>();
        final Map<String, String> config = map((Object[]) CONFIG);
        String signature = "";
        final Set<String> subscribed = new HashSet<>();
        final Set<String> acked = new HashSet<>();
        final Set<String> updates = new LinkedHashSet<>();
        final List<Tunnel> tunnels = new ArrayList<>();
    }

    private static final class Mail {
        String id;
        final Map<String, String> head = new LinkedHashMap<>();
        byte[] body;
        final List<String> names = new ArrayList<>();
        final List<byte[]> attachments = new ArrayList<>();
    }

    /** One open tunnel: each line is padded with spaces to whole 16-byte blocks and encrypted with the session key. */
    private static final class Tunnel {
        final Socket socket;
        final String key;

        Tunnel(Socket socket, String key) {
            this.socket = socket;
            this.key = key;
        }

        synchronized void send(String line) {
            byte[] text = line.getBytes(StandardCharsets.UTF_8);
            byte[] padded = Arrays.copyOf(text, (text.length + 16) / 16 * 16);
            Arrays.fill(padded, text.length, padded.length - 1, (byte) ' ');
            padded[padded.length - 1] = '\n';
            try {
                socket.getOutputStream().write(CipherUtil.encrypt(padded, key));
                socket.getOutputStream().flush();
            } catch (IOException e) {
                close(socket);
            }
        }
    }
}
