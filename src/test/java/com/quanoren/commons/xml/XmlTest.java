/*
 * Checks that the XML writers produce text that `XMLUtils.toMap` reads back as element name to
 * text. One test streams a document through `XMLWriteUtils` and builds another by hand in a
 * `StringBuffer` with escaped and CDATA elements. The other builds a namespaced document with
 * `XMLWriter` and compares its exact text.
 */
package com.quanoren.commons.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quanoren.commons.util.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamWriter;

import org.junit.jupiter.api.Test;

class XmlTest {

    @Test
    void xmlWriteUtilsWriteWhatXmlUtilsReadsBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLStreamWriter writer = XMLWriteUtils.getBaseXmlDocument(out, "metadata");
        XMLWriteUtils.generateXmlElement("name", "a < b & c", writer);
        // Null content must read back as a null value, not as an empty string.
        XMLWriteUtils.generateXmlElement("empty", null, writer);
        XMLWriteUtils.finishXmlDocument(writer);

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("name", "a < b & c");
        expected.put("empty", null);
        assertEquals(expected, XMLUtils.toMap(new ByteArrayInputStream(out.toByteArray())));

        // A long text comes in several pieces; CDATA is text too.
        String text = "a < b & c ".repeat(400);
        StringBuffer buf = new StringBuffer("<metadata>");
        // The plain element needs the text escaped first, while the CDATA element takes it raw.
        XMLUtils.addElement("long", XMLUtils.escape(text), buf);
        XMLUtils.addCDATAElement("cdata", text, buf);
        Map<String, String> map = XMLUtils.toMap(new ByteArrayInputStream(buf.append("</metadata>").toString().getBytes(StandardCharsets.UTF_8)));
        assertEquals(text, map.get("long"));
        assertEquals(text, map.get("cdata"));
    }

    @Test
    void xmlWriterWritesElementsPropertiesAndAttributes() throws Exception {
        XMLWriter writer = new XMLWriter();
        writer.writeXMLHeader();
        // `OPENING` writes only the start tag, here with the namespace declaration; null
        // attributes add none.
        writer.writeElement("d", "DAV:", "multistatus", (String[][]) null, XMLWriter.OPENING);
        writer.writeProperty("d", "href", "/x");
        // Null prefix and namespace give an unprefixed element, and `NO_CONTENT` closes it with
        // `/>`.
        writer.writeElement(null, null, "item", "id", "7", XMLWriter.NO_CONTENT);
        writer.writeElement("d", "multistatus", XMLWriter.CLOSING);
        String xml = writer.toString();
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<d:multistatus xmlns:d=\"DAV:\"><d:href>/x</d:href><item id=\"7\"/></d:multistatus>", xml);
        // Keys are local names without prefix, in document order, and the root element is not
        // among them.
        assertEquals(Arrays.asList("href", "item"),
                Arrays.asList(XMLUtils.toMap(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).keySet().toArray()));
    }
}
