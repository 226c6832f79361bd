package com.quanoren.commons.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * Specialized class for writing XML. It simplifies lots of common operations by allowing the writing of an XML tag
 * name plus attribute at once.
 */
public class XMLWriter {

    public static final int OPENING = 0, CLOSING = 1, NO_CONTENT = 2;

    protected StringBuilder buffer;

    /**
     * If set, this <code>Writer</code> will be used directly instead of a local String buffer. This is especially
     * useful when creating large XML documents.
     */
    protected Writer writer = null;

    private static char[] XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n".toCharArray();

    private static char[] XSL_HEADER_PREFIX = "<?xml-stylesheet type=\"text/xsl\" href=\"".toCharArray();

    private static char[] XSL_HEADER_SUFFIX = "\"?>".toCharArray();

    private static char[] XMLNS_CHARS = " xmlns".toCharArray();

    private static char[] CDATA_OPEN_CHARS = "<![CDATA[".toCharArray();

    private static char[] CDATA_CLOSE_CHARS = "]]>".toCharArray();

    private static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * Creates a buffered XMLWriter.
     */
    public XMLWriter() {
        initBuffer(DEFAULT_BUFFER_SIZE);
    }

    /**
     * Creates a buffered XMLWriter.
     *
     * @param bufferSize Initial size of the buffer.
     */
    public XMLWriter(int bufferSize) {
        initBuffer(bufferSize);
    }

    /**
     * Creates an unbuffered XMLWriter, which writes to the given <code>Writer</code>.
     *
     * @param writer <code>Writer</code> for direct writing.
     */
    public XMLWriter(Writer writer) {
        this.writer = writer;
    }

    /**
     * Generates a String representation of what has been written with this <code>XMLWriter</code>, if it's buffered,
     * and the class name otherwise.
     *
     * @return String representation of the this <code>XMLWriter</code>.
     */
    @Override
    public String toString() {
        if (writer != null) {
            return "XMLWriter(" + writer.getClass().getName() + ")";
        }
        return buffer.toString();
    }

    /**
     * Writes a property, i.e., &lt;namespace:tag_name&gt;value&lt;/namespace:tag_name&gt;.
     *
     * @param namespace   Namespace of the tag.
     * @param namespaceInfo URI of the namespace.
     * @param name      Name of the tag.
     * @param value     Value stored between opening and closing tags.
     * @throws java.io.IOException Exception while writing.
     */
    public void writeProperty(String namespace, String namespaceInfo, String name, String value) throws IOException {
        writeElement(namespace, namespaceInfo, name, (String[][]) null, OPENING);
        append(value);
        writeElement(namespace, namespaceInfo, name, (String[][]) null, CLOSING);
    }

    /**
     * Writes a property, i.e., &lt;namespace:tag_name&gt;value&lt;/namespace:tag_name&gt;.
     *
     * @param namespace Namespace of the tag.
     * @param name      Name of the tag.
     * @param value     Value stored between opening and closing tags.
     * @throws java.io.IOException Exception while writing.
     */
    public void writeProperty(String namespace, String name, String value) throws IOException {
        writeElement(namespace, name, OPENING);
        append(value);
        writeElement(namespace, name, CLOSING);
    }

    /**
     * Writes an empty (contentless) property, i.e., &lt;namespace:tag_name/&gt;.
     *
     * @param namespace Namespace of the tag.
     * @param name      Name of the tag.
     * @throws java.io.IOException Exception while writing.
     */
    public void writeProperty(String namespace, String name) throws IOException {
        writeElement(namespace, name, NO_CONTENT);
    }

    /**
     * Writes an element, i.e., &lt;namespace:tag_name&gt;. Depending on the value of <code>type</code>, the element
     * can be an opening tag, a closing tag or a contentless tag.
     *
     * @param namespace Namespace of the tag.
     * @param name      Name of the tag.
     * @param type      Type of tag: OPENING, CLOSING or NO_CONTENT.
     * @throws IOException Exception while writing.
     */
    public void writeElement(String namespace, String name, int type) throws IOException {
        writeElement(namespace, null, name, (String[][]) null, type);
    }

    /**
     * Writes an element, i.e., &lt;namespace:tag_name attribute_name="attribute_value"&gt;. Depending on the value of
     * <code>type</code>, the element can be an opening tag, a closing tag or a contentless tag.
     *
     * @param namespace     Namespace of the tag.
     * @param namespaceInfo Namespace information.
     * @param name          Name of the tag.
     * @param attributeName Attribute name.
     * @param attributeValue Attribute value.
     * @param type          Type of tag: OPENING, CLOSING or NO_CONTENT.
     * @throws IOException Exception while writing.
     */
    public void writeElement(
            String namespace, String namespaceInfo, String name, String attributeName, String attributeValue,
            int type
                            )
            throws IOException {
        String[][] attributes = {
                { attributeName, attributeValue }
        };
        writeElement(namespace, namespaceInfo, name, attributes, type);
    }

