/*
 * Backs a horizontal strip of screenshot images on the detail screen, one cell per URL in the
 * list. Each cell loads its image from the network with a default drawable. Tapping an image opens
 * DetailBigPicActivity with a shared-element transition, passing the full URL list and the tapped
 * position.
 */
package com.le4.features.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.le4.constant.AppConstant;
import com.le4.market.R;
import com.le4.net.SetNetIcon;

import java.util.ArrayList;

/**
 * @ClassName: DetailRecycleViewAdapter
 * @Description:   大图滑动
 **/

public class DetailRecycleViewAdapter extends RecyclerView.Adapter<DetailRecycleViewAdapter.ViewHolder> {

    private ArrayList<String> imArrayList;
    private LayoutInflater mInflater;
    private Context mContext;


    public DetailRecycleViewAdapter(ArrayList<String> data, Context context) {
        this.imArrayList = data;
        this.mContext = context;
        if (mContext != null) {
            // The inflater stays null when the context is null, and onCreateViewHolder then
            // throws, so a non-null context is required.
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, so RecyclerView adds the cell itself and the parent's
        // layout params still apply.
        View view = mInflater.inflate(R.layout.appdetail_gallery_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.bind(imArrayList, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return imArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView bigImage;

        public ViewHolder(View itemView) {
            super(itemView);
            bigImage = (ImageView) itemView.findViewById(R.id.imgDetailAppIcon);
        }

        public void bind(final ArrayList<String> imArrayList, final int position) {

            // R.drawable.detail_logo is passed as a default image for this cell.
            SetNetIcon.setNetIcon(mContext, imArrayList.get(position), bigImage,R.drawable.detail_logo);
            bigImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Casts the context to Activity for the scene transition, so the adapter must
                    // be built with an Activity. The "image" name links this view to the
                    // big-picture screen.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            (Activity) mContext, bigImage, "image");
                    Intent mIntent = new Intent();
                    // The whole list and the tapped index are sent so the next screen can open at
                    // this image and page through the others.
                    mIntent.putStringArrayListExtra(AppConstant.INSTANCE.getDETAIL_IAMGE_LIST(), imArrayList);
                    mIntent.putExtra(AppConstant.INSTANCE.getDETAIL_IMAGE_POSITION(), position);
                    mIntent.setClass(mContext, DetailBigPicActivity.class);
                    ActivityCompat.startActivity(mContext, mIntent, options.toBundle());

                }
            });
        }
    }
}
