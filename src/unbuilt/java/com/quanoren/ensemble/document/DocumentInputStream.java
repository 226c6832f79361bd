/*
 * Streams a document's non-internal metadata fields and named streams as one JSON object, one byte
 * per read() call, so {"title":"a\"b","count":3} comes out as a sequence of single bytes. The
 * first read() builds the field list, and later calls step a state machine through braces, quoted
 * names, colons, values and separators. endFieldName decides quoting and single versus array form,
 * while readFieldValue and endFieldValue walk values and fields. Escapes are held in bufferVal or
 * pendingEscape between calls so that each call still returns exactly one byte.
 */
package com.quanoren.ensemble.document;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentFieldValue;
import com.quanoren.ensemble.sdk.model.StandardFields;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Presents a Document as a JSON stream.
 */

public class DocumentInputStream extends InputStream
{
    /**
     * read() dispatches on the current state; ReadFieldName and ReadFieldValue stay put, emitting
     * one byte per call, until their bytes run out.
     */
    private enum ReadState {
        StartDocument,
        EndDocument,
        StartFieldName,
        ReadFieldName,
        EndFieldName,
        StartFieldValue,
        ReadFieldValue,
        EndFieldValue,
        StartMultiValuedField
    }

    /**
     * Decides quoting: String and Stream values are wrapped in double quotes, Other values such as
     * numbers or booleans are written bare.
     */
    private enum DataType {
        String,
        Stream,
        Other
    };

    /**
     * Marks stream entries so they can share fieldValues with metadata names without clashing;
     * StartFieldName strips it before the name is written.
     */
    private static final String STREAM_NAME_PREFIX = "$__STREAM-";

    final private Document document;
    private ReadState readState = ReadState.StartDocument;
    final private PluginCallback callback;

    private List<String> fieldNames;
    private Map<String, DocumentFieldValue<?>> fieldValues;
    /**
     * Raw values of the current multi-valued field, walked by fieldValueIndex.
     */
    private List<String> multiValuedFieldValues;
    private int fieldValueIndex = 0;
    private int fieldNameIndex = 0;
    /**
     * Position in readBytes, reset for each name and each value.
     */
    private int readBytesIndex = 0;
    private String currentFieldName;
    private byte[] readBytes;
    private InputStream readStream;
    private DataType dataType;
    /**
     * Byte to emit right after an escaping backslash, -1 for none; name and value reading share it
     * since only one is active at a time.
     */
    private int bufferVal = -1;
    private String pendingEscape = "";
    final private int ASCII_DOUBLE_QUOTES = 0x22;
    final private int ASCII_BACK_SLASH = 0x5c;

    /**
     * Set by endFieldName when a field has more than one raw value, cleared by endFieldValue once
     * ']' is written.
     */
    private boolean isMultiValuedField = false;

    public DocumentInputStream (final Document document, final PluginCallback callback)
    {
        this.document = document;
        this.callback = callback;
    }

