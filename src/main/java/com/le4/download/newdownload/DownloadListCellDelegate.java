/*
 * Callbacks for toggling start or cancelling, each given an untyped user object.
 */
package com.le4.download.newdownload;

public interface DownloadListCellDelegate {
    public void OnToggleStart(Object userObject);
    public void OnCancel(Object userObject);
}
