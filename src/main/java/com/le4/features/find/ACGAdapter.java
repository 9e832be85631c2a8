/*
 * Binds each category to a row showing its title, a type label and up to three app tiles, each
 * with an icon, a name and a size. getView reuses rows through a view holder stored as the view's
 * tag, and stores the row position as the tag of every clickable view, which onClick reads back to
 * find the category. Tapping a tile opens DetailActivity for that app through setItemIntent;
 * tapping the type label opens ActivityShowFragment with the category's ids and name. setOneItem,
 * setTwoItem and setThreeItem differ only in which holder views they fill.
 */
package com.le4.features.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le4.constant.AppConstant;
import com.le4.features.detail.DetailActivity;
import com.le4.market.R;
import com.le4.net.SetNetIcon;

import java.util.ArrayList;

public class ACGAdapter extends BaseAdapter implements View.OnClickListener{
    /**
     * Used to inflate rows, to load icons through SetNetIcon and to start activities from clicks.
     */
    private Activity mContext;
    private ArrayList<ACGItemDataBean> mList;
    private LayoutInflater mInflater;
    public ACGAdapter(Activity mContext, ArrayList<ACGItemDataBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since rows carry no stable ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndividualityViewHolder holderView;
        // A new row is inflated only when the ListView offers no recycled view; the holder is kept
        // as the tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.individuality_item, null);

            holderView = new IndividualityViewHolder();
            holderView.init(convertView);

            convertView.setTag(holderView);
        } else {
            holderView = (IndividualityViewHolder) convertView.getTag();
        }
        holderView.title.setText(mList.get(position).getCatename());
        ArrayList<FineAppListBean.DataBean.ResultBean> mItemBean = mList.get(position).getItems();
        // A null or empty item list skips tile binding entirely, and only the title and type label
        // are updated.
        if (mItemBean != null && mItemBean.size() != 0) {

            // Lists longer than three are bound like a list of three, so only the first three
            // apps are shown.
            switch (Math.min(mItemBean.size(), 3)) {
                case 1:
                    setOneItem(holderView, mItemBean, 0);

                    // Visibility is set in every case because a recycled row may still show tiles
                    // from a longer category; for example, a row first bound with three apps and
                    // reused for one hides tiles two and three here.
                    holderView.viewOne.setVisibility(View.VISIBLE);
                    holderView.viewTwo.setVisibility(View.GONE);
                    holderView.viewThree.setVisibility(View.GONE);

                    holderView.viewOne.setOnClickListener(this);
                    // Each tile is tagged with the row position, not the app index; onClick works
                    // out the app index from which tile was tapped.
                    holderView.viewOne.setTag(position);

                    break;
                case 2:

                    setOneItem(holderView, mItemBean, 0);
                    setTwoItem(holderView, mItemBean, 1);
                    holderView.viewOne.setVisibility(View.VISIBLE);
                    holderView.viewTwo.setVisibility(View.VISIBLE);
                    holderView.viewThree.setVisibility(View.GONE);

                    holderView.viewOne.setOnClickListener(this);
                    holderView.viewTwo.setOnClickListener(this);
                    holderView.viewOne.setTag(position);
                    holderView.viewTwo.setTag(position);

                    break;
                case 3:
                     setOneItem(holderView, mItemBean, 0);
                    setTwoItem(holderView, mItemBean, 1);
                    setThreeItem(holderView, mItemBean, 2);

                    holderView.viewOne.setVisibility(View.VISIBLE);
                    holderView.viewTwo.setVisibility(View.VISIBLE);
                    holderView.viewThree.setVisibility(View.VISIBLE);
                   


                    holderView.viewOne.setOnClickListener(this);
                    holderView.viewTwo.setOnClickListener(this);
                    holderView.viewThree.setOnClickListener(this);
                    holderView.viewOne.setTag(position);
                    holderView.viewTwo.setTag(position);
                    holderView.viewThree.setTag(position);
                    break;
                default:
                    break;
            }
        }
        // The type label is wired outside the item check, so it still responds for a category with
        // no apps.
        holderView.type.setOnClickListener(this);
        holderView.type.setTag(position);
        return convertView;
    }


    /**
     * Caches a row's child views so they are looked up once per inflated row rather than on every
     * bind.
     */
    class IndividualityViewHolder {

        LinearLayout viewOne, viewTwo, viewThree;
        TextView title, downOne, downTwo, downThree;
        ImageView imgOne, imgTwo, imgThree;
        TextView nameOne, nameTwo, nameThree;
        TextView sizeOne, sizeTwo, sizeThree;
        TextView type;
        TextView progressOne, progressTwo, progressThree;


        public void init(View view) {
            viewOne = (LinearLayout) view.findViewById(R.id.ll_view_one);         //整体item1
            viewTwo = (LinearLayout) view.findViewById(R.id.ll_view_two);          //整体item2
            viewThree = (LinearLayout) view.findViewById(R.id.ll_view_three);         //整体 item3
            title = (TextView) view.findViewById(R.id.tv_title);                // 标题
            type = (TextView) view.findViewById(R.id.tv_type);                // 类型
            imgOne = (ImageView) view.findViewById(R.id.niv_img_one);       //图标一
            imgTwo = (ImageView) view.findViewById(R.id.niv_img_two);       //图标二

            imgThree = (ImageView) view.findViewById(R.id.niv_img_three);       //图标三


            nameOne = (TextView) view.findViewById(R.id.tv_name_one);            //名字一

            nameTwo = (TextView) view.findViewById(R.id.tv_name_two);

            nameThree = (TextView) view.findViewById(R.id.tv_name_three);

            sizeOne = (TextView) view.findViewById(R.id.tv_size_one);               //大小一
            sizeTwo = (TextView) view.findViewById(R.id.tv_size_two);               //大小二
            sizeThree = (TextView) view.findViewById(R.id.tv_size_three);               //大小三
            downOne = (TextView) view.findViewById(R.id.tv_down_one);

            downTwo = (TextView) view.findViewById(R.id.tv_down_two);
            downThree = (TextView) view.findViewById(R.id.tv_down_three);

            progressOne = (TextView) view.findViewById(R.id.tv_progress_one);
            progressTwo = (TextView) view.findViewById(R.id.tv_progress_two);
            progressThree = (TextView) view.findViewById(R.id.tv_progress_three);


        }
    }


    /**
     * Fills the first tile from the app at chidPosition, handing the app's picture source and the
     * target ImageView to SetNetIcon for the icon.
     */
    private void setOneItem(IndividualityViewHolder holderView,
                            ArrayList<FineAppListBean.DataBean.ResultBean> mItemBean, int chidPosition) {
        SetNetIcon.setNetIcon(mContext, mItemBean.get(chidPosition).
                getHeadPictureSrc(), holderView.imgOne);
        holderView.nameOne.setText(mItemBean.get(chidPosition).getName());

        holderView.sizeOne.setText(mItemBean.get(chidPosition).getFilesize());
    }


    private void setTwoItem(IndividualityViewHolder holderView,
                            ArrayList<FineAppListBean.DataBean.ResultBean> mItemBean, int chidPosition) {
        SetNetIcon.setNetIcon(mContext, mItemBean.get(chidPosition)
                .getHeadPictureSrc(), holderView.imgTwo);
        holderView.nameTwo.setText(mItemBean.get(chidPosition).getName());
        holderView.sizeTwo.setText(mItemBean.get(chidPosition)
                .getFilesize());
    }

    private void setThreeItem(IndividualityViewHolder holderView,
                              ArrayList<FineAppListBean.DataBean.ResultBean> mItemBean, int chidPosition) {
        SetNetIcon.setNetIcon(mContext, mItemBean.get(chidPosition)
                .getHeadPictureSrc(), holderView.imgThree);
        holderView.nameThree.setText(mItemBean.get(chidPosition).getName());
        holderView.sizeThree.setText(mItemBean.get(chidPosition)
                .getFilesize());
    }
    /**
     * Opens DetailActivity for the app at chidPosition, passing its app id under the key taken
     * from AppConstant.
     */
    public  void setItemIntent(ArrayList<FineAppListBean.DataBean.ResultBean> mItemBean, int chidPosition){
        Intent mIntent = new Intent();
        mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(),
                mItemBean.get(chidPosition).getAppid());
        mIntent.setClass(mContext, DetailActivity.class);
        mContext.startActivity(mIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_type:
                Intent in =new Intent();
                in.setClass(mContext,ActivityShowFragment.class);
                // These extras are read back in ActivityShowFragment.initData and passed to
                // FineFragment.newInstance; classid and classtype are not sent, so they read back
                // as null there.
                in.putExtra("apitag",2);
                in.putExtra("module","");
                in.putExtra("cate","");
                in.putExtra("bigid",mList.get((Integer)v.getTag()).getBigid());
                in.putExtra("smallid",mList.get((Integer)v.getTag()).getSmallid());
                in.putExtra("name",mList.get((Integer)v.getTag()).getCatename());
                mContext.startActivity(in);
                break;
            case R.id.ll_view_one:
                // Tile one maps to app index 0, tile two to 1 and tile three to 2, matching the
                // indexes bound in getView.
                setItemIntent((mList.get(( Integer) v.getTag()).getItems()), 0);
                break;
            case R.id.ll_view_two:
                setItemIntent((mList.get(( Integer) v.getTag()).getItems()), 1);
                break;
            case R.id.ll_view_three:
                setItemIntent((mList.get(( Integer) v.getTag()).getItems()), 2);
                break;
            default:
                break;
        }
    }



}
