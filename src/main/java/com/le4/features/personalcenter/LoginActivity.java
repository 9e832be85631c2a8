/*
 * Signs a user in. The submit button checks the username and password lengths on the device,
 * checks for a network, then posts the credentials with Retrofit. On success, the five stored user
 * values in shared preferences are replaced with the server's and the screen finishes with result
 * code 19. Other known status codes show a toast and keep the screen open. Thin underline views
 * under the fields change color and height as focus moves, and touching the form background hides
 * the soft keyboard.
 */
package com.le4.features.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.crash.NetworkUtils;
import com.le4.market.R;
import com.le4.net.RetrofitRequestInterface;
import com.le4.util.OneTimeToast;
import com.le4.util.PreferencesUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton back;
    private ImageButton searchIB;
    private ImageButton downIB;
    private TextView TitleName;
    private LinearLayout loginLayout;
    private EditText loginUserName;
    private EditText loginPassword;
    private Button loginPost;
    private TextView userNameColor;
    private TextView passwordColor;
    /**
     * Copied from the input fields on each submit and read only along that click path.
     */
    private String userName;
    private String password;
    /**
     * Status codes matched in postLogin's switch. A status outside 1 to 5 matches no case, so
     * nothing is shown and the screen stays open.
     */
    private final int POST_STATE_OK = 1;
    private final int POST_STATE_USERNAMENOTEXIST = 2;
    private final int POST_STATE_UNAUTHORIZEDACCESS = 3;
    private final int POST_STATE_USERNAMEORPASSWORDERR = 4;
    private final int POST_STATE_ACCOUNTLOCKED = 5;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loginPassword must already be assigned by initView when this runs; it is made focusable
        // both by key and by touch.
        loginPassword.setFocusable(true);
        loginPassword.setFocusableInTouchMode(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_ib:
                finish();
                break;
            case R.id.login_post_btn:
                // The checks run in order and stop at the first failure, marking only that field.
                // For example, a 1-character username shows the 2 to 20 length error, and the
                // password is never looked at.
                userName = loginUserName.getText().toString();
                password = loginPassword.getText().toString();
                // length() <= 0 only holds for the empty string, which keeps an empty field's
                // message separate from the too-short one.
                if (userName.length() <= 0) {
                    loginUserName.setError("用户名为空");
                    return;
                }
                if (userName.length() < 2 || userName.length() > 20) {
                    loginUserName.setError("用户名长度为2-20个字");
                    return;
                }
                if (password.length() <= 0) {
                    loginPassword.setError("密码为空");
                    return;
                }
                if (password.length() < 6 || password.length() > 20) {
                    loginPassword.setError("密码长度为6-20个字");
                    return;
                }
                // The network is checked only after every field check passes, so an offline user
                // still sees validation errors first.
                if (NetworkUtils.getNetworkState(getApplicationContext()) != NetworkUtils.TYPE_NO) {
                    postLogin(userName, password);
                } else {
                    OneTimeToast.getSingleton().show("网络异常");
                }
                break;

        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.login_layout);
    }

    @Override
    public void initView() {
        back = (ImageButton) findViewById(R.id.head_back_ib);
        TitleName = (TextView) findViewById(R.id.head_title_tv);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        loginUserName = (EditText) findViewById(R.id.login_username);
        loginPassword = (EditText) findViewById(R.id.login_password);
        loginPost = (Button) findViewById(R.id.login_post_btn);
        userNameColor = (TextView) findViewById(R.id.username_color);
        passwordColor = (TextView) findViewById(R.id.password_color);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        // The search and download header buttons are hidden because this screen's onClick has no
        // case for them.
        searchIB.setVisibility(View.GONE);
        downIB.setVisibility(View.GONE);
        loginPost.setOnClickListener(this);
        loginLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // peekDecorView returns null when the window has no decor view yet; in that case
                // there is no window token to hide the keyboard from.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning false leaves the touch unconsumed, so the layout and its children
                // still receive it.
                return false;
            }
        });
        loginUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The underline's own LinearLayout params are edited and set back so that the new
                // height is laid out. The height is in pixels: 10 while the field is focused and 2
                // otherwise.
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)userNameColor.getLayoutParams();
                if (hasFocus){
                    userNameColor.setBackgroundResource(R.color.app_color);
                    p.height=10;
                }else {
                    userNameColor.setBackgroundResource(R.color.light_gray);
                    p.height=2;
                }
                userNameColor.setLayoutParams(p);
            }
        });
        loginPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same focus styling as the username underline, applied to the password underline.
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)passwordColor.getLayoutParams();
                if (hasFocus){
                    passwordColor.setBackgroundResource(R.color.app_color);
                    p.height=10;
                }else {
                    passwordColor.setBackgroundResource(R.color.light_gray);
                    p.height=2;
                }
                passwordColor.setLayoutParams(p);
            }
        });
    }

    @Override
    public void initData() {
        TitleName.setText("登录");
    }

    @Override
    public void initLogic() {

    }

    /**
     * Builds a new Retrofit client with a Gson converter on every call, then posts the name and
     * password asynchronously.
     */
    private void postLogin(final String name, final String pswd) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://andmaster.appstore.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitRequestInterface retrofitRequestInterface = retrofit.create(RetrofitRequestInterface.class);
        Call<LoginBean> call = retrofitRequestInterface.postLoginData(name, pswd);
        call.enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                LoginBean mLoginBean = response.body();
                // Retrofit gives a null body when there is no parseable success body, such as on
                // an HTTP error status, and that case is reported as a network problem.
                if (mLoginBean == null) {
                    OneTimeToast.getSingleton().show("网络异常");
                    return;
                }
                int state = mLoginBean.getStatus();
                switch (state) {
                    case POST_STATE_OK:
                        // listBean is used without a null check, so a status 1 response must carry
                        // a list.
                        LoginListBean listBean = mLoginBean.getList();
                        //清除用户登录本地的信息
                        PreferencesUtils.clearSharedPreferences(LoginActivity.this, "userid");
                        PreferencesUtils.clearSharedPreferences(LoginActivity.this, "session");
                        PreferencesUtils.clearSharedPreferences(LoginActivity.this, "nickname");
                        PreferencesUtils.clearSharedPreferences(LoginActivity.this, "userkey");
                        PreferencesUtils.clearSharedPreferences(LoginActivity.this, "phone");
                        //添加用户登录本地的信息
                        PreferencesUtils.putString(LoginActivity.this, "userid", listBean.getUid() + "");
                        PreferencesUtils.putString(LoginActivity.this, "session", listBean.getSessionid());
                        PreferencesUtils.putString(LoginActivity.this, "nickname", listBean.getNickname());
                        PreferencesUtils.putString(LoginActivity.this, "userkey", listBean.getUserkey());
                        PreferencesUtils.putString(LoginActivity.this, "phone", listBean.getPhone());
                        Intent data=new Intent();
                        // The caller sees result code 19 with an empty Intent, so the new user
                        // values must be read back from preferences.
                        setResult(19,data);
                        finish();
                        break;
                    case POST_STATE_USERNAMENOTEXIST:
                        // Only this status shows the server's own reason text; the other failures
                        // use fixed messages.
                        OneTimeToast.getSingleton().show(mLoginBean.getReason());
                        break;
                    case POST_STATE_UNAUTHORIZEDACCESS:
                        OneTimeToast.getSingleton().show("非法访问");
                        break;
                    case POST_STATE_USERNAMEORPASSWORDERR:
                        OneTimeToast.getSingleton().show("账号或密码不正确");
                        break;
                    case POST_STATE_ACCOUNTLOCKED:
                        OneTimeToast.getSingleton().show("账号被锁定");
                        break;
                }
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                // Transport failures show the call's string form rather than a fixed message.
                OneTimeToast.getSingleton().show(call.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
