/*
 * Groups download tasks into one progress message, keyed by task Id, with no single task set.
 */
package com.le4.download.newdownload.TKDownloadMessages;

import com.le4.download.newdownload.TKDownloadTask;

import java.util.HashMap;

public class TKDownloadMessageTaskProgress extends TKDownloadGenericMessage {

  public TKDownloadMessageTaskProgress() {
    super(null);
  }

  public HashMap<Object, TKDownloadTask> tasks = new HashMap<>();

  public void AddTask(TKDownloadTask _task)
  {
    // A task with an Id already present replaces the earlier entry.
    this.tasks.put(_task.Id, _task);
  }

}
