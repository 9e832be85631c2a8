/*
 * Shows the app recommendation list and acts as the View for AppPresenter. On first inflation it
 * builds the presenter, which calls back into setNullData to create the adapter and then loads
 * data into it. App rows are registered with EventBus while bound and unregistered when recycled
 * or when the adapter is detached in onDestroy. Most refresh and hint methods of the contract are
 * empty here.
 */
package com.le4.features.app;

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
import com.le4.util.SpaceItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AppFragment extends Fragment implements AppContract.View {

    private MultiTypeAdapter multiTypeAdapter;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    private View rootView;

    private AppContract.Presenter presenter;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Pid handed to the presenter and sent in the recommendation request.
     */
    private String PID = "203";

    private boolean isLoading;
    private AppFactory appFactory;
    /**
     * Arguments are an empty Bundle; nothing here reads them.
     */
    public static AppFragment newInstance() {

        AppFragment mFragment = new AppFragment();
        Bundle mBundle = new Bundle();
        mFragment.setArguments(mBundle);
        return mFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The inflated view is kept across view recreation, so the presenter is built and data
        // loaded only once per fragment.
        if (rootView == null) {
            // With a null parent, the layout root's own layout params are not applied.
            rootView = inflater.inflate(R.layout.application_layout,null);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows on return; the adapter stays null until setNullData runs.
        if (multiTypeAdapter!=null){
            multiTypeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter recycles every attached and cached row, so each one leaves EventBus.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(AppContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.app_list);
        // AppPresenter's constructor calls setPresenter; start then runs setNullData before the
        // first request.
        presenter=new AppPresenter(this);
        presenter.setPid(PID);
        presenter.start();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull only hides the spinner; no reload is requested.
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
        return false;
    }

    @Override
    public void showNetData(ArrayList<Visitable> datas) {

    }

    @Override
    public void showNetHint() {

    }

    @Override
    public void hideNetHint() {
    }

    @Override
    public void setNullData() {

        linearLayoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        appFactory=new AppFactory(getActivity());

        multiTypeAdapter=new MultiTypeAdapter(appFactory) {
            @Override
            public void onAction(String action, int position) {

            }

            @Override
            public void onBindViewHolder(BaseHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                if (holder instanceof AppViewHolder) {
                    // Each bound app row listens on the default EventBus until onViewRecycled
                    // unregisters it.
                    EventBus.getDefault().register(holder);
                }
            }

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                super.onViewRecycled(holder);
                if (holder instanceof AppViewHolder) {
                    EventBus.getDefault().unregister(holder);
                }
            }
        };
        // Adds spacing of 24 between rows through SpaceItemDecoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(24));
        recyclerView.setAdapter(multiTypeAdapter);

    }

    @Override
    public void setLoadStatus(boolean load) {
        isLoading=load;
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
