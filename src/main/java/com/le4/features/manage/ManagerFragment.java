/*
 * Builds the manage tab: it inflates the layout once, wires each tool entry to launch its
 * activity, and fills an update summary from the shared MainActivity.updateList. onCreateView
 * calls init only on first inflation. init looks up the views, registers this fragment as click
 * and ClearView listener, seeds the random score numbers and calls setUpdateInro. Tapping the
 * ClearView starts its running animation, and the view later calls clearFinishState, which stops
 * it and shows bigNum. The isRotate and isClean flags, shared by onClick and clearFinishState,
 * stop a second cleaning run from being started.
 */
package com.le4.features.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.features.find.ActivityShowFragment;
import com.le4.features.home.AllAppUpdateBean;
import com.le4.features.home.MainActivity;
import com.le4.features.manage.clearview.ClearView;
import com.le4.features.manage.clearview.ClearViewListener;
import com.le4.features.manage.setting.SettingActivity;
import com.le4.features.manage.trashclean.TrashCleanActivity;
import com.le4.features.manage.wechatclean.WeChatCleanActivity;
import com.le4.market.R;
import com.le4.net.SetNetIcon;
import com.le4.util.AppInfoUtils;

import java.util.ArrayList;

public class ManagerFragment extends Fragment implements View.OnClickListener, ClearViewListener {
	private Activity activity;
	private View view=null;
	/**
	 * Keeps the inflated layout across view re-creations, so init runs once per fragment instance
	 * and later calls reuse the same views.
	 */
	private  View rootView;
	private TextView manageAppUpdateNum;
	private LinearLayout manage_app_uninstall, manage_app_clean, manage_clean_apk,
			manage_phone_speedup,manage_assist_tool;
	private RelativeLayout manage_app_update;
	private LinearLayout manage_clean_wechat;
	private ImageView iconOne, iconTwo, iconThree;
	private TextView updateInfo, manage_setting;
	private ClearView rateImg;
	private TextView  cleanState;// 显示状态标识
	private TextView  mCountView;// 显示数字的
	/**
	 * Set when the running animation starts and cleared in clearFinishState.
	 */
	private boolean isRotate; // 旋转标识
	/**
	 * Set on the first cleaning run and never cleared in this class, so every later tap on rateImg
	 * returns early.
	 */
	private boolean isClean;
	/**
	 * bigNum is the score shown after cleaning and smallNum the one shown before it; a run starts
	 * only when smallNum is below bigNum.
	 */
	private int bigNum, smallNum;

