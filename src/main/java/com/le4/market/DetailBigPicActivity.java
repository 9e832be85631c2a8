/*
 * Shows a swipeable gallery of full-size images. It takes a URL list and a start index from the
 * launching Intent. For each URL it builds one pager page that downloads the image, plus a dot in
 * the bottom bar. Page changes turn the matching dot red and the others gray. Tapping the image
 * closes the screen.
 */
package com.le4.market;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.le4.features.detail.DetailBigPicAdapter;
import com.le4.application.KBaseActivity;
import com.util.image.SmartImageConfig;
import com.util.image.SmartImageView;

import java.util.ArrayList;

public class DetailBigPicActivity extends KBaseActivity {

	private ViewPager viewPagePic;
	private DetailBigPicAdapter mDetailBigPicAdapter;
	private ArrayList<View> mArrayList = new ArrayList<View>();
	private SmartImageView itemImageView;
	private ArrayList<String> imArrayList;
	private LinearLayout linBottom;
	private ImageView imageView;
	private int choicePosition;
	private ArrayList<ImageView> imgArrayList = new ArrayList<ImageView>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read before getDataFromServer. A missing position defaults to 0, while a
		// missing list would leave imArrayList null.
		imArrayList = getIntent().getStringArrayListExtra("detail_image_list");
		choicePosition = getIntent().getIntExtra("detail_image_position", 0);
		// Uses viewPagePic and linBottom, so those views must already be assigned.
		getDataFromServer();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.appdetail_bigpic);

	}

	@Override
	public void findViewById() {
		viewPagePic = (ViewPager) findViewById(R.id.detail_viewPagePic);
		linBottom = (LinearLayout) findViewById(R.id.detail_linBottom);
		viewPagePic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int size = imgArrayList.size();
				for(int i = 0 ; i < size ; i++) {
					// Repaints every dot on each page change: the selected one red, all others
					// gray.
					imgArrayList.get(position).setBackgroundResource(R.drawable.red_point);
					if(position != i) imgArrayList.get(i).setBackgroundResource(R.drawable.gray_point);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void getDataFromServer() {
		int lenght = imArrayList.size();
		// Builds one page and one 30×10 dot per URL, so page i and dot i share an index.
		for (int i = 0; i < lenght; i++) {
			View item = getLayoutInflater().inflate(R.layout.appdetail_bigpic_item, null);
			itemImageView = (SmartImageView) item.findViewById(R.id.detail_item_imgAppIcon);
			SmartImageConfig mConfig = new SmartImageConfig();
			mConfig.isAutoRotate = true;
			mConfig.isDownloadImage = true;
			mConfig.isRound = false;
			itemImageView.setImageUrl(imArrayList.get(i), mConfig);
			mArrayList.add(item);
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 10));
			// Only the dot for the start index begins red.
			if(choicePosition == i) {
			imageView.setBackgroundResource(R.drawable.red_point);
			}else {
				imageView.setBackgroundResource(R.drawable.gray_point);
			}
			linBottom.addView(imageView);
			imgArrayList.add(imageView);
			
		}
		viewPagePic.setCurrentItem(choicePosition);
		mDetailBigPicAdapter = new DetailBigPicAdapter(mArrayList, this);

		viewPagePic.setAdapter(mDetailBigPicAdapter);
		// Calling this after setAdapter opens the pager on the tapped image, so position 2 shows
		// the third picture.
		viewPagePic.setCurrentItem(choicePosition);
		// After the loop, itemImageView refers to the last page's image, which is the view given
		// this listener.
		itemImageView.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.detail_item_imgAppIcon:
			finish();
			break;
		}
	}

}
