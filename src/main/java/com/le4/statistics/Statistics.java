/*
 * Sends three kinds of usage statistics through Retrofit: new-user registration, an active-use
 * session with start and end times, and an app download. Device identity (imei, model) and the
 * public IP live in static fields shared by all calls. Each public entry point first makes sure ip
 * is known. If ip is null, it fetches and caches it on a new background thread, then hands off to
 * a sender that enqueues the request asynchronously. postDownloadStatistics reads only the static
 * fields, so downloadStatistics must fill them before it runs.
 */
package com.le4.statistics;

import android.content.Context;

import com.le4.features.home.StatBean;
import com.le4.net.RetrofitUtils;
import com.le4.util.AppUtil;
import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 统计工具类
 */
public class Statistics {

    public static String imei;//用户唯一标识，即就是手机的imei
    public static String model;//手机型号，如 红米note 4g联通   htc A9，和手机唯一标识一起唯一标识一个设备
    /**
     * Once any entry point sets ip, every later call in the process reuses it; it is fetched again
     * only while it is still null.
     */
    public static String ip;//ip标识  当前需要特殊获取，因为可能有外网多个出口，如果为空，则调用的时候不光需要请求一次，还需要再使用的时候赋值回来给全局变量
    /**
     * 新增用户统计
     * @param imei   设备号
     * @param model 型号
     */
    public static void newAdd(final String imei, final String model) {
        // The lookup runs on a new thread, and the send happens on that same thread after the
        // assignment, so the request carries the value just fetched rather than the earlier null.
        if (ip == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ip = AppUtil.getNetIp();
                    newAdd(imei, model, ip);
                }
            }).start();
        }else {
            newAdd(imei, model, ip);
        }
    }


    /**
     * 新增用户统计
     * @param imei   设备号
     * @param model  型号
     * @param ip ip
     */
    public static void newAdd(String imei, String model, String ip) {
        // The client field is sent as the string "2" on every new-user request.
        String client = String.valueOf(2);
        // The signature is the MD5 of imei, then model, then a fixed suffix, concatenated in that
        // order; changing the order or the suffix changes every signature sent.
        String md5 = AppUtil.getInstance().md5(imei + model + "YOUR_STAT_AUTH_SALT");
        Call<StatBean> call = RetrofitUtils.getInstance().getNewAddUserData(md5, imei, model, ip, client);
        // enqueue runs the request off the caller's thread, so this method returns at once and any
        // result arrives in the callbacks.
        call.enqueue(new Callback<StatBean>() {
            @Override
            public void onResponse(Call<StatBean> call, Response<StatBean> response) {
                StatBean mBean = response.body();
                if (mBean != null && mBean.getStatus() != 1) {
                    mBean.getStatus();
                }
            }

            @Override
            public void onFailure(Call<StatBean> call, Throwable t) {
            }
        });
    }

    /**
     * 活跃用户统计
     * @param context 上下文
     */
    public static void newAction(final Context context, final String imei, final String model, final long startTime, final long endTime) {
        if (ip == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ip = AppUtil.getNetIp();
                    newAction(context, imei, model, startTime, endTime, ip);
                }
            }).start();
        }else {
            newAction(context, imei, model, startTime, endTime, ip);
        }
    }

    /**
     * 活跃用户统计
     * @param context 上下文
     * @param imei imei
     * @param model  型号
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param ip   ip
     */
    public static void newAction(Context context, String imei, String model, long startTime, long endTime, String ip) {
        String m5 = AppUtil.getInstance().md5(imei + model + "YOUR_STAT_AUTH_SALT");
        // Times are sent as decimal strings of the long values, e.g. startTime 1500 becomes
        // "1500"; the signature is built the same way as in newAdd.
        Call<StatBean> call = RetrofitUtils.getInstance().getActionUserData(m5, imei, model, startTime+"", endTime+"", ip);
        call.enqueue(new Callback<StatBean>() {
            @Override
            public void onResponse(Call<StatBean> call, Response<StatBean> response) {
                StatBean mBean = response.body();
                if (mBean != null) {
                    mBean.getStatus();
                }
            }

            @Override
            public void onFailure(Call<StatBean> call, Throwable t) {
            }
        });
    }

    /**
     * 下载统计
     * @param context 上下文
     * @param pid 下载程序id
     */
    public static void downloadStatistics(final Context context, final String pid) {
        // imei and model are filled lazily on the first download and kept for later calls; a value
        // already set elsewhere is not overwritten.
        if (imei == null) {
            imei = AppUtil.getDeviceIMEI(context);
        }
        if (model == null) {
            model = AppUtil.getModel();
        }
        if (ip == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ip = AppUtil.getNetIp();
                    postDownloadStatistics(pid);
                    Logger.d("获取ip成功");
                }
            }).start();
        }else {
            Logger.d("获取ip失败");
            postDownloadStatistics(pid);
        }
    }

    /**
     * Reads the static imei, model and ip instead of taking parameters, so a field still null when
     * this is called directly goes into the request as null.
     */
    public static void postDownloadStatistics(String pid) {
        Call<StatBean> call = RetrofitUtils.getInstance().downlondStatistics(imei, model, ip, pid);
        call.enqueue(new Callback<StatBean>() {
            @Override
            public void onResponse(Call<StatBean> call, Response<StatBean> response) {
                StatBean mBean = response.body();
                if (mBean != null && mBean.getStatus() == 1) {
                    //统计成功
                    Logger.d("统计成功");
                }
            }

            @Override
            public void onFailure(Call<StatBean> call, Throwable t) {
                Logger.d("统计失败");
            }
        });
    }

}
