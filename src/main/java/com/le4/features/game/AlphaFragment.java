/*
 * Shows a paged list of apps fetched over Retrofit from one of three endpoints, chosen by the
 * apiTag argument, in a ListView with a footer row. onCreate reads the arguments that newInstance
 * stored. onRealViewLoaded then calls init and requests page 1 through getNetData. getNetData
 * dispatches to one tag-specific loader, and each loader's callback fills dataList, creates or
 * refreshes the adapter and sets isRefresh. The scroll listener reads isRefresh to decide whether
 * reaching the bottom requests the next page. currentPage advances only after a later page
 * arrives.
 */
package com.le4.features.game;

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
import com.le4.features.find.FineAdapter;
import com.le4.features.find.FineAppListBean;
import com.le4.features.find.FineBaseListBean;
import com.le4.features.find.FineBean;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 功能：到手游-内测
 */
public class AlphaFragment extends LazyFragment {

    ///////////////////////////////////////////////////////////////////////////
    // 要显示的布局以及引用
    ///////////////////////////////////////////////////////////////////////////
    //声明控件对象
    private MultipleStatusView multipleStatusView;
    private ListView listHomeApp;
    private View loadingView;
    private TextView textListViewLoading;

    ///////////////////////////////////////////////////////////////////////////
    // 其他引用
    ///////////////////////////////////////////////////////////////////////////
    //上拉刷新时所需变量
    private boolean isRefresh = false;
    /**
     * Last page successfully appended. Page 1 leaves it at 1. Example: page 1 returns 15 items,
     * the scroll requests page 2, page 2 succeeds and currentPage becomes 2, so the next request
     * asks for page 3. If page 2 fails, currentPage stays 1 and the retry asks for page 2 again.
     */
    private int currentPage = 1;
    private FineAdapter mFineAdapter;
    /**
     * Page 1 replaces this list with the response list and binds a new adapter to it. Later pages
     * append to it, and item clicks index into it by position.
     */
    private ArrayList<FineAppListBean.DataBean.ResultBean> dataList = new ArrayList<>();
    private String module;//模块
    private String cate;
    private String bigId;//大分类id
    private String smallId;//小分类id
    /**
     * 0 and 1 use the module/cate endpoint, 2 and 3 the bigId/smallId endpoint, and 4 the
     * classId/classType endpoint. Any other value sends no request.
     */
    private int apiTag;//请求接口的标识号
    //应用分类接口接口的参数
    private String classId;
    private String classType;

    ///////////////////////////////////////////////////////////////////////////
    // lifecycle
    ///////////////////////////////////////////////////////////////////////////

    public static AlphaFragment newInstance(int apiTag, String module, String cate, String bigid, String smallid, String classid, String classtype) {
        // The bundle keys here must match the ones onCreate reads back.
        AlphaFragment mFragment = new AlphaFragment();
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

    @Override
    protected int getResId() {
        return R.layout.multiple_status_layout;
    }

    @Override
    protected void onRealViewLoaded(View view) {
        init(view);

        // The first page is requested only once per fragment, before any adapter exists, and only
        // when a network is available. When offline, nothing is requested here.
        if (mFineAdapter == null && NetworkUtils.getNetworkState(getActivity().getApplicationContext()) != NetworkUtils.TYPE_NO) {
            getNetData(currentPage);
        }
        // This only has an effect when the view is rebuilt after data has already loaded. It
        // reattaches the adapter to the new list view.
        if (dataList != null && mFineAdapter != null) {
            multipleStatusView.showContent();
            listHomeApp.setAdapter(mFineAdapter);
            // When no further page will be loaded, the footer shows the loaded text again on the
            // rebuilt view.
            if (!isRefresh) {
                removeLoadingView();
            }
        }
    }

    /**
     * One Intent is reused for every item click. Each click overwrites the same app-id extra
     * before starting the detail screen.
     */
    Intent mIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        module = bundle.getString("module");
        cate = bundle.getString("cate");
        bigId = bundle.getString("bigid");
        smallId = bundle.getString("smallid");
        apiTag = bundle.getInt("apitag");
        classId = bundle.getString("classid");
        classType = bundle.getString("classtype");

        mIntent = new Intent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFineAdapter != null) {
            // Redraws the existing rows whenever the fragment returns to the foreground. No data
            // is refetched.
            mFineAdapter.notifyDataSetChanged();
        }
    }

