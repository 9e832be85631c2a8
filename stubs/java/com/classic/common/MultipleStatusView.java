// Stand-in for com.classic.common.MultipleStatusView (not served): a small replacement written from
// its callers in this app, with the calls they make.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that shows either its own children (the content) or one state of the page in their place:
 * loading, error or no network. It shows the content until told otherwise.
 */
public class MultipleStatusView extends RelativeLayout {

    private final List<View> contentViews = new ArrayList<>();
    private LinearLayout statusView;
    private ProgressBar statusProgress;
    private TextView statusText;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs go only to RelativeLayout. The library reads custom loading, error, empty and
     * no-network layouts from them; this stub builds one plain view for every state.
     */
    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
    }

    public void showLoading() {
        showStatus(true, R.string.msv_loading);
    }

    public void showError() {
        showStatus(false, R.string.msv_error);
    }

    public void showNoNetwork() {
        showStatus(false, R.string.msv_no_network);
    }

    public void showContent() {
        if (statusView != null) {
            statusView.setVisibility(GONE);
        }
        for (View v : contentViews) {
            v.setVisibility(VISIBLE);
        }
    }

    private void showStatus(boolean loading, int textId) {
        if (statusView == null) {
            statusView = new LinearLayout(getContext());
            statusView.setId(R.id.msv_status_view);
            statusView.setOrientation(LinearLayout.VERTICAL);
            statusView.setGravity(Gravity.CENTER);
            statusProgress = new ProgressBar(getContext());
            statusView.addView(statusProgress);
            statusText = new TextView(getContext());
            statusText.setId(R.id.msv_status_text);
            statusText.setGravity(Gravity.CENTER);
            statusView.addView(statusText);
            addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (View v : contentViews) {
            v.setVisibility(GONE);
        }
        statusProgress.setVisibility(loading ? VISIBLE : GONE);
        statusText.setText(textId);
        statusView.setVisibility(VISIBLE);
    }
}
