/*
 * Static helpers for moving bytes and text between streams, readers, files, URLs and system
 * class-path resources, plus SHA-384 hashing and hex encoding. Text reads funnel into
 * getReaderContentsAsString and byte copies into copy loops over a fixed buffer. generateHash
 * drains a HashingInputStream so the digest sees each byte read. Ownership varies: some helpers
 * close the streams they are given and others leave them open. Failures either propagate as
 * IOException or are logged and turned into a fallback value.
 */
package com.quanoren.commons.io;

import com.quanoren.commons.util.logging.RISLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

import javax.xml.transform.stream.StreamSource;

public class IOUtils {

  private static final RISLogger log = RISLogger.getLogger();
  private static final String SHA384 = "SHA-384";
  private static final int BUFFER_SIZE = 10 * 1024;
  /**
   * One shared stateless instance: available is 0 and each read reports end of stream, so every
   * caller can use the same object.
   */
  private static final InputStream EMPTY_INPUT_STREAM = new InputStream() {
    @Override
    public int available() throws IOException {
      return 0;
    }

    @Override
    public int read() throws IOException {
      return -1;
    }
  };

  public static void writeFile(final String contents, final String targetFile) throws IOException {
    // FileWriter encodes with the platform default charset and truncates any existing file.
    final Writer writer = new FileWriter(new File(targetFile));
    final PrintWriter printWriter = new PrintWriter(writer);
    try {
      printWriter.write(contents);
    } finally {
      // Closing the PrintWriter also closes the FileWriter it wraps, so the second close has no
      // further effect.
      printWriter.close();
      writer.close();
    }
  }

  /**
   * Write Atomic File writes the stream to a temporary file next to the target
   * and then moves it atomically into place.
   *
   * @param path
   * @param inputStream
   * @throws IOException
   */
  public static void writeAtomicFile(final Path path, final InputStream inputStream) throws IOException {
    // The temp file is created in the target's own directory, with the target's name as prefix and
    // the default .tmp suffix, so the later move stays on one file system.
    final Path tmpPath = Files.createTempFile(path.getParent(), path.getFileName().toString(), null);
    try {
      final FileOutputStream fos = new FileOutputStream(tmpPath.toFile());

      copyAndCloseStream(fos, inputStream);
      // Readers of the target see either the old content or the complete new file. If the file
      // system cannot move atomically, AtomicMoveNotSupportedException propagates.
      Files.move(tmpPath, path, StandardCopyOption.ATOMIC_MOVE);
    } finally {
      // After a successful move the temp path no longer exists, so this only removes what a failed
      // copy or move left behind.
      Files.deleteIfExists(tmpPath);
    }
  }

  public static InputStream emptyInputStream() {
    return EMPTY_INPUT_STREAM;
  }

  public static InputStream getInputStreamFromStringWriter(
      final StringWriter stringWriter) {
    // getBytes encodes with the platform default charset.
    final byte[] bytes = stringWriter.toString().getBytes();
    return new ByteArrayInputStream(bytes);
  }

  public static String getURLContentsAsString(final URL sourceURL)
      throws IOException {
    final URLConnection connection = sourceURL.openConnection();
    final InputStream inputStream = connection.getInputStream();
    // getReaderContentsAsString closes the reader, which also closes the connection's stream.
    return getStreamContentsAsString(inputStream);
  }

  public static String getValidURLContentsAsString(final String url) {
    try {
      final URLConnection connection = new URL(url).openConnection();
      final InputStream inputStream = connection.getInputStream();
      return getStreamContentsAsString(inputStream);
    } catch(Exception e) {
      log.log(Level.WARNING, "Unable to get valid URL contents as stream for {0}", e, url);
      // On any failure, including a malformed URL, this logs a warning and returns the URL string
      // itself instead of throwing.
      return url;
    }
  }
  
  public static InputStream getURLContentsAsStream(final URL sourceURL) throws IOException {
    final URLConnection connection = sourceURL.openConnection();
    // The caller owns the returned stream and must close it.
    return connection.getInputStream();
  }

  public static String getStreamSourceAsString(final StreamSource source)
      throws IOException {
    // Only the Reader the StreamSource was built with is used; getReader returns null for a source
    // made from an InputStream or a system id.
    final Reader reader = source.getReader();
    return getReaderContentsAsString(reader);
  }

  public static byte[] getStreamContentsAsBytes(final InputStream instream) throws IOException {
    // The caller's stream is not closed here; getResourceContentsAsBytes closes it itself.
    final BufferedInputStream bis = new BufferedInputStream(instream);
    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    final byte[] buffer = new byte[BUFFER_SIZE];
    for (int read = bis.read(buffer, 0, BUFFER_SIZE); read != -1; read = bis.read(buffer, 0, BUFFER_SIZE)) {
      bos.write(buffer, 0, read);
    }
    return bos.toByteArray();
  }

  public static byte[] getResourceContentsAsBytes(final String resourceName) throws IOException {
    // getResourceStream returns null when no such resource exists.
    final InputStream instream = getResourceStream(resourceName);
    try {
      return getStreamContentsAsBytes(instream);
    } finally {
      // close skips null and logs instead of throwing, so a close failure cannot replace the
      // result or the read exception.
      close(instream);
    }
  }