	public static ManagerFragment newInstance() {
		ManagerFragment mFragment = new ManagerFragment();
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);
		return mFragment;
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for building intents in onClick; the cast throws ClassCastException if the host
		// context is not an Activity.
		activity=(Activity) context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView == null) {
			view = inflater.inflate(R.layout.manage_layout, container, false);
			rootView=view;
			init(rootView);
		}else {
			view=rootView;
		}
		//是否显示微信垃圾清理
		if (!AppInfoUtils.isInstallApp(activity, "com.tencent.mm")) {
			manage_clean_wechat.setVisibility(View.GONE);
		} else {
			manage_clean_wechat.setVisibility(View.VISIBLE);
		}
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		bigNum = 100;
		// Resets the values for the next run: bigNum becomes 100 and smallNum again falls between
		// 40 and 75. mCountView is not updated here, so it keeps the number set in init.
		smallNum = (int) Math.round(Math.random() * 35 + 40);
		super.onResume();
	}

	public void init(View view){
		manage_app_update= (RelativeLayout) view.findViewById(R.id.update_view);
		manage_app_uninstall= (LinearLayout) view.findViewById(R.id.manager_app_uninstall);
		manage_app_clean = (LinearLayout) view.findViewById(R.id.manager_clean_trash);
		manage_clean_apk= (LinearLayout) view.findViewById(R.id.manager_clean_apk);
		manage_clean_wechat= (LinearLayout) view.findViewById(R.id.manager_clean_wechat);
		manage_phone_speedup= (LinearLayout) view.findViewById(R.id.manager_phone_speedup);
		manage_assist_tool = (LinearLayout) view.findViewById(R.id.manager_assist_tool);
		manage_setting = (TextView) view.findViewById(R.id.manager_setting);

		manage_app_update.setOnClickListener(this);
		manage_app_uninstall.setOnClickListener(this);
		manage_app_clean.setOnClickListener(this);
		manage_clean_apk.setOnClickListener(this);
		manage_clean_wechat.setOnClickListener(this);
		manage_phone_speedup.setOnClickListener(this);
		manage_assist_tool.setOnClickListener(this);

		iconOne = (ImageView) view.findViewById(R.id.update_icon_one);
		iconTwo = (ImageView) view.findViewById(R.id.update_icon_two);
		iconThree = (ImageView) view.findViewById(R.id.update_icon_three);
		updateInfo = (TextView) view.findViewById(R.id.update_hint_intro);
		manage_setting.setOnClickListener(this);
		manageAppUpdateNum = (TextView) view.findViewById(R.id.manager_app_update_num);
		rateImg = (ClearView) view.findViewById(R.id.infoOperating);
		rateImg.setOnClickListener(this);
		rateImg.setOnClearViewListener(this);
		mCountView = (TextView) view.findViewById(R.id.clean_big_num);
		cleanState = (TextView) view.findViewById(R.id.clean_state);
		// bigNum lands in 88..96 and smallNum in 40..75; for example, random 0.5 gives 92 and
		// 57.5, which rounds to 58. Only smallNum is shown until cleaning finishes.
		bigNum = (int) Math.round(Math.random() * 8 + 88);
		smallNum = (int) Math.round(Math.random() * 35 + 40);
		mCountView.setText(smallNum+"");
		rateImg.setCurrentBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.orangered));
		rateImg.initAnim();
		// A null list hides the badge and leaves the icon row untouched, while an empty list shows
		// the all-up-to-date text.
		if(MainActivity.updateList!=null) {
			if (MainActivity.updateList.size() > 0) {
				manageAppUpdateNum.setVisibility(View.VISIBLE);
				setUpdateInro(MainActivity.updateList, MainActivity.updateList.size());
			} else {
				manageAppUpdateNum.setVisibility(View.GONE);
				setUpdateInro(MainActivity.updateList, 0);
			}
		}else {
			manageAppUpdateNum.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows at most three icons from the front of updateList, with count choosing the branch; for
	 * example, 5 updates take the first branch and load items 0, 1 and 2. count must not exceed
	 * the list size, and a negative count changes nothing.
	 */
	private void setUpdateInro(ArrayList<AllAppUpdateBean.DataBean> updateList, int count) {
		if (count >= 3) {
			iconOne.setVisibility(View.VISIBLE);
			iconTwo.setVisibility(View.VISIBLE);
			iconThree.setVisibility(View.VISIBLE);
			updateInfo.setText("等应用有更新");
			SetNetIcon.setNetIcon(getActivity(), updateList.get(0).getHeadPictureSrc(), iconOne);
			SetNetIcon.setNetIcon(getActivity(), updateList.get(1).getHeadPictureSrc(), iconTwo);
			SetNetIcon.setNetIcon(getActivity(), updateList.get(2).getHeadPictureSrc(), iconThree);
		} else if (count == 2) {
			iconOne.setVisibility(View.VISIBLE);
			iconTwo.setVisibility(View.VISIBLE);
			iconThree.setVisibility(View.GONE);
			SetNetIcon.setNetIcon(getActivity(), updateList.get(0).getHeadPictureSrc(), iconOne);
			SetNetIcon.setNetIcon(getActivity(), updateList.get(1).getHeadPictureSrc(), iconTwo);
			updateInfo.setText("应用有更新");
		} else if (count == 1) {
			iconOne.setVisibility(View.VISIBLE);
			iconTwo.setVisibility(View.GONE);
			iconThree.setVisibility(View.GONE);
			SetNetIcon.setNetIcon(getActivity(), updateList.get(0).getHeadPictureSrc(), iconOne);
			updateInfo.setText("应用有更新");
		} else if (count == 0) {
			iconOne.setVisibility(View.GONE);
			iconTwo.setVisibility(View.GONE);
			iconThree.setVisibility(View.GONE);
			updateInfo.setText("所有应用都是最新版本");
		}
	}
	@Override
	public void onClick(View v) {
		// One Intent is shared by the plain entries, and only its target class differs per id.
		Intent in=new Intent();
		int id=v.getId();
		if(id==R.id.manager_app_uninstall) {
			in.setClass(activity, AppUninstallActivity.class);
			startActivity(in);
		}else if(id==R.id.manager_clean_trash) {
			in.setClass(activity, TrashCleanActivity.class);
			startActivity(in);
		}else if(id==R.id.manager_assist_tool) {
			// Opens ActivityShowFragment with fixed category extras (apitag 2, bigid 133, smallid
			// 210) and a title.
			Intent in_tool= new Intent();
			in_tool.setClass(getActivity(), ActivityShowFragment.class);
			in_tool.putExtra("apitag",2);
			in_tool.putExtra("module", "");
			in_tool.putExtra("cate","");
			in_tool.putExtra("bigid", "133");
			in_tool.putExtra("smallid", "210");
			in_tool.putExtra("name","辅助工具");
			in_tool.putExtra("classid", "");
			in_tool.putExtra("classtype", "");
			startActivity(in_tool);
		}
		else if(id==R.id.manager_clean_apk) {
			in.setClass(activity, CleanApkActivity.class);
			startActivity(in);
		}
		else if(id==R.id.manager_clean_wechat) {
			in.setClass(activity, WeChatCleanActivity.class);
			startActivity(in);
		}
		else if(id==R.id.manager_phone_speedup) {
			in.setClass(activity, SpeedUpActivity.class);
			startActivity(in);
		}
		else if(id==R.id.update_view) {
			in.setClass(activity, AppUpdateActivity.class);
			startActivity(in);
			// Hides the badge once the update list is opened; nothing in this class shows it again
			// for this view.
			manageAppUpdateNum.setVisibility(View.GONE);
		}else if(id==R.id.manager_setting) {
			in.setClass(activity, SettingActivity.class);
			startActivity(in);
			// Passing 0,0 turns off the transition animation for the settings screen.
			getActivity().overridePendingTransition(0,0);
		}else if (id == R.id.infoOperating) {
			if (isClean) {
				return;
			}
			// With the ranges set in init and onResume (smallNum 40..75, bigNum 88..96 or 100),
			// this check holds.
			if (smallNum < bigNum) {
				if (isRotate) {
					return;
				}
				rateImg.runningAinm();
				isRotate = true;
				isClean = true;
			}
		}
	}
	@Override
	public void clearFinishState() {
		// 完成
		rateImg.finishAinm();
		// Replaces the pre-clean number with bigNum, so the count goes, for example, from 58 to
		// 92.
		mCountView.setText(bigNum + "");
		cleanState.setText("状态完美");
		isRotate = false;
	}

}
