/*
 * The entity's request methods for the stand-in (modules guichet / pedidos / cartao): the request types and their
 * forms come from the labels of customer.xml; the entity's states from requests/states.xml; requests.xml seeds the
 * requests filed before. It keeps each consent answer per user and type and each request it receives.
 */
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * Requests and consents live in memory for this object's lifetime; customer.xml and states.xml are
 * read again on every lookup.
 */
public class RequestMethods implements StandInServer.Methods {

    /** A request as the entity keeps it. */
    public static class StoredRequest {
        /**
         * Every field is kept as text; state holds the id of one of the states in states.xml.
         */
        public String rid, customer, module, type, typeName, email, title, description, data, lat, lon, created, state;
        public final List<byte[]> photos = new ArrayList<>();
    }

    private final StandInServer server;
    /** customer → its requests, in arrival order (seeded from requests.xml) */
    private final Map<String, List<StoredRequest>> requests = new HashMap<>();
    /** customer/e-mail/type → "S" or "N" */
    public final Map<String, String> consents = new HashMap<>();

    public RequestMethods(StandInServer server) {
        this.server = server;
    }

    @Override
    public String answer(String method, String customer, String email, Map<String, String> p) throws Exception {
        switch (method) {
            case "getrequeststype":
                // The type id comes from the requesttype parameter and the user from useremail.
                return requestType(customer, email, p.get("requesttype"));
            case "setrequesttypeauthorization": {
                String answer = p.getOrDefault("authdescription", "");
                // Both the type and an answer of exactly "S" or "N" are checked before anything is
                // stored.
                if (type(customer, p.get("requesttypeid")) == null || !(answer.equals("S") || answer.equals("N")))
                    return "NO bad authorization";
                // The key uses the requesteremail parameter, while requestType looks consent up by
                // useremail, so both must carry the same address; a later answer replaces the
                // earlier one.
                consents.put(customer + "/" + p.get("requesteremail") + "/" + p.get("requesttypeid"), answer);
                return "OK " + answer;
            }
            case "createrequest":
                return create(customer, email, p);
            default:
                return null;
        }
    }

    /** The customer's requests, in arrival order. */
    public synchronized List<StoredRequest> requests(String customer) throws Exception {
        List<StoredRequest> list = requests.get(customer);
        if (list == null) {
            list = new ArrayList<>();
            requests.put(customer, list);
            Document seed = StandInServer.parse(server.read(customer + "/requests/requests.xml"));
            NodeList nodes = seed.getElementsByTagName("request");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                StoredRequest r = new StoredRequest();
                r.customer = customer;
                r.rid = text(e, "rid");
                r.type = text(e, "type");
                r.email = text(e, "email");
                r.title = text(e, "title");
                r.description = text(e, "description");
                r.data = text(e, "data");
                r.lat = text(e, "lat");
                r.lon = text(e, "lon");
                r.created = text(e, "created");
                r.state = text(e, "state");
                Element type = type(customer, r.type);
                // The module is the id of the label holding the request type, found through
                // customer.xml.
                r.module = label(type);
                r.typeName = text(type, "title");
                list.add(r);
            }
        }
        return list;
    }

    /** The entity's states, first one first. */
    public List<Element> states(String customer) throws Exception {
        // States come in file order; create gives a new request the first one.
        NodeList nodes = StandInServer.parse(server.read(customer + "/requests/states.xml")).getElementsByTagName("state");
        List<Element> out = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) out.add((Element) nodes.item(i));
        return out;
    }

    /** The type's form, with the user's consent and the state of the user's latest request of this type. */
    private String requestType(String customer, String email, String id) throws Exception {
        Element type = type(customer, id);
        if (type == null) return "NO unknown request type " + id;
        // Works on a copy imported into a fresh document, so rewriting fields never touches
        // customer.xml's parsed tree.
        Document doc = StandInServer.parse("<data><requests/></data>");
        Element copy = (Element) doc.importNode(type, true);
        doc.getElementsByTagName("requests").item(0).appendChild(copy);
        // Only a stored "S" changes the form; an "N" answer or no answer leaves isauthorization as
        // in the data.
        if ("S".equals(consents.get(customer + "/" + email + "/" + id))) set(copy, "isauthorization", "N");
        StoredRequest latest = null;
        for (StoredRequest r : requests(customer)) {
            // The last match wins, since the list is in arrival order.
            if (r.type.equals(id) && r.email.equals(email)) latest = r;
        }
        if (latest != null) {
            for (Element s : states(customer)) {
                // set rewrites only children the type already has; fields missing from the data
                // are not added.
                if (text(s, "id").equals(latest.state)) {
                    set(copy, "currentrequestapprovedtype", text(s, "approvedtype"));
                    set(copy, "msgresult", text(s, "msgresult"));
                }
            }
        }
        return StandInServer.ok(StandInServer.write(doc));
    }

    private String create(String customer, String email, Map<String, String> p) throws Exception {
        Element type = type(customer, p.get("type"));
        // An empty e-mail is refused, so every stored request has a user.
        if (type == null || email.isEmpty()) return "NO unknown request type or user";
        List<StoredRequest> list = requests(customer);
        StoredRequest r = new StoredRequest();
        r.customer = customer;
        // The number counts seeded requests too and does not restart each year: with two requests
        // stored, the new rid is the current year followed by "/0003".
        r.rid = String.format("%d/%04d", Calendar.getInstance().get(Calendar.YEAR), list.size() + 1);
        r.module = label(type);
        r.type = p.get("type");
        r.typeName = text(type, "title");
        r.email = email;
        r.title = p.getOrDefault("title", "");
        r.description = p.getOrDefault("description", "");
        r.data = p.getOrDefault("data", "");
        r.lat = p.getOrDefault("lat", "");
        r.lon = p.getOrDefault("lon", "");
        r.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        // Throws when states.xml has no state, and the caller's handler turns that into a "NO "
        // reply.
        r.state = text(states(customer).get(0), "id");
        if (!r.data.isEmpty()) {
            NodeList files = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate("/fields/field[type='I']/values/*", StandInServer.parse(r.data), XPathConstants.NODESET);
            for (int i = 0; i < files.getLength(); i++) {
                // The MIME decoder tolerates line breaks inside the Base64 text.
                r.photos.add(Base64.getMimeDecoder().decode(files.item(i).getTextContent()));
            }
        }
        list.add(r);
        return "OK " + r.rid;
    }

    /** The request type with that id among the labels of customer.xml, or null. */
    private Element type(String customer, String id) throws Exception {
        // An empty or null id returns null without reading customer.xml.
        if (id == null || id.isEmpty()) return null;
        Document doc = StandInServer.parse(server.read(customer + "/customer.xml"));
        return (Element) XPathFactory.newInstance().newXPath()
                .evaluate("//label/requests/request[id='" + id.replace("'", "") + "']", doc, XPathConstants.NODE);
    }

    /** The id of the label (module) a request type belongs to. */
    private static String label(Element type) {
        // Goes up two levels, from the request element through its requests parent to the label.
        return text((Element) type.getParentNode().getParentNode(), "id");
    }

    /**
     * Returns the text untrimmed, unlike PollMethods' text, and looks only at direct children.
     */
    private static String text(Element e, String child) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(child)) return n.getTextContent();
        }
        return "";
    }

    private static void set(Element e, String child, String value) {
        // Rewrites every direct child with that name, and adds none when there is none.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(child)) n.setTextContent(value);
        }
    }
}
