package com.quanoren.commons.path;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;
import com.quanoren.commons.strings.Splitters;

import java.io.File;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Validates names and paths.
 * <p>
 * Paths are separated with slashes (e.g. "Foo/Baz.txt").
 */
public class PathValidator {
	// Empty segments between slashes are skipped.
	protected static final Splitter PATH_SPLITTER = Splitters.slash().omitEmptyStrings();
	
	protected static final String[] WINDOWS_RESERVED_DEVICE_NAMES_ARRAY = {
			"CON","PRN","AUX","NUL",
			"COM0","COM1","COM2","COM3","COM4","COM5","COM6","COM7","COM8","COM9",
			"LPT0","LPT1","LPT2","LPT3","LPT4","LPT5","LPT6","LPT7","LPT8","LPT9"};

	private static final Set<String> WINDOWS_RESERVED_DEVICE_NAMES_SET = Sets.newHashSet(
				WINDOWS_RESERVED_DEVICE_NAMES_ARRAY);
	
	protected static final String[] RESERVED_ENTRY_NAMES_ARRAY = {
			"..", 	//Used by certain UNIX systems
			".",		//Used by certain UNIX systems
			".DS_STORE", //Mac container metadata
			"THUMBS.DB", //Windows container metadata
			"DESKTOP.INI"}; //Windows container metadata
	
	protected static final String[] INVALID_ENDING_CHARS_ARRAY = {
			" ", // Reserved character
			"."}; // Reserved character
	
	private static final Set<String> RESERVED_ENTRY_NAMES_SET = Sets.newHashSet(
			RESERVED_ENTRY_NAMES_ARRAY);
	
	// ~$  indicates an open word document file
	// .*\.TMP$ indicates a temp file
	protected static final Pattern INVALID_FILE_PATTERN = 
			Pattern.compile("^~((\\$.*)|(.*\\.TMP$))");

	/*
	 * The space character (0x20). Characters below it are always invalid, so the
	 * reserved-character table starts here.
	 */
	protected static final char FIRST_VALID_CHAR = 0x20;
	/*
	 * The DEL character is 0x7f (127 in decimal). It is treated as invalid and is the
	 * last entry in the reserved-character table.
	 */
	protected static final char LAST_INVALID_CHAR = 0x7F;
	
	protected static final boolean[] WINDOWS_RESERVED_CHARS = new boolean[LAST_INVALID_CHAR - FIRST_VALID_CHAR + 1];

	static {
		for ( final char c : getInvalidWindowsChars() ) {
			WINDOWS_RESERVED_CHARS[c-FIRST_VALID_CHAR]=true;
		}
	}
	
	public static char[] getInvalidWindowsChars() {
		return new char[]{'<', '>', ':', '\\', '"', '|', '?', '*', LAST_INVALID_CHAR};
	}

	
	private static void checkForBadEndings(final String path) throws InvalidNameException {
		for ( final String ending : INVALID_ENDING_CHARS_ARRAY ) {
			if( path.endsWith(ending) ) 
				throw new InvalidNameException("Invalid ending char");
		};
	}
	
	/**
	 * Checks if a path looks like a path and not the root.
	 * @throws InvalidPathException if the path does not look like a path below the root or is not valid.
	 */
	public static void validateNonRootPath(final String path) throws InvalidPathException {
		try {
			File file = new File("/", path);
			Preconditions.checkArgument(file.getParent()!=null);
			final String fpath = file.getPath();
			Preconditions.checkArgument(fpath.length()>0);
			validatePath(file);
		}
		catch(final IllegalArgumentException e) {
			throw new InvalidPathException("Path did not look like a path", e);
		}
	}
	
	/**
	 * Check for various problems with the path passed in. 
	 * 
	 * <p> The checks are following 
	 * http://msdn.microsoft.com/en-us/library/aa365247(v=VS.85).aspx
	 * #naming_conventions Other checks have been added due to weirdness with
	 * certain software (such as creating hidden system files).
	 * 
	 * @throws InvalidPathException
	 *             if the path or name passed in was not compliant with known
	 *             path validation checks
	 */
	public static void validatePath(final String path) throws InvalidPathException {
		validatePath(new File("/", path));
	}
	
	/**
	 * Check for problems with the file name. @See {@link #validatePath(String)
	 * } for details.
	 * 
	 * @param name
	 *            the string to check
	 * 
	 * @throws InvalidNameException
	 *             if it's not valid
	 */

	public static void validateName(final String name) throws InvalidNameException {

		checkForInvalidChars(name);
		checkForBadEndings( name );

		if(name.isEmpty()) {
			throw new InvalidNameException("Name is empty");
		}
		
		if(name.contains("/")) {
			throw new InvalidNameException("Name contains a slash");
		}

		final String uName = name.toUpperCase();
		
		if(RESERVED_ENTRY_NAMES_SET.contains(uName)) {
			throw new InvalidNameException("Name contains illegal string");
		}

		// check for reserved DOS devices
		final String nameWithoutExtension = dropExtension(uName);
		if(WINDOWS_RESERVED_DEVICE_NAMES_SET.contains(nameWithoutExtension)) {
			throw new InvalidNameException("Name contains illegal string");
		}

		// check for temp files and open document files
		if(INVALID_FILE_PATTERN.matcher(uName).matches()) {
			throw new InvalidNameException("Name contains illegal string");
		}
	}

	private static void validatePath(final File file) throws InvalidPathException{
		
		final String path = file.getPath();
		
		try	{
			for(final String name : PATH_SPLITTER.split(path)) {
				validateName(name);
			}
		}
		catch(final InvalidNameException e ) {
			throw new InvalidPathException(e);
		}
	}
	
	/*
	 * Checks each character of the name: control characters below the space character
	 * and the reserved characters in the table are rejected; characters above DEL are allowed.
	 */
	private static void checkForInvalidChars(final String name) throws InvalidNameException {
		
		for(int i=0; i<name.length(); ++i) {
			final char c = name.charAt(i);
			
			/*
			 * Check control characters.
			 */
			if(c<FIRST_VALID_CHAR) throw new InvalidNameException("Name contains illegal character");
			/*
			 * Check characters covered by the reserved-character table.
			 */
			else if(c <=LAST_INVALID_CHAR) {
				if(WINDOWS_RESERVED_CHARS[c-FIRST_VALID_CHAR]) throw new InvalidNameException("Name contains illegal character");
			}
		}
	}

	/**
	 * Drops the extension from the path passed in.
	 * 
	 * @param path the string to work with
	 * @return the path without the extension
	 */
	private static String dropExtension(final String path) {

		final int loc = path.indexOf('.');
		return loc == -1 ? path : path.substring(0, loc);
	}
}
