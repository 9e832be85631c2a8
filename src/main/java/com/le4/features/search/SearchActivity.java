/*
 * Runs the app search screen: a recommendation area with a tag grid and a tag-app list, an input
 * box, and a result list. Tags come from MainActivity's static list or from
 * getSearchRecommendData, which builds both adapters when the server answers. Typing, the search
 * button, the keyboard search action and taps on keyword tags all lead to getSearcheResultData.
 * Its callback hides the recommendations and binds a fresh SearchAdapter over the new listData. An
 * optional "hint_text" extra is shown in the box and becomes the keyword if the button is pressed
 * before any edit.
 */
package com.le4.features.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.classic.common.MultipleStatusView;
import com.le4.base.BaseActivity;
import com.le4.constant.AppConstant;
import com.le4.crash.NetworkUtils;
import com.le4.features.detail.DetailActivity;
import com.le4.features.find.FineAppListBean;
import com.le4.features.home.MainActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.util.OneTimeToast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity implements OnItemClickListener {
    private MultipleStatusView multipleStatusView;

    private EditText editSearch;
    private ListView listSearchResult;

    /**
     * Current result rows, replaced on each successful search. The result list's click handler
     * indexes into it, so it must stay the same list the adapter was built with.
     */
    private ArrayList<FineAppListBean.DataBean.ResultBean> listData = new ArrayList<>();
    private SearchAdapter mSearchAdapter;

    private ImageView search_close;
    private TextView mSearchBtn;


    // 搜索关键字.
    private String keyWord;
    private Intent mIntent;
    private GridView tagListView;
    private ListView searchTagApp;
    private SearchTagAdapter tagAdapter;
    private SearchTagAppAdapter tagAppAdapter;
    /**
     * In both tag lists, an entry with an empty appid is a keyword that starts a search, and any
     * other entry opens DetailActivity.
     */
    private ArrayList<SearchTagBean.DataBean.ResultBean> tagList;
    private ArrayList<SearchTagBean.DataBean.ResulticonBean> tagAppList;

    private LinearLayout search_recommend_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the result list is shown in place of the recommendation area.
        if (savedInstanceState != null) {
            search_recommend_view.setVisibility(View.GONE);
            listSearchResult.setVisibility(View.VISIBLE);
        }

        // The tag list is shared statically through MainActivity and may be null or empty.
        tagList = MainActivity.tagList;

        // Adapters are built here only when both tag lists are non-empty. Otherwise
        // getSearchRecommendData fetches the tags and builds the adapters in its callback.
        if (tagList != null && tagList.size() != 0 && tagAppList != null && tagAppList.size() != 0) {
            tagAdapter = new SearchTagAdapter(tagList, this);
            tagListView.setAdapter(tagAdapter);

            tagAppAdapter = new SearchTagAppAdapter(tagAppList, this);
            searchTagApp.setAdapter(tagAppAdapter);
        } else {
            getSearchRecommendData();
        }

        // 延迟弹出软键盘
        new Timer().schedule(new TimerTask() {
            // The TimerTask runs once on the Timer's own thread, 500 ms after onCreate.
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editSearch
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editSearch, 0);
            }
        }, 500);
    }

    private void getSearchRecommendData() {
        Call<SearchTagBean> call = RetrofitUtils.getInstance().getSearchTagData();
        call.enqueue(new Callback<SearchTagBean>() {
            @Override
            public void onResponse(Call<SearchTagBean> call, Response<SearchTagBean> response) {
                SearchTagBean mBean = response.body();
                // Only status 1 fills the tags; a null body, another status or a failure leaves
                // the recommendation views as they were.
                if (mBean != null && mBean.getStatus() == 1) {
                    // These casts require getResult and getResulticon to return ArrayList
                    // instances; any other List type throws ClassCastException.
                    tagList = (ArrayList<SearchTagBean.DataBean.ResultBean>) mBean.getData().getResult();
                    tagAppList = (ArrayList<SearchTagBean.DataBean.ResulticonBean>) mBean.getData().getResulticon();
                    tagAdapter = new SearchTagAdapter(tagList, SearchActivity.this);
                    tagListView.setAdapter(tagAdapter);
                    tagAppAdapter = new SearchTagAppAdapter(tagAppList, SearchActivity.this);
                    searchTagApp.setAdapter(tagAppAdapter);
                }
            }

            @Override
            public void onFailure(Call<SearchTagBean> call, Throwable t) {

            }
        });
    }

    private void getSearcheResultData(String keyword) {
        // With no connection no request is sent; a toast and the no-network state are shown
        // instead.
        if (NetworkUtils.getNetworkState(this) == NetworkUtils.TYPE_NO) {
            OneTimeToast.getSingleton().show(R.string.tost_message_network_error);
            multipleStatusView.showNoNetwork();
            return;
        }
        Call<FineAppListBean> call = RetrofitUtils.getInstance().getSearchData(keyword);
        call.enqueue(new Callback<FineAppListBean>() {
            @Override
            public void onResponse(Call<FineAppListBean> call, Response<FineAppListBean> response) {
                FineAppListBean fineAppListBean = response.body();
                // A null body returns before any view changes, so the recommendation area stays
                // visible.
                if (fineAppListBean == null) {
                    return;
                }

                // Every parsed response hides the recommendations, whatever its status.
                search_recommend_view.setVisibility(View.GONE);

                // Status 1 shows results and status 2 means nothing matched; any other status only
                // hides the recommendation area.
                if (fineAppListBean.getStatus() == 1) {
                    multipleStatusView.showContent();
                    listSearchResult.setVisibility(View.VISIBLE);

                    FineAppListBean.DataBean dataBean = fineAppListBean.getData();
                    ArrayList<FineAppListBean.DataBean.ResultBean> responseListData = dataBean.getResult();
                    // listData is reassigned rather than refilled, so a new adapter is created to
                    // bind the new list object.
                    listData = responseListData;
                    mSearchAdapter = new SearchAdapter(listData, SearchActivity.this);
                    listSearchResult.setAdapter(mSearchAdapter);
                } else if (fineAppListBean.getStatus() == 2) {

                    OneTimeToast.getSingleton().show("没有找到关于" + keyword + "的应用");

                    // The results are hidden but not cleared, so listData still holds the previous
                    // search's rows.
                    listSearchResult.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(Call<FineAppListBean> call, Throwable t) {
                multipleStatusView.showNoNetwork();
            }
        });
    }

    //搜索框提示文字不为空
    private boolean showHint;
    //提示文字
    private String hintText;

    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs first; the switch then handles only the close and search
        // buttons.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.search_close:
                // finish() does not end this method, so the keyboard is still hidden afterwards
                // using the focused view's window token.
                finish();
                // 隐藏输入面板
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;

            case R.id.search_searchbtn:

                // While hint mode is on, the hint text becomes the keyword. setText fires the
                // TextWatcher, which clears showHint again and starts its own search for that
                // text.
                if (showHint) {
                    keyWord = hintText;
                    showHint = false;
                    editSearch.setText(keyWord);
                    editSearch.setSelection(keyWord.length());
                } else {
                    keyWord = editSearch.getText().toString();
                }

                // An empty keyword never reaches the server.
                if (keyWord.length() > 0) {
                    getSearcheResultData(keyWord);
                }
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.search_multiple_status_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the current result rows when the screen comes back to the foreground.
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView() {
        multipleStatusView = (MultipleStatusView) findViewById(R.id.main_multiplestatusview);
        editSearch = (EditText) findViewById(R.id.search_edittext);
        listSearchResult = (ListView) findViewById(R.id.search_listview);
        search_close = (ImageView) findViewById(R.id.search_close);
        mSearchBtn = (TextView) findViewById(R.id.search_searchbtn);
        tagListView = (GridView) findViewById(R.id.search_tag_gridview);
        searchTagApp = (ListView) findViewById(R.id.search_tag_app);

        search_recommend_view = (LinearLayout) findViewById(R.id.search_recommend_view);
    }

    @Override
    public void initListener() {
        search_close.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        tagListView.setOnItemClickListener(this);

        //搜索结果第二屏
        listSearchResult.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent();
                // position indexes listData, which matches the adapter because both are replaced
                // together in the search callback.
                String appid = listData.get(position).getAppid();
                mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appid);
                mIntent.setClass(SearchActivity.this, DetailActivity.class);
                startActivity(mIntent);
            }
        });

        //搜索结果第一屏
        searchTagApp.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mIntent = new Intent();
                // An empty appid marks an entry that is only a keyword: its name is searched and
                // written into the box. Any other appid is passed to DetailActivity under the
                // shared detail key.
                if ("".equals(tagAppList.get(position).getAppid())) {
                    getSearcheResultData(tagAppList.get(position).getName());
                    editSearch.setText(tagAppList.get(position).getName());
                } else {
                    mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), tagAppList.get(position).getAppid());
                    mIntent.setClass(SearchActivity.this, DetailActivity.class);

                    startActivity(mIntent);
                }
            }
        });

        // 设置 EditText文本变化监听器
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {


                // Any edit, including a programmatic setText, turns hint mode off and restores the
                // default hint.
                showHint = false;
                editSearch.setHint(R.string.search_hint);

                // Clearing the box brings the recommendations back and hides the results. Any
                // non-empty text searches at once, so each change to the text sends its own
                // request.
                if (editSearch.getText().toString().length() == 0) {
                    search_recommend_view.setVisibility(View.VISIBLE);

                    listSearchResult.setVisibility(View.GONE);
                } else {
                    //搜索事件
                    getSearcheResultData(s.toString());

                    search_recommend_view.setVisibility(View.GONE);
                }
            }
        });

        editSearch.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 点击搜索.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // The keyboard action reads the box directly and ignores hint mode, so a hint
                    // alone never triggers a search here.
                    keyWord = editSearch.getText().toString();
                    if (keyWord.length() > 0) {
                        getSearcheResultData(keyWord);
                        editSearch.setSelection(keyWord.length());
                    }
                    // The search action is consumed even when the box is empty; returning false
                    // for other actions leaves them to the default handling.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // The hint is optional and null when the launching intent carries no "hint_text" extra.
        hintText = getIntent().getStringExtra("hint_text");
    }

    @Override
    public void initLogic() {
        // A non-empty hint turns on hint mode so the search button can use it; a null or empty
        // hint falls back to the default hint string.
        if (hintText != null && !"".equals(hintText)) {
            editSearch.setHint(hintText);
            showHint = true;
        } else {
            showHint = false;
            editSearch.setHint(R.string.search_hint);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        mIntent = new Intent();
        // This uses the same rule as the tag-app list: a keyword tag searches by its name and
        // fills the box, and any other tag opens its detail page.
        if ("".equals(tagList.get(position).getAppid())) {
            getSearcheResultData(tagList.get(position).getName());
            editSearch.setText(tagList.get(position).getName());
        } else {
            mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), tagList.get(position).getAppid());
            mIntent.setClass(this, DetailActivity.class);
            startActivity(mIntent);
        }

    }
}
