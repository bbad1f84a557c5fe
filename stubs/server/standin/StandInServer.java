/*
 * Stand-in for the two back-end servers the app talks to, which can't be had here: the configuration server
 * (JSON bodies POSTed to <base>/config/<method>) and the entity's own server (an XML <Data> body with a <method>
 * child, POSTed to <base>/service; the reply is "OK " + payload, or "NO " + reason). It runs in-process on a
 * loopback port chosen when it starts, answers from the data files in stubs/server/data and keeps what the
 * app sends (users, interests, device registrations) in memory for its lifetime. Written for this project's
 * tests and start command; it is never part of the app.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class StandInServer {

    /** A user as the entity's server knows it, keyed by customer and e-mail. */
    public static class User {
        public final Map<String, String> fields = new HashMap<>();
        public boolean active = true;
        public boolean valid;
        public boolean canceled;
        public boolean confirmationSent;
        public String interests = "";
    }

    /** The methods of one area of the entity's server: the reply, or null when the method is not one of its own. */
    public interface Methods {
        String answer(String method, String customer, String email, Map<String, String> p) throws Exception;
    }

    private final File data;
    /** the areas' methods, asked in turn for a method this class doesn't answer itself */
    private final List<Methods> methods = new ArrayList<>();
    /** settings.properties, which a test may change while the server runs */
    public final Properties settings = new Properties();
    private HttpServer http;
    private int port;
    /** customer sigla + "/" + e-mail → user */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** device registrations (appreg bodies), in arrival order */
    public final List<String> registrations = new ArrayList<>();
    /** every method called on /service, in arrival order */
    public final List<String> calls = new ArrayList<>();
    /** photos of the requests the app sent, by the file id loadfile serves them under */
    final Map<String, byte[]> photos = new HashMap<>();

    public StandInServer(File data) {
        this.data = data;
        methods.add(new ContentMethods(this));
        methods.add(new NewsMethods(this));
        methods.add(new RequestMethods(this));
        methods.add(new PollMethods(this));
        methods.add(new StatusMethods(this));
    }

    /** Starts on a free loopback port with the data shipped in stubs/server/data. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer(new File("stubs/server/data"));
        s.listen();
        return s;
    }

    public void listen() throws IOException {
        try (InputStream in = Files.newInputStream(new File(data, "settings.properties").toPath())) {
            settings.load(in);
        }
        // a restart after stop() comes back on the same port, where the app still looks for it
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        port = http.getAddress().getPort();
        http.createContext("/config/", this::handleConfig);
        http.createContext("/service", this::handleService);
        http.createContext("/confirm", this::handleConfirm);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The configuration server's base, which the app appends the method name to. */
    public String configUrl() {
        return baseUrl() + "/config/";
    }

    public String serviceUrl() {
        return baseUrl() + "/service";
    }

    public synchronized User user(String customer, String email) {
        return users.get(customer + "/" + email);
    }

    /** What the link in the confirmation e-mail does: the user becomes valid once a confirmation was sent. */
    public synchronized boolean confirm(String customer, String email) {
        User u = user(customer, email);
        if (u == null || !u.confirmationSent) return false;
        u.valid = true;
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // transport

    private void handleConfig(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/config/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        synchronized (this) {
            if (method.equals("hierarchy")) {
                reply = read("hierarchy.json").replace("${service}", serviceUrl());
            } else if (method.equals("appreg")) {
                registrations.add(body);
                reply = "{\"result\":\"OK\"}";
            } else {
                reply = null;
            }
        }
        send(ex, reply == null ? 404 : 200, reply == null ? "" : reply);
    }

    private void handleService(HttpExchange ex) throws IOException {
        String reply;
        try {
            Map<String, String> p = params(ex.getRequestBody().readAllBytes());
            synchronized (this) {
                calls.add(p.get("method"));
                reply = answer(p.get("method"), p);
            }
        } catch (Exception e) {
            reply = "NO " + e;
        }
        send(ex, 200, reply);
    }

    private void handleConfirm(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getQuery();
        for (String kv : (query == null ? "" : query).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), kv.substring(i + 1));
        }
        boolean ok = confirm(q.get("customer"), q.get("email"));
        send(ex, ok ? 200 : 404, ok ? "confirmado" : "sem confirmação pendente");
    }

    private static void send(HttpExchange ex, int status, String reply) throws IOException {
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** The children of the request's <Data> element, by name. */
    static Map<String, String> params(byte[] body) throws Exception {
        Map<String, String> p = new HashMap<>();
        Document doc = parse(new String(body, StandardCharsets.UTF_8));
        NodeList kids = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            if (kids.item(i) instanceof Element) p.put(kids.item(i).getNodeName(), kids.item(i).getTextContent());
        }
        return p;
    }

    // ---------------------------------------------------------------------------------------------
    // the entity's methods

    String answer(String method, Map<String, String> p) throws Exception {
        String customer = p.getOrDefault("customer", "");
        File dir = new File(data, customer);
        if (customer.isEmpty() || !new File(dir, "customer.xml").isFile()) {
            return method.equals("loadfile") ? loadFile(p.get("id")) : "OK ERRNOCONFIG";
        }
        String email = p.getOrDefault("useremail", "");
        switch (method) {
            case "customerinfo":
                return customerInfo(customer, email, "s".equals(p.get("config")), p);
            case "configinfo":
                return ok(read(customer + "/configinfo.xml"));
            case "getconsent":
                return ok(read(customer + "/consent.xml"));
            case "loadareas":
            case "loadquizes":
                return ok(read(customer + "/surveys.xml"));
            case "customersplash":
                return customerSplash(customer);
            case "loaddescripts":
                File f = new File(dir, "descripts-" + p.get("id") + ".xml");
                return f.isFile() ? ok(read(customer + "/" + f.getName())) : ok("<data><descripts/></data>");
            case "loadfile":
                return loadFile(p.get("id"));
            case "saveprefs": {
                User u = user(customer, email);
                if (u == null) return "NO unknown user";
                u.interests = p.getOrDefault("data", "");
                return "OK " + u.interests;
            }
            case "resendconfirmationmail": {
                User u = user(customer, email);
                if (u == null || email.isEmpty()) return "NO unknown user";
                u.confirmationSent = true;
                return "OK " + email;
            }
            default:
                for (Methods m : methods) {
                    String reply = m.answer(method, customer, email, p);
                    if (reply != null) return reply;
                }
                return "NO unknown method " + method;
        }
    }

    /** With config=s the user is registered, or updated by e-mail; the reply is the customer document with the user's state. */
    private String customerInfo(String customer, String email, boolean config, Map<String, String> p) throws Exception {
        User u = user(customer, email);
        if (config && !email.isEmpty()) {
            if (u == null) {
                u = new User();
                u.valid = !Boolean.parseBoolean(settings.getProperty("confirmNewUsers", "false"));
                users.put(customer + "/" + email, u);
            }
            u.fields.putAll(p);
            u.canceled = false;
        }
        Document doc = parse(read(customer + "/customer.xml"));
        Element c = (Element) doc.getElementsByTagName("customer").item(0);
        tag(c, "useractive", u != null && u.active);
        tag(c, "uservalid", u != null && u.valid);
        tag(c, "usercanceled", u != null && u.canceled);
        return ok(write(doc));
    }

    private static void tag(Element customer, String tag, boolean value) {
        Element e = customer.getOwnerDocument().createElement("state");
        e.setAttribute("tag", tag);
        e.setTextContent(value ? "s" : "n");
        customer.appendChild(e);
    }

    private String customerSplash(String customer) throws Exception {
        String id = settings.getProperty(customer + ".splash", "");
        File f = file(id);
        String b64 = f == null ? "" : Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
        return ok("<data><file><id>" + id + "</id><data>" + b64 + "</data></file></data>");
    }

    private String loadFile(String id) throws IOException {
        File f = file(id);
        byte[] bytes = f != null ? Files.readAllBytes(f.toPath()) : photos.get(id);
        if (bytes == null) return "NO file " + id;
        return ok("<data>" + Base64.getEncoder().encodeToString(bytes) + "</data>");
    }

    /** data/files/<id>.<extension> */
    private File file(String id) {
        File[] found = new File(data, "files").listFiles((d, n) -> n.startsWith(id + "."));
        return id == null || id.isEmpty() || found == null || found.length == 0 ? null : found[0];
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    static String ok(String payload) {
        return "OK " + payload;
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8).trim();
    }

    static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    static String write(Node doc) throws Exception {
        StringWriter w = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }
}
