package com.belmelia.comunidade.connect;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Static DOM and XPath helpers. None of them throws: a failed parse gives a null document, and a
 * null context or an unmatched path gives "" (strings), null (node) or an empty list (node list).
 */
public class ProcessXml {

    private static final NodeList EMPTY = new NodeList() {
        @Override
        public Node item(int index) {
            return null;
        }

        @Override
        public int getLength() {
            return 0;
        }
    };

    public static Document getDocumentFromXmlString(String xml) {
        if (xml == null)
            return null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    private static XPath xpath() {
        return XPathFactory.newInstance().newXPath();
    }

    /**
     * String value of the first match, e.g. get(doc, "/data/customer/short"). Relative paths are
     * taken from node.
     */
    public static String get(Node node, String path) {
        if (node == null)
            return "";
        try {
            String value = xpath().evaluate(path, node);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    public static String get(Node node, String path, String def) {
        String value = get(node, path);
        return value.isEmpty() ? def : value;
    }

    /**
     * s, y, t, sim, yes and true (any case) are true; a missing or empty value gives def.
     */
    public static boolean getBoolean(Node node, String path, boolean def) {
        String value = get(node, path);
        if (value.isEmpty())
            return def;
        return "s".equalsIgnoreCase(value) ||
                "y".equalsIgnoreCase(value) ||
                "t".equalsIgnoreCase(value) ||
                "sim".equalsIgnoreCase(value) ||
                "yes".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
    }

    /**
     * The CDATA text is part of the element's string value.
     */
    public static String getCData(Node node, String path) {
        return get(node, path);
    }

    public static Node getNode(Node node, String path) {
        if (node == null)
            return null;
        try {
            return (Node) xpath().evaluate(path, node, XPathConstants.NODE);
        } catch (Exception e) {
            return null;
        }
    }

    public static NodeList getNodeList(Node node, String path) {
        if (node == null)
            return EMPTY;
        try {
            NodeList list = (NodeList) xpath().evaluate(path, node, XPathConstants.NODESET);
            return list == null ? EMPTY : list;
        } catch (Exception e) {
            return EMPTY;
        }
    }
}
