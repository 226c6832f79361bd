/*
 * Wraps the Apache Commons Codec Base64 class to encode byte arrays into strings or streams and to
 * decode them back. The chunked encoders split output into 76-character lines ended by a newline
 * byte. The URL-safe and single-string variants emit no line breaks. The string decoders convert
 * text through StringUtils and retry with platform-default bytes if that conversion throws
 * IllegalArgumentException.
 */
package com.quanoren.commons.util;

import com.quanoren.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.codec.binary.Base64OutputStream;

public class Base64Utils {
	
	private static final int CHUNK_SIZE = 76;
	
	/**
	 * Byte 10 is the ASCII newline.
	 */
	private static final byte[] LINE_SEPARATOR = new byte[] { 10 };

	public static String encode(final byte[] data) {
		return encode(data, LINE_SEPARATOR);
	}
	
	public static String encode(final byte[] data, final byte[] lineSeparator) {
		Base64 encoder = new Base64(CHUNK_SIZE, lineSeparator);
		String result = encoder.encodeToString(data);;
		// The chunked encoder also appends a separator after the last line, so trim drops that
		// trailing newline.
		return result.trim();
	}
	/**
	 * Encode the specified array. Optimize to return URL safe encoded string
	 * of the array.
	 * 
	 * @param data
	 *            The array to encode.
	 * @return String containing the encoded array.
	 */
	public static String encodeForUI(final byte[] data) {
		return Base64.encodeBase64URLSafeString(data);
	}
	
	public static void encode(final byte[] data, final OutputStream outstream)
			throws IOException {
		Base64OutputStream out = new Base64OutputStream(outstream, true,
				CHUNK_SIZE, LINE_SEPARATOR);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static String encodeAsString(final byte[] data) {
		return Base64.encodeBase64String(data);
	}

	public static String decode(final String data) {
		try {
			return StringUtils.getDefaultEncodedString(Base64.decodeBase64(StringUtils.getDefaultEncodedBytes(data)));
		} catch (IllegalArgumentException e) {
			// The fallback decodes the result with the platform default charset.
			return new String(Base64.decodeBase64(data.getBytes()));
		}
	}

	public static byte[] decodeForURL(final String data) {
		try {
			return Base64.decodeBase64(StringUtils.getDefaultEncodedBytes(data));	
		} catch (IllegalArgumentException e) {
			return Base64.decodeBase64(data.getBytes());
		}
	}

	public static String decodeForUI(final String data) {
		return decode(data);
	}
	
	public static byte[] decodeBuffer(final String data) {
		return Base64.decodeBase64(data);
	}

	public static byte[] decodeBuffer(final InputStream instream)
			throws IOException {
		Base64InputStream bis = new Base64InputStream(instream);
		try {
			return IOUtils.getStreamContentsAsBytes(bis);
		} finally {
			// This also closes the caller's instream.
			bis.close();
		}
	}
}
