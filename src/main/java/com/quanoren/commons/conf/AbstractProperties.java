package com.quanoren.commons.conf;

import com.quanoren.commons.exception.InvalidEnumException;
import com.quanoren.commons.util.StorageUnit;
import com.quanoren.commons.util.logging.RISLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

/**
 * This class is used to load in properties files. Files within jars are 
 * searched relative to the class itself (i.e. if you pass in the name "file1",
 * AbstractProperties will do the equivalent of 
 * getClass().getResourceAsStream("/file1")). This also loads an override
 * file next to the base file. For example, if you pass in "file.properties",
 * AbstractProperties will load "file.properties" *and* "file.override" and
 * "file.override" will override any properties set in "file.properties".
 *
 * You should generally not call this class directly, but rather call
 * the class that extends this one.
 *
 */
public abstract class AbstractProperties {

    private static final String OVERRIDES_EXTENSION = ".override";
    private static final RISLogger log = RISLogger.getLogger();
    private final Properties properties = new Properties();

    /**
     * Loads up the properties
     */
    protected AbstractProperties(String propertiesFileName) {
        if (propertiesFileName != null) try {
            loadPropertiesFiles(propertiesFileName);
        } catch (IOException e) {
            log.log(Level.SEVERE, "Unable to load properties file", e);
        }
    }

    /**
     * Returns a reference to the internal Properties object
     */
    protected Properties getProperties() {
        return properties;
    }

    /**
     * Returns the property with the specified name. If the property is not found, an exception will wind up getting thrown.
     */
    public final long getLongProperty(String key) {
        return Long.parseLong(getProperty(key));
    }

    /**
     * Returns the property with the specified name. If the property is not found, an exception will wind up getting thrown.
     */
    public final double getDoubleProperty(String key) {
        return Double.parseDouble(getProperty(key));
    }

    /**
     * Returns the property with the specified name. If the property is not found, an exception will wind up getting thrown.
     */
    public final int getIntProperty(String key) {
        return Integer.parseInt(getProperty(key));
    }

    /**
     * Reads property as an integer or returns the default value if the property is absent
     * or has a wrong format.
     *
     * @param key the name of the property to read
     * @param defaultValue the default/fallback value
     * @return property as an integer or the default value if the property is absent
     * or has a wrong format
     */
    public final int getIntProperty(String key, int defaultValue) {
        String value = getProperty(key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                log.log(Level.FINEST, "Unable to parse value:{0}", value);
            }
        }
        return defaultValue;
    }

    /**
     * Returns the property with the specified name. If the property is not found, false is returned.
     */
    public final boolean getBooleanProperty(String key) {
        return Boolean.valueOf(getProperty(key));
    }

    /**
     * Returns the property with the specified name.
     * @param key
     */
    public final String getProperty(String key) {
        return getProperties().getProperty(key);
    }


    /**
     * Returns the storage size property with the specified name using the given
     * storage unit to perform type conversion.
     * @param key
     */
    public final long getStorageSizeProperty(String key, StorageUnit defaultUnit)
            throws IllegalArgumentException, NumberFormatException, NullPointerException {
        String property = getProperty(key);
        try {
            return StorageUnit.toB(property, defaultUnit);
        } catch (InvalidEnumException e) {
            throw new IllegalArgumentException("Invalid storage unit: " + property + " for key: " + key, e);
        }
    }

    /**
     * Returns the storage size property with the specified name using {@link StorageUnit#B} as the
     * default and fallback storage unit for type conversion.
     *
     * @param key
     */
    public final long getStorageSizeProperty(String key)
            throws IllegalArgumentException, NumberFormatException, NullPointerException {
        return getStorageSizeProperty(key, StorageUnit.B);
    }

    /** This determines the override propertiesFileName */
    private String getOverrideName(String propertiesFileName) {
        return propertiesFileName.replaceFirst("(\\.\\w*$)|($)", OVERRIDES_EXTENSION);
    }

    private void loadPropertiesFiles(String propertiesFileName) throws IOException {
        if (loadPropertiesFile(propertiesFileName))
            loadPropertiesFile(getOverrideName(propertiesFileName));
        else
            log.log(Level.SEVERE, "Unable to load properties file: Could not find properties file: " + propertiesFileName);
    }

    /**
     * This reads the properties from the propertiesFileName and loads them
     * into properties.
     *
     * @param propertiesFileName The full path of the file to read
     * @throws IOException
     * @return true if the properties file was loaded
     */
    private boolean loadPropertiesFile(String propertiesFileName) throws IOException {
        boolean wasLoaded = false;

        InputStream is = getClass().getResourceAsStream("/" + propertiesFileName);
        if (is != null) try {
            properties.load(is);
            wasLoaded = true;
        } finally {
            is.close();
        }

        return wasLoaded;
    }


}
