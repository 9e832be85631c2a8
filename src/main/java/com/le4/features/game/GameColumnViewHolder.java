/*
 * A list row of five shortcut buttons: new games, ranking, sort, Tencent and NetEase. The
 * constructor registers this holder as the click listener for all five. onClick then starts a
 * different activity for each button, passing fixed extras. setUpView is empty, so the bound model
 * never changes what the row shows.
 */
package com.le4.features.game;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.features.app.AppSortActivity;
import com.le4.features.app.RankingActivity;
import com.le4.features.find.ActivityShowFragment;
import com.le4.features.find.TypeColumnBean;
import com.le4.market.R;

public class GameColumnViewHolder extends BaseHolder<TypeColumnBean> implements View.OnClickListener {

    private LinearLayout newGame;
    private LinearLayout ranking;
    private LinearLayout sort;
    private LinearLayout tencent;
    private LinearLayout netEase;

    public GameColumnViewHolder(View itemView) {
        super(itemView);
        // Assigns the field declared below the constructor. onClick uses this view context to
        // start every activity.
        mContext = itemView.getContext();
        newGame = (LinearLayout) itemView.findViewById(R.id.new_game);
        newGame.setOnClickListener(this);

        ranking = (LinearLayout) itemView.findViewById(R.id.ranking);
        ranking.setOnClickListener(this);

        sort = (LinearLayout) itemView.findViewById(R.id.sort);
        sort.setOnClickListener(this);

        tencent = (LinearLayout) itemView.findViewById(R.id.tencent);
        tencent.setOnClickListener(this);

        netEase = (LinearLayout) itemView.findViewById(R.id.netease);
        netEase.setOnClickListener(this);
    }

    Context mContext;

    @Override
    public void setUpView(TypeColumnBean model, int position, MultiTypeAdapter adapter) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_game://到手游
                Intent in_b = new Intent();
                in_b.setClass(mContext, NewGameActivity.class);
                mContext.startActivity(in_b);
                break;
            case R.id.ranking://到手游-排行-bigId//到手游-排行-smallId
                Intent in_ranking = new Intent();
                // These ids are put as int extras, while the Tencent and NetEase buttons pass
                // their ids as strings. Each receiving activity must read the matching type.
                in_ranking.putExtra("bigId", 35);
                in_ranking.putExtra("smallId", 142);
                in_ranking.setClass(mContext, RankingActivity.class);
                mContext.startActivity(in_ranking);
                break;
            case R.id.sort://到手游-分类-module//到手游-分类-classType
                Intent in_sort = new Intent();
                in_sort.putExtra("module", "categories_list");
                in_sort.putExtra("classtype", "2");
                in_sort.setClass(mContext, AppSortActivity.class);
                mContext.startActivity(in_sort);
                break;
            case R.id.tencent://到手游-腾讯
                Intent in_tencent = new Intent();
                in_tencent.setClass(mContext, ActivityShowFragment.class);
                // apitag 2 with bigid and smallid follows the same argument scheme that
                // AlphaFragment routes to its bigId/smallId endpoint. The empty strings fill the
                // unused keys.
                in_tencent.putExtra("apitag", 2);
                in_tencent.putExtra("module", "");
                in_tencent.putExtra("cate", "");
                in_tencent.putExtra("bigid", "133");
                in_tencent.putExtra("smallid", "202");
                in_tencent.putExtra("name", "腾讯");
                in_tencent.putExtra("classid", "");
                in_tencent.putExtra("classtype", "");
                mContext.startActivity(in_tencent);
                break;
            case R.id.netease://网易
                Intent in = new Intent();
                in.setClass(mContext, ActivityShowFragment.class);
                in.putExtra("apitag", 2);
                in.putExtra("module", "");
                in.putExtra("cate", "");
                in.putExtra("bigid", "133");
                // Identical to the Tencent extras except for smallid and name.
                in.putExtra("smallid", "187");
                in.putExtra("name", "网易");
                in.putExtra("classid", "");
                in.putExtra("classtype", "");
                mContext.startActivity(in);
                break;
            default:
                break;
        }
    }
}
