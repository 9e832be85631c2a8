/*
 * Shows the signed-in user's profile page. It has header buttons for back, search and downloads,
 * plus four entries for profile editing, MakeMoneyActivity, reservations and collections, all
 * routed through onClick. Each onResume with a session and a connection calls getRecycleViewData.
 * Its callback fills the avatar, nickname and coin count, and caches the photo, QQ, WeChat and
 * coin values in fields. onClick later passes those cached fields to ModifyUserDataActivity, so
 * they are null until the first successful response.
 */
package com.le4.features.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le4.crash.NetworkUtils;
import com.le4.customview.CircleImageView;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.find.MyReservationActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.net.SetNetIcon;
import com.le4.util.AppUtil;
import com.le4.util.OneTimeToast;
import com.le4.util.PreferencesUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人中心主页
 */
public class PersonalCenterActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton backIB;
    private ImageButton searchIB;
    private ImageButton downIB;
    private TextView nameTV;

    private CircleImageView mPhoto;
    private TextView mNickName;
    private TextView kuBi;
    private String nickName;
    private LinearLayout updateInfo,gameMoney,newGameReservation,gameCollect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        init();
    }


    @Override
    public void onResume() {
        // The profile request needs the session and user id from AppUtil. It is skipped when
        // signed out or when NetworkUtils reports no connection, and the page keeps whatever it
        // last showed.
        if(AppUtil.getInstance().getSession()!=null) {
            int netType = NetworkUtils.getNetworkState(this);
            if (netType != NetworkUtils.TYPE_NO) {
                getRecycleViewData();
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from onCreate after setContentView, because every findViewById here needs the
     * inflated layout. The activity itself is the click listener for all seven clickable views.
     */
    public void init(){
        mPhoto = findViewById(R.id.p_photo);
        mNickName = findViewById(R.id.p_nickname);
        kuBi = findViewById(R.id.p_show_kubi);
        updateInfo = findViewById(R.id.p_update_info);
        gameMoney = findViewById(R.id.p_game_money);
        newGameReservation = findViewById(R.id.p_game_reservation);
        gameCollect = findViewById(R.id.p_new_collect);
        updateInfo.setOnClickListener(PersonalCenterActivity.this);
        gameMoney.setOnClickListener(PersonalCenterActivity.this);
        newGameReservation.setOnClickListener(PersonalCenterActivity.this);
        gameCollect.setOnClickListener(PersonalCenterActivity.this);

        backIB = findViewById(R.id.head_back_ib);

        searchIB = findViewById(R.id.head_search_ib);
        downIB = findViewById(R.id.head_download_ib);

        nameTV = findViewById(R.id.head_title_tv);
        nameTV.setText(R.string.personalcenter);

        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Hands the result to AndPermission, which calls the methods annotated with the matching
        // request code; code 101 maps to the two handlers below, both of which do nothing.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionYes(101)
    private void getPermissionYes() {}

    @PermissionNo(101)
    private void getPermissionNo() {}


    /**
     * Profile values cached by getRecycleViewData and forwarded as extras when the profile editor
     * opens.
     */
    private String photoUrl;
    private String QQ;
    private String weChat;
    private String coolBit;
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.head_back_ib:
                finish();
                break;
            case R.id.head_search_ib:
                Intent mIntent=new Intent();
                mIntent.setClass(PersonalCenterActivity.this , SearchActivity.class);
                startActivity(mIntent);
                break;
            case R.id.head_download_ib:
                Intent Intent_d=new Intent();
                Intent_d.setClass(PersonalCenterActivity.this , DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;
            case R.id.p_update_info:

                // nickName is null until the profile loads, and "".equals(null) is false, so the
                // editor stays closed only when the server returned an empty-string nickname.
                if(!"".equals(nickName)) {
                    Intent in_update = new Intent();
                    in_update.setClass(PersonalCenterActivity.this, ModifyUserDataActivity.class);
                    in_update.putExtra("photoUrl", photoUrl);
                    in_update.putExtra("qq", QQ);
                    in_update.putExtra("wechat", weChat);
                    in_update.putExtra("kubi", coolBit);
                    startActivity(in_update);
                }
                break;
            case R.id.p_game_money:
                // There are three outcomes. An empty device IMEI shows a not-a-user toast. A live
                // session opens MakeMoneyActivity with the stored userid and userkey. Otherwise a
                // login prompt is shown.
                if ("".equals(AppUtil.getInstance().getDeviceIMEI(PersonalCenterActivity.this))) {
                    OneTimeToast.getSingleton().show("咦,你不是我们的用户。");
                } else if (AppUtil.getInstance().getSession() != null) {
                    Intent in_money = new Intent();
                    in_money.setClass(this, MakeMoneyActivity.class);
                    in_money.putExtra("userid", PreferencesUtils.getString(this, "userid"));
                    in_money.putExtra("userkey", PreferencesUtils.getString(this, "userkey"));
                    startActivity(in_money);
                } else {
                    OneTimeToast.getSingleton().show("请登录!");
                }
                break;
            case R.id.p_game_reservation:
                Intent in_reservation = new Intent();
                in_reservation.setClass(PersonalCenterActivity.this, MyReservationActivity.class);
                startActivity(in_reservation);
                break;
            case R.id.p_new_collect:
                startActivity(new Intent(PersonalCenterActivity.this,CollectListActivity.class));
                break;
        }
    }

    private void getRecycleViewData(){
        // Requests the profile with the current user id and session. enqueue runs it
        // asynchronously, and Retrofit on Android delivers the callback on the main thread, so
        // views are updated directly inside it.
        Call<LoginBean> call = RetrofitUtils.getInstance().getPersonalCenterData(AppUtil.getInstance().getUserId(),AppUtil.getInstance().getSession());
        call.enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                LoginBean mLoginBean = response.body();

                // Only status 1 is handled; a null body or any other status leaves the views and
                // cached fields unchanged.
                if(mLoginBean != null && mLoginBean.getStatus() == 1){

                    LoginListBean listBean = mLoginBean.getList();

                    photoUrl = listBean.getIcon();
                    mNickName.setText(listBean.getNickname());
                    // The coin count is shown with a suffix, e.g. a coolb of "20" displays as
                    // "20酷币".
                    kuBi.setText(listBean.getCoolb()+"酷币");
                    SetNetIcon.setNetIcon(getApplicationContext(), photoUrl, mPhoto);
                    // The avatar URL is also persisted under the "photo" preference key.
                    PreferencesUtils.putString(PersonalCenterActivity.this,"photo",photoUrl);
                    nickName = listBean.getNickname();
                    QQ = listBean.getQq();
                    weChat = listBean.getWeixin();
                    coolBit = listBean.getCoolb();
                }
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                // A failure only shows a toast, and the previous profile values stay on screen.
                OneTimeToast.getSingleton().show("网络异常");
            }
        });
    }
}
