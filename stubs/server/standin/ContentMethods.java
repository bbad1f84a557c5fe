/*
 * The entity server's content methods for the stand-in: loadlocais answers the landmark classes asked for under
 * "classe" (ids joined by dashes, as the app sends them) from data/<customer>/content/landmarks.xml, each class with
 * its details, landmarks, images and narration file. loaddescripts (documents, global statistics) is answered by
 * StandInServer itself from data/<customer>/descripts-<id>.xml.
 */
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ContentMethods implements StandInServer.Methods {
    private final StandInServer server;

    public ContentMethods(StandInServer server) {
        this.server = server;
    }

    @Override
    public String answer(String method, String customer, String email, Map<String, String> p) throws Exception {
        if (!method.equals("loadlocais")) return null;
        String name = customer + "/content/landmarks.xml";
        Document doc = StandInServer.parse(server.read(name));
        List<String> asked = Arrays.asList(p.getOrDefault("classe", "").split("-"));
        NodeList classes = doc.getDocumentElement().getElementsByTagName("classe");
        for (int i = classes.getLength() - 1; i >= 0; i--) {
            Element c = (Element) classes.item(i);
            if (!asked.contains(id(c))) c.getParentNode().removeChild(c);
        }
        return StandInServer.ok(StandInServer.write(doc));
    }

    private static String id(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("id")) return n.getTextContent().trim();
        }
        return "";
    }
}
