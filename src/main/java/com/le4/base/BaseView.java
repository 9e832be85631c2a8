package com.le4.base;

import android.view.View;

/**
 * View side of a screen's contract; its presenter hands itself over through setPresenter.
 */
public interface BaseView<T> {

    /**
     * T is the presenter's contract type that the view keeps and calls.
     */
    void setPresenter(T presenter);

    /**
     * Looks up the screen's views in the given root and sets them up.
     */
    void initViews(View view);
}
