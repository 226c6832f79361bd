/*
 * Checks that a package manifest has a title and a four-part numeric version, and reports all
 * problems at once rather than stopping at the first. validate collects a message for each failed
 * check, then throws a single InvalidInputException with the messages joined by comma and space if
 * any were added.
 */
package com.quanoren.ensemble.license;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.quanoren.commons.exception.InvalidInputException;
import com.quanoren.commons.io.packaging.manifest.PackageManifest;
import com.quanoren.commons.strings.Joiners;
import com.quanoren.commons.version.Version;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HCIPackageManifest extends PackageManifest {

    /**
     * Validate the manifest file
     *
     * @throws InvalidInputException if the manifest file is invalid
     */
    public void validate() throws InvalidInputException {
        List<String> errorMessages = Lists.newArrayList();

        if (Strings.isNullOrEmpty(getTitle())) {
            errorMessages.add("The title field was not specified");
        }

        if (getVersion() == null) {
            errorMessages.add("The version field was not specified");
        } else if (StringUtils.countMatches(getVersion(), ".") != 3) {
            errorMessages.add("The specified version does not have the correct format, expected MAJOR.MINOR.REVISION.BUILD but found " + getVersion());
        } else {
            try {
                // The parsed Version is discarded; the call serves only to detect non-numeric
                // parts through NumberFormatException.
                Version.create(getVersion());
            } catch (NumberFormatException e) {
                errorMessages.add("The specified version contains characters which are not numbers, Version: " + getVersion());
            }
        }

        if (!errorMessages.isEmpty()) {
            throw new InvalidInputException("The manifest was invalid for the following reasons:" +
                    Joiners.commaSpace().join(errorMessages));
        }
    }
}
