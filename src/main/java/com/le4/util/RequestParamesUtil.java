/*
 * Builds the parameter sets sent with the app's network requests. Every request starts from
 * getDefaultRequestBean, which puts appid, an MD5-derived token, returnformat and encoding. A
 * getRequestParams overload then adds the entries for one endpoint. The number of key strings the
 * caller passes picks the overload, and the resource id then picks the switch case. The same id
 * can therefore map keys to different parameter names in different overloads, and an id with no
 * case in the chosen overload returns only the defaults.
 */
package com.le4.util;

import android.content.Context;

import com.le4.market.R;
import com.util.net.RequestParams;

/**
 * Holds no state: each method is static and returns a new RequestParams on every call, so a caller
 * may add to the result without affecting later requests.
 */
public class RequestParamesUtil {


    /**
     * @return RequestParams
     * @Decsription 默认的头文件设置
     */
    private static RequestParams getDefaultRequestBean(Context ctx) {
        // A new instance per call keeps entries put for one request out of the next one.
        RequestParams params = new RequestParams();
        // Both values come from string resources, so they are read through the given Context and a
        // null ctx fails here before any parameter is built.
        String app_id = ctx.getString(R.string.appid);
        String token_id = ctx.getString(R.string.token);
        params.put("appid", app_id);
        // The token is the md5 of the app id string immediately followed by the token string; with
        // resources "a" and "b" the hashed input is "ab".
        params.put("token", BusinessUtils.md5(app_id + token_id));
        params.put("returnformat", "json");
        params.put("encoding", "utf8");
        return params;
    }

    /**
     * @param reqesut_url 需要请求的URL
     * @return RequestParams
     * @Decsription 各种请求的参数的设置
     */
    public static RequestParams getRequestParams(Context ctx, int reqesut_url, String key1) {
        // The defaults are put before the switch, so any case that puts token, appid, returnformat
        // or encoding again relies on how RequestParams treats a repeated key.
        RequestParams params = getDefaultRequestBean(ctx);
        // The int is a string resource id used only as a selector. No default branch exists, so an
        // unmatched id skips every put.
        switch (reqesut_url) {
            case R.string.app_upgrade_checking:
                //升级请求
                params.put("module", key1);
                break;
            case R.string.individuality_url:
                //个性化列表的请求参数
                params.put("token", "YOUR_API_TOKEN");
                params.put("module", "maincate");
                break;
            case R.string.startup_logo:
                //启动logo的图
                params.put("module", key1);
                break;
        }
        return params;
    }


    /**
     * @param reqesut_url 需要请求的URL
     * @return RequestParams
     * @Decsription 各种请求的参数的设置
     */
    public static RequestParams getRequestParams(Context ctx, int reqesut_url, String key1, String key2) {
        // Two-key form: key1 is always the module, and key2 is a keyword for one id but a token
        // for the other.
        RequestParams params = getDefaultRequestBean(ctx);
        switch (reqesut_url) {
            case R.string.search_keywords_server_url:
                //搜索的接口
                params.put("token", "YOUR_API_TOKEN");
                params.put("encoding", "utf8");
                //搜索的关键字
                params.put("module", key1);
                params.put("keyword", key2);
                break;
            case R.string.search_recommend_url:
                params.put("encoding", "utf8");
                params.put("module", key1);
                // Here the caller supplies the token as key2 in place of the md5 value computed in
                // the defaults.
                params.put("token", key2);
                break;
        }
        return params;
    }

