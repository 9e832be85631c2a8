/*
 * Lets the user apply one audio file, whose address arrives as the tingFileUrl extra, through one
 * of three option rows. Tapping a row marks its icon as selected, resets the other two and records
 * a type code of 0, 1 or 2. OK passes the address and that code to SettingTing.setVoice, shows a
 * toast and closes, while cancel just closes.
 */
package com.le4.market;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.application.KBaseActivity;
import com.le4.util.SettingTing;

public class TingJPDialog extends KBaseActivity implements View.OnClickListener {

	private LinearLayout tingJPDialogPhoneLayout, tingJPDialogNotificationLayout, tingJPDialogAlarmLayout;
	private View tingJPDialogPhone, tingJPDialogNotification, tingJPDialogAlarm;
	private TextView tingJPDialogCancel, tingJPDialogOK;
	
	private String tingFileUrl = null;
	/**
	 * Type code sent to setVoice: 0 for the phone row, 1 for the notification row, 2 for the alarm
	 * row. It stays 0, the int default, if OK is tapped before any row.
	 */
	private int tingSettingType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before any click so the OK branch can pass it on. It is null when the extra is
		// missing.
		tingFileUrl = getIntent().getStringExtra("tingFileUrl");
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.setting_ting_dialog);
	}

	@Override
	public void findViewById() {
		// The rows, not the small icon views, receive clicks, so the whole row is the tap target
		// and the icons only show selection.
		tingJPDialogPhoneLayout = (LinearLayout) findViewById(R.id.ting_jp_dialog_phone_layout);
		tingJPDialogNotificationLayout = (LinearLayout) findViewById(R.id.ting_jp_dialog_notification_layout);
		tingJPDialogAlarmLayout = (LinearLayout) findViewById(R.id.ting_jp_dialog_alarm_layout);
		
		tingJPDialogPhone = findViewById(R.id.ting_jp_dialog_phone);
		tingJPDialogNotification = findViewById(R.id.ting_jp_dialog_notification);
		tingJPDialogAlarm = findViewById(R.id.ting_jp_dialog_alarm);
		
		tingJPDialogCancel = (TextView) findViewById(R.id.ting_jp_dialog_cancel);
		tingJPDialogOK = (TextView) findViewById(R.id.ting_jp_dialog_ok);
		
		tingJPDialogPhoneLayout.setOnClickListener(this);
		tingJPDialogNotificationLayout.setOnClickListener(this);
		tingJPDialogAlarmLayout.setOnClickListener(this);
		
		tingJPDialogCancel.setOnClickListener(this);
		tingJPDialogOK.setOnClickListener(this);
	}

	@Override
	public void getDataFromServer() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ting_jp_dialog_phone_layout:			
			// Selection is drawn by swapping backgrounds: the tapped row's icon gets the selected
			// drawable and the other two are reset, so only one looks chosen.
			tingJPDialogPhone.setBackgroundResource(R.drawable.pp_icon_dialog_select);
			tingJPDialogNotification.setBackgroundResource(R.drawable.pp_icon_dialog_normal);
			tingJPDialogAlarm.setBackgroundResource(R.drawable.pp_icon_dialog_normal);
			tingSettingType = 0;
			break;
			
		case R.id.ting_jp_dialog_notification_layout:
			tingJPDialogPhone.setBackgroundResource(R.drawable.pp_icon_dialog_normal);
			tingJPDialogNotification.setBackgroundResource(R.drawable.pp_icon_dialog_select);
			tingJPDialogAlarm.setBackgroundResource(R.drawable.pp_icon_dialog_normal);
			tingSettingType = 1;
			break;
			
		case R.id.ting_jp_dialog_alarm_layout:
			tingJPDialogPhone.setBackgroundResource(R.drawable.pp_icon_dialog_normal);
			tingJPDialogNotification.setBackgroundResource(R.drawable.pp_icon_dialog_normal);
			tingJPDialogAlarm.setBackgroundResource(R.drawable.pp_icon_dialog_select);
			tingSettingType = 2;
			break;
		case R.id.ting_jp_dialog_cancel:
			finish();
			break;
		case R.id.ting_jp_dialog_ok:
			SettingTing.setVoice(TingJPDialog.this, tingFileUrl, tingSettingType);
			Toast.makeText(TingJPDialog.this, "设置铃声成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}

}
