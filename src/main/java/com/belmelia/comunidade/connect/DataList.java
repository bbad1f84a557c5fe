/*
 * Runs XPath queries against two XML documents obtained from Globals: the application document,
 * which holds a tree of labels, and the surveys document, which holds the areas. Each method
 * builds a query, evaluates it as a node set and wraps each node in an entry object. ServiceData
 * and ListEntry results drop nodes whose isDeath is true. On any exception the stack trace is
 * printed and the entries gathered so far are returned, so no method returns null.
 */
package com.belmelia.comunidade.connect;

import androidx.annotation.NonNull;

import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.services.InterestEntry;
import com.belmelia.comunidade.services.ListEntry;
import com.belmelia.comunidade.services.ProcessData;
import com.belmelia.comunidade.services.ServiceData;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataList {

    public static List<ServiceData> get(String list) {
        List<ServiceData> services = new ArrayList<>();

        Document customerInfoDoc = Globals.openApplication();

        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();

        String query = "/data/labels/label";
        if (list != null) {
            query = "//label[@tag='"+ list + "']/childs/label";
        }
        try {
            XPathExpression expr = xpath.compile(query);
            NodeList nl = (NodeList) expr.evaluate(customerInfoDoc,
                    XPathConstants.NODESET);

            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                // The returned name is discarded.
                node.getNodeName();
                ServiceData service = new ServiceData(node);
                if (!service.isDeath()) {
                    services.add(service);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return services;
    }

    /**
     * Returns the request nodes of every label tagged label, with no isDeath filtering.
     */
    public static List<ProcessData> getProcesses(String label) {
        List<ProcessData> processes = new ArrayList<>();

        Document customerInfoDoc = Globals.openApplication();

        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();

        String query = "//label[@tag='"+ label + "']/requests/request";
        try {
            XPathExpression expr = xpath.compile(query);
            NodeList nl = (NodeList) expr.evaluate(customerInfoDoc,
                    XPathConstants.NODESET);

            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                node.getNodeName();
                ProcessData process = new ProcessData(node);
                processes.add(process);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return processes;
    }

    @NonNull
    public static List<InterestEntry> getInterests() {
        List<InterestEntry> areas = new ArrayList<>();

        Document quizesDoc = Globals.openSurveys();

        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();

        String query = "/data/areas/area";
        try {
            XPathExpression expr = xpath.compile(query);
            NodeList nl = (NodeList) expr.evaluate(quizesDoc,
                    XPathConstants.NODESET);

            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                node.getNodeName();
                InterestEntry interest = new InterestEntry(node);
                areas.add(interest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return areas;
    }

    /**
     * Collects the entry nodes under every label whose tag equals process, skipping entries whose
     * isDeath is true.
     */
    public static List<ListEntry> getListEntries(String process) {
        List<ListEntry> services = new ArrayList<>();

        Document customerInfoDoc = Globals.openApplication();

        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();

        String query = "//label[@tag='"+ process + "']/entries/entry";
        try {
            XPathExpression expr = xpath.compile(query);
            NodeList nl = (NodeList) expr.evaluate(customerInfoDoc,
                    XPathConstants.NODESET);

            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                node.getNodeName();
                ListEntry entry = new ListEntry(node);
                if (!entry.isDeath()) {
                    services.add(entry);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return services;
    }
}