    /**
     * @param reqesut_url 需要请求的URL
     * @return RequestParams
     * @Decsription 各种请求的参数的设置
     */
    public static RequestParams getRequestParams(Context ctx, int reqesut_url, String key1, String key2,
            String key3) {
        RequestParams params = getDefaultRequestBean(ctx);
        // Three-key form; the meaning of key2 and key3 depends on the case.
        switch (reqesut_url) {
            case R.string.app_detail_recommond_server_url:
                //详情推荐的接口
                params.put("scope", "common_app");
                params.put("platformid", "2");
                params.put("module", key1);
                params.put("classid", key2);
                params.put("subclassid", key3);
                break;
            case R.string.class_topic_list_activity:
                //专题的接口
                params.put("token", "YOUR_API_TOKEN");
                params.put("platformid", "2");
                params.put("appid", "1");
                params.put("returnformat", "json");
                params.put("appid", "1");
                params.put("encoding", "utf8");
                params.put("classtype", "42");
                params.put("module", key1);
                // Paging order differs between cases: here key2 is offset and key3 is rows.
                params.put("offset", key2);
                params.put("rows", key3);
                break;
            case R.string.home_app_list_recommond:
                //首页推荐的总接口
                params.put("piclimit", "104");
                params.put("token", "YOUR_API_TOKEN");
                params.put("appid", "1");
                params.put("module", "home");
                params.put("show", "1");
                params.put("cate", key1);
                // Unlike the topic list case, rows comes before offset, so a call with keys
                // ("home", "20", "0") sends rows=20 and offset=0 here but offset=20 and rows=0 for
                // class_topic_list_activity.
                params.put("rows", key2);
                params.put("offset", key3);
                break;
            case R.string.app_detail_method_server_url:
                params.put("token", "YOUR_API_TOKEN");
                params.put("platformid", "2");
                params.put("id", "1");
                params.put("module", key1);
                params.put("id", key2);
                params.put("uid", key3);
                break;
            // No module is put in this case; the three keys carry a device IMEI, a phone number
            // and a pid.
            case R.string.download_finish_pv://pv统计
                params.put("mobileimei", key1);
                params.put("mobilenum", key2);
                params.put("pid", key3);
                break;
            // The three-key home_app_list_news sends module, offset and rows only. The four-key
            // case with the same id adds cate and piclimit and swaps the paging order.
            case R.string.home_app_list_news:
                //首页新上的总接口
                params.put("module", key1);
                params.put("offset", key2);
                params.put("rows", key3);
                break;
            case R.string.manager_soft_updatecheck://软件管理-应用升级的接口
                params.put("returnformat", "json");
                params.put("appid", "1");
                params.put("encoding", "utf8");
                params.put("token", "YOUR_API_TOKEN");
                params.put("module", key1);
                // key2 is the package name and key3 its version code, both passed as strings.
                params.put("package", key2);
                params.put("versioncode", key3);
                break;
        }
        return params;
    }

    /**
     * @param reqesut_url 需要请求的URL
     * @return RequestParams
     * @Decsription 各种请求的参数的设置
     */
    public static RequestParams getRequestParams(Context ctx, int reqesut_url, String key1, String key2,
            String key3, String key4) {
        RequestParams params = getDefaultRequestBean(ctx);
        // Four-key form; the same id can appear again in the five-key form with different key
        // meanings.
        switch (reqesut_url) {
            case R.string.app_detial_recomment_serer_url:
                //应用详情的同类应用推荐
                params.put("platformid", "2");
                params.put("scope", "common_app");
                params.put("module", key1);
                params.put("id", key2);
                params.put("offset", key3);
                params.put("rows", key4);
                break;
            // game_pojie_url and game_jieji_url build the same set, and their keys start with rows
            // and offset rather than module, so key3 is the module here.
            case R.string.game_pojie_url:
                params.put("token", "YOUR_API_TOKEN");
                params.put("platformid", "json");
                params.put("platformid", "2");
                params.put("appid", "1");
                params.put("classtype", "2");
                params.put("rows", key1);
                params.put("offset", key2);
                params.put("module", key3);
                params.put("classid", key4);
                break;
            case R.string.game_jieji_url:
                params.put("token", "YOUR_API_TOKEN");
                params.put("platformid", "json");
                params.put("platformid", "2");
                params.put("appid", "1");
                params.put("classtype", "2");
                params.put("rows", key1);
                params.put("offset", key2);
                params.put("module", key3);
                params.put("classid", key4);
                break;
            case R.string.class_activity_soft_class:
                //软件推荐列表的接口
                params.put("token", "YOUR_API_TOKEN");
                params.put("platformid", "2");
                params.put("returnformat", "json");
                params.put("appid", "appid");
                params.put("encoding", "utf8");
                params.put("module", key1);
                params.put("classtype", key2);
                params.put("offset", key3);
                params.put("rows", key4);
                break;
            // key4 is sent as authkey alongside the uid in key3 for this request.
            case R.string.installed_add_achievement:
                //已安装添加成就
                params.put("module", key1);
                params.put("id", key2);
                params.put("uid", key3);
                params.put("authkey", key4);
                break;
            case R.string.class_app_list_activity:
                //分类列表的接口
                params.put("order", "2");
                params.put("issoftware", "1");
                params.put("scope", "common_app");
                params.put("platformid", "2");
                params.put("module", key1);
                params.put("classid", key2);
                params.put("offset", key3);
                params.put("rows", key4);
                break;
            case R.string.ranklist_game_app_list:
                //游戏机获取游戏列表--有分类
                params.put("scope","common_app");
                params.put("platformid", "2");
                params.put("module", key1);
                params.put("classid", key2);
                params.put("offset", key3);
                params.put("rows", key4);
                break;
            case R.string.home_app_list_likes:
                //首页热门推荐页的总接口
                params.put("scope", "common_app");
                params.put("platformid", "2");
                params.put("module", key1);
                params.put("order", key2);
                params.put("offset", key3);
                params.put("rows", key4);
                break;
            // Four-key variant of home_app_list_news: key2 is cate, key3 rows and key4 offset,
            // with piclimit fixed to 104.
            case R.string.home_app_list_news:
                //首页新上的总接口
                params.put("piclimit", "104");
                params.put("token", "YOUR_API_TOKEN");
                params.put("appid", "1");
                params.put("module", key1);
                params.put("cate", key2);
                params.put("rows", key3);
                params.put("offset", key4);
                break;
        }
        return params;
    }

