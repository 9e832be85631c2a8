/*
 * Announces a download task state change, copying the task's state when the message is built.
 */
package com.le4.download.newdownload.TKDownloadMessages;

import com.le4.download.newdownload.TKDownloadTask;
import com.le4.download.newdownload.TKDownloadTaskState;

public class TKDownloadMessageTaskStateChanged extends TKDownloadGenericMessage {

  public TKDownloadTaskState finalState;
  public boolean isAllTasksChanged = false;

  public TKDownloadMessageTaskStateChanged(TKDownloadTask task) {
    super(task);

    // A null task stands for every task changing at once, with no final state.
    if (task == null)
    {
      this.isAllTasksChanged = true;
    }
    else
    {
      this.finalState = task.getState();
    }
  }
}
