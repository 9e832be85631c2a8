/*
 * Fetches the discovery feed with Retrofit and turns it into the row objects the view's adapter
 * shows. start asks the view to build its empty list, then loadNetData fetches page 1 and replaces
 * the adapter data with a column row, a carousel row, one row per recommended item and a trailing
 * footer row. addNetData fetches the next page, drops the old footer, appends the new rows and a
 * new footer, and advances page only after a successful response. Both paths pick a row class from
 * each item's admorepicstatus and decide whether more pages remain from the item count.
 */
package com.le4.features.find;

import com.le4.decorate.Visitable;
import com.le4.net.RetrofitUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindPresenter implements FindContract.Presenter {

    FindContract.View view;

    /**
     * True when the last response held fewer than 15 items, taken to mean no further pages.
     */
    private boolean isBottom;
    /**
     * Starts at 2 because loadNetData always fetches page 1 itself.
     */
    private int page = 2;//后台下次加载的页码

    public FindPresenter(FindContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }


    @Override
    public void start() {
        view.setNullData();
        // Reset so a restart pages again from 2 after the first page.
        page = 2;
        loadNetData();
    }


    @Override
    public void loadNetData() {
        //请求服务器数据
        Call<FindBean> call = RetrofitUtils.getInstance().getFindData("1");//保存有 第几页参数。
        call.enqueue(new Callback<FindBean>() {//回调
            @Override
            public void onResponse(Call<FindBean> call, Response<FindBean> response) {

                //服务器返回的数据
                FindBean findBean = response.body();
                ArrayList<Visitable> visitableArrayList = new ArrayList<>();

                // A null body or any status other than 1 leaves the adapter untouched.
                if (findBean != null && findBean.getStatus() == 1) {
                    FindDataBean dataBean = findBean.getData();
                    //recommend item
                    ArrayList<FineAppListBean.DataBean.ResultBean> mListData = dataBean.getRecommendAppList();
                    //carousel item data
                    ArrayList<FindCarouselBean> galleryList = dataBean.getFocusPicture();

                    //column item
                    TypeColumnBean typeColumnBean = new TypeColumnBean();
                    typeColumnBean.setIndexgameicon(dataBean.getIndexgameicon());
                    visitableArrayList.add(typeColumnBean);

                    //carousel item
                    TypeCarouselBean typeCarouselBean = new TypeCarouselBean();
                    typeCarouselBean.setFindCarouselBeanArrayList(galleryList);
                    visitableArrayList.add(typeCarouselBean);


                    //判断是否有数据以及是否已到底部
                    if (mListData == null) {
                        view.showNetHint();//显示默认界面
                        view.hideSwipeRefresh();
                        isBottom = false;
                    } else if (mListData.size() < 15) {
                        isBottom = true;
                    } else {
                        isBottom = false;
                    }
                    //将返回的数据对象 整理成特定的对象
                    for (int i = 0; mListData != null && i < mListData.size(); i++) {
                        // Each status maps to one row class: "0" keeps the item itself, "1" to "4"
                        // wrap it; any other value is dropped.
                        if ("0".equals((mListData.get(i).getAdmorepicstatus()))) {//App
                            FineAppListBean.DataBean.ResultBean appItemBean = mListData.get(i);
                            visitableArrayList.add(appItemBean);

                        } else if ("1".equals((mListData.get(i).getAdmorepicstatus()))) {//应用介绍
                            TypeAppIntroductionBean typeAppIntroductionBean = new TypeAppIntroductionBean();
                            typeAppIntroductionBean.setResultBean(mListData.get(i));
                            visitableArrayList.add(typeAppIntroductionBean);
                        } else if ("2".equals((mListData.get(i).getAdmorepicstatus()))) {//大图广告
                            TypeBigImageADBean typeBigImageADBean = new TypeBigImageADBean();
                            typeBigImageADBean.setResultBean(mListData.get(i));
                            visitableArrayList.add(typeBigImageADBean);
                        } else if ("3".equals((mListData.get(i).getAdmorepicstatus()))) {//视频ad
                            TypeVideoBean typeVideoBean = new TypeVideoBean();
                            typeVideoBean.setResultBean(mListData.get(i));
                            visitableArrayList.add(typeVideoBean);
                        } else if ("4".equals(mListData.get(i).getAdmorepicstatus())) { //多图
                            TypeMultiImageBean typeMultiImageBean = new TypeMultiImageBean();
                            typeMultiImageBean.setResultBean(mListData.get(i));
                            visitableArrayList.add(typeMultiImageBean);
                        }
                    }
                    // The footer carries the inverse of isBottom: true when more pages can load,
                    // false at the bottom.
                    FindBottomBooleanVisitable findBottomBooleanVisitable = new FindBottomBooleanVisitable();
                    if (isBottom) {
                        findBottomBooleanVisitable.setBoolean(false);
                    } else {
                        findBottomBooleanVisitable.setBoolean(true);
                    }
                    visitableArrayList.add(findBottomBooleanVisitable);
                    //数据设置到适配器中
                    view.getAdapter().setData(visitableArrayList);
                    view.getAdapter().notifyDataSetChanged();//刷新适配器
                    view.setLoadStatus(false);

                }
            }

            @Override
            public void onFailure(Call<FindBean> call, Throwable t) {
                // On a network error only the hint is shown; the adapter keeps its current rows.
                view.showNetHint();
                view.hideSwipeRefresh();
            }
        });
    }

    @Override
    public void refreshNetData() {

    }

    @Override
    public void addNetData() {
        //这个方法用来加载更多
        Call<FindBean> call = RetrofitUtils.getInstance().getFindData(Integer.toString(page));
        call.enqueue(new Callback<FindBean>() {
            @Override
            public void onResponse(Call<FindBean> call, Response<FindBean> response) {
                FindBean findBean = response.body();
                ArrayList<Visitable> visitableArrayList = new ArrayList<>();
                if (findBean != null && findBean.getStatus() == 1) {
                    FindDataBean dataBean = findBean.getData();
                    ArrayList<FineAppListBean.DataBean.ResultBean> mListData = dataBean.getRecommendAppList();
                    //去掉加载菊花
                    view.getAdapter().getData().remove(view.getAdapter().getItemCount() - 1);
                    for (int i = 0; mListData != null && i < mListData.size(); i++) {
                        if ("0".equals((mListData.get(i).getAdmorepicstatus()))) {//App
                            FineAppListBean.DataBean.ResultBean appItemBean = mListData.get(i);
                            visitableArrayList.add(appItemBean);

                        } else if ("1".equals((mListData.get(i).getAdmorepicstatus()))) {//应用介绍
                            TypeAppIntroductionBean typeAppIntroductionBean = new TypeAppIntroductionBean();
                            typeAppIntroductionBean.setResultBean(mListData.get(i));
                            visitableArrayList.add(typeAppIntroductionBean);
                        } else if ("2".equals((mListData.get(i).getAdmorepicstatus()))) {//大图广告
                            TypeBigImageADBean typeBigImageADBean = new TypeBigImageADBean();
                            typeBigImageADBean.setResultBean(mListData.get(i));
                            visitableArrayList.add(typeBigImageADBean);
                        } else if ("3".equals((mListData.get(i).getAdmorepicstatus()))) {//视频ad
                            TypeVideoBean typeVideoBean = new TypeVideoBean();
                            typeVideoBean.setResultBean(mListData.get(i));
                            visitableArrayList.add(typeVideoBean);
                        } else if ("4".equals(mListData.get(i).getAdmorepicstatus())) { //多图
                            TypeMultiImageBean typeMultiImageBean = new TypeMultiImageBean();
                            typeMultiImageBean.setResultBean(mListData.get(i));
                            visitableArrayList.add(typeMultiImageBean);
                        }
                    }
                    //判断是否已到底部
                    if (mListData == null || mListData.size() < 15) {
                        isBottom = true;
                    } else {
                        isBottom = false;
                    }
                    FindBottomBooleanVisitable findBottomBooleanVisitable = new FindBottomBooleanVisitable();
                    if (isBottom) {
                        findBottomBooleanVisitable.setBoolean(false);
                    } else {
                        findBottomBooleanVisitable.setBoolean(true);
                    }
                    visitableArrayList.add(findBottomBooleanVisitable);
                    // addData appends the new rows after the existing ones.
                    view.getAdapter().addData(visitableArrayList);
                    view.getAdapter().notifyDataSetChanged();
                    view.setLoadStatus(false);//停止加载动作
                    // Advanced only on a status-1 response, so each page number is requested until
                    // one succeeds.
                    page++;
                }
            }

            @Override
            public void onFailure(Call<FindBean> call, Throwable t) {
                // page is not advanced, so the next scroll trigger asks for the same page again.
                view.setLoadStatus(false);
            }
        });
    }
}
