/*
 * Groups the view and presenter interfaces for the find screen. The presenter loads, refreshes or
 * appends network data, and the view shows it through a MultiTypeAdapter, a swipe-refresh
 * indicator, a network hint and a load-status flag.
 */
package com.le4.features.find;

import com.le4.base.BasePresenter;
import com.le4.base.BaseView;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.decorate.Visitable;

import java.util.ArrayList;

public interface FindContract {
    interface View extends BaseView<FindContract.Presenter> {
        MultiTypeAdapter getAdapter();

        boolean getLoadStatus();

        void setLoadStatus(boolean aLoadStatus);

        void hideSwipeRefresh();

        boolean isSwipeRefresh();

        void setNullData();

        void showNetData(ArrayList<Visitable> visitables);

        void showNetHint();

        void hideNetHint();

        void showSwipeRefresh();
    }

    interface Presenter extends BasePresenter {
        void loadNetData();

        void refreshNetData();

        void addNetData();
    }

    class ViewData {
        /**
         * A nullable Boolean, so an unset value is null rather than false, and unboxing it while
         * unset throws.
         */
        Boolean mHaveNext;

        public Boolean getmHaveNext() {
            return mHaveNext;
        }

        public void setmHaveNext(Boolean mHaveNext) {
            this.mHaveNext = mHaveNext;
        }
    }
}