    /**
     * Writes an element, i.e., &lt;namespace:tag_name attribute_name="attribute_value"&gt;. Depending on the value of
     * <code>type</code>, the element can be an opening tag, a closing tag or a contentless tag.
     *
     * @param namespace     Namespace of the tag.
     * @param namespaceInfo Namespace information.
     * @param name          Name of the tag.
     * @param attributes    Attributes of the tag.
     * @param type          Type of tag: OPENING, CLOSING or NO_CONTENT.
     * @throws IOException Exception while writing.
     */
    public void writeElement(String namespace, String namespaceInfo, String name, String[][] attributes, int type)
            throws IOException {
        switch (type) {
            case OPENING:
                append('<');
                if (namespace != null) {
                    append(namespace);
                    append(':');
                }
                append(name);
                if (namespaceInfo != null) {
                    append(XMLNS_CHARS);
                    if (namespace != null) {
                        append(':');
                        append(namespace);
                    }
                    append("=\"");
                    append(namespaceInfo);
                    append('"');
                }
                if (attributes != null) {
                    writeAttributes(attributes);
                }
                append('>');
                break;
            case CLOSING:
                append("</");
                if (namespace != null) {
                    append(namespace);
                    append(':');
                }
                append(name);
                append('>');
                break;
            default:
                append('<');
                if (namespace != null) {
                    append(namespace);
                    append(':');
                }
                append(name);
                if (namespaceInfo != null) {
                    append(XMLNS_CHARS);
                    if (namespace != null) {
                        append(':');
                        append(namespace);
                    }
                    append("=\"");
                    append(namespaceInfo);
                    append('"');
                }
                if (attributes != null) {
                    writeAttributes(attributes);
                }
                append("/>");
                break;
        }
    }

    /**
     * Writes an element text.
     *
     * @param text Text to write.
     * @throws java.io.IOException Exception while writing.
     */
    public void writeText(String text) throws IOException {
        append(text);
    }

    /**
     * Writes character data (CDATA) into an XML file.
     *
     * @param data CDATA to write.
     * @throws java.io.IOException Exception while writing.
     */
    public void writeCData(String data) throws IOException {
        append(CDATA_OPEN_CHARS);
        append(data);
        append(CDATA_CLOSE_CHARS);
    }

    /**
     * Writes a standard XML header into the XML.
     *
     * @throws java.io.IOException Exception while writing.
     * @see #writeXSLHeader(String)
     */
    public void writeXMLHeader() throws IOException {
        append(XML_HEADER);
    }

    /**
     * Writes an XSL reference.
     *
     * @param href Location of the XSL file.
     * @throws java.io.IOException Exception while writing.
     * @see #writeXMLHeader()
     */
    public void writeXSLHeader(String href) throws IOException {
        append(XSL_HEADER_PREFIX);
        append(href);
        append(XSL_HEADER_SUFFIX);
    }

    /**
     * Writes a set of attributes into this <code>XMLWriter</code>.
     *
     * @param attributes Attributes to write.
     * @throws java.io.IOException Exception while writing.
     */
    private void writeAttributes(String[][] attributes) throws IOException {
        for (String[] attribute : attributes) {
            append(' ');
            append(attribute[0]);
            append("=\"");
            append(attribute[1]);
            append('"');
        }
    }

    /**
     * Initializes the String buffer.
     *
     * @param size Initial size of the buffer.
     */
    private void initBuffer(int size) {
        if (writer == null) {
            buffer = new StringBuilder(size);
        }
    }

    /**
     * Returns the current length of the buffer. If a Writer is used, it returns 0.
     *
     * @return Length of the buffer.
     */
    public int length() {
        return ((buffer == null) ? 0 : buffer.length());
    }

    /**
     * Appends an XML chunk to this <code>XMLWriter</code>.
     *
     * @param s XML chunk to append.
     * @throws java.io.IOException Exception while writing.
     */
    private void append(String s) throws IOException {
        if (writer != null) {
            writer.write(s);
        } else {
            buffer.append(s);
        }
    }

    /**
     * Appends an XML character to this <code>XMLWriter</code>.
     *
     * @param c XML character to append.
     * @throws java.io.IOException Exception while writing.
     */
    private void append(char c) throws IOException {
        if (writer != null) {
            writer.write(c);
        } else {
            buffer.append(c);
        }
    }

    /**
     * Appends a set of XML characters to this <code>XMLWriter</code>.
     *
     * @param chars XML characters to append.
     * @throws java.io.IOException Exception while writing.
     */
    private void append(char[] chars) throws IOException {
        if (writer != null) {
            writer.write(chars);
        } else {
            buffer.append(chars);
        }
    }
}
