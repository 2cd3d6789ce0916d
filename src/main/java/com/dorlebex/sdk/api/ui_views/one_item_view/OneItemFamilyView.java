/*
 * Wraps a swipe-blockable pager in a layout that it fills, backed by an adapter built from the
 * style and the given item size. The click and first-item-ready listeners go to the adapter before
 * the adapter is set on the pager. setContent hands items to that adapter. toggleWidgetState
 * switches the adapter's item clicks and forwards the same flag to an optional listener, so the
 * widget's owner can disable its own controls too.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.interfaces.IOnWidgetStateToggleListener;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The panel's content: a pager with one item per page.
 */
public class OneItemFamilyView extends RelativeLayout {

    /**
     * Public so the panel's next button can read the current page and move to the next one.
     */
    public ItemViewPager mViewPager;
    private ItemViewPagerAdapter mAdapter;
    private IOnWidgetStateToggleListener mWidgetStateToggleListener;

    public OneItemFamilyView(Context context, JSONObject style, int itemWidth, int itemHeight,
                             ItemViewPagerAdapter.ViewPagerItemClickListener clickListener,
                             ItemViewPagerAdapter.IOnItemInstaniateFinishListener readyListener) {
        super(context);
        // The item width and height given here fix the size of each page's item.
        mAdapter = new ItemViewPagerAdapter(style, itemWidth, itemHeight);
        mAdapter.setViewPagerItemClickListener(clickListener);
        mAdapter.setOnItemInstantiateFinishListener(readyListener);

        mViewPager = new ItemViewPager(context);
        mViewPager.setAdapter(mAdapter);
        // The pager fills this layout, so the panel's margins on this view decide how wide the
        // pages are.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(ArrayList<ContentItem> content) {
        mAdapter.setContent(content);
    }

    public void setOnWidgetStateToggleListener(IOnWidgetStateToggleListener widgetStateToggleListener) {
        mWidgetStateToggleListener = widgetStateToggleListener;
    }

    /**
     * Turns item clicks off or on, and lets the owner of the widget do the same for its controls.
     */
    public void toggleWidgetState(boolean isEnabled) {
        mAdapter.toggleIsClickable(isEnabled);
        // The listener is optional; without one, only item clicks are switched.
        if (mWidgetStateToggleListener != null) {
            mWidgetStateToggleListener.toggleWidgetState(isEnabled);
        }
    }

    /**
     * A pager whose swipes can be blocked; taps still reach the pages.
     */
    public static class ItemViewPager extends ViewPager {

        /**
         * Public and read on every touch, so setting it takes effect from the next touch event.
         */
        public boolean mIsBlocked = false;

        public ItemViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While blocked, this returns false without asking the pager, so the pager never takes
            // a gesture away from a page and taps reach the page's own views.
            return !mIsBlocked && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // While blocked, the pager does not handle the touch itself, so no drag or fling can
            // change the page.
            return !mIsBlocked && super.onTouchEvent(ev);
        }
    }
}
