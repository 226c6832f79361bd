/*
 * Holds the latest product version string, read through a Lombok-generated static getter.
 */
package com.quanoren.ensemble.product;

import lombok.Getter;

public final class ProductVersion {
    @Getter
    private static final String latest = "1.3.1.54";
}
