/*
 * Writes small XML documents through a StAX XMLStreamWriter. A getBaseXmlDocument variant writes
 * the UTF-8 declaration and opens the root element with its schema attributes, then returns the
 * writer with the root still open. Callers then add indented child elements with
 * generateXmlElement and must end with finishXmlDocument, which closes the root and flushes.
 */
package com.quanoren.commons.xml;

import com.quanoren.commons.util.ParserHelper;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * XML serialization helpers.
 */
public class XMLWriteUtils {

    public static XMLStreamWriter getBaseXmlDocument(OutputStream outputStream, String startElement) throws IOException {
        return getBaseXmlDocument(outputStream, startElement, null);
    }

    public static XMLStreamWriter getBaseXmlDocument(OutputStream outputStream, String startElement, String xsiSchemaLocation)
            throws IOException {
        try {
            XMLStreamWriter serializer;
            // The same encoding is given to the writer and to the declaration, so the header
            // matches the bytes written.
            serializer = ParserHelper.getOutputFactory().createXMLStreamWriter(outputStream, "UTF-8");
            serializer.writeStartDocument("UTF-8", null);
            serializer.writeCharacters("\n");

            // TODO get the namespace someplace else.
            serializer.writeStartElement(startElement);
            // The namespace declarations are written as ordinary attributes, and the default
            // namespace is fixed here.
            serializer.writeAttribute("xmlns", "http://www.vendor.example");
            serializer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            // The two-argument overload passes null, so it leaves out the schema location.
            if (xsiSchemaLocation != null) {
                serializer.writeAttribute("xsi:schemaLocation", xsiSchemaLocation);
            }
            serializer.writeCharacters("\n");

            return serializer;

        } catch (XMLStreamException ex) {
            // initCause returns Throwable, so the cast is needed to rethrow the XMLStreamException
            // wrapped as an IOException.
            throw (IOException) new IOException("Exception while serializing metadata to XML").initCause(ex);
        }
    }

    /**
     * Unlike getBaseXmlDocument, this declares no default namespace and points to the schema
     * through xsi:noNamespaceSchemaLocation.
     */
    public static XMLStreamWriter getBaseXmlDocumentNoNamespace(OutputStream outputStream, String startElement,
            String xsiSchemaLocation) throws IOException {
        try {
            XMLStreamWriter serializer;
            serializer = ParserHelper.getOutputFactory().createXMLStreamWriter(outputStream, "UTF-8");
            serializer.writeStartDocument("UTF-8", null);
            serializer.writeCharacters("\n");

            serializer.writeStartElement(startElement);
            serializer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            if (xsiSchemaLocation != null) {
                serializer.writeAttribute("xsi:noNamespaceSchemaLocation", xsiSchemaLocation);
            }
            serializer.writeCharacters("\n");

            return serializer;

        } catch (XMLStreamException ex) {
            throw (IOException) new IOException("Exception while serializing metadata to XML").initCause(ex);
        }
    }

    public static void generateXmlElement(String tagName, String textValue, XMLStreamWriter serializer)
            throws XMLStreamException {
        // A null value is written as an element with empty content.
        if (textValue == null) {
            textValue = "";
        }
        // The two-space indent and the trailing newline put one child per line, and they assume
        // the child sits directly under the root.
        serializer.writeCharacters("  ");
        serializer.writeStartElement(tagName);
        serializer.writeCharacters(textValue);
        serializer.writeEndElement();
        serializer.writeCharacters("\n");
    }

    public static void finishXmlDocument(XMLStreamWriter serializer) throws XMLStreamException {
        // This closes the root left open by getBaseXmlDocument. The output stream itself is not
        // closed here.
        serializer.writeEndElement();
        serializer.writeCharacters("\n");
        serializer.writeEndDocument();
        serializer.flush();
    }
}