    /**
     * @param reqesut_url 需要请求的URL
     * @return RequestParams
     * @Decsription 各种请求的参数的设置
     */
    public static RequestParams getRequestParams(Context ctx, int reqesut_url, String key1, String key2,
            String key3, String key4, String key5) {
        RequestParams params = getDefaultRequestBean(ctx);
        switch (reqesut_url) {
            // Five-key form. For class_activity_soft_class, the extra key3 becomes classid, so
            // offset and rows shift to key4 and key5 compared with the four-key case.
            case R.string.class_activity_soft_class:
                //软件的分类
                params.put("platformid", "2");
                params.put("scope", "common_app");
                params.put("module", key1);
                params.put("classtype", key2);
                params.put("classid", key3);
                params.put("offset", key4);
                params.put("rows", key5);
                break;
            case R.string.class_app_list_activity:
                params.put("token", "YOUR_API_TOKEN");
                params.put("returnformat", "json");
                params.put("platformid", "2");
                params.put("appid", "1");
                params.put("module", key1);
                params.put("classid", key2);
                params.put("classtype", key3);
                params.put("offset", key4);
                params.put("rows", key5);
                break;
            case R.string.ranklist_game_app_list:
                //游戏机获取游戏列表--有分类
                params.put("scope","common_app");
                params.put("platformid", "2");
                params.put("module", key1);
                params.put("classid", key2);
                params.put("subclassid", key3);
                params.put("offset", key4);
                params.put("rows", key5);
                break;
            // Because execution continues into the next case, this id also gets token, cate=key2,
            // subcate=key3 and type=key5. key2 is then sent as both platformid and cate, and
            // module and offset are put again with the same values.
            case R.string.class_topic_detail_app_list://topic的子列表
                params.put("order", "2");
                params.put("scope", "common_app");
                params.put("module", key1);
                params.put("platformid", key2);
                params.put("topicid", key3);
                params.put("offset", key4);
                params.put("rows", key5);
                // no break: continues into the wallpaper parameters
            case R.string.wallpaper_jp_url:
                params.put("token", "YOUR_API_TOKEN");
                params.put("module", key1);
                params.put("cate", key2);
                params.put("subcate", key3);
                params.put("offset", key4);
                params.put("type",key5);
                break;
            // key2 is sent as platformid rather than being fixed to "2" as in most other cases.
            case R.string.searche_keyword_server_url://搜索结果列表
                //搜索结果接口
                params.put("scope", "common_app");
                params.put("module", key1);
                params.put("platformid", key2);
                params.put("keyword", key3);
                params.put("offset", key4);
                params.put("rows", key5);
                break;
        }
        return params;
    }

    /**
     * @param reqesut_url 需要请求的URL
     * @return RequestParams
     * @Decsription 各种请求的参数的设置
     */
    public static RequestParams getRequestParams(Context ctx, int reqesut_url, String key1, String key2,
            String key3, String key4, String key5, String key6) {
        RequestParams params = getDefaultRequestBean(ctx);
        switch (reqesut_url) {
            // Only one id is handled here; platformid, order and issoftware all come from the
            // caller instead of literals.
            case R.string.ranklist_soft_app_list://软件总的列表
                params.put("scope", "common_app");
                params.put("module", key1);
                params.put("platformid", key2);
                params.put("order", key3);
                params.put("issoftware", key4);
                params.put("offset", key5);
                params.put("rows", key6);
                break;
        }
        return params;
    }

    /**
     * @param reqesut_url 需要请求的URL
     * @return RequestParams
     * @Decsription 各种请求的参数的设置
     */
    public static RequestParams getRequestParams(Context ctx, int reqesut_url, String key1, String key2,
            String key3, String key4, String key5, String key6, String key7) {
        // No switch runs in this overload, so whatever the id and keys, the result holds only the
        // default entries.
        RequestParams params = getDefaultRequestBean(ctx);
        return params;
    }

    /**
     * @param reqesut_url 需要请求的URL
     * @return RequestParams
     * @Decsription 各种请求的参数的设置
     */
    public static RequestParams getRequestParams(Context ctx, int reqesut_url, String key1, String key2,
            String key3, String key4, String key5, String key6, String key7, String key8) {
        // As with the seven-key form, none of the keys is read and only the defaults are returned.
        RequestParams params = getDefaultRequestBean(ctx);
        return params;
    }

}