    @Override
    public int read() throws IOException
    {
        switch (readState) {
            case StartDocument:
            {
                // First call only: metadata names go into the list first, then stream fields are
                // appended after them.
                fieldValues = new HashMap<>();
                fieldNames = document.getMetadataNames().stream()
                        .filter(p -> !StandardFields.isInternal(p))
                        .collect(Collectors.toList());
                for (final String name: fieldNames) {
                    fieldValues.put(name, document.getMetadataValue(name));
                }

                List<String> streamNames = document.getStreamNames().stream()
                        .filter(p -> !StandardFields.isInternal(p))
                        .collect(Collectors.toList());
                for (final String name: streamNames) {
                    // A stream with this exact name is left out of the output.
                    if (name.equals("HCI_content"))
                        continue;

                    try {
                        // Every stream is opened here, before any field byte is produced; close()
                        // is what releases them if reading stops early.
                        final InputStream stream = callback.openNamedStream(document, name);
                        final String streamName = makeStreamName(name);
                        fieldValues.put(streamName, InputStreamDocumentFieldValue.builder()
                                .setStream(stream)
                                .build());
                        fieldNames.add(streamName);
                    } catch (ConfigurationException | PluginOperationFailedException ex) {
                        // Wrapped so plugin failures surface through read()'s IOException
                        // contract.
                        throw new IOException(ex);
                    }
                }
                readState = ReadState.StartFieldName;
                return '{';
            }

            case EndDocument:
                return -1;

            case StartFieldName:
                // Reached only when the field list is empty, giving "{}"; otherwise endFieldValue
                // closes the object.
                if (fieldNameIndex >= fieldNames.size()) {
                    readState = ReadState.EndDocument;
                    return '}';
                }

                currentFieldName = fieldNames.get(fieldNameIndex);
                if (currentFieldName.startsWith(STREAM_NAME_PREFIX)) {
                    readBytes = currentFieldName.substring(STREAM_NAME_PREFIX.length()).getBytes();
                } else {
                    readBytes = currentFieldName.getBytes();
                }
                readBytesIndex = 0;
                readState = ReadState.ReadFieldName;
                return ASCII_DOUBLE_QUOTES;

            case ReadFieldName:
                // Second half of an escape: a name a"b returns backslash, then the buffered quote,
                // so it is written "a\"b".
                if (bufferVal != -1) {
                    final int buffered = bufferVal;
                    bufferVal = -1;
                    return buffered;
                }
                if (readBytesIndex >= readBytes.length) {
                    readState = ReadState.EndFieldName;
                    return ASCII_DOUBLE_QUOTES;
                }
                // Masking keeps bytes above 0x7f in 0..255 so they are never mistaken for -1, end
                // of stream.
                final int nameByte = readBytes[readBytesIndex++] & 0xff;
                if ((nameByte == ASCII_DOUBLE_QUOTES) || (nameByte == ASCII_BACK_SLASH)) {
                    bufferVal = nameByte;
                    return ASCII_BACK_SLASH;
                }
                return nameByte;

            case EndFieldName:
                return endFieldName();

            case StartFieldValue:
                readState = ReadState.ReadFieldValue;
                readBytesIndex = 0;
                switch (dataType) {
                case String:
                case Stream:
                    // field value is surrounded by double quotes, start with first quote
                    return ASCII_DOUBLE_QUOTES;
                default:
                    // A bare field with no raw value is written as null, while a quoted type with
                    // no value becomes ""; the first byte is returned here, so readFieldValue
                    // continues from index 1.
                    if (readBytes.length == 0) {
                        readBytes = "null".getBytes();
                    }
                    return readBytes[readBytesIndex++] & 0xff;
                }

            case ReadFieldValue:
                return readFieldValue();

            case EndFieldValue:
                return endFieldValue();

            case StartMultiValuedField:
                readState = ReadState.StartFieldValue;
                DocumentFieldValue<?> fields = fieldValues.get(currentFieldName);
                // Copied into a list so values can be indexed; their order follows the set's
                // iteration.
                multiValuedFieldValues = fields.getAllRawValues().stream().collect(Collectors.toList());
                fieldValueIndex = 0;
                readBytes = multiValuedFieldValues.get(fieldValueIndex).getBytes();
                return '[';

            default:
                return -1;
        }
    }

    @Override
    public void close() throws IOException
    {
        // Nothing was opened if read() never ran.
        if (fieldValues == null)
            return;
        IOException lastIOException = null;
        for (final DocumentFieldValue<?> value: fieldValues.values()) {
            if (!(value instanceof InputStreamDocumentFieldValue))
                continue;
            final InputStream stream = (InputStream)value.getFirstValue();
            if (stream == null)
                continue;
            try {
                stream.close();
            } catch (IOException ex) {
                // Keeps going so every stream gets a close call; only the last failure is
                // rethrown.
                lastIOException = ex;
            }
        }
        if (lastIOException != null)
            throw lastIOException;
    }

