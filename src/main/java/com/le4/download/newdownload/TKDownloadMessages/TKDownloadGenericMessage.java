/*
 * Carries one download task and its Id as a message; a null task leaves both fields null.
 */
package com.le4.download.newdownload.TKDownloadMessages;

import com.le4.download.newdownload.TKDownloadTask;

public class TKDownloadGenericMessage {

  public String Id;

  public TKDownloadTask task = null;

  public TKDownloadGenericMessage(TKDownloadTask task)
  {
    if (task != null)
    {
      this.Id = task.Id;
      this.task = task;
    }
  }
}
