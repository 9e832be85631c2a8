/*
 * Streams an HTTP resource asynchronously with OkHttp, starting from a byte offset. Callers set it
 * up with the chained url, delegate and startPosition setters, then call begin, which builds a
 * client with a 10 s connect and 20 s read timeout and enqueues the request. On a successful
 * response the delegate first gets OnTKAsyncHttpResponse, then BeginReadDataThread reads the body
 * on OkHttp's callback thread, forwarding each chunk and ending with OnTKAsyncHttpComplete or
 * OnTKAsyncHttpFailed. Cancel clears the delegate, which the callback paths check, and cancels the
 * call.
 */
package com.le4.download.newdownload;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TKAsyncHttpDownloader {
    public interface Delegate{
        void OnTKAsyncHttpData(byte[] data, int count);//data会被重用，必须立即处理
        /** delegate为null后不在回调 */
        void OnTKAsyncHttpComplete();
        /** delegate为null后不在回调 */
        void OnTKAsyncHttpFailed(Exception error); //应该在不可能接着运行后回调
        /** delegate为null后不在回调 */
        void OnTKAsyncHttpResponse(Response response); //主要用来获取一些关心的HTTP头信息
    }
    private String _url;
    private long _startFrom;
    private Delegate _delegate;
    private OkHttpClient _httpClient;
    private Call _httpClientCall;
    /**
     * One 10 KB buffer is handed to every OnTKAsyncHttpData call, so its contents are overwritten
     * by the next read.
     */
    private byte[] buffer = new byte[10240];

    public TKAsyncHttpDownloader(){
        _startFrom = 0;
    }

    public TKAsyncHttpDownloader url(String fileUrl){
        _url = fileUrl;

        return this;
    }

    public TKAsyncHttpDownloader delegate(Delegate delegateObj){
        _delegate = delegateObj;

        return this;
    }

    public TKAsyncHttpDownloader startPosition(long pos){
        _startFrom = pos;

        return this;
    }

    public TKAsyncHttpDownloader begin(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS) //连接超时时间
                .readTimeout(20, TimeUnit.SECONDS);
        _httpClient = builder.build();

        // The Range header asks for bytes from _startFrom to the end, so 4096 sends "bytes=4096-"
        // to resume a download, and 0 requests the whole resource.
        Request request = new Request.Builder().url(_url).addHeader("RANGE", "bytes=" + _startFrom + "-").build();
        _httpClientCall = _httpClient.newCall(request);
        _httpClientCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Once Cancel has cleared the delegate, failures are dropped without a callback.
                if(_delegate==null) return;
                _delegate.OnTKAsyncHttpFailed(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if(_delegate==null) return;
                // A non-2xx status is reported as a failure with a null exception.
                if(!response.isSuccessful()){
                    _delegate.OnTKAsyncHttpFailed(null);
                    return;
                }

                //回调连接成功返回
                _delegate.OnTKAsyncHttpResponse(response);
                //在当前线程不断读取数据
                BeginReadDataThread(response);
            }
        });


        return this;
    }

    ////////////////////////////////////////////////////////////////////////

    public void BeginReadDataThread(Response response) throws IOException{
        response.headers();
        ResponseBody body =response.body();
        InputStream is = body.byteStream();
        int readSize = 0;
        try {
            // read returns -1 at end of stream, which ends the loop; the delegate is checked on
            // each chunk so that clearing it stops delivery.
            while((readSize = is.read(buffer))>0 ){
                if(_delegate!=null)
                    _delegate.OnTKAsyncHttpData(buffer, readSize);
            }
        } catch (IOException e) {
            // On a read error the body is closed and failure is reported, and
            // OnTKAsyncHttpComplete is not sent.
            body.close();
            if(_delegate!=null){
                _delegate.OnTKAsyncHttpFailed(e);
            }
            return;
        }

        is.close();

        if(_delegate!=null){
            _delegate.OnTKAsyncHttpComplete();
        }
    }
    ////////////////////////////////////////////////////////////////////////

    public void Cancel(){
        // _httpClientCall is set only by begin, so Cancel has to follow begin; the delegate is
        // cleared first so that any failure raised by cancelling is not reported.
        _delegate = null;
        _httpClientCall.cancel();
    }
}
