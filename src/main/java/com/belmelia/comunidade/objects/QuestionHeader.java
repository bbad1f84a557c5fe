/*
 * Reads a question header from a list of DOM nodes, picking known child elements by tag name and
 * storing their text in typed fields. Text nodes, comment nodes and other non-element nodes are
 * skipped, and so are elements with unknown names. When an element appears twice, the later value
 * overwrites the earlier one.
 */
package com.belmelia.comunidade.objects;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class that represents the questionnaire question header.
 */
public class QuestionHeader {
    /**
     * These fields have package access, so classes in this package can read or write them without
     * going through the accessors.
     */
    int areaid;
    String areaname;
    int questionid;
    String questionname;
    boolean urgent;
    boolean longrun;
    /**
     * Stays 0 when the header has no timelimit element.
     */
    int timelimit = 0;
    String difficulty;

    public QuestionHeader(NodeList header) {
        // Each matching element must have a child node. For an empty element such as <areaname/>,
        // getFirstChild returns null and the getNodeValue call throws a NullPointerException.
        for(int i = 0; i < header.getLength(); i++) /*Get all child nodes from Header*/ {
            Node childNode = header.item(i);
            if(childNode instanceof Element) {
                String childName = childNode.getNodeName();
                switch(childName) {
                    case "areaid":
                        // Integer.parseInt throws NumberFormatException on non-numeric text, which
                        // aborts the whole constructor; the same holds for questionid and
                        // timelimit.
                        setAreaid(Integer.parseInt(childNode.getFirstChild().getNodeValue()));
                        break;
                    case "areaname":
                        setAreaname(childNode.getFirstChild().getNodeValue());
                        break;
                    case "questionid":
                        setQuestionid(Integer.parseInt(childNode.getFirstChild().getNodeValue()));
                        break;
                    case "questionname":
                        setQuestionname(childNode.getFirstChild().getNodeValue());
                        break;
                    case "longrun":
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // "1", "S" or "yes" all leave the flag false.
                        setLongrun(Boolean.parseBoolean(childNode.getFirstChild().getNodeValue()));
                        break;
                    case "urgent":
                        setUrgent(Boolean.parseBoolean(childNode.getFirstChild().getNodeValue()));
                        break;
                    case "timelimit":
                        setTimelimit(Integer.parseInt(childNode.getFirstChild().getNodeValue()));
                        break;
                    case "difficulty":
                        setDifficulty(childNode.getFirstChild().getNodeValue());
                        break;
                }
            }
        }
    }

    public int getAreaid() {
        return areaid;
    }
    public void setAreaid(int areaid) {
        this.areaid = areaid;
    }

    public String getAreaname() {
        return areaname;
    }
    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public int getQuestionid() {
        return questionid;
    }
    public void setQuestionid(int questionid) {
        this.questionid = questionid;
    }

    public String getQuestionname() { return questionname; }
    public void setQuestionname(String questionname) {
        this.questionname = questionname;
    }

    public boolean isUrgent() { return urgent; }
    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public boolean isLongrun() {
        return longrun;
    }
    public void setLongrun(boolean longrun) {
        this.longrun = longrun;
    }

    public int getTimelimit() { return timelimit; }
    public void setTimelimit(int timelimit) { this.timelimit = timelimit; }

    public String getDifficulty() { return difficulty; }
    public void setDifficulty(String difficulty) { this.difficulty = difficulty; }
}
