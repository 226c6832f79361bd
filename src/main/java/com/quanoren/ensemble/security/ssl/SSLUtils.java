/*
 * Fetches the first certificate a server presents, using a TLS context whose trust manager accepts
 * any chain. It connects over TLS directly or, for LDAP, first sends a StartTLS extended request
 * on a plain socket. The LDAP path writes a hand-built BER request, reads the whole response and
 * checks its result code. Only then does it layer TLS over the same socket. Both paths end in
 * getServerCertificate, while getNewKeyStore is independent and returns an empty key store.
 */
package com.quanoren.ensemble.security.ssl;

import com.quanoren.commons.exception.HDSRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Fetches the certificate a server presents, so that it can be trusted: over a TLS socket, or over
 * an LDAP connection upgraded with StartTLS.
 */
public class SSLUtils {
    /** The object identifier of the LDAP StartTLS extended operation (RFC 4511). */
    private static final String START_TLS_OID = "1.3.6.1.4.1.1466.20037";

    /**
     * Single-byte BER tags; the last three are the LDAP ExtendedRequest, ExtendedResponse and
     * requestName [0] tags.
     */
    private static final int BER_INTEGER = 0x02;
    private static final int BER_ENUMERATED = 0x0a;
    private static final int BER_SEQUENCE = 0x30;
    private static final int LDAP_EXTENDED_REQUEST = 0x77;
    private static final int LDAP_EXTENDED_RESPONSE = 0x78;
    private static final int LDAP_REQUEST_NAME = 0x80;

    private SSLUtils() {
    }

    /**
     * Returns the certificate the server at host:port presents in a TLS handshake.
     */
    public static Certificate getSSLCertificate(final String host, final int port)
            throws IOException, GeneralSecurityException {
        // No SecureRandom is passed here, so SSLContext.init falls back to its default source of
        // randomness.
        try (SSLSocket socket = (SSLSocket) getTrustAllContext(null).getSocketFactory().createSocket(host, port)) {
            return getServerCertificate(socket);
        }
    }

    /**
     * Returns the certificate the LDAP server at host:port presents after a StartTLS request.
     */
    public static Certificate getLdapCertificate(final SecureRandom secureRandom, final String host, final int port)
            throws IOException, GeneralSecurityException {
        try (Socket plain = new Socket(host, port)) {
            // StartTLS must succeed on the plain stream before any TLS bytes are sent; if it
            // throws, try-with-resources still closes the plain socket.
            startTls(plain.getInputStream(), plain.getOutputStream());
            // Layers TLS over the already connected socket; autoClose true makes closing the SSL
            // socket close the plain one as well.
            try (SSLSocket socket = (SSLSocket) getTrustAllContext(secureRandom).getSocketFactory()
                    .createSocket(plain, host, port, true)) {
                return getServerCertificate(socket);
            }
        }
    }

    /**
     * Returns a new empty key store of the default type, loaded and ready for entries.
     */
    public static KeyStore getNewKeyStore() {
        try {
            // load(null, null) initializes the store as empty; without it, adding entries throws
            // KeyStoreException.
            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            return keyStore;
        } catch (final GeneralSecurityException | IOException e) {
            // Checked failures are rethrown unchecked, so callers need no throws clause.
            throw new HDSRuntimeException(e);
        }
    }

    private static Certificate getServerCertificate(final SSLSocket socket) throws IOException {
        socket.startHandshake();
        // startHandshake throws IOException if the handshake fails; element 0 of the peer chain is
        // the server's own certificate, later ones its issuers.
        return socket.getSession().getPeerCertificates()[0];
    }

    /**
     * The certificate is fetched to be trusted afterwards, so the handshake accepts any server.
     */
    private static SSLContext getTrustAllContext(final SecureRandom secureRandom) throws GeneralSecurityException {
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkClientTrusted(final X509Certificate[] certs, final String authType) {
                // don't check
            }

            @Override
            public void checkServerTrusted(final X509Certificate[] certs, final String authType) {
                // don't check
            }
        } }, secureRandom);
        return context;
    }

    /**
     * Sends the StartTLS extended request (message id 1) and reads the extended response; a
     * result code other than success(0) is an error.
     */
    private static void startTls(final InputStream in, final OutputStream out) throws IOException {
        final byte[] oid = START_TLS_OID.getBytes(StandardCharsets.US_ASCII);
        // Nine header bytes precede the OID: the 22-byte OID gives a 31-byte request with outer
        // length 29 and extended-request length 24.
        final byte[] request = new byte[oid.length + 9];
        request[0] = BER_SEQUENCE;
        // Each length is written as a single BER short-form byte.
        request[1] = (byte) (oid.length + 7);
        request[2] = BER_INTEGER;
        request[3] = 1;
        request[4] = 1;
        request[5] = LDAP_EXTENDED_REQUEST;
        request[6] = (byte) (oid.length + 2);
        // The request name is the OID as ASCII text, since LDAPOID is an OCTET STRING.
        request[7] = (byte) LDAP_REQUEST_NAME;
        request[8] = (byte) oid.length;
        System.arraycopy(oid, 0, request, 9, oid.length);
        out.write(request);
        out.flush();

        final DataInputStream message = new DataInputStream(in);
        expectTag(message, BER_SEQUENCE);
        // Reading the full message body leaves no LDAP bytes pending on the socket when the TLS
        // handshake starts.
        final byte[] body = new byte[readLength(message)];
        message.readFully(body);

        final DataInputStream response = new DataInputStream(new ByteArrayInputStream(body));
        expectTag(response, BER_INTEGER);
        // Skips past the echoed messageID value.
        response.skipBytes(readLength(response));
        expectTag(response, LDAP_EXTENDED_RESPONSE);
        // The ExtendedResponse length is read only to move on to its first element, the result
        // code.
        readLength(response);
        expectTag(response, BER_ENUMERATED);
        int resultCode = 0;
        // Builds the result code big-endian from its content bytes, e.g. 0x01 0x02 gives 258.
        for (int length = readLength(response); length > 0; length--) {
            resultCode = (resultCode << 8) | response.readUnsignedByte();
        }
        if (resultCode != 0) {
            throw new IOException("LDAP StartTLS request refused with result code " + resultCode);
        }
    }

    private static void expectTag(final DataInputStream in, final int tag) throws IOException {
        final int found = in.readUnsignedByte();
        if (found != tag) {
            throw new IOException(String.format("Unexpected LDAP response: tag 0x%02x, expected 0x%02x", found, tag));
        }
    }

    private static int readLength(final DataInputStream in) throws IOException {
        final int first = in.readUnsignedByte();
        // BER short form: a first byte below 0x80 is the length itself.
        if (first < 0x80) {
            return first;
        }
        int length = 0;
        // Long form: the low seven bits count the big-endian length bytes that follow, e.g. 0x82
        // 0x01 0x00 gives 256.
        for (int i = first & 0x7f; i > 0; i--) {
            length = (length << 8) | in.readUnsignedByte();
        }
        return length;
    }
}
