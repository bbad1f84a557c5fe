/*
 * Keeps one static, process-wide navigation state over a tree of ServiceData built from a parsed
 * XML document. setAppStructure turns each /data/labels/label node into a ServiceData, starts an
 * empty path and sets the flag. goTo, goBackInPath and resetPath then push, pop or clear id
 * strings, and getService resolves that path against the tree. goTo and resetPath need
 * setAppStructure first, since path is null until then.
 */
package com.belmelia.comunidade.xmlstructureobjects;

import com.belmelia.comunidade.services.ServiceData;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLAppStructure {

    private static boolean appStructureSet   = false;

    private static ArrayList<String> path;

    private static List<ServiceData> services;

    public static void setAppStructure(Document doc) {
        List<ServiceData> xmlStructure = new ArrayList<>();
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            // If evaluation or a ServiceData constructor throws, the trace is printed and the
            // nodes added before the failure are still stored, with the flag still set.
            NodeList nodes = (NodeList) xpath.compile("/data/labels/label").evaluate(
                    doc, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                Node mainNode = nodes.item(i);
                xmlStructure.add(new ServiceData(mainNode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setServices(xmlStructure);
        // Each call replaces the path, so earlier navigation is dropped.
        path                    = new ArrayList<>();
        setAppStructureSet(true);
    }

    public static List<ServiceData> getServices() {
        return services;
    }

    public static void setServices(List<ServiceData> services) {
        XMLAppStructure.services = services;
    }

    public static boolean isAppStructureSet() {
        return appStructureSet;
    }

    public static void setAppStructureSet(boolean appStructureSet) {
        XMLAppStructure.appStructureSet = appStructureSet;
    }

    public static void goTo(String next) {
        path.add(next);
    }

    public static void goBackInPath() {
        // The flag check keeps a null path from being touched; popping an empty path does nothing.
        if (isAppStructureSet() && path.size() > 0) {
            path.remove(path.size() - 1);
        }
    }

    public static void resetPath() {
        path.clear();
    }

    // Follows the ids in the path down the label tree; an empty entry ends the walk.
    public static ServiceData getService() {
        List<ServiceData> services = XMLAppStructure.services;
        ServiceData serv = null;
        if (path != null) {
            for (int k = 0; k < path.size(); k++) {
                if (!"".equals(path.get(k))) {
                    if (services != null) {
                        for (ServiceData service : services) {
                            // Ids are matched as strings, so id 7 matches entry "7". An entry with
                            // no matching child is skipped and serv keeps the last match: path
                            // ["3","99"] gives label 3 when 99 is not under it.
                            if (String.valueOf(service.getId()).equals(path.get(k))) {
                                serv = service;
                                services = service.getLabels();
                                break;
                            }
                        }
                    }
                } else {
                    break;
                }
            }
        }
        // Null when the path is empty, starts with an empty entry, or matches nothing.
        return serv;
    }

}
