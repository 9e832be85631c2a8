package com.le4.base;

/**
 * Presenter side of a screen's contract; start begins its work once the view is ready.
 */
public interface BasePresenter {

    /**
     * Implementations may touch the view, so call it only once the view is ready.
     */
    void start();
}
