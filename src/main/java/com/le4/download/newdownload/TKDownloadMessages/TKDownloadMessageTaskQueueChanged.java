/*
 * Announces a download queue change; senders set the add or remove flag themselves.
 */
package com.le4.download.newdownload.TKDownloadMessages;

import com.le4.download.newdownload.TKDownloadTask;

public class TKDownloadMessageTaskQueueChanged extends TKDownloadGenericMessage {

  public boolean isRemoved = false;
  public boolean isAdded = false;
  public boolean isAllTasksRemoved = false;

  public TKDownloadMessageTaskQueueChanged(TKDownloadTask task) {
    super(task);

    // A null task means the whole queue was cleared.
    if (task == null)
    {
      this.isRemoved = true;
      this.isAllTasksRemoved = true;
    }
  }

}
