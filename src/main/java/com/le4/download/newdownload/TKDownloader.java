/*
 * Downloads one URL into a file, resuming from a given byte offset. Start opens the file at
 * downloadedLength and hands the request to a TKAsyncHttpDownloader, which calls back with
 * headers, data chunks, completion or failure. Chunks collect in a memory buffer that flushData
 * writes out, so downloadedLength moves only on flushes. Pause, Cancel and Stop all drop the live
 * connection but differ in keeping buffered bytes and the file. Results reach the owner through
 * Delegate, which must be set before Start.
 */
package com.le4.download.newdownload;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import okhttp3.Headers;
import okhttp3.Response;

public class TKDownloader implements TKAsyncHttpDownloader.Delegate {

  //底层的HTTP下载器
  private TKAsyncHttpDownloader httpDownloader;

  private String fileUrl;
  //保存路径
  private String savePath;

  //保存文件
  private File saveFile;
  private RandomAccessFile saveFileStream;

  //文件总长度
  private long totalFileLength;
  //当前下载的文件长度
  private long downloadedLength;

  //缓存块
  private ByteBuffer buffer = ByteBuffer.allocate(1024 * 32);
  /**
   * Buffered bytes go to the file once more than this many (16 KB) collect in the 32 KB buffer;
   * e.g. 10 KB then 8 KB gives 18 KB and a flush.
   */
  private int bufferSize = 1024 * 16;

  private Delegate _delegate;

  interface Delegate {
    void OnDownloaderConnecting();

    void OnResponseCompleted();

    void OnDownloaderCompleted();

    void OnDownloaderFailed(String reason);

    void OnDownloaderPaused();

    void OnDownloaderCanceled();
  }

  public TKDownloader(String fileUrl, String savePath, long totalLength, long downloadedLength) {
    this.fileUrl = fileUrl;
    this.savePath = savePath;
    this.totalFileLength = totalLength;
    this.downloadedLength = downloadedLength;
  }

  public TKDownloader delegate(Delegate delegate) {
    _delegate = delegate;
    return this;
  }

  public long getTotalLength() {
    return totalFileLength;
  }

  public long getDownloadedLength() {
    return downloadedLength;
  }

  /**
   * Long division truncates before the float return: 1 of 3 bytes gives 100/3 = 33, not 33.3.
   */
  public float getCompletedPercent() {
    if (totalFileLength == 0) {
      return 0;
    }
    return (downloadedLength * 100)/totalFileLength;
  }

  /**
   * Does nothing while a connection is live, or when the file can't be opened, in which case
   * checkSaveFile has already reported the failure.
   */
  public void Start() {
    //开始下载
    //如果已经开始下载，则不重复开始
    if (httpDownloader != null) {
      return;
    }

    //如果下载文件存储不可写，则不开始
    if (!checkSaveFile()) {
      return;
    }

    TKAsyncHttpDownloader connection = new TKAsyncHttpDownloader();
    connection.url(fileUrl).delegate(this).startPosition(downloadedLength);

    _delegate.OnDownloaderConnecting();

    // Kept before begin(), so a failure that arrives at once finds and clears it.
    httpDownloader = connection;
    connection.begin();
  }

  /**
   * Buffered bytes are written first, so downloadedLength covers everything received and a later
   * Start resumes right after it.
   */
  public void Pause() {
    if (httpDownloader != null) {
      httpDownloader.Cancel();
      httpDownloader = null;

      flushData(false);

      _delegate.OnDownloaderPaused();
    }
  }

  /**
   * Deletes the partial file and zeroes both lengths, ignoring close or delete errors;
   * withOutCallback true skips OnDownloaderCanceled.
   */
  public void Cancel(boolean withOutCallback) {
    if (httpDownloader != null) {
      httpDownloader.Cancel();
      httpDownloader = null;
    }

    try {
      reset();
    } catch (Exception ignored) {
    }

    if (!withOutCallback) {
      _delegate.OnDownloaderCanceled();
    }
  }

