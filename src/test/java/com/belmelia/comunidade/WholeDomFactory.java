package com.belmelia.comunidade;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The DocumentBuilderFactory of the tests and the start command (surefire's system property
 * javax.xml.parsers.DocumentBuilderFactory). The JVM's own parser builds its DOM lazily, on first read (deferred node
 * expansion), and two threads reading one such document at once can find it empty; the app reads one document (the
 * application file) on the main and worker threads. Android's parser builds the whole tree while it parses: this hands
 * on to the JVM's parser with deferred expansion off, as Android has it. The app sets none of the base class's options.
 */
public class WholeDomFactory extends DocumentBuilderFactory {
    private final DocumentBuilderFactory jvm = DocumentBuilderFactory.newDefaultInstance();

    public WholeDomFactory() throws ParserConfigurationException {
        jvm.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
    }

    @Override
    public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        return jvm.newDocumentBuilder();
    }

    @Override
    public void setAttribute(String name, Object value) {
        jvm.setAttribute(name, value);
    }

    @Override
    public Object getAttribute(String name) {
        return jvm.getAttribute(name);
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException {
        jvm.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException {
        return jvm.getFeature(name);
    }
}
