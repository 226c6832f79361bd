package com.quanoren.ensemble.lambda;

/**
 * Keeps track of the Lambda versions that can be deployed.
 *
 */
public final class LambdaVersion {
    public static final String LATEST = "1.0.0.338";
}