  public static void copyFile(final URL sourceURL, final String targetFile)
      throws IOException {
    final URLConnection connection = sourceURL.openConnection();
    final InputStream inputStream = connection.getInputStream();
    try {
      final OutputStream fileOutputStream = new FileOutputStream(new File(targetFile));
      final OutputStream bufferedOutputStream = new BufferedOutputStream(
          fileOutputStream);
      try {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int count = 0;
        // A read of 0 writes nothing and loops again; only -1 ends the copy.
        do {
          count = inputStream.read(buffer, 0, BUFFER_SIZE);
          if (count > 0) {
            bufferedOutputStream.write(buffer, 0, count);
          }
        } while (count >= 0);
        bufferedOutputStream.flush();
      } finally {
        // Closing the buffered stream flushes it and closes fileOutputStream beneath it.
        bufferedOutputStream.close();
        fileOutputStream.close();
      }
    } finally {
      inputStream.close();
    }
  }

  public static void writeBytesToFile(final byte[] data, final File destFile) throws IOException {
    final ByteArrayInputStream inStream = new ByteArrayInputStream(data);
    final FileOutputStream outStream = new FileOutputStream(destFile);
    try {
      copyStream(inStream, outStream, BUFFER_SIZE);
    } finally {
      outStream.close();
      inStream.close();
    }

  }

  /**
   * Copy streams
   *
   * @param inStream
   * @param outStream
   * @param bufferSize
   * @throws IOException
   */
  public static void copyStream(InputStream inStream, OutputStream outStream,
                                int bufferSize) throws IOException {
    // bufferSize must be at least 1; with an empty buffer read returns 0 and never reaches -1.
    // Neither stream is closed here.
    byte[] buf = new byte[bufferSize];
    int len;
    while ((len = inStream.read(buf)) != -1) {
      outStream.write(buf, 0, len);
    }
  }

  /**
   * Copy streams using default buffer size of 512 bytes
   *
   * @param inStream
   * @throws IOException
   */
  public static void copyStream(InputStream inStream, OutputStream outStream)
      throws IOException {
    copyStream(inStream, outStream, 512);
  }

  public static URL getResourceURL(final String fileName) {
    // The lookup goes through the system class loader rather than this class's loader, and returns
    // null when the name is absent.
    return ClassLoader.getSystemResource(fileName);
  }

  public static InputStream getResourceStream(final String fileName) {
    return ClassLoader.getSystemResourceAsStream(fileName);
  }

  public static String getResourceContentsAsString(final String fileName) throws IOException {
    // For a missing resource the stream is null, and InputStreamReader then throws
    // NullPointerException.
    return getStreamContentsAsString(getResourceStream(fileName));
  }

  public static String getStreamContentsAsString(final InputStream instream)
      throws IOException {
    // Bytes are decoded with the platform default charset.
    final Reader reader = new InputStreamReader(instream);
    return getReaderContentsAsString(reader);
  }

  public static String getReaderContentsAsString(
      final Reader reader) throws IOException {
    final StringBuilder buffer = new StringBuilder();
    try {
      final char[] charBuffer = new char[BUFFER_SIZE];
      int count = 0;
      do {
        count = reader.read(charBuffer);
        if (count > 0) {
          buffer.append(charBuffer, 0, count);
        }
      } while (count >= 0);
    } finally {
      // The reader is closed even on failure, so a caller passing a stream-backed reader gives up
      // that stream.
      reader.close();
    }
    return buffer.toString();
  }

  public static byte[] generateHash(final URL url) throws IOException {
    return generateHash(url.openStream());
  }

  public static byte[] generateHash(final InputStream inputStream) throws IOException {
    try {
      // Each call gets a fresh digest because a MessageDigest holds running state.
      final MessageDigest digest = MessageDigest.getInstance(SHA384);
      final HashingInputStream hashStream = new HashingInputStream(inputStream,
          digest);
      try {
        final byte[] buf = new byte[BUFFER_SIZE];
        int amtReadBytes;
        // read to end of stream; the hashing stream feeds the digest
        do {
          // The bytes in buf are thrown away; the loop exists only so the hashing stream feeds
          // every byte to digest.
          amtReadBytes = hashStream.read(buf, 0, BUFFER_SIZE);
        } while (amtReadBytes != -1);
      } finally {
        hashStream.close();
      }
      // digest completes the hash and resets the instance; SHA-384 yields 48 bytes.
      return digest.digest();
    } catch (NoSuchAlgorithmException e) {
      log.log(Level.WARNING, "Unable to find hash algorithm {0}", e, SHA384);
      // A missing algorithm gives null rather than an exception.
      return null;
    }
  }

  /**
   * Encode a byte array to a hex encoded string
   *
   */
  public static String encodeHex(final byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      // For a byte, %02x prints the value as unsigned with two lowercase digits, so byte -1
      // becomes ff and byte 10 becomes 0a.
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }

  public static void close(Closeable resource) {
    try {
      if (resource != null) { resource.close(); }
    } catch (IOException e) {
      log.log(Level.WARNING, "Unable to close resource {0}", e, resource);
    }
  }

  private static void copyAndCloseStream(final FileOutputStream fileOutputStream, final InputStream inputStream)
      throws IOException {
    try {
      copyStream(inputStream, fileOutputStream);
    } finally {
      // Only the output is closed; the input stream stays open for the caller of writeAtomicFile.
      fileOutputStream.close();
    }
  }

}
