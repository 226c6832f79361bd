/*
 * Streams a Document as JSON-style text, one byte per read() call, driven by the ReadState machine
 * in read(). The first read gathers non-internal metadata values and opens the non-internal named
 * streams other than HCI_content through the PluginCallback. Later reads walk fieldNames and emit
 * each name in quotes, a colon, then the value: quoted for string-like and stream types, bare
 * otherwise, or as a bracketed list when a field has more than one raw value. Escapes carry over
 * between calls through bufferVal and pendingBytes, and close() closes the opened field streams.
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

public class DocumentInputStream extends InputStream {
    /**
     * Marks the entries in fieldNames and fieldValues that hold opened named streams; the prefix
     * is stripped again when the name is written, so a stream "body" is stored as "$__STREAM-body"
     * but emitted as "body".
     */
    private static final String STREAM_NAME_PREFIX = "$__STREAM-";
    private final Document document;
    /**
     * Current position in the output grammar; each read() emits one byte for this state and
     * usually moves it on.
     */
    private ReadState readState = ReadState.StartDocument;
    private final PluginCallback callback;
    private List<String> fieldNames;
    private Map<String, DocumentFieldValue<?>> fieldValues;
    private List<String> multiValuedFieldValues;
    /**
     * Position within multiValuedFieldValues while a bracketed list is being written; reset to
     * zero when a list starts.
     */
    private int fieldValueIndex = 0;
    private int fieldNameIndex = 0;
    /**
     * Next byte of readBytes to emit, reset to zero at the start of each name and each value.
     */
    private int readBytesIndex = 0;
    private String currentFieldName;
    private byte[] readBytes;
    private InputStream readStream;
    private DataType dataType;
    /**
     * One byte held back to emit after a backslash escape; -1 means nothing is held, which cannot
     * collide with a real byte because bytes are masked into the range 0 to 255.
     */
    private int bufferVal = -1;
    // remaining characters of a pending unicode escape sequence
    private byte[] pendingBytes = new byte[0];
    /**
     * Next index into pendingBytes; it equals the array length when no unicode escape is pending.
     */
    private int pendingIndex = 0;
    // Double quotes ASCII code
    private final int ASCII_DOUBLE_QUOTES = 34;
    // Backslash ASCII code
    private final int ASCII_BACK_SLASH = 92;
    // check if a field contains multiple values
    private boolean isMultiValuedField = false;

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

    private enum DataType {
        String,
        Stream,
        Other
    }

    /**
     * Nothing is read here; fields are gathered and named streams opened only on the first read().
     */
    public DocumentInputStream(Document document, PluginCallback callback) {
        this.document = document;
        this.callback = callback;
    }

    @Override
    public int read() throws IOException {
        // Every branch returns exactly one byte value or -1, so a caller gets the whole document
        // only through repeated calls.
        switch (this.readState) {
            case StartDocument:
                // init field names
                this.fieldValues = new HashMap<>();
                // Stream fields are appended after these metadata names, so all metadata fields
                // are written before any stream field.
                this.fieldNames = document.getMetadataNames().stream()
                        .filter(p -> !StandardFields.isInternal(p))
                        .collect(Collectors.toList());
                for (final String name : this.fieldNames) {
                    this.fieldValues.put(name, this.document.getMetadataValue(name));
                }
                // handle field stream
                final List<String> streamNames = document.getStreamNames().stream()
                        .filter(p -> !StandardFields.isInternal(p))
                        .collect(Collectors.toList());
                for (final String name : streamNames) {
                    if (name.equals("HCI_content")) {
                        continue;
                    }
                    try {
                        final InputStream stream = this.callback.openNamedStream(this.document, name);
                        final String streamName = makeStreamName(name);
                        this.fieldValues.put(streamName, InputStreamDocumentFieldValue.builder().setStream(stream).build());
                        this.fieldNames.add(streamName);

                    } catch (final ConfigurationException | PluginOperationFailedException ex) {
                        // Callback failures are wrapped because read() can only throw IOException.
                        throw new IOException(ex);
                    }

                }
                this.readState = ReadState.StartFieldName;
                return '{';
            case EndDocument:
                return -1;
            case StartFieldName:
                // end of document
                if (this.fieldNameIndex >= this.fieldNames.size()) {
                    this.readState = ReadState.EndDocument;
                    return '}';
                }
                this.currentFieldName = this.fieldNames.get(fieldNameIndex);
                if (this.currentFieldName.startsWith(STREAM_NAME_PREFIX)) {
                    this.readBytes = this.currentFieldName.substring(STREAM_NAME_PREFIX.length()).getBytes();
                } else {
                    this.readBytes = this.currentFieldName.getBytes();
                }
                this.readBytesIndex = 0;
                this.readState = ReadState.ReadFieldName;
                return '\"';
            case ReadFieldName:
                // Emits the quote or backslash held back by the escape below before advancing
                // through readBytes.
                if (this.bufferVal != -1) {
                    final int buffered = this.bufferVal;
                    this.bufferVal = -1;
                    return buffered;
                }
                // end of field name
                if (this.readBytesIndex >= this.readBytes.length) {
                    this.readState = ReadState.EndFieldName;
                    return '\"';
                }
                final int nameByte = this.readBytes[this.readBytesIndex++] & 0xFF;
                // A quote or backslash in a name is written as a backslash now and the byte itself
                // on the next call, so a"b comes out as a\"b.
                if ((nameByte == this.ASCII_DOUBLE_QUOTES) || (nameByte == this.ASCII_BACK_SLASH)) {
                    this.bufferVal = nameByte;
                    return this.ASCII_BACK_SLASH;
                }
                return nameByte;
            case EndFieldName:
                return this.endFieldName();
            case StartFieldValue:
                this.readState = ReadState.ReadFieldValue;
                this.readBytesIndex = 0;
                // Quoted types return only the opening quote and leave their bytes to
                // ReadFieldValue; bare types have no quote, so the first value byte is returned
                // here, and an empty value is written as the word null.
                switch (this.dataType) {
                    case String:
                    case Stream:
                        return '\"';
                    default:
                        if (this.readBytes.length == 0) {
                            this.readBytes = "null".getBytes();
                        }
                        return this.readBytes[this.readBytesIndex++];
                }
            case ReadFieldValue:
                return readFieldValue();
            case EndFieldValue:
                return endFieldValue();
            case StartMultiValuedField:
                // Loads the first element into readBytes and passes through StartFieldValue, so
                // each element gets its own opening quote; endFieldValue loads the later elements.
                this.readState = ReadState.StartFieldValue;
                final DocumentFieldValue<?> fields = this.fieldValues.get(currentFieldName);
                multiValuedFieldValues = fields.getAllRawValues().stream().collect(Collectors.toList());
                fieldValueIndex = 0;
                this.readBytes = multiValuedFieldValues.get(fieldValueIndex).getBytes();
                // ensure the beginning of multi-valued field
                return '[';
            default:
                return -1;
        }

    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public void close() throws IOException {
        // fieldValues is still null if read() was never called, and then no streams were opened.
        if (this.fieldValues != null) {
            IOException lastIOException = null;
            for (final DocumentFieldValue<?> value : this.fieldValues.values()) {
                if (value instanceof InputStreamDocumentFieldValue) {
                    final InputStream stream = (InputStream) value.getFirstValue();
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (final IOException ex) {
                            // Later streams are still closed after a failure; only the last
                            // IOException is rethrown once all have been tried.
                            lastIOException = ex;
                        }
                    }
                }
            }
            if (lastIOException != null) {
                throw lastIOException;
            }
        }
    }

    /**
     * Decides how the current field's value is written. More than one raw value selects a
     * bracketed list, and the field type picks quoted text (STRING, TEXT, DATE, UUID), a raw
     * stream, or bare bytes. It always returns the ':' between name and value.
     */
    private int endFieldName() {
        final DocumentFieldValue<?> obj = this.fieldValues.get(this.currentFieldName);
        final Set<?> vals = obj.getAllRawValues();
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
                this.dataType = DataType.String;
                break;
            case STREAM:
                this.dataType = DataType.Stream;
                break;
            default:
                this.dataType = DataType.Other;
                break;
        }
        if (isMultiValuedField) {
            this.readState = ReadState.StartMultiValuedField;
        } else {
            if (this.dataType == DataType.Stream) {
                this.readStream = (InputStream) obj.getFirstValue();
            } else if (obj.getFirstRawValue() == null) {
                // A missing raw value becomes empty bytes, which are written as "" for quoted
                // types and as null for bare types.
                this.readBytes = "".getBytes();
            } else {
                this.readBytes = obj.getFirstRawValue().getBytes();
            }
            this.readState = ReadState.StartFieldValue;
        }
        return ':';
    }

    /**
     * Produces the next byte of a value: a held-back escaped byte comes first, then the rest of a
     * unicode escape, then new data from the stream or from readBytes.
     */
    private int readFieldValue() throws IOException {
        boolean isEnd = false;
        int retVal = -1;
        if (this.bufferVal != -1) {
            retVal = this.bufferVal;
            this.bufferVal = -1;
            return retVal;
        }
        if (this.pendingIndex < this.pendingBytes.length) {
            return this.pendingBytes[this.pendingIndex++];
        }
        if (this.dataType == DataType.Stream) {
            if (this.readStream == null) {
                retVal = -1;
            } else {
                retVal = this.readStream.read();
            }
            if (retVal == -1) {
                if (this.readStream != null) {
                    this.readStream.close();
                }
                isEnd = true;
            }
        } else if (this.readBytesIndex >= this.readBytes.length) {
            isEnd = true;
        } else {
            retVal = this.readBytes[this.readBytesIndex++] & 0xFF;
        }
        if (isEnd) {
            this.readState = ReadState.EndFieldValue;
            // Quoted values end with a closing quote and leave the separator to the next read;
            // bare values have no closing character, so the separator comes at once, and the value
            // 5 reads as 5 then ','.
            switch (this.dataType) {
                case String:
                case Stream:
                    return '\"';
                default:
                    return endFieldValue();
            }
        } else {
            // Double quotes and backslashes are preceded by a backslash; the char itself is returned on the next read.
            // Control characters are written as a backslash followed by a unicode escape on the next reads.
            if ((retVal == this.ASCII_DOUBLE_QUOTES) || (retVal == this.ASCII_BACK_SLASH)) {
                this.bufferVal = retVal;
                return this.ASCII_BACK_SLASH;
            } else if (retVal < 0x20) {
                // For a newline, 0x0A, this returns a backslash now and then u, 0, 0, 0, a on the
                // next five reads.
                this.pendingBytes = String.format("u%04x", retVal).getBytes();
                this.pendingIndex = 0;
                return this.ASCII_BACK_SLASH;
            } else {
                this.bufferVal = -1;
                return retVal;
            }
        }

    }

    /**
     * Returns the separator after a value. Inside a list it moves to the next element and returns
     * ',' or, after the last one, ']' with the flag cleared; the state stays EndFieldValue, so the
     * next read comes back here and takes the field branch to emit ',' or '}'.
     */
    private int endFieldValue() {
        if (isMultiValuedField) {
            fieldValueIndex++;
            if (fieldValueIndex >= multiValuedFieldValues.size()) {
                isMultiValuedField = false;
                return ']';
            }
            readBytes = multiValuedFieldValues.get(fieldValueIndex).getBytes();
            readState = ReadState.StartFieldValue;
            return ',';
        } else {
            this.fieldNameIndex++;
            if (this.fieldNameIndex >= this.fieldNames.size()) {
                this.readState = ReadState.EndDocument;
                return '}';
            }

            this.readState = ReadState.StartFieldName;
            return ',';
        }
    }

    private String makeStreamName(final String name) {
        return STREAM_NAME_PREFIX + name;
    }

}
