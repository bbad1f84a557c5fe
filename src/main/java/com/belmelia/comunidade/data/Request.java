/*
 * Turns a filled-in form into a request that can be stored and sent. setFieldData builds the
 * description text, the XML data and the list of image paths. save or update write these, with the
 * location and service id, through DBHelper, and save keeps the new row id. send posts the request
 * through DataComm; getDataToSend swaps the image paths for file contents only at that moment. The
 * calls must come in that order: setFieldData, then save, then send, so that id names the stored
 * row.
 */
package com.belmelia.comunidade.data;

import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.connect.XmlUtils;
import com.belmelia.comunidade.services.ProcessDataFields;
import com.belmelia.comunidade.utils.PreferencesUtil;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A request filled in on the form, kept in the requests table until DataService sends it.
 *
 * description is one "Title: value" line per non-image field. data is the field list as XML,
 * in the shape getrequestdetail returns it:
 * <fields><field><id/><type/><title/><tag/><values><value/>...</values></field>...</fields>
 * Image fields keep their local file paths as values (also stored in files); send() replaces
 * them with the Base64 file contents as <file0>, <file1>, ...
 */
public class Request {

    /**
     * Local row id: 0 until save sets it, and passed to sendOcorrencia twice.
     */
    private long id;
    private long type;
    private String typeName;
    private String title;
    private String description;
    private String data;
    private Timestamp created;
    private double latitude;
    private double longitude;
    private long serviceId;
    private Timestamp sentDate;
    /**
     * Image paths gathered by setFieldData or given through setFiles; save and update hand them to
     * DBHelper.
     */
    private List<String> files;

    public Request() {
    }

    /**
     * Builds description, data and files from the form fields.
     */
    public void setFieldData(List<ProcessDataFields> fields) {
        StringBuilder desc = new StringBuilder();
        // Reset on every call, so paths from an earlier call do not pile up.
        files = new ArrayList<>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("fields");
            doc.appendChild(root);

            for (ProcessDataFields f : fields) {
                Element field = doc.createElement("field");
                addText(doc, field, "id", String.valueOf(f.getId()));
                addText(doc, field, "type", f.getType());
                addText(doc, field, "title", f.getTitle());
                addText(doc, field, "tag", f.getTag());
                Element values = doc.createElement("values");
                for (String value : f.getValues())
                    addText(doc, values, "value", value);
                field.appendChild(values);
                root.appendChild(field);

                // Image ("I") fields go only into files and never into description: a field Name
                // with value "Ana" plus a photo field give description "Name: Ana".
                if ("I".equals(f.getType())) {
                    files.addAll(f.getValues());
                } else {
                    // A trailing colon is dropped, so a title "Rua:" with value "X" gives "Rua: X"
                    // instead of "Rua:: X"; a null title gives ": X".
                    String label = f.getTitle() == null ? "" : f.getTitle().trim();
                    if (label.endsWith(":"))
                        label = label.substring(0, label.length() - 1).trim();
                    if (desc.length() > 0)
                        desc.append("\n");
                    desc.append(label).append(": ").append(join(f.getValues()));
                }
            }
            // If building the XML throws, data keeps its earlier value while description is still
            // set from the lines built so far.
            data = toXml(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        description = desc.toString();
    }

    public void save(boolean existsLocation) {
        // DBHelper returns the new row's id, which send then uses.
        id = DBHelper.get().createRequest(type, typeName, title, description, data, files, latitude, longitude, existsLocation, serviceId);
    }

    public void update(boolean existsLocation) {
        DBHelper.get().updateRequest(id, type, typeName, title, description, data, files, latitude, longitude, existsLocation, serviceId);
    }

    /**
     * Sends the request on the calling thread; on an "OK <rid>" reply DataComm marks it sent.
     */
    public void send() {
        DataComm.sendOcorrencia(App.getAppContext(), id, type, PreferencesUtil.getCustomer(App.getAppContext()),
                title, description, getDataToSend(), latitude, longitude, id);
    }

    /**
     * data with the image paths of each "I" field replaced by <file0>BASE64</file0>, ...
     */
    private String getDataToSend() {
        // Data that does not parse is sent unchanged.
        Document doc = ProcessXml.getDocumentFromXmlString(data);
        if (doc == null)
            return data;
        try {
            NodeList valuesList = ProcessXml.getNodeList(doc, "/fields/field[type='I']/values");
            for (int i = 0; i < valuesList.getLength(); i++) {
                Node values = valuesList.item(i);
                NodeList paths = ProcessXml.getNodeList(values, "value");
                List<String> encoded = new ArrayList<>();
                for (int j = 0; j < paths.getLength(); j++) {
                    // Each stored path goes through XmlUtils.readFile and DBHelper.getFile; a null
                    // result is skipped, so numbering stays contiguous: if the second of three
                    // fails, only file0 and file1 are sent.
                    String b64 = DBHelper.get().getFile(XmlUtils.readFile(paths.item(j).getTextContent()));
                    if (b64 != null)
                        encoded.add(b64);
                }
                // Every value child is removed first, so no local path reaches the server.
                while (values.getFirstChild() != null)
                    values.removeChild(values.getFirstChild());
                // Named by position in encoded, giving file0, file1 and so on.
                for (int j = 0; j < encoded.size(); j++)
                    addText(doc, values, "file" + j, encoded.get(j));
            }
            return toXml(doc);
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

    private static void addText(Document doc, Node parent, String name, String text) {
        Element el = doc.createElement(name);
        // Null text becomes an empty element, so a field with no tag still gets <tag/>.
        el.setTextContent(text == null ? "" : text);
        parent.appendChild(el);
    }

    /**
     * Joins with comma and space: ["a", "b"] gives "a, b", and an empty list gives "".
     */
    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(value);
        }
        return sb.toString();
    }

    private static String toXml(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // With the declaration left out, the string starts directly at <fields>, the same shape as
        // stored data.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter sw = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public Timestamp getSentDate() {
        return sentDate;
    }

    public void setSentDate(Timestamp sentDate) {
        this.sentDate = sentDate;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }
}
