package com.le4.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that inflates its layout (getResId) with its view, but sets it up (onRealViewLoaded)
 * only once the page is shown to the user, so pages of a ViewPager load their data when opened.
 * A view made again after being destroyed is set up again when shown.
 */
public abstract class LazyFragment extends Fragment {

    private View rootView;
    private boolean isLoaded;

    /**
     * Layout of this page.
     */
    protected abstract int getResId();

    /**
     * Called once per view, the first time the page is visible.
     */
    protected abstract void onRealViewLoaded(View rootView);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getResId(), container, false);
        // Reset for each new view, so a page whose view was destroyed and made again loads again
        // when shown.
        isLoaded = false;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The page may already be visible before its view exists; this loads it once the view is
        // there.
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager may call this before onCreateView; the rootView check then leaves loading to
        // onActivityCreated.
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        isLoaded = false;
    }

    private void loadIfVisible() {
        if (rootView != null && !isLoaded && getUserVisibleHint()) {
            // Set before the call, so a visibility change during onRealViewLoaded can't load the
            // page twice.
            isLoaded = true;
            onRealViewLoaded(rootView);
        }
    }
}
