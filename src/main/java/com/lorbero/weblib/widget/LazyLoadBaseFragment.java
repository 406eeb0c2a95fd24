package com.lorbero.weblib.widget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 懒加载 Fragment：页面真正对用户可见时才通知子类加载数据
 * ViewPager（FragmentPagerAdapter）切换页面时调用 setUserVisibleHint；不在 ViewPager 中的 Fragment
 * 保持默认的 true，在视图创建后即算可见。
 */
public abstract class LazyLoadBaseFragment extends Fragment {

    private boolean isViewCreated = false;
    private boolean isFirstVisible = true;
    private boolean isCurrentVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists the hint is only recorded; onViewCreated reads it.
        if (isViewCreated) {
            dispatchVisible(isVisibleToUser);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        if (getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page the ViewPager drops and builds again gets a new view, which loads again on its
        // first visibility.
        isViewCreated = false;
        isFirstVisible = true;
        isCurrentVisible = false;
    }

    private void dispatchVisible(boolean visible) {
        if (visible == isCurrentVisible) return;
        isCurrentVisible = visible;
        if (visible && isFirstVisible) {
            isFirstVisible = false;
            onFragmentFirstVisible();
        }
        onFragmentVisibleChange(visible);
    }

    /**
     * 视图创建后第一次对用户可见
     */
    protected void onFragmentFirstVisible() {
    }

    /**
     * 可见状态改变：isVisible 为 true 时变为可见，false 时变为不可见
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }
}
