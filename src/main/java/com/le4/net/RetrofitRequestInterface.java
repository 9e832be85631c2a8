package com.le4.net;

import com.le4.features.app.AppRankingBean;
import com.le4.features.app.AppSortBean;
import com.le4.features.detail.DetailAttentionBean;
import com.le4.features.detail.DetailBean;
import com.le4.features.detail.DetailCommentsBean;
import com.le4.features.find.ACGBean;
import com.le4.features.find.FindBean;
import com.le4.features.find.FineAppListBean;
import com.le4.features.find.FineBaseListBean;
import com.le4.features.find.FineBean;
import com.le4.features.game.ReservationBean;
import com.le4.features.home.AllAppUpdateBean;
import com.le4.features.home.HomeCheckUpdateBean;
import com.le4.features.home.StatBean;
import com.le4.features.personalcenter.CollectListBean;
import com.le4.features.personalcenter.LoginBean;
import com.le4.features.personalcenter.ModifyPhotoBean;
import com.le4.features.personalcenter.MoneyDetailStepIdBean;
import com.le4.features.personalcenter.NewGameTestBean;
import com.le4.features.search.ResultBean;
import com.le4.features.search.SearchTagBean;
import com.le4.features.welcome.SplashBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit标签
 *
 */
public interface RetrofitRequestInterface {
    /**
     * 首页检查更新接口
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=checkup")
    Call<HomeCheckUpdateBean> checkLe4MarketUpdateData(@Field("num") String num);

    /**
     * 游戏排行榜接口
     *
     * @param type   type
     */
    @FormUrlEncoded
    @POST("index.php?piclimit=104&token=YOUR_API_TOKEN&module=getrank")
    Call<AppRankingBean> getGameRankingData(@Field("cate") String type);

    /**
     * 新品首发
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=ecylist")
    Call<FineBaseListBean> getNetEaseOrTencentData(@Field("bigid") String bigidv, @Field("smallid") String smallid, @Field("offset") String offset);

    /**
     * 应用榜接口
     */
    @FormUrlEncoded
    @POST("index.php?module=ecyindex&token=YOUR_API_TOKEN&offset=1")
    Call<AppRankingBean> getAppRecommendationData(@Field("pid") String type);

    /**
     * 应用榜接口
     */
    @POST("index.php?module=ecyindex&token=YOUR_API_TOKEN&pid=204&offset=1")
    Call<AppRankingBean> getGameFineData();

    /**
     * 发现接口
     */
    @FormUrlEncoded
    @POST("index.php?module=home&piclimit=104&token=YOUR_API_TOKEN&appid=appid&show=1&cate=recommend&rows=16")
    Call<FindBean> getFindData(@Field("offset") String offset);



    /**
     * 首页统计接口
     */
    @FormUrlEncoded
    @POST("stat.php?type=action")
    Call<StatBean> getActionUserData(@Field("auth") String auth, @Field("imei") String imei, @Field("model") String model, @Field("starttime") String starttime, @Field("endtime") String endtime, @Field("ip") String ip);

    /**
     * 首页新增用户接口
     */
    @FormUrlEncoded
    @POST("stat.php?type=add&channel=")
    Call<StatBean> getNewAddUserData(@Field("auth") String auth, @Field("imei") String imei, @Field("model") String model, @Field("ip") String ip, @Field("t") String time);


    /**
     * 下载统计接口
     */
    @FormUrlEncoded
    @POST("stat_click.php?")
    Call<StatBean> downlondStatistics(@Field("imei") String imei, @Field("model") String model, @Field("ip") String ip, @Field("pid") String pid);

    /**
     * 游戏分类接口
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN")
    Call<AppSortBean> getAppClassificationData(@Field("module") String module, @Field("classtype") String classtype);

    /**
     * 游戏分类列表接口
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=category_app_list&returnformat=json&platformid=2&appid=1&rows=15")
    Call<FineAppListBean> getAppClassificationListData(@Field("classid") String classid,
                                                       @Field("classtype") String classtype,
                                                       @Field("offset") String offset);

    /**
     * 搜索标签
     */
    @POST("index.php?module=searchtags&token=YOUR_API_TOKEN")
    Call<SearchTagBean> getSearchTagData();

