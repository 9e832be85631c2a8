/*
 * Lists the download states, each with a fixed number from 1 to 8, so that a state can be turned
 * into an int and back.
 */
package com.le4.download.newdownload;

public enum TKDownloadTaskState {

    Waiting(1), Connecting(2), Downloading(3), Stopping(4), Paused(5), Failed(6), Complete(7), Installed(8);
    private int value = 0;

    private TKDownloadTaskState(int value) {
        this.value = value;
    }

    /**
     * Overloads the built-in name lookup with a number lookup; any number outside 1 to 8 gives
     * null, so 5 gives Paused and 0 gives null.
     */
    public static TKDownloadTaskState valueOf(int value) {    //    手写的从int到enum的转换函数
        switch (value) {
            case 1:
                return Waiting;
            case 2:
                return Connecting;
            case 3:
                return Downloading;
            case 4:
                return Stopping;
            case 5:
                return Paused;
            case 6:
                return Failed;
            case 7:
                return Complete;
            case 8:
                return Installed;
            default:
                return null;
        }
    }

    public int value() {
        return this.value;
    }

}
