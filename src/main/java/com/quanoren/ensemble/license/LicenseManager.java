package com.quanoren.ensemble.license;

import com.quanoren.ensemble.exception.ComponentUnavailableException;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.RetryException;

import java.io.IOException;
import java.util.List;

/**
 * <p>
 *     Management interface for license commands
 * </p>
 */
public interface LicenseManager {

    /**
     * Get the current system license
     * @return the current system license
     * @throws ComponentUnavailableException if the underlying persistence store is unavailable
     * @throws RetryException if the underlying persistence store was unable to process the get request
     */
    License getCurrentLicense() throws ComponentUnavailableException, RetryException;

    /**
     * Add a license to the system
     * @param license the license to add
     * @throws ConfigurationException if the license is not valid
     * @throws ComponentUnavailableException if the operation was unable to be stored
     * @throws IOException if the operation was unable to be persisted
     * @throws RetryException if the persistence store unavailable but can be retried at a later time.
     */
    void add(License license) throws ConfigurationException, ComponentUnavailableException, IOException, RetryException;

    /**
     * Get a list of all licenses in the system.
     * @return the list of all licenses in the system
     * @throws ComponentUnavailableException if the operation was unable to be retrieved from store
     * @throws RetryException if the persistence store unavailable but can be retried at a later time.
     */
    List<License> listLicenses() throws ComponentUnavailableException, RetryException;

    /**
     * Get the number of HCI cores that are licensed
     *
     * @return the number of HCI cores
     * @throws ComponentUnavailableException if the underlying persistence store is unavailable
     * @throws RetryException if the persistence store unavailable but can be retried at a later time.
     */
    long getHciCores() throws ComponentUnavailableException, RetryException;

    /**
     *
     * @return the number of available service units in the product.
     * @throws ComponentUnavailableException if the underlying persistence store is unavailable
     * @throws RetryException if the persistence store unavailable but can be retried at a later time.
     */
    long getServiceUnits() throws ComponentUnavailableException, RetryException;

    /**
     *
     * @param license the license to calculate service units for
     * @return the number of calculated service units for the HCI Cores in the license
     */
    long calculateServiceUnits(License license);

    /**
     * Check if the current install of the product has a valid license of the requested type.
     *
     * @param licenseType the type of license to be checked
     * @return true if the current install of the product has a valid license of the requested type
     * @throws ComponentUnavailableException if the underlying persistence store is unavailable
     * @throws RetryException if the persistence store unavailable but can be retried at a later time.
     */
    boolean isLicensed(License.LicenseType licenseType) throws ComponentUnavailableException, RetryException;

}