  /**
   * Unlike Pause, buffered bytes are dropped unwritten and the file stays open; downloadedLength
   * stays at the last flush.
   */
  public void Stop() {
    if (httpDownloader != null) {
      httpDownloader.Cancel();
      httpDownloader = null;
    }
    buffer.clear();
  }

  /**
   * After this the next Start creates the file again and requests from byte 0, reading the total
   * from the response.
   */
  public void reset() throws IOException {
    if (saveFileStream != null) {
      saveFileStream.close();
      saveFileStream = null;
    }
    if (saveFile != null) {
      saveFile.delete();
      saveFile = null;
    }

    //重置数据
    buffer.clear();
    downloadedLength = 0;
    totalFileLength = 0;
  }

  //检查下载文件是否可操作
  private boolean checkSaveFile()
  {
    try {
      //如果文件不存在，则先创建文件
      if (saveFile == null) {
        saveFile = new File(savePath);
        if(!saveFile.exists()) {
          saveFile.createNewFile();
        }
        if (saveFileStream != null) {
          saveFileStream.close();
          saveFileStream = null;
        }
      }
      if (saveFileStream == null) {
        saveFileStream = new RandomAccessFile(saveFile, "rw");
      }

      // Seeking to the resume offset makes new bytes continue the partial file instead of
      // overwriting its start.
      if (downloadedLength > 0) {
          saveFileStream.seek(downloadedLength);
      }
      return true;
    } catch (IOException e) {
      _delegate.OnDownloaderFailed("无法保存文件");
      return false;
    }
  }

  /**
   * Writes bytes 0 to position() and counts them into downloadedLength; complete also closes the
   * stream. A write error drops the connection, and finally clears the buffer either way, so
   * unwritten bytes are lost.
   */
  private void flushData(boolean complete) {
    try {
      int len = buffer.position();
      saveFileStream.write(buffer.array(), 0, len);
      downloadedLength += len;
      if (complete) {
        saveFileStream.close();
        saveFileStream = null;
      }
    }
    catch (Exception e) {
      _delegate.OnDownloaderFailed("无法写入文件");
      //取消下载
      if (httpDownloader != null) {
        httpDownloader.Cancel();
      }
      httpDownloader = null;
    } finally {
        //重置数据
        buffer.clear();
    }
  }

  /*
  TKAsyncHttpDownloader回调
   */
  @Override
  public void OnTKAsyncHttpResponse(Response response) {
    Headers resHeader = response.headers();

    // A nonzero total given to the constructor is kept; Content-Length is read only when no total
    // is known.
    if (totalFileLength == 0) {
      if (!resHeader.names().contains("Content-Length")) {
        _delegate.OnDownloaderFailed("无法获取文件长度");
      } else {
        String len = resHeader.get("Content-Length");
        totalFileLength = Long.parseLong(len);
        _delegate.OnResponseCompleted();
      }
    } else {
      _delegate.OnResponseCompleted();
    }
  }

  @Override
  public void OnTKAsyncHttpData(byte[] data, int len) {
    Log.d("TKDowload", "OnTKAsyncHttpData "+len);
    //保存文件
    buffer.put(data, 0, len);
    //检查是否需要写入文件
    int bufferLen = buffer.position();
    if (bufferLen > bufferSize) {
      flushData(false);
    }
  }

  @Override
  public void OnTKAsyncHttpFailed(Exception e) {
    if (httpDownloader != null) {
      httpDownloader.Cancel();
      httpDownloader = null;
    }
    buffer.clear();

    // A null exception drops the connection with no failure callback.
    if (e != null) {
      _delegate.OnDownloaderFailed(e.getMessage());
    }
  }

  @Override
  public void OnTKAsyncHttpComplete() {
    flushData(true);

    if (httpDownloader != null) {
      httpDownloader.Cancel();
      httpDownloader = null;
    }

    //判断是否完整的文件下载
    if (downloadedLength != totalFileLength) {
      //如果不是完整的文件,则删除文件
      try {
        reset();
      } catch (Exception ignored) {
        Log.d("TKDownload", "重置下载失败 " + ignored.getMessage());
      }
      _delegate.OnDownloaderFailed("无法获取完整文件");
    } else {
      _delegate.OnDownloaderCompleted();
    }
  }
}
