/*
 * Shows a phone speed-up screen. initView binds the header and a ClearView, paints the ClearView
 * green, starts its idle animation and shows a random starting percentage between 40 and 65.
 * Tapping the speed-up button starts the running animation. When the ClearView reports completion
 * through clearFinishState, the activity stops the animation, shows a percentage between 95 and
 * 100 and greys out the button.
 */
package com.le4.features.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.manage.clearview.ClearView;
import com.le4.features.manage.clearview.ClearViewListener;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;

/**
 * @功能:手机加速
 * @描述: 用来执行手机加速的功能
 */

public class SpeedUpActivity extends BaseActivity implements ClearViewListener {
    private ImageButton backIB,searchIB,downIB;
    private TextView nameTV,speedUp,speedUpState,speedUpHint;
    private ClearView speedUpView;
    private TextView speedUpPercent;// 显示数据的控件

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.speed_up_layout);
    }

    @Override
    public void initView() {
        backIB=(ImageButton)findViewById(R.id.head_back_ib);
        searchIB=(ImageButton)findViewById(R.id.head_search_ib);
        downIB=(ImageButton)findViewById(R.id.head_download_ib);
        nameTV=(TextView)findViewById(R.id.head_title_tv);
        speedUpView=(ClearView)findViewById(R.id.speed_up_view);
        speedUpState=(TextView)findViewById(R.id.speed_up_state);
        speedUpHint=(TextView)findViewById(R.id.speed_up_hint);
        speedUp=(TextView)findViewById(R.id.do_speed_up);
        // The button's listener is attached here, not in initListener, and routes to this
        // activity's onClick.
        speedUp.setOnClickListener(this);

        speedUpView.setCurrentBackgroundColor(ContextCompat.getColor(this,R.color.limegreen));
        speedUpPercent=(TextView) findViewById(R.id.speed_up_percent);
        speedUpHint.setVisibility(View.GONE);

        // Registers this activity so the view's completion callback reaches clearFinishState.
        speedUpView.setOnClearViewListener(this);
        speedUpView.initAnim();
        // Starting value is random in [0,1) times 25 plus 40, rounded, which gives 40 to 65; for
        // example, 0.4 gives 50.
        speedUpPercent.setText((int) Math.round(Math.random() * 25 + 40) + "");
    }

    @Override
    public void initListener() {
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
    }

    @Override
    public void initData() {
        nameTV.setText("手机加速");
    }

    @Override
    public void initLogic() {

    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so BaseActivity sees every click before the ids below.
        super.onClick(v);
        int id=v.getId();
        Intent _Intent;
        if(id==R.id.head_back_ib){
            finish();
        }else if(id==R.id.head_search_ib){
            _Intent=new Intent();
            _Intent.setClass(this, SearchActivity.class);
            startActivity(_Intent);
        }else if(id==R.id.head_download_ib){
            Intent Intent_d=new Intent();
            Intent_d.setClass(this, DownloadManagerActivity.class);
            startActivity(Intent_d);
        }else if (id == R.id.do_speed_up) {
            // runningAinm is called on every tap until clearFinishState makes the button
            // unclickable.
            speedUpView.runningAinm();
        }
    }

    @Override
    public void clearFinishState() {
        speedUpView.finishAinm();
        speedUpState.setText("状态完美");
        speedUpHint.setVisibility(View.VISIBLE);
        // Final value is random times 5 plus 95, rounded, which gives 95 to 100.
        speedUpPercent.setText((int) Math.round(Math.random() * 5 + 95) + "");
        // Makes the button unclickable and grey while keeping the one-key speed-up label.
        setTrashCleanButtonState(false,R.color.trash_clean_text_gray,R.color.trash_clean_gray,getResources().getString(R.string.onekey_speed_up));
    }
    /**
     * bgColor goes to setBackgroundResource, so it is used as a resource id, while textColor is
     * resolved through ContextCompat.
     */
    private void setTrashCleanButtonState(boolean isClick,int textColor,int bgColor,String btnText){
        speedUp.setClickable(isClick);
        speedUp.setTextColor(ContextCompat.getColor(this,textColor));
        speedUp.setBackgroundResource(bgColor);
        speedUp.setText(btnText);
    }
}
