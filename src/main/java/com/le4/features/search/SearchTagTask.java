/*
 * Loads search tags through Retrofit and passes them to a SearchTagCallback. doInBackground only
 * enqueues the call, so it returns at once and the response arrives later on Retrofit's callback
 * thread, the main thread on Android by default. onFinish runs only when a body is present and its
 * status is 1.
 */
package com.le4.features.search;

import android.os.AsyncTask;

import com.le4.net.RetrofitUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchTagTask extends AsyncTask<Void, Void, Void> {
    /**
     * Replaced by the loaded list on success, so the empty list is never passed to the callback.
     */
    private ArrayList<SearchTagBean.DataBean.ResultBean> tagList = new ArrayList<SearchTagBean.DataBean.ResultBean>();
    private SearchTagCallback callback;

    public SearchTagTask(SearchTagCallback callback) {
        this.callback = callback;
    }

	@Override
    protected Void doInBackground(Void... params) {
        getSearchRecommendData();
        return null;
    }

    private void getSearchRecommendData() {
        Call<SearchTagBean> call = RetrofitUtils.getInstance().getSearchTagData();

        call.enqueue(new Callback<SearchTagBean>() {
            @Override
            public void onResponse(Call<SearchTagBean> call, Response<SearchTagBean> response) {
                SearchTagBean mBean = response.body();
                // body is null for unsuccessful HTTP responses
                if (mBean != null && mBean.getStatus() == 1) {
                    // The raw cast requires getResult to return an ArrayList at runtime; any other
                    // List type would throw ClassCastException here.
                    tagList = (ArrayList)mBean.getData().getResult();
                    callback.onFinish(tagList);
                }
            }

            @Override
            public void onFailure(Call<SearchTagBean> call, Throwable t) {

            }
        });


    }
}