    private int endFieldName()
    {
        DocumentFieldValue<?> obj = fieldValues.get(currentFieldName);
        Set<?> vals = obj.getAllRawValues();
        // Zero or one raw value takes the single-value path; values x and y of a string field are
        // written as ["x","y"].
        if (vals != null && vals.size() > 1) {
            isMultiValuedField = true;
        } else {
            isMultiValuedField = false;
        }

        switch (obj.getType()) {
        case STRING:
        case TEXT:
        case DATE:
        case UUID:
            dataType = DataType.String;
            break;
        case STREAM:
            dataType = DataType.Stream;
            break;
        default:
            dataType = DataType.Other;
        }

        if (isMultiValuedField) {
            readState = ReadState.StartMultiValuedField;
        } else {
            if (dataType == DataType.Stream) {
                // Stream values are pulled from the InputStream rather than from readBytes.
                readStream = (InputStream)obj.getFirstValue();
            } else if (obj.getFirstRawValue() == null) {
                // no raw value: write an empty value
                readBytes = "".getBytes();
            } else {
                readBytes = obj.getFirstRawValue().getBytes();
            }
            readState = ReadState.StartFieldValue;
        }
        // we got the field name, now output the next JSON character: ':'
        return ':';
    }

    private int readFieldValue() throws IOException
    {
        boolean isEnd = false;
        int retVal = -1;

        if (bufferVal != -1) {
            retVal = bufferVal;
            bufferVal = -1;
            return retVal;
        }

        if (!pendingEscape.isEmpty()) {
            retVal = pendingEscape.charAt(0);
            pendingEscape = pendingEscape.substring(1);
            return retVal;
        }

        if (dataType == DataType.Stream) {
            if (readStream == null) {
                retVal = -1;
            } else {
                retVal = readStream.read();
            }
            // The stream is closed as soon as it is exhausted.
            if (retVal == -1) {
                if (readStream != null) {
                    readStream.close();
                }
                isEnd = true;
            }
        } else if (readBytesIndex >= readBytes.length) {
            isEnd = true;
        } else {
            retVal = readBytes[readBytesIndex++] & 0xff;
        }

        // Quoted types return the closing quote now and write the separator on the next call; bare
        // values have no closing quote, so the separator is returned in this same call.
        if (isEnd) {
            readState = ReadState.EndFieldValue;
            switch (dataType) {
            case String:
            case Stream:
                // field value is surrounded by double quotes, end with second quote
                return ASCII_DOUBLE_QUOTES;
            default:
                // we don't surround numbers or boolean with quotes
                return endFieldValue();
            }
        }

        if (retVal < 0x20) {
            pendingEscape = String.format("u%04x", retVal);
            return ASCII_BACK_SLASH;
        }
        if ((retVal == ASCII_DOUBLE_QUOTES) || (retVal == ASCII_BACK_SLASH)) {
           bufferVal = retVal;
           return ASCII_BACK_SLASH;
        }
        bufferVal = -1;
        return retVal;
    }

    private int endFieldValue()
    {
        // After the last array value ']' is returned while the state stays EndFieldValue, so the
        // next call takes the else branch and writes ',' or '}'.
        if (isMultiValuedField) {
            ++fieldValueIndex;
            if (fieldValueIndex >= multiValuedFieldValues.size()) {
                isMultiValuedField = false;
                return ']';
            }
            readBytes = multiValuedFieldValues.get(fieldValueIndex).getBytes();
            readState = ReadState.StartFieldValue;
        } else {
            // A finished field advances the name index; after the last one the object is closed.
            ++fieldNameIndex;
            if (fieldNameIndex >= fieldNames.size()) {
                readState = ReadState.EndDocument;
                return '}';
            }
            readState = ReadState.StartFieldName;
        }
        return ',';
    }

    private String makeStreamName(final String name)
    {
        return STREAM_NAME_PREFIX + name;
    }

    /**
     * Bytes are generated from state that is consumed as it goes, so mark and reset are not
     * offered.
     */
    @Override
    public boolean markSupported()
    {
        return false;
    }
}
