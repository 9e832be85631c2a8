/*
 * Game tab fragment that hands data loading to an AppPresenter through the AppContract view
 * interface. initViews creates the presenter, which registers itself through setPresenter, then
 * sets the fixed PID and starts it. setNullData builds the RecyclerView layout manager,
 * GameFactory and MultiTypeAdapter, and getAdapter exposes that adapter. isLoading is held here
 * only for the presenter to set and read.
 */
package com.le4.features.game;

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
import com.le4.features.app.AppContract;
import com.le4.features.app.AppPresenter;
import com.le4.market.R;
import com.le4.util.SpaceItemDecoration;

import java.util.ArrayList;

public class GameFragment extends Fragment implements AppContract.View {


    private View rootView;
    //声明控件对象
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    //声明变量
    private String PID = "204";

    private AppContract.Presenter presenter;
    private boolean isLoading;
    private GameFactory gameFactory;
    private MultiTypeAdapter multiTypeAdapter;
    private LinearLayoutManager linearLayoutManager;


    ///////////////////////////////////////////////////////////////////////////
    // lifecycle
    ///////////////////////////////////////////////////////////////////////////
    public static GameFragment newInstance() {
        GameFragment mFragment = new GameFragment();
        Bundle mBundle = new Bundle();
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialized once per fragment instance. Later calls return the
        // cached view, so the presenter is not recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.application_layout, null);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (multiTypeAdapter != null) {
            multiTypeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPresenter(AppContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.app_list);

        // the presenter registers itself through setPresenter
        new AppPresenter(this);
        // presenter is non-null here only because constructing AppPresenter calls setPresenter on
        // this view.
        presenter.setPid(PID);
        presenter.start();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh stops its spinner immediately without reloading anything.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void showSwipeRefresh() {

    }

    @Override
    public void hideSwipeRefresh() {

    }

    @Override
    public boolean isSwipeRefresh() {
        // Always reports no refresh in progress. The swipe show and hide callbacks above do
        // nothing.
        return false;
    }

    @Override
    public void showNetData(ArrayList<Visitable> list) {

    }

    @Override
    public void showNetHint() {

    }

    @Override
    public void hideNetHint() {

    }

    @Override
    public void setNullData() {
        // Each call creates a new layout manager, factory and adapter. A new spacing decoration is
        // also added each time, alongside any added earlier.
        linearLayoutManager = new LinearLayoutManager(getActivity());//线性排列
        recyclerView.setLayoutManager(linearLayoutManager);//recyclerView的布局管理器
        gameFactory = new GameFactory(getActivity());
        //multiTypeAdapter
        multiTypeAdapter = new MultiTypeAdapter(gameFactory) {
            @Override
            public void onAction(String tag, int position) {

            }

            @Override
            public void onBindViewHolder(BaseHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                super.onViewRecycled(holder);
            }
        };
        //item的间距
        recyclerView.addItemDecoration(new SpaceItemDecoration(24));
        //recyclerView的适配器
        recyclerView.setAdapter(multiTypeAdapter);
    }

    @Override
    public void setLoadStatus(boolean load) {
        this.isLoading = load;
    }

    @Override
    public boolean getLoadStatus() {
        return isLoading;
    }

    @Override
    public MultiTypeAdapter getAdapter() {
        // Null until setNullData has run.
        return multiTypeAdapter;
    }


}
