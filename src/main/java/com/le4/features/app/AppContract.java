/*
 * Pairs the app list screen with the presenter that loads it: the View shows state and exposes its
 * adapter, while the Presenter fetches data for a set Pid and pushes it there.
 */
package com.le4.features.app;

import com.le4.base.BasePresenter;
import com.le4.base.BaseView;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.decorate.Visitable;

import java.util.ArrayList;

public interface AppContract {

    interface View extends BaseView<Presenter> {

        /**
         * 显示刷新动画
         */
        void showSwipeRefresh();

        /**
         * 关闭刷新动画
         */
        void hideSwipeRefresh();

        /**
         * 判断是否在刷新
         *
         * @return true 刷新
         */
        boolean isSwipeRefresh();

        /**
         * 显示查询到的数据
         */
        void showNetData(ArrayList<Visitable> datas);

        /**
         * 显示无网络提示
         */
        void showNetHint();

        /**
         * 隐藏无网提示
         */
        void hideNetHint();

        /**
         * In the fragment this builds the layout manager and adapter, so getAdapter returns null
         * until it runs.
         */
        void setNullData();

        /**
         * A busy flag the presenter clears once loaded data is shown.
         */
        void setLoadStatus(boolean status);

        boolean getLoadStatus();
        /**
         * 获取数据适配器
         */
        MultiTypeAdapter getAdapter();
    }

    interface Presenter extends BasePresenter {

        void setPid(String PID);

        String getPid();

        /**
         * 加载数据
         */
        void loadNetData();

        /**
         * 刷新数据
         */
        void refreshNetData();

        /**
         * 添加更多数据
         */
        void addNetData();
    }
}
