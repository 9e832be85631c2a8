/*
 * Loads the app recommendation list for the view's Pid and turns it into adapter rows. start
 * prepares the view's adapter through setNullData and then sends the request; the response
 * callback builds a header column, one row per app and a footer, and replaces the adapter's data.
 * Refresh, paging and failure handling do nothing.
 */
package com.le4.features.app;

import com.le4.decorate.Visitable;
import com.le4.features.find.FindBottomBooleanVisitable;
import com.le4.features.find.TypeColumnBean;
import com.le4.net.RetrofitUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppPresenter implements AppContract.Presenter {

    AppContract.View view;
    private   String pid;
    /**
     * Registers itself on the view at construction, so the view holds it before start runs.
     */
    public AppPresenter(AppContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.setNullData();
        loadNetData();
    }

    @Override
    public void setPid(String PID) {
        this.pid=PID;
    }

    @Override
    public String getPid() {
        return pid;
    }

    @Override
    public void loadNetData() {
        Call<AppRankingBean> call = RetrofitUtils.getInstance().getAppRecommendationData(getPid());
        call.enqueue(new Callback<AppRankingBean>() {
            @Override
            public void onResponse(Call<AppRankingBean> call, Response<AppRankingBean> response) {
                ArrayList<Visitable> visitableArrayList = new ArrayList<>();
                // The body can be null on an HTTP error; that leaves the list as it was.
                AppRankingBean mBean = response.body();
                // Only status 1 builds rows; any other status leaves the list unchanged.
                if (mBean != null && mBean.getStatus() == 1) {
                    TypeColumnBean typeColumnBean=new TypeColumnBean();
                    // The header row keeps the response message as its icon value.
                    typeColumnBean.setIndexgameicon(mBean.getMessage());
                    visitableArrayList.add(typeColumnBean);
                    ArrayList<AppRankingDataBean> dataList = mBean.getData();
                    // A null data list shows the no-network hint, and no rows, not even the
                    // header, reach the adapter.
                    if (dataList == null) {
                        view.showNetHint();
                        view.hideSwipeRefresh();
                        return;
                    }
                    for (int i = 0; i < dataList.size(); i++) {
                        AppTypeListBean appTypeListBean = new AppTypeListBean();
                        appTypeListBean.setAppRankingDataBean(dataList.get(i));
                        visitableArrayList.add(appTypeListBean);
                    }
                    FindBottomBooleanVisitable findBottomBooleanVisitable=new FindBottomBooleanVisitable();
                    // Footer flag is false; e.g. two apps give four rows: header, two apps,
                    // footer.
                    findBottomBooleanVisitable.setBoolean(false);
                    visitableArrayList.add(findBottomBooleanVisitable);
                    view.getAdapter().setData(visitableArrayList);
                    view.getAdapter().notifyDataSetChanged();
                    view.setLoadStatus(false);
                }
            }

            // A network failure leaves the list and load status as they were.
            @Override
            public void onFailure(Call<AppRankingBean> call, Throwable t) {

            }
        });
    }

    @Override
    public void refreshNetData() {

    }


    @Override
    public void addNetData() {}

}
