/*
 * Holds an event string together with an app id string, both as public mutable fields.
 */
package com.le4.download.newdownload;

public class DownloadStatisticsEvent {
    public String event;
    public String appId;

    public DownloadStatisticsEvent(String event,String appId){
        this.appId = appId;
        this.event = event;
    }
}
