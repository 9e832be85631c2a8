/*
 * Lists new games for one bigid/smallid pair, fetched page by page as the user scrolls, and lets
 * each row be reserved or opened. getNetData loads a page into dataList, which the inner adapter
 * reads directly; page 1 replaces the list and adapter, later pages append. isRefresh gates
 * paging: it is true only after a full page of 15 arrived and is cleared before the next request,
 * so one scroll position cannot fire several requests. The adapter recomputes each game's
 * res_status from the current time on every draw, and the item click relies on that value to pick
 * the detail page or the reservation web page.
 */
package com.le4.features.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.classic.common.MultipleStatusView;
import com.le4.base.LazyFragment;
import com.le4.constant.AppConstant;
import com.le4.crash.NetworkUtils;
import com.le4.features.detail.DetailActivity;
import com.le4.features.home.StatBean;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.net.SetNetIcon;
import com.le4.util.AppUtil;
import com.le4.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 功能：到手游-预约
 * New games of one bigid/smallid list with their release day; a game not yet out can be
 * reserved for the current session, a game that is out opens its detail page.
 */
public class ReservationFragment extends LazyFragment {

    private MultipleStatusView multipleStatusView;
    private ListView listHomeApp;
    private View loadingView;
    private TextView textListViewLoading;

    //上拉加载更多时所需变量
    private boolean isRefresh = false;
    /**
     * The last page appended; it moves forward only when a later page succeeds, so a failed page
     * is requested again on the next scroll.
     */
    private int currentPage = 1;
    private ReservationAdapter mAdapter;
    /**
     * Shared with the adapter, which reads it on every call; page 1 replaces the whole list.
     */
    private ArrayList<ReservationBean.DataBean> dataList = new ArrayList<>();
    private String bigId;//大分类id
    private String smallId;//小分类id

    /**
     * Creating the fragment here is what puts "bigid" and "smallid" into the arguments that
     * onCreate reads.
     */
    public static ReservationFragment newInstance(String bigid, String smallid) {
        ReservationFragment mFragment = new ReservationFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("bigid", bigid);
        mBundle.putString("smallid", smallid);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() is null for a fragment not built by newInstance, and this line would then
        // throw.
        bigId = bundle.getString("bigid");
        smallId = bundle.getString("smallid");
    }

    @Override
    protected int getResId() {
        return R.layout.multiple_status_layout;
    }

