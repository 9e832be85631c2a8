/*
 * Shows a scrolling list of mixed item types and loads more pages as the user nears the end.
 * onCreateView inflates the layout once and calls initViews, which creates a FindPresenter and
 * starts it; the presenter calls back into setNullData to build the layout manager and adapter,
 * then fills the adapter from network responses. The isLoading flag is shared with the presenter:
 * the scroll listener sets it before asking for the next page, and the presenter clears it through
 * setLoadStatus. Image loading is paused or resumed to follow the scroll state.
 */
package com.le4.features.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.decorate.Visitable;
import com.le4.market.R;
import com.le4.net.GlideApp;
import com.le4.util.SpaceItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FindFragment extends Fragment implements FindContract.View {

    /**
     * Kept across calls so a second onCreateView on the same instance returns the existing view
     * without inflating again or re-running initViews.
     */
    private View rootView;
    private FindContract.Presenter presenter;
    //SwipeRefreshLayout是Google提供的那个下拉刷新布局
    private SwipeRefreshLayout refreshLayout;//有关下拉刷新的东西
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;//线性布局管理器
    private FindFactory findFactory;
    private MultiTypeAdapter multiTypeAdapter;
    /**
     * Guards against overlapping load-more requests; set to true here, cleared by the presenter
     * via setLoadStatus(false).
     */
    private boolean isLoading;
    private RecyclerView.OnScrollListener mOnScrollListener;


    //创建View时调用,返回该fragment的UI视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_view, null);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter only exists after setNullData has run, hence the null check; rebinding here
        // redraws every visible row.
        if (multiTypeAdapter != null)
            multiTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter recycles every bound holder, so each one goes through onViewRecycled.
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        super.onDestroy();
    }

    public static FindFragment newInstance() {
        // Arguments are an empty Bundle, so nothing is passed in.
        FindFragment mFragment = new FindFragment();
        Bundle mBundle = new Bundle();
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void setPresenter(FindContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.home_list);
        // The FindPresenter constructor calls setPresenter(this), so the presenter field is set by
        // the time the next line runs; start() then calls setNullData, which creates the layout
        // manager and adapter the scroll listener below relies on.
        new FindPresenter(this);
        this.presenter.start();//presenter层开始数据请求
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off at once; no data is reloaded on pull.
                refreshLayout.setRefreshing(false);
            }
        });

        mOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //获取当前显示到的最后一个int值
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                //当当前显示到的最后一个int值+5 >= 适配器中所有数据的条数时,访问后台服务器加载数据
                if ((lastVisibleItemPosition + 5 >= getAdapter().getItemCount()) && !isLoading) {
                    isLoading = true;
                    //后台开始请求数据
                    presenter.addNetData();
                }
                // Glide requests are paused only while the list is settling after a fling and
                // resumed when idle or dragged by the finger.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE://滑动结束时
                        GlideApp.with(getContext()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:// 如果用户在用手指滚动 则继续加载
                        GlideApp.with(getContext()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:// 如果不是用户滚动的 则停止
                        GlideApp.with(getContext()).pauseRequests();
                        break;
                }
            }
        };

        recyclerView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    public void showSwipeRefresh() {

    }

    @Override
    public void hideSwipeRefresh() {

    }

    @Override
    public boolean isSwipeRefresh() {
        return false;
    }// 回调：判断是否在手指的刷新得出现

    @Override
    public void showNetData(ArrayList<Visitable> datas) {// 回调:展现数据
    }

    @Override
    public void showNetHint() {

    }

    @Override
    public void hideNetHint() {

    }


    @Override
    public void setNullData() {
        //布局管理器
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        findFactory = new FindFactory(getActivity());

        //适配器
        multiTypeAdapter = new MultiTypeAdapter(findFactory) {
            @Override
            public void onAction(String action, int position) {

            }

            @Override
            public void onBindViewHolder(BaseHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Only these four holder types take part in EventBus; other holders are neither
                // registered nor unregistered.
                if (holder instanceof TypeAppViewHolder || holder instanceof TypeAppIntroductionViewHolder || holder instanceof TypeVideoViewHolder
                        || holder instanceof TypeMultiImageViewHolder) {
                    //注册
                    EventBus.getDefault().register(holder);
                }
            }

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                super.onViewRecycled(holder);
                // Mirrors the registration in onBindViewHolder, so a holder stops receiving events
                // once its row is recycled.
                if (holder instanceof TypeAppViewHolder || holder instanceof TypeAppIntroductionViewHolder || holder instanceof TypeVideoViewHolder
                        || holder instanceof TypeMultiImageViewHolder) {
                    //注销
                    EventBus.getDefault().unregister(holder);
                }
            }


        };
        //添加间距分割线
        recyclerView.addItemDecoration(new SpaceItemDecoration(24));
        recyclerView.setAdapter(multiTypeAdapter);
    }

    @Override
    public void setLoadStatus(boolean isLoading) {
        // Called by the presenter with false after each successful page and after a failed
        // load-more.
        this.isLoading = isLoading;
    }

    @Override
    public boolean getLoadStatus() {
        return isLoading;
    }


    @Override
    public MultiTypeAdapter getAdapter() {
        return multiTypeAdapter;
    }
}
