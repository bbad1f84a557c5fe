/*
 * The entity's status methods for the stand-in (module status, and the older status screens): they answer from the
 * requests RequestMethods stored, the entity's states (requests/states.xml) and the status settings and texts
 * (status/status.xml). It keeps each user's checked states and each request's history: a request's history starts
 * with its state when first asked for, a back office's state change (changeState) and each comment are added to it.
 * The older detail lists the request's photos, which loadfile then serves.
 */
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatusMethods implements StandInServer.Methods {

    /** One entry of a request's history: "S" from the entity (a state), "C" a comment of the user. */
    public static class Entry {
        public String type, state, description, auxtext, usertype, creation;
    }

    private final StandInServer server;
    /** customer/e-mail → the ids of the states the user checked (all of them until the user saves a choice) */
    public final Map<String, Set<String>> checked = new HashMap<>();
    /** customer/rid → the request's history, oldest first */
    private final Map<String, List<Entry>> history = new HashMap<>();

    public StatusMethods(StandInServer server) {
        this.server = server;
    }

    @Override
    public String answer(String method, String customer, String email, Map<String, String> p) throws Exception {
        switch (method) {
            case "getrequestsbyrequester":
                return requests(customer, email, p.getOrDefault("moduleid", ""));
            case "getstatesbycustomer":
                return states(customer, email, "<data>" + settings(customer, "") + "<states>", "</states></data>");
            case "getcustomerstates":
                return states(customer, email, "<states>", "</states>");
            case "saverequesterstates": {
                Set<String> ids = new HashSet<>();
                for (String id : p.getOrDefault("states", "").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
                checked.put(customer + "/" + email, ids);
                return "OK " + p.getOrDefault("states", "");
            }
            case "getrequestdetail":
                return detail(customer, email, p.get("rid"), p.getOrDefault("moduleid", ""));
            case "detailrequest":
                return legacyDetail(customer, email, p.get("rid"));
            case "listrequests":
                return legacyList(customer, email);
            case "savecommentrequest":
            case "commentrequest": {
                RequestMethods.StoredRequest r = request(customer, email, p.get("rid"));
                if (r == null) return "NO unknown request";
                add(r, "C", r.state, p.getOrDefault("comment", ""), "", "R");
                return "OK " + r.rid;
            }
            default:
                return null;
        }
    }

    /** What a back office does: the request moves to another state, with a note for the requester. */
    public void changeState(String customer, String rid, String stateId, String note) throws Exception {
        synchronized (server) {
            for (RequestMethods.StoredRequest r : stored().requests(customer)) {
                if (r.rid.equals(rid)) {
                    history(r);
                    r.state = stateId;
                    add(r, "S", stateId, note, text(status(customer), "changed"), "B");
                }
            }
        }
    }

    /** The request's history, oldest first, begun with its state when first asked for. */
    public List<Entry> history(RequestMethods.StoredRequest r) throws Exception {
        List<Entry> h = history.get(r.customer + "/" + r.rid);
        if (h == null) {
            h = new ArrayList<>();
            history.put(r.customer + "/" + r.rid, h);
            Element status = status(r.customer);
            Entry e = entry("S", r.state, text(status, "received"), text(status, "changed"), "B");
            e.creation = r.created;
            h.add(e);
        }
        return h;
    }

    private void add(RequestMethods.StoredRequest r, String type, String state, String description, String auxtext,
            String usertype) throws Exception {
        history(r).add(entry(type, state, description, auxtext, usertype));
    }

    private static Entry entry(String type, String state, String description, String auxtext, String usertype) {
        Entry e = new Entry();
        e.type = type;
        e.state = state;
        e.description = description;
        e.auxtext = auxtext;
        e.usertype = usertype;
        e.creation = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        return e;
    }

    /** The user's requests (any module) with their state's title and colour. */
    private String requests(String customer, String email, String moduleId) throws Exception {
        StringBuilder b = new StringBuilder("<data>").append(settings(customer, moduleId)).append("<requests>");
        for (RequestMethods.StoredRequest r : mine(customer, email)) {
            Element s = state(customer, r.state);
            b.append("<request>").append(tag("id", r.rid.replaceAll("\\D", ""))).append(tag("rid", r.rid))
                    .append(tag("datecreation", r.created)).append(tag("type", r.typeName))
                    .append(tag("state", text(s, "title"))).append(tag("statecolor", text(s, "color")))
                    .append(tag("latitude", r.lat)).append(tag("longitude", r.lon)).append("</request>");
        }
        return "OK " + b.append("</requests></data>");
    }

    /** The entity's states with their colours, each checked or not for this user. */
    private String states(String customer, String email, String open, String close) throws Exception {
        Set<String> ids = checked.get(customer + "/" + email);
        StringBuilder b = new StringBuilder(open);
        for (Element s : stored().states(customer)) {
            String id = text(s, "id");
            b.append("<state>").append(tag("id", id)).append(tag("title", text(s, "title")))
                    .append(tag("color", text(s, "color")))
                    .append(tag("checked", ids == null || ids.contains(id) ? "S" : "N")).append("</state>");
        }
        return "OK " + b.append(close);
    }

    /** The header, then the fields as the app sent them, then the history newest first. */
    private String detail(String customer, String email, String rid, String moduleId) throws Exception {
        RequestMethods.StoredRequest r = request(customer, email, rid);
        if (r == null) return "NO unknown request";
        Element s = state(customer, r.state);
        StringBuilder b = new StringBuilder("<data>").append(settings(customer, moduleId))
                .append(tag("id", r.rid.replaceAll("\\D", ""))).append(tag("datecreation", r.created))
                .append(tag("rid", r.rid)).append(tag("state", text(s, "title")))
                .append(tag("statecolor", text(s, "color"))).append(tag("type", r.typeName))
                .append(tag("latitude", r.lat)).append(tag("longitude", r.lon)).append(r.data).append("<entries>");
        List<Entry> h = history(r);
        for (int i = h.size() - 1; i >= 0; i--) {
            Entry e = h.get(i);
            Element es = state(customer, e.state);
            b.append("<entry>").append(tag("type", e.type)).append(tag("statetitle", text(es, "title")))
                    .append(tag("statecolor", text(es, "color"))).append(tag("description", e.description))
                    .append(tag("auxtext", e.auxtext)).append(tag("usertype", e.usertype))
                    .append(tag("creation", e.creation)).append("</entry>");
        }
        return "OK " + b.append("</entries></data>");
    }

    /** The older screens' list: each request's title, type, creation, state title and colour, position. */
    private String legacyList(String customer, String email) throws Exception {
        StringBuilder b = new StringBuilder("<data><requests>");
        for (RequestMethods.StoredRequest r : mine(customer, email)) {
            Element s = state(customer, r.state);
            b.append("<request>").append(tag("rid", r.rid)).append(tag("title", r.title)).append(tag("type", r.typeName))
                    .append(tag("creation", r.created)).append(tag("state", text(s, "title")))
                    .append(tag("color", text(s, "color"))).append(tag("latitude", r.lat))
                    .append(tag("longitude", r.lon)).append("</request>");
        }
        return "OK " + b.append("</requests></data>");
    }

    /** The older detail: type, creation, the fields as the app sent them, its photos and the history, newest first. */
    private String legacyDetail(String customer, String email, String rid) throws Exception {
        RequestMethods.StoredRequest r = request(customer, email, rid);
        if (r == null) return "NO unknown request";
        String office = text(status(customer), "office");
        StringBuilder b = new StringBuilder("<data>").append(tag("rid", r.rid)).append(tag("type", r.typeName))
                .append(tag("creation", r.created)).append(r.data).append("<images>");
        for (int i = 0; i < r.photos.size(); i++) {
            String id = r.rid.replaceAll("\\D", "") + i;
            server.photos.put(id, r.photos.get(i));
            b.append("<file>").append(tag("id", id)).append(tag("mime", "image/jpeg")).append(tag("extension", "jpg"))
                    .append(tag("name", id + ".jpg")).append("</file>");
        }
        b.append("</images><entries>");
        List<Entry> h = history(r);
        for (int i = h.size() - 1; i >= 0; i--) {
            Entry e = h.get(i);
            b.append("<entry>").append(tag("type", e.type)).append(tag("title", text(state(customer, e.state), "title")))
                    .append(tag("creation", e.creation)).append(tag("description", e.description))
                    .append(tag("user", e.type.equals("C") ? r.email : office)).append("</entry>");
        }
        return "OK " + b.append("</entries></data>");
    }

    private List<RequestMethods.StoredRequest> mine(String customer, String email) throws Exception {
        List<RequestMethods.StoredRequest> out = new ArrayList<>();
        for (RequestMethods.StoredRequest r : stored().requests(customer)) if (r.email.equals(email)) out.add(r);
        return out;
    }

    private RequestMethods.StoredRequest request(String customer, String email, String rid) throws Exception {
        for (RequestMethods.StoredRequest r : mine(customer, email)) if (r.rid.equals(rid)) return r;
        return null;
    }

    /** The settings block, with the module asked for. */
    private String settings(String customer, String moduleId) throws Exception {
        Element settings = (Element) status(customer).getElementsByTagName("settings").item(0).cloneNode(true);
        settings.getElementsByTagName("moduleid").item(0).setTextContent(moduleId);
        return StandInServer.write(settings);
    }

    private Element status(String customer) throws Exception {
        return StandInServer.parse(server.read(customer + "/status/status.xml")).getDocumentElement();
    }

    /** The state with that id (an empty element when the entity has none such). */
    private Element state(String customer, String id) throws Exception {
        for (Element s : stored().states(customer)) if (text(s, "id").equals(id)) return s;
        return StandInServer.parse("<state/>").getDocumentElement();
    }

    /** The request methods' store, registered on the same server. */
    private RequestMethods stored() throws Exception {
        Field f = StandInServer.class.getDeclaredField("methods");
        f.setAccessible(true);
        for (Object m : (List<?>) f.get(server)) if (m instanceof RequestMethods) return (RequestMethods) m;
        throw new IllegalStateException("no request methods");
    }

    private static String tag(String name, String value) throws Exception {
        Document d = StandInServer.parse("<" + name + "/>");
        d.getDocumentElement().setTextContent(value == null ? "" : value);
        return StandInServer.write(d);
    }

    private static String text(Element e, String child) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(child)) return n.getTextContent();
        }
        return "";
    }
}
