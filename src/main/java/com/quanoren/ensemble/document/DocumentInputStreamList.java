/*
 * Joins the bytes of several document streams into one InputStream, framed as '[' doc1 ',' doc2
 * ... ']'. Documents are added first, either as Document objects wrapped with the shared callback
 * or as ready-made DocumentInputStreams. read() then walks them in insertion order through a small
 * state machine. close() closes every added stream, whether it was read or not.
 */
package com.quanoren.ensemble.document;

import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DocumentInputStreamList extends InputStream {
    private final List<DocumentInputStream> documentList;
    private final PluginCallback callback;
    /**
     * Moves from StartArray to ReadAll on the first read, and to EndArray once the last document
     * is used up. It never goes back to StartArray.
     */
    private ReadState readState;
    /**
     * Index of the next document getNextStream will hand out, not of the one currently being read.
     */
    private int currentDocumentIndex;
    /**
     * Null before the first document is fetched and after all documents are used up.
     */
    private InputStream currentStream;

    private enum ReadState {
        StartArray,
        EndArray,
        ReadAll
    }

    public DocumentInputStreamList(PluginCallback callback) {
        this.documentList = new ArrayList<>();
        this.callback = Objects.requireNonNull(callback);
        this.readState = ReadState.StartArray;
        this.currentDocumentIndex = 0;
        this.currentStream = null;
    }

    /**
     * With documents "a" and "b", successive calls return '[', 'a', ',', 'b', ']', then -1 on
     * every call after. With no documents the output is just '[' then ']'.
     */
    @Override
    public int read() throws IOException {
        final int readByte;
        switch (this.readState) {
            case StartArray:
                this.readState = ReadState.ReadAll;
                this.currentDocumentIndex = 0;
                return '[';
            case EndArray:
                return -1;
            case ReadAll:
                if (this.currentStream == null) {
                    // Get the next document
                    this.currentStream = getNextStream();
                }
                if (this.currentStream == null) {
                    // There no more documents to retrieve
                    this.readState = ReadState.EndArray;
                    return ']';
                }
                readByte = this.currentStream.read();
                // The separator takes the place of the finished document's end-of-stream marker,
                // and the next document's first byte comes on the following call. An empty
                // document therefore leaves two commas in a row, so "a", "", "b" reads as [a,,b].
                if (readByte == -1) {
                    // This document is done, start the next time
                    this.currentStream = getNextStream();
                    if (this.currentStream == null) {
                        // No more documents
                        this.readState = ReadState.EndArray;
                        return ']';
                    }
                    return ',';
                }
                return readByte;
            default:
                return -1;
        }
    }

    /**
     * Closes the added streams but leaves readState as it is. Closing stops at the first stream
     * whose close throws.
     */
    @Override
    public void close() throws IOException {
        for (final DocumentInputStream docStream : this.documentList) {
            docStream.close();
        }
    }

    /**
     * Returns null once the index reaches the list size, which read() takes as the signal to emit
     * ']'.
     */
    private InputStream getNextStream() {
        if (this.currentDocumentIndex >= this.documentList.size()) {
            return null;
        }
        return this.documentList.get(this.currentDocumentIndex++);
    }

    /**
     * Documents added after read() has emitted ']' are never returned.
     */
    public void addDocument(Document document) {
        this.documentList.add(new DocumentInputStream(Objects.requireNonNull(document), this.callback));
    }

    public void addDocument(DocumentInputStream documentInputStream) {
        this.documentList.add(Objects.requireNonNull(documentInputStream));
    }

    public int getDocumentCount() {
        return this.documentList.size();
    }
}
