/*
 * Exercises the transport layer under a plain JVM, with no Android runtime. ProcessXml reads
 * values by XPath from a reply document, ReturnInfo classifies a reply string with its request
 * name, and SenderClass posts a body over HTTP. Each part is shown answering with empty, false or
 * null where input is missing or a call fails, rather than throwing. The sender is run against a
 * closed port and against a local HttpServer with two contexts.
 */
package com.belmelia.comunidade.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.w3c.dom.Document;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** The transport rules every server call rests on: parsing replies, telling them apart, and posting. */
public class ProtocolTest {

    @Test
    public void processXmlAnswersEmptyRatherThanFailing() {
        // The sample holds a customer with an empty activo element and an element tagged
        // uservalid, plus two areas; every lookup below runs against it.
        Document doc = ProcessXml.getDocumentFromXmlString("<data><customer><short>JFE</short><activo/>"
                + "<x tag=\"uservalid\">n</x></customer><areas><area><id>1</id></area><area><id>2</id></area></areas></data>");
        assertEquals("JFE", ProcessXml.get(doc, "/data/customer/short"));
        assertEquals("n", ProcessXml.get(doc, "/data/customer/*[@tag='uservalid']"));
        // A path relative to a node from getNodeList: item(1) is the second area, so its id reads
        // "2".
        assertEquals("2", ProcessXml.get(ProcessXml.getNodeList(doc, "/data/areas/area").item(1), "id"));
        // A missing element reads as "", and a missing tagged element reads as the given default,
        // here "s".
        assertEquals("", ProcessXml.get(doc, "/data/customer/name"));
        assertEquals("s", ProcessXml.get(doc, "/data/customer/*[@tag='useractive']", "s"));
        // With default true, the empty activo element gives true, while the text "JFE" of short
        // gives false.
        assertTrue(ProcessXml.getBoolean(doc, "/data/customer/activo", true));
        assertFalse(ProcessXml.getBoolean(doc, "/data/customer/short", true));
        assertNull(ProcessXml.getNode(doc, "/data/labels"));
        // A null document gives an empty node list and an empty string instead of failing.
        assertEquals(0, ProcessXml.getNodeList(null, "/data/areas/area").getLength());
        assertEquals("", ProcessXml.get(null, "/data/customer/short"));
        // a reply whose prefix was not cut off is no document
        assertNull(ProcessXml.getDocumentFromXmlString("OK <data/>"));
        assertNull(ProcessXml.getDocumentFromXmlString(null));
    }

    @Test
    public void returnInfoTellsOkFailedAndUnsent() {
        // A reply beginning "OK" counts as ok; a "NO ..." reply is neither ok nor unsent; a null
        // reply, meaning nothing came back, is unsent and not ok.
        assertTrue(new ReturnInfo("OK <data/>", "loadareas").isOk());
        assertFalse(new ReturnInfo("NO ERRNOCONFIG", "customerinfo").isOk());
        assertFalse(new ReturnInfo("NO x", "loadareas").isUnsent());
        assertTrue(new ReturnInfo(null, "loadareas").isUnsent());
        assertFalse(new ReturnInfo(null, "loadareas").isOk());
    }

    @Test
    public void senderGivesNullWhenNoReplyCame() throws Exception {
        // Binds a free loopback port and closes the socket at once, so that port has no listener;
        // a send to it gives null, and so does a send with no URL.
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        assertNull(SenderClass.getInstance().send("http://127.0.0.1:" + closed + "/service", "<Data/>", "text/xml"));
        assertNull(SenderClass.getInstance().send(null, "<Data/>", "text/xml"));

        // Port 0 lets the system choose a free port. /error answers 500 with no body, and /echo
        // answers "OK", then the request body, then its Content-Type header.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/error", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        http.createContext("/echo", ex -> {
            byte[] b = ("OK " + new String(ex.getRequestBody().readAllBytes(), "UTF-8") + " " + ex.getRequestHeaders().getFirst("Content-Type")).getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            // A 500 status gives null, the same as no reply at all.
            assertNull(SenderClass.getInstance().send(base + "/error", "<Data/>", "text/xml"));
            // The echo shows that the body arrives as UTF-8 with "ç" intact and that the content
            // type is sent as given.
            assertEquals("OK <Data>ç</Data> text/xml", SenderClass.getInstance().send(base + "/echo", "<Data>ç</Data>", "text/xml"));
        } finally {
            http.stop(0);
        }
    }
}
