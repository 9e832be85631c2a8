/*
 * Shows a paged list of apps fetched from one of three endpoints, picked by the apiTag argument,
 * with a footer row that reports loading state. Tapping a row opens DetailActivity for that app's
 * id. onCreate reads the arguments stored by newInstance, and onRealViewLoaded builds the views
 * through init and requests page 1 while nothing has loaded yet. Each response callback replaces
 * dataList on page 1 or appends to it on later pages, then sets isRefresh and currentPage. The
 * scroll listener reads those two fields to request the next page when the bottom of the list is
 * reached.
 */
package com.le4.features.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.classic.common.MultipleStatusView;
import com.le4.base.LazyFragment;
import com.le4.constant.AppConstant;
import com.le4.crash.NetworkUtils;
import com.le4.features.detail.DetailActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FineFragment extends LazyFragment {

    private FineAdapter mFineAdapter;
    /**
     * Reused for every row tap; each tap overwrites the app id extra before starting
     * DetailActivity.
     */
    Intent mIntent;

    private ListView listHomeApp;
    private MultipleStatusView multipleStatusView;


    private View loadingView;
    private TextView textListViewLoading;
    /**
     * Set true when the last response held at least 15 items or a later page failed. The scroll
     * listener then reads it as "another page may exist" and clears it before requesting, so one
     * scroll to the bottom asks for one page only.
     */
    private boolean isRefresh = false;
    /**
     * Highest page appended so far. It starts at 1 and rises only after a later page succeeds, so
     * a scroll request always asks for currentPage + 1; after page 2 loads it is 2 and the next
     * scroll asks for 3.
     */
    private int currentPage = 1;
    /**
     * Passed to FineAdapter; it is false when the shorter newInstance was used, since that bundle
     * has no showNum key.
     */
    private boolean showNum;

    private String module;
    private String cate;
    private String bigId;
    private String smallId;
    /**
     * Chooses the endpoint in getNetData: 0 and 1 use module and cate, 2 and 3 use bigId and
     * smallId, and 4 uses classId and classType.
     */
    private int apiTag;
    private String classId;
    private String classType;

    /**
     * Rows the adapter shows and the click handler indexes into; the page-1 response replaces it
     * and later pages extend it.
     */
    private ArrayList<FineAppListBean.DataBean.ResultBean> dataList = new ArrayList<>();

    /**
     * Builds the fragment with its request parameters in the arguments bundle, so they survive the
     * fragment being recreated; which parameters matter depends on apiTag.
     */
    public static FineFragment newInstance(int apiTag, String module, String cate, String bigid, String smallid, String classid, String classtype) {
        FineFragment mFragment = new FineFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("module", module);
        mBundle.putString("cate", cate);
        mBundle.putString("bigid", bigid);
        mBundle.putString("smallid", smallid);
        mBundle.putInt("apitag", apiTag);
        mBundle.putString("classid", classid);
        mBundle.putString("classtype", classtype);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    /**
     * Same as the other factory, but it also stores showNum for FineAdapter.
     */
    public static FineFragment newInstance(int apiTag, String module, String cate, String bigid, String smallid, String classid, String classtype, boolean showNum) {
        FineFragment mFragment = new FineFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("module", module);
        mBundle.putString("cate", cate);
        mBundle.putString("bigid", bigid);
        mBundle.putString("smallid", smallid);
        mBundle.putInt("apitag", apiTag);
        mBundle.putString("classid", classid);
        mBundle.putString("classtype", classtype);
        mBundle.putBoolean("showNum", showNum);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    protected int getResId() {
        return R.layout.multiple_status_layout;
    }

    @Override
    protected void onRealViewLoaded(View rootView) {
        init(rootView);
        // The first page is requested only when some network is reported and nothing was loaded
        // yet. With no network the status view stays as the layout left it.
        if (mFineAdapter == null && NetworkUtils.getNetworkState(getActivity().getApplicationContext()) != NetworkUtils.TYPE_NO)
            getNetData(currentPage);
        // This only fires when the view is rebuilt after data has already loaded. It reattaches
        // the adapter to the new list view.
        if (dataList != null && mFineAdapter != null) {
            multipleStatusView.showContent();
            listHomeApp.setAdapter(mFineAdapter);
            if (!isRefresh)
                removeLoadingView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Expects the bundle from a newInstance factory; getString yields null for any key that
        // was not stored there.
        Bundle bundle = getArguments();
        module = bundle.getString("module");
        cate = bundle.getString("cate");
        bigId = bundle.getString("bigid");
        smallId = bundle.getString("smallid");
        apiTag = bundle.getInt("apitag");
        classId = bundle.getString("classid");
        classType = bundle.getString("classtype");
        showNum = bundle.getBoolean("showNum");
        mIntent = new Intent();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Redraws rows from the current data each time the fragment resumes; before the first
        // response there is no adapter and nothing to redraw.
        super.onResume();
        if (mFineAdapter != null)
            mFineAdapter.notifyDataSetChanged();
    }

    public void init(View view) {
        multipleStatusView = (MultipleStatusView) view.findViewById(R.id.main_multiplestatusview);
        listHomeApp = (ListView) view.findViewById(R.id.content_view);
        // The footer is inflated without a parent and added before any adapter is set, which older
        // ListView versions require. It stays in the list for good; only its text changes.
        loadingView = getActivity().getLayoutInflater().inflate(R.layout.loading, null);
        textListViewLoading = (TextView) loadingView.findViewById(R.id.textListViewLoading);
        listHomeApp.addFooterView(loadingView);

        listHomeApp.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so this holds once the footer is on screen.
                // Example: 15 rows plus the footer give 16; with first visible 10 and 6 visible,
                // 10 + 6 = 16, so page currentPage + 1 is requested.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount) && isRefresh) {
                    isRefresh = false;
                    getNetData(currentPage + 1);
                    textListViewLoading.setText(R.string.loading);
                }
            }
        });
        listHomeApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer is ignored. Rows come before the footer with no header, so
                // position equals the index in dataList.
                if (view != loadingView) {
                    String appid = dataList.get(position).getAppid();
                    mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appid);
                    mIntent.setClass(getActivity(), DetailActivity.class);
                    startActivity(mIntent);
                }
            }
        });
    }

    private void getNetData(final int page) {
        // Only page 1 switches the whole view to the loading state; later pages show loading in
        // the footer text instead.
        if (page == 1) {
            multipleStatusView.showLoading();
        }
        // An apiTag outside 0 to 4 sends no request, so on page 1 the loading view stays up.
        switch (apiTag) {
            case 0:
            case 1:
                tagZeroOrOneNetData(page);
                break;
            case 2:
            case 3:
                tagTwoOrThreeNetData(page);
                break;
            case 4:
                tagFourNetData(page);
                break;
        }
    }

    private void tagZeroOrOneNetData(final int page) {
        Call<FineBean> call = RetrofitUtils.getInstance().getNecessaryData(module, cate, String.valueOf(page));
        call.enqueue(new Callback<FineBean>() {
            @Override
            public void onResponse(Call<FineBean> call, Response<FineBean> response) {
                multipleStatusView.showContent();
                ArrayList<FineAppListBean.DataBean.ResultBean> responseListData = null;
                FineBean appListBean;
                // The response body is read only for tag 0. For tag 1, responseListData stays
                // empty.
                if (apiTag == 0) {
                    appListBean = response.body();
                    if (appListBean != null && appListBean.getStatus() == 1) {
                        FineBean.DataBean dataBean = appListBean.getData();
                        responseListData = dataBean.getRecommendAppList();
                    }
                }
                // A missing body, a status other than 1 or a null list all become an empty page,
                // which ends paging below.
                if (responseListData == null)
                    responseListData = new ArrayList<>();
                // Page 1 replaces the list and builds a new adapter. Later pages append to
                // dataList and only notify the existing adapter, so page 1 must have created it
                // already.
                if (page == 1) {
                    dataList = responseListData;
                    setAdapter();
                } else if (page != 1) {
                    dataList.addAll(responseListData);
                    mFineAdapter.notifyDataSetChanged();
                }
                // Fewer than 15 items is taken as the last page: paging stops and the footer shows
                // the loaded text. Example: 15 items set isRefresh and allow the next page, while
                // 9 items stop here.
                if (responseListData.size() < 15) {
                    isRefresh = false;
                    removeLoadingView();
                } else
                    isRefresh = true;
                // currentPage is already 1 before page 1 loads, so only later pages advance it.
                if (page != 1)
                    currentPage = currentPage + 1;
            }

            @Override
            public void onFailure(Call<FineBean> call, Throwable t) {
                onLoadFailed(page);
            }
        });
    }

    private void tagTwoOrThreeNetData(final int page) {
        // Uses bigId and smallId, and the response data is the item list itself. From there on the
        // steps match tagZeroOrOneNetData.
        Call<FineBaseListBean> call = RetrofitUtils.getInstance().getNetEaseOrTencentData(bigId, smallId, String.valueOf(page));
        call.enqueue(new Callback<FineBaseListBean>() {
            @Override
            public void onResponse(Call<FineBaseListBean> call, Response<FineBaseListBean> response) {
                multipleStatusView.showContent();
                ArrayList<FineAppListBean.DataBean.ResultBean> responseListData = null;
                FineBaseListBean mBean = response.body();
                if (mBean != null && mBean.getStatus() == 1) {
                    responseListData = mBean.getData();
                }
                if (responseListData == null)
                    responseListData = new ArrayList<>();
                if (page == 1) {
                    dataList = responseListData;
                    setAdapter();
                } else if (page != 1) {
                    dataList.addAll(responseListData);
                    mFineAdapter.notifyDataSetChanged();
                }
                if (responseListData.size() < 15) {
                    isRefresh = false;
                    removeLoadingView();
                } else
                    isRefresh = true;
                if (page != 1)
                    currentPage = currentPage + 1;
            }

            @Override
            public void onFailure(Call<FineBaseListBean> call, Throwable t) {
                onLoadFailed(page);
            }
        });
    }

    private void tagFourNetData(final int page) {
        // Uses classId and classType, with the items under data.result. The paging steps after
        // that match the other two loaders.
        Call<FineAppListBean> call = RetrofitUtils.getInstance().getAppClassificationListData(classId, classType, String.valueOf(page));
        call.enqueue(new Callback<FineAppListBean>() {
            @Override
            public void onResponse(Call<FineAppListBean> call, Response<FineAppListBean> response) {
                multipleStatusView.showContent();
                ArrayList<FineAppListBean.DataBean.ResultBean> responseListData = null;
                FineAppListBean fineAppListBean = response.body();
                if (fineAppListBean != null && fineAppListBean.getStatus() == 1) {
                    FineAppListBean.DataBean dataBean = fineAppListBean.getData();
                    responseListData = dataBean.getResult();
                }
                if (responseListData == null)
                    responseListData = new ArrayList<>();
                if (page == 1) {
                    dataList = responseListData;
                    setAdapter();
                } else if (page != 1) {
                    dataList.addAll(responseListData);
                    mFineAdapter.notifyDataSetChanged();
                }
                if (responseListData.size() < 15) {
                    isRefresh = false;
                    removeLoadingView();
                } else
                    isRefresh = true;
                if (page != 1)
                    currentPage = currentPage + 1;
            }

            @Override
            public void onFailure(Call<FineAppListBean> call, Throwable t) {
                onLoadFailed(page);
            }
        });
    }

    /**
     * Page 1 shows the error view. A later page keeps the loaded list and allows paging again.
     */
    private void onLoadFailed(int page) {
        if (page == 1) {
            multipleStatusView.showError();
        } else {
            isRefresh = true;
        }
    }

    /**
     * Only the footer text changes; the footer row itself stays in the list.
     */
    private void removeLoadingView() {
        textListViewLoading.setText(R.string.loaded);
    }


    /**
     * Setting mFineAdapter also marks the data as loaded. onRealViewLoaded then skips the page-1
     * request and reattaches this adapter when the view is rebuilt.
     */
    private void setAdapter() {
        mFineAdapter = new FineAdapter(dataList, getContext(), showNum);
        listHomeApp.setAdapter(mFineAdapter);
    }
}