    @Override
    protected void onRealViewLoaded(View view) {
        init(view);
        // The first load runs only once, when no adapter exists yet; with no network no request is
        // made.
        if (mAdapter == null && NetworkUtils.getNetworkState(getActivity().getApplicationContext()) != NetworkUtils.TYPE_NO) {
            getNetData(currentPage);
        }
        // A view rebuilt after data has loaded gets the loaded list back.
        if (mAdapter != null) {
            multipleStatusView.showContent();
            listHomeApp.setAdapter(mAdapter);
            if (!isRefresh) {
                removeLoadingView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows so release status is recomputed from the current time and reservations made
        // on the web page screen can show once the list reloads them.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void init(View view) {
        multipleStatusView = (MultipleStatusView) view.findViewById(R.id.main_multiplestatusview);
        listHomeApp = (ListView) view.findViewById(R.id.content_view);
        loadingView = getActivity().getLayoutInflater().inflate(R.layout.loading, null);
        textListViewLoading = (TextView) loadingView.findViewById(R.id.textListViewLoading);
        // The footer is added in init, before any setAdapter call, which older Android versions
        // require.
        listHomeApp.addFooterView(loadingView);
        listHomeApp.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 15 rows plus the footer give totalItemCount 16; when the last visible
                // index reaches it and a full page was seen, isRefresh is cleared first so later
                // onScroll calls wait for this reply.
                if (firstVisibleItem + visibleItemCount == totalItemCount && isRefresh) {//滑动到底部
                    isRefresh = false;
                    getNetData(currentPage + 1);
                    textListViewLoading.setText(R.string.loading);
                }
            }
        });
        listHomeApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at position dataList.size(), so dataList.get would throw for it.
                if (view != loadingView) {//不点击loadingView
                    ReservationBean.DataBean itemBean = dataList.get(position);
                    Intent mIntent = new Intent();
                    // res_status was set when the row was drawn, so a tapped row always has a
                    // current value.
                    if (itemBean.getRes_status() == 2) {//已上线：进详情
                        mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), itemBean.getAppid());
                        mIntent.setClass(getActivity(), DetailActivity.class);
                    } else {//未上线：进预约网页
                        mIntent.setClass(getActivity(), ReservationDetailWebView.class);
                        mIntent.putExtra("link", itemBean.getRes_url());
                        mIntent.putExtra("game_name", itemBean.getName());
                        mIntent.putExtra("appId", itemBean.getAppid());
                        // The web page uses this to start its button as reserved (1) or
                        // reservable.
                        mIntent.putExtra("btnStatus", itemBean.getIs_yuyue());
                    }
                    startActivity(mIntent);
                }
            }
        });
    }

    /**
     * 新游预约列表，按页取，每页 15 条；sessionid 让服务器标出本机已预约的游戏
     */
    private void getNetData(final int page) {
        // Only the first page uses the full-screen loading state; later pages use the list footer.
        if (page == 1) {
            multipleStatusView.showLoading();
        }
        Call<ReservationBean> call = RetrofitUtils.getInstance().newGameReservationData(bigId, smallId,
                String.valueOf(page), AppUtil.getInstance().getSession());
        call.enqueue(new Callback<ReservationBean>() {
            @Override
            public void onResponse(Call<ReservationBean> call, Response<ReservationBean> response) {
                multipleStatusView.showContent();//显示内容
                ReservationBean mBean = response.body();
                // A null body, a status other than 1 or no data ends paging and shows the loaded
                // text in the footer.
                if (mBean == null || mBean.getStatus() != 1 || mBean.getData() == null) {
                    isRefresh = false;
                    removeLoadingView();
                    return;
                }
                List<ReservationBean.DataBean> responseListData = mBean.getData();
                if (page == 1) {
                    // A copy of the reply list is taken and a new adapter is set, so a reload
                    // starts from a clean list.
                    dataList = new ArrayList<>(responseListData);
                    mAdapter = new ReservationAdapter(getActivity());
                    listHomeApp.setAdapter(mAdapter);
                } else {
                    dataList.addAll(responseListData);
                    mAdapter.notifyDataSetChanged();
                    // Page 1 leaves currentPage at 1; each later successful page adds one, so the
                    // next scroll asks for currentPage + 1.
                    currentPage = currentPage + 1;
                }
                // Fewer than 15 rows marks the last page; exactly 15 re-arms isRefresh, so a final
                // page of exactly 15 costs one more request that comes back short or empty.
                if (responseListData.size() < 15) {
                    isRefresh = false;
                    removeLoadingView();
                } else {
                    isRefresh = true;
                }
            }

            @Override
            public void onFailure(Call<ReservationBean> call, Throwable t) {
                // A first-page failure shows the error state; a later-page failure re-arms
                // isRefresh so the next scroll to the bottom retries the same page.
                if (page == 1) {
                    multipleStatusView.showError();//显示网络错误
                } else {
                    isRefresh = true;
                }
            }
        });
    }

    /**
     * 预约：成功后该行显示已预约
     */
    private void postReservation(final ReservationBean.DataBean itemBean) {
        // itemBean is the same object held in dataList, so changing it and notifying the adapter
        // updates that row.
        Call<StatBean> call = RetrofitUtils.getInstance().postReservation(itemBean.getAppid(), AppUtil.getInstance().getSession());
        call.enqueue(new Callback<StatBean>() {
            @Override
            public void onResponse(Call<StatBean> call, Response<StatBean> response) {
                StatBean mBean = response.body();
                if (mBean != null && mBean.getStatus() == 1) {
                    // Marking is_yuyue makes getView draw the button as reserved and disabled.
                    itemBean.setIs_yuyue(1);
                    mAdapter.notifyDataSetChanged();
                } else if (mBean != null && getActivity() != null) {
                    Toast.makeText(getActivity(), mBean.getReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StatBean> call, Throwable t) {
            }
        });
    }

    /**
     * The footer is not removed; only its text changes to the loaded message.
     */
    private void removeLoadingView() {
        textListViewLoading.setText(R.string.loaded);
    }

    /**
     * 一行一个游戏：res_status 2 已上线（按钮进详情），1 两天内上线，0 更晚；未上线时按钮预约或显示已预约
     */
    private class ReservationAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;

        ReservationAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.reservation_item, parent, false);
            }
            ImageView gameIcon = (ImageView) convertView.findViewById(R.id.game_icon);
            TextView gameName = (TextView) convertView.findViewById(R.id.game_name);
            TextView gameDes = (TextView) convertView.findViewById(R.id.game_des);
            TextView gameTime = (TextView) convertView.findViewById(R.id.game_time);
            TextView gameBtn = (TextView) convertView.findViewById(R.id.game_btn);
            final ReservationBean.DataBean itemBean = dataList.get(position);

            SetNetIcon.setNetIcon(mContext, itemBean.getHeadPictureSrc(), gameIcon);
            gameName.setText(itemBean.getName());
            gameDes.setText(itemBean.getDes());

            // res_time is in seconds and the clock in milliseconds. Example: "1700000000" becomes
            // 1700000000000 ms.
            long reservationTime = Long.parseLong(itemBean.getRes_time()) * 1000;
            long currentTime = TimeUtils.getNowMills();
            if (reservationTime > currentTime) {
                // The gap is measured with a unit of 3600000 ms, one hour; more than 48 gives
                // res_status 0 with the date, and 48 or less gives 1 with the near-release text.
                long hours = TimeUtils.getTimeSpan(reservationTime, currentTime, 3600000);
                if (hours > 48) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.getDefault());
                    itemBean.setRes_status(0);
                    itemBean.setRes_time_string(TimeUtils.millis2String(reservationTime, sdf) + "首发");
                } else {
                    itemBean.setRes_status(1);
                    itemBean.setRes_time_string("即将上线");
                }
                gameTime.setText(itemBean.getRes_time_string());
                // Both branches set text and enabled state because a recycled view may carry the
                // other state.
                if (itemBean.getIs_yuyue() == 1) {
                    gameBtn.setText(R.string.appgame_reserved);
                    gameBtn.setEnabled(false);
                } else {
                    gameBtn.setText(R.string.appgame_reserve);
                    gameBtn.setEnabled(true);
                }
                // A new listener is bound on every draw so it captures this row's itemBean, not
                // the one a recycled view last showed.
                gameBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postReservation(itemBean);
                    }
                });
            } else {
                // A game whose release time has passed gets status 2, shows its file size instead
                // of a date, and its button opens the detail page.
                itemBean.setRes_status(2);
                gameTime.setText(itemBean.getFilesize());
                gameBtn.setText(R.string.download);
                gameBtn.setEnabled(true);
                gameBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), itemBean.getAppid());
                        mIntent.setClass(mContext, DetailActivity.class);
                        mContext.startActivity(mIntent);
                    }
                });
            }
            return convertView;
        }
    }
}
