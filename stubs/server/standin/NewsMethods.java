/*
 * The entity's news methods for the stand-in (getnews, getnew), answered from data/<customer>/news/news.xml: news,
 * events and highlights alike, each a <new> with the app's children plus the stand-in's own <label>, <type> and
 * <areas>. Written for this project's tests and start command; it is never part of the app.
 */
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsMethods implements StandInServer.Methods {
    /** the children only the stand-in reads */
    private static final List<String> OWN = Arrays.asList("label", "type", "areas");

    private final StandInServer server;

    public NewsMethods(StandInServer server) {
        this.server = server;
    }

    @Override
    public String answer(String method, String customer, String email, Map<String, String> p) throws Exception {
        switch (method) {
            case "getnews":
                return news(customer, p);
            case "getnew":
                for (Element n : items(customer)) {
                    if (text(n, "id").equals(p.get("id"))) return StandInServer.ok("<data>" + reply(customer, n) + "</data>");
                }
                return "NO unknown new " + p.get("id");
            default:
                return null;
        }
    }

    /**
     * The items of the label id and of the type (any type when none is sent) with an area among the comma-separated
     * data, in the data's order; page (from 0) of length items.
     */
    private String news(String customer, Map<String, String> p) throws Exception {
        List<String> wanted = Arrays.asList(p.getOrDefault("data", "").split(","));
        String type = p.getOrDefault("type", "");
        List<Element> found = new ArrayList<>();
        for (Element n : items(customer)) {
            if (!text(n, "label").equals(p.get("id"))) continue;
            if (!type.isEmpty() && !text(n, "type").equals(type)) continue;
            for (String area : text(n, "areas").split(",")) {
                if (!area.isEmpty() && wanted.contains(area)) {
                    found.add(n);
                    break;
                }
            }
        }
        int length = Integer.parseInt(p.get("length"));
        int from = Math.min(found.size(), Integer.parseInt(p.get("page")) * length);
        StringBuilder b = new StringBuilder("<data><news>");
        for (Element n : found.subList(from, Math.min(found.size(), from + length))) b.append(reply(customer, n));
        return StandInServer.ok(b.append("</news></data>").toString());
    }

    /** The item as the app gets it: without the stand-in's children, an empty <icon/> filled from its first file. */
    private String reply(String customer, Element item) throws Exception {
        Element n = (Element) item.cloneNode(true);
        for (String own : OWN) {
            NodeList l = n.getElementsByTagName(own);
            while (l.getLength() > 0) n.removeChild(l.item(0));
        }
        NodeList icon = n.getElementsByTagName("icon");
        NodeList files = n.getElementsByTagName("file");
        if (icon.getLength() > 0 && icon.item(0).getTextContent().isEmpty() && files.getLength() > 0) {
            Map<String, String> q = new HashMap<>();
            q.put("customer", customer);
            q.put("id", text((Element) files.item(0), "id"));
            String file = server.answer("loadfile", q);
            icon.item(0).setTextContent(file.startsWith("OK <data>") ? file.substring(9, file.length() - 7) : "");
        }
        return StandInServer.write(n);
    }

    private List<Element> items(String customer) throws Exception {
        List<Element> out = new ArrayList<>();
        String xml;
        try {
            xml = server.read(customer + "/news/news.xml");
        } catch (java.io.IOException e) {
            return out;
        }
        Document doc = StandInServer.parse(xml);
        NodeList l = doc.getElementsByTagName("new");
        for (int i = 0; i < l.getLength(); i++) out.add((Element) l.item(i));
        return out;
    }

    private static String text(Element n, String child) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeName().equals(child)) return c.getTextContent().trim();
        }
        return "";
    }
}