    /**
     * 搜索内容
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=search")
    Call<FineAppListBean> getSearchData(@Field("keyword") String keyword);

    /**
     * 游戏详情
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=app_info&platformid=2")
    Call<DetailBean> getAppDetailData(@Field("id") String id);

    /**
     * 游戏详情评论列表
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=getcomment")
    Call<DetailCommentsBean> getDetailCommentListData(@Field("appid") String id);

    /**
     * 提交评论
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=comment")
    Call<DetailAttentionBean> postDetailCommentData(@Field("appid") String appid,@Field("cons") String cons,
                                                    @Field("userid") String userid,@Field("sessionid") String sessionid,
                                                    @Field("parentid") String parentid,@Field("nick") String nick);


    /**
     * 应用升级提示接口 ( 包名与版本号批量查询 ) module=check_apk_up
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=check_apk_up&appid=1&encoding=utf8&returnformat=json")
    Call<AllAppUpdateBean> getCheckAllAppUpdateData(@Field("package") String packagename, @Field("versioncode") String versioncode);

    /**
     * 新游页面接口
     */
    @POST("index.php?token=YOUR_API_TOKEN&module=opentest")
    Call<NewGameTestBean> getNewGameTestData();

    /**
     * 新游页面分割网易和腾讯数据，新游预约&游戏大全
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=ecylist")
    Call<ReservationBean> newGameReservationData(@Field("bigid") String bigid,
                                                 @Field("smallid") String smallid,
                                                 @Field("offset") String offset,
                                                 @Field("sessionid") String sessionid);

    /**
     * 我的预约
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=yuyuelist")
    Call<ReservationBean> myReservation(@Field("sessionid") String sessionid);

    /**
     * 预约
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=sendyuyue")
    Call<StatBean> postReservation(@Field("pid") String pid,
                                   @Field("sessionid") String sessionid);

    /**
     * 领公益币任务列表
     */
    @FormUrlEncoded
    @POST("task_set.php?")
    Call<MoneyDetailStepIdBean> getMakeMoneyDetailData(@Field("id") String id,
                                                       @Field("appid") String appid,
                                                       @Field("userid") String userid,
                                                       @Field("imei") String imei,
                                                       @Field("stepid") String stepid,
                                                       @Field("auth") String auth);
    /**
     * 一键注册
     */
    @POST("index.php?token=YOUR_API_TOKEN&module=guestregister")
    Call<LoginBean> postOneKeyRegisterData();

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("api/?token=YOUR_API_TOKEN&module=login")
    Call<LoginBean> postLoginData(@Field("username") String username, @Field("password") String password);

    /**
     * 个人中心
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=getuserinfo")
    Call<LoginBean> getPersonalCenterData(@Field("uid") String uid, @Field("sessionid") String sessionid);

    /**
     * 修改个人中心
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=useredit")
    Call<LoginBean> getPersonalCenterData(@Field("sessionid") String sessionid,@Field("nick") String nick,@Field("qq") String qq,@Field("weixin") String weixin);

    /**
     * 修改头像
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=usereditpic")
    Call<ModifyPhotoBean> modifyPhotoData(@Field("files") String files, @Field("sessionid") String sessionid);

    /**
     * 我的收藏列表接口
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=favlist")
    Call<CollectListBean> getCollectListData(@Field("sessionid") String sessionid);

    /**
     * 取消收藏接口
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=cancelfav")
    Call<ResultBean> getCancelCollectAppData(@Field("sessionid") String sessionid, @Field("id") String id);

    /**
     * 添加收藏
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=sendfav")
    Call<ResultBean> getCollectAppData(@Field("sessionid") String sessionid, @Field("id") String id);

    /**
     * 检查收藏状态
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&module=checkfav")
    Call<ResultBean> getCheckCollectStatusAppData(@Field("sessionid") String sessionid, @Field("id") String id);

    /**
     * 获取ACG信息
     */
    @FormUrlEncoded
    @POST("index.php?module=ecyindex&token=YOUR_API_TOKEN")
    Call<ACGBean> getACGData(@Field("offset") String offset);

    /**
     * 首页开屏图
     */
    @POST("index.php?token=YOUR_API_TOKEN&module=getfirstpic")
    Call<SplashBean> getWelcomeImageData();

    /**
     * 必备分类
     */
    @FormUrlEncoded
    @POST("index.php?token=YOUR_API_TOKEN&piclimit=104&appid=1&rows=15")
    Call<FineBean> getNecessaryData(@Field("module") String module,@Field("cate") String cate,@Field("offset") String offset);

}