///////////////////////////////////////////////////////////////////////////
// init view
///////////////////////////////////////////////////////////////////////////

    public void init(View view) {
        multipleStatusView = (MultipleStatusView) view.findViewById(R.id.main_multiplestatusview);
        listHomeApp = (ListView) view.findViewById(R.id.content_view);

        loadingView = getActivity().getLayoutInflater().inflate(R.layout.loading, null);
        textListViewLoading = (TextView) loadingView.findViewById(R.id.textListViewLoading);
        // The footer is added here, before any adapter is set, which older ListView versions
        // require.
        listHomeApp.addFooterView(loadingView);
        listHomeApp.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer row, so this fires once the footer comes into
                // view. It also fires when the whole list fits on screen.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {//滑动到底部
                    if (isRefresh) {//进行上拉加载更多 动作
                        // The flag is cleared before the call is made. It is set again when a
                        // full page of 15 or more items arrives or a later page fails, so a short
                        // page stops any further loading.
                        isRefresh = false;
                        getNetData(currentPage + 1);
                        textListViewLoading.setText(R.string.loading);
                    }
                }
            }
        });
        listHomeApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at position dataList.size(), which has no matching entry, so its
                // clicks are excluded by comparing views.
                if (view != loadingView) {//不点击loadingView
                    String appid = dataList.get(position).getAppid();//获取appid
                    mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appid);//将appid进行传递到详情界面
                    mIntent.setClass(getActivity(), DetailActivity.class);
                    startActivity(mIntent);
                }
            }
        });
    }

    private void getNetData(int page) {
        // Only the first page uses the full-screen loading state. Later pages show progress
        // through the footer text instead.
        if (page == 1) {
            multipleStatusView.showLoading();
        }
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
        // The page number is sent as a string, together with the module and cate arguments.
        Call<FineBean> call = RetrofitUtils.getInstance().getNecessaryData(module, cate, String.valueOf(page));
        call.enqueue(new Callback<FineBean>() {
            @Override
            public void onResponse(Call<FineBean> call, Response<FineBean> response) {
                // The content view is shown before the body is checked. A null body then switches
                // back to the error view for page 1.
                multipleStatusView.showContent();//显示内容
                ArrayList<FineAppListBean.DataBean.ResultBean> responseListData = null;
                // The same call serves both tags, and both read the body the same way.
                if (apiTag == 0 || apiTag == 1) {
                    FineBean appListBean = response.body();
                    if (appListBean == null) {
                        onLoadFailed(page);
                        return;
                    }
                    // Any status other than 1 leaves the list null. It becomes empty below and is
                    // handled like a short final page.
                    if (appListBean.getStatus() == 1) {
                        FineBean.DataBean dataBean = appListBean.getData();
                        responseListData = dataBean.getRecommendAppList();
                    }
                }
                if (responseListData == null) {
                    responseListData = new ArrayList<>();
                }
                // Page 1 creates a fresh adapter over the response list. Later pages assume the
                // adapter already exists from page 1.
                if (page == 1) {
                    dataList = responseListData;
                    setAdapter();
                } else if (page != 1) {//其他页数时
                    dataList.addAll(responseListData);
                    mFineAdapter.notifyDataSetChanged();
                }
                // Fewer than 15 items is read as the last page. For example, 9 items stop paging
                // and show the loaded text, while exactly 15 allow another page.
                if (responseListData.size() < 15) {
                    isRefresh = false;
                    removeLoadingView();
                } else {
                    isRefresh = true;
                }
                if (page != 1) {
                    currentPage = currentPage + 1;
                }
            }

            @Override
            public void onFailure(Call<FineBean> call, Throwable t) {
                onLoadFailed(page);
            }
        });
    }

    /*
     * 获取网易或腾讯的数据
     */
    private void tagTwoOrThreeNetData(final int page) {
        // Requests a page from the endpoint keyed by the bigId and smallId arguments. Here the
        // body's data field is the item list itself.
        Call<FineBaseListBean> call = RetrofitUtils.getInstance().getNetEaseOrTencentData(bigId, smallId, String.valueOf(page));
        call.enqueue(new Callback<FineBaseListBean>() {
            @Override
            public void onResponse(Call<FineBaseListBean> call, Response<FineBaseListBean> response) {
                multipleStatusView.showContent();//显示内容
                ArrayList<FineAppListBean.DataBean.ResultBean> responseListData = null;
                FineBaseListBean mBean = response.body();
                // A missing body, as Retrofit gives for an unsuccessful HTTP response, is handled
                // the same way as a network failure.
                if (mBean == null) {
                    onLoadFailed(page);
                    return;
                }
                if (mBean.getStatus() == 1) {
                    responseListData = mBean.getData();
                }
                if (responseListData == null) {
                    responseListData = new ArrayList<>();
                }
                // Same merge, paging and page-advance rules as the module/cate loader.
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
                } else {
                    isRefresh = true;
                }
                if (page != 1) {
                    currentPage = currentPage + 1;
                }
            }

            @Override
            public void onFailure(Call<FineBaseListBean> call, Throwable t) {
                onLoadFailed(page);
            }
        });
    }


    private void tagFourNetData(final int page) {
        // Requests a page from the endpoint keyed by classId and classType. Items come from
        // data.result when the status is 1.
        Call<FineAppListBean> call = RetrofitUtils.getInstance().getAppClassificationListData(classId, classType, String.valueOf(page));
        call.enqueue(new Callback<FineAppListBean>() {
            @Override
            public void onResponse(Call<FineAppListBean> call, Response<FineAppListBean> response) {
                multipleStatusView.showContent();//显示内容
                ArrayList<FineAppListBean.DataBean.ResultBean> responseListData = null;
                FineAppListBean fineAppListBean = response.body();
                if (fineAppListBean == null) {
                    onLoadFailed(page);
                    return;
                }
                if (fineAppListBean.getStatus() == 1) {
                    FineAppListBean.DataBean dataBean = fineAppListBean.getData();
                    responseListData = dataBean.getResult();
                }
                if (responseListData == null) {
                    responseListData = new ArrayList<>();
                }
                if (page == 1) {
                    dataList = responseListData;
                    setAdapter();
                } else if (page != 1) {
                    dataList.addAll(responseListData);
                    mFineAdapter.notifyDataSetChanged();
                }
                // A short or empty page ends paging, exactly as in the other two loaders.
                if (responseListData.size() < 15) {
                    isRefresh = false;
                    removeLoadingView();
                } else {
                    isRefresh = true;
                }
                if (page != 1) {
                    currentPage = currentPage + 1;
                }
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
            multipleStatusView.showError();//显示网络错误
        } else {
            isRefresh = true;
        }
    }

    private void removeLoadingView() {
        // Only the footer text changes to the loaded string. The footer row itself stays in the
        // list.
        textListViewLoading.setText(R.string.loaded);
    }

    private void setAdapter() {
        // Runs only for page 1 results, so each fresh first page gets a new adapter bound to the
        // current dataList.
        mFineAdapter = new FineAdapter(dataList, getContext());
        listHomeApp.setAdapter(mFineAdapter);
    }
}
