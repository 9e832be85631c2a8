package com.le4.base;

/**
 * View side of a screen's contract; its presenter hands itself over through setPresenter.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
