/*
 * Static XML helpers. toMap reads an XML stream with a StAX reader into a map from element local
 * name to text. The other methods escape attribute text or append hand-built element markup to a
 * StringBuffer. The builders write names and values exactly as given, so any escaping happens in
 * the caller, for example through escapeAttributeText.
 */
package com.quanoren.commons.util;

import com.ctc.wstx.io.TextEscaper;
import com.google.common.collect.Maps;
import com.quanoren.commons.util.logging.RISLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public class XMLUtils {

    private static final RISLogger log = RISLogger.getLogger();

    public static Map<String, String> toMap(InputStream in) throws IOException {

        // A repeated element name keeps its first insertion position but takes the last value put.
        Map<String, String> map = Maps.newLinkedHashMap();

        try {
            XMLStreamReader xmlReader = ParserHelper.getInputFactory().createXMLStreamReader(in);

            String name = null;
            String value = null;

            for (int eventType = xmlReader.getEventType(); eventType != XMLEvent.END_DOCUMENT; eventType = xmlReader
                    .next()) {
                if (eventType == XMLEvent.START_ELEMENT) {

                    // Only the innermost open element is tracked, and a new start discards any
                    // pending text.
                    name = xmlReader.getLocalName();
                    value = null;
                } else if (eventType == XMLEvent.END_ELEMENT) {

                    // name is null after any end, so an enclosing element's end adds nothing. For
                    // example, <a><b>x</b></a> yields only b=x, and an empty <c/> maps c to null.
                    if (name != null) {
                        map.put(name, value);
                    }
                    name = null;
                    value = null;
                } else if (eventType == XMLEvent.CHARACTERS || eventType == XMLEvent.CDATA) {
                    if (name != null) {
                        // Text can arrive in several CHARACTERS or CDATA events, so the pieces are
                        // concatenated.
                        value = value == null ? xmlReader.getText() : value + xmlReader.getText();
                    }
                }
            }
            xmlReader.close();

            return map;

        } catch (XMLStreamException ex) {
            // Stream errors are wrapped in an IOException, keeping the original as its cause.
            throw (IOException) new IOException("Exception while serializing metadata to XML").initCause(ex);
        }
    }

    /**
     * Logs a warning and returns null on any failure instead of throwing.
     */
    public static String escape(String str) {
        try {
            StringWriter stringWriter = new StringWriter();
            TextEscaper.writeEscapedAttrValue(stringWriter, str);
            return stringWriter.getBuffer().toString();
        } catch (Exception e) {
            log.log(Level.WARNING, "", e);
            return null;
        }
    }

    /**
     * Escape text for use as an XML attribute value.
     * 
     * @param str
     *            text to escape
     * @return escaped attribute text, or null if escaping failed
     */
    public static String escapeAttributeText(String str) {
        try {
            // The writer is sized to the input length. A null str throws here, so the method logs
            // and returns null.
            StringWriter stringWriter = new StringWriter(str.length());
            TextEscaper.writeEscapedAttrValue(stringWriter, str);
            stringWriter.close();
            return stringWriter.getBuffer().toString();
        } catch (Exception e) {
            log.log(Level.WARNING, "", e);
            return null;
        }
    }

    /**
     * Writes <elementName attrName="attrValue">, inserting attrValue unchanged.
     */
    public static void openElement(String elementName, String attrName, String attrValue, StringBuffer buf) {

        buf.append('<').append(elementName).append(' ').append(attrName).append('=').append('"');
        buf.append(attrValue).append('"').append('>');

    }

    public static void openElement(String elementName, StringBuffer buf) {

        buf.append('<').append(elementName).append('>');

    }

    public static void closeElement(String elementName, StringBuffer buf) {

        buf.append('<').append('/').append(elementName).append('>');

    }

    public static void addElement(String elementName, String elementValue, StringBuffer buf) {

        openElement(elementName, buf);
        // The value is appended raw, between the open and close tags.
        buf.append(elementValue);
        closeElement(elementName, buf);

    }

    public static void addCDATAElement(String elementName, String elementValue, StringBuffer buf) {

        // Text from the first ]]> onward is dropped, since that sequence would end the CDATA
        // section. For example, a]]>b is written as a.
        if (elementValue.indexOf("]]>") > -1) {
            elementValue = elementValue.substring(0, elementValue.indexOf("]]>"));
        }
        openElement(elementName, buf);

        buf.append("<![CDATA[");
        buf.append(elementValue);
        buf.append("]]>");

        closeElement(elementName, buf);

    }
}
