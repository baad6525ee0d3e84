package com.evterel.component.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evterel.component.rxmvp.RxManager;

/**
 * Base of the pages of a ViewPager: inflates getLayoutResId(), then finishCreateView(). lazyLoad()
 * runs once, the first time the page's view exists while the page is the one shown to the user.
 * Subscriptions added to mRxManager end when the view is destroyed.
 */
public abstract class RxLazyFragment extends Fragment {

    protected RxManager mRxManager = new RxManager();

    private View parentView;
    private boolean prepared;
    private boolean loaded;

    public abstract int getLayoutResId();

    public abstract void finishCreateView(Bundle state);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        parentView = inflater.inflate(getLayoutResId(), container, false);
        return parentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        finishCreateView(savedInstanceState);
        prepared = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRxManager.clear();
        prepared = false;
        loaded = false;
        parentView = null;
    }

    private void tryLazyLoad() {
        if (prepared && !loaded && getUserVisibleHint()) {
            loaded = true;
            lazyLoad();
        }
    }

    /**
     * The first load of the page's data.
     */
    protected void lazyLoad() {
    }

    /**
     * Loads (or reloads) the page's data.
     */
    protected void loadData() {
    }

    /**
     * The view with this id in the page's layout.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) parentView.findViewById(id);
    }
}
