/*
 * EventBus payload carrying the running scanned size that the cleaning screen shows in its header.
 */
package com.le4.features.manage.trashclean;

/**
 * 功能：垃圾清理-EventBus model
 */
public class trashProgress {
    public long scanSize;

    public long getScanSize() {
        return scanSize;
    }

    public void setScanSize(long scanSize) {
        this.scanSize = scanSize;
    }
}
