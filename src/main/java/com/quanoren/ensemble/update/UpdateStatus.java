package com.quanoren.ensemble.update;

/**
 * Describes the current state of the update process
 *
 */
public enum UpdateStatus {
    /** There are not yet any updates uploaded */
    NONE(true, false, false, false),
    /** Files have been uploaded to the system */
    UPLOADED(false, true, true, false),
    /** Precheck has been started */
    RUNNING_PRECHECKS(false, false, false, true),
    /** Actual update has been started */
    RUNNING(false, false, false, true),
    /** Prechecks have failed and can be re-run */
    PRECHECK_FAILED(false, true, true, false),
    /** The update failed */
    FAILED(false, false, true, true);

    private final boolean canUpload;
    private final boolean canDelete;
    private final boolean canStart;
    private final boolean isUpdating;

    private UpdateStatus(boolean canUpload, boolean canDelete, boolean canStart, boolean isUpdating) {
        this.canUpload = canUpload;
        this.canDelete = canDelete;
        this.canStart = canStart;
        this.isUpdating = isUpdating;
    }

    public boolean uploadAllowed() {
        return canUpload;
    }

    public boolean deleteAllowed() {
        return canDelete;
    }

    public boolean startAllowed() {
        return canStart;
    }

    public boolean isUpdating() {
        return isUpdating;
    }
}
