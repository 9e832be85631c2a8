package com.le4.features.find;

/**
 * The Find feed's answer: status (1 = ok) and data, the page's carousel, column and recommended
 * entries.
 */
public class FindBean {

    private int status;
    /**
     * Null when the reply has no data; use it only when the status is 1.
     */
    private FindDataBean data;

    public int getStatus() {
        return status;
    }

    public FindDataBean getData() {
        return data;
    }
}
