/*
 * Event wrapper carrying one Bitmap as its fixed payload.
 */
package com.le4.event;

import android.graphics.Bitmap;

public class BitMapEvent {
    public final  Bitmap message;

    public BitMapEvent(Bitmap message) {
        this.message = message;
    }
}
