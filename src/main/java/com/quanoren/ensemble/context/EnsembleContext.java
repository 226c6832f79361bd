package com.quanoren.ensemble.context;

/**
 * The context the host runs in.
 */
public interface EnsembleContext {

    /**
     * @return the home directory of the installation, under which components are stored
     */
    String getEnsembleHomeDir();
}
