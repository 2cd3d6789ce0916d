/*
 * Pages ContentItem objects into a ViewPager, building one OneContentItemView per page from the
 * shared JSON properties and the width and height given at construction. With two or more items
 * getCount reports 100 pages and instantiateItem maps each pager position back to a real index by
 * modulo, so the list appears to repeat; getRealCount and getContentItem work on real indices. A
 * click plays an animation and reports the item when it ends, while the shared mIsCanClick flag,
 * also set by toggleIsClickable, drops clicks until then. A separate listener is told once when
 * page 0 is first built with an item.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.animation.Animator;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.general.utils.SdkAnimationsUtils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.panel_view.OneContentItemView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItemViewPagerAdapter extends PagerAdapter {

    protected int mWidth;
    protected int mHeight;
    /**
     * Never reset, so onFirstItemReady fires at most once per adapter, even after setContent or
     * clearContent.
     */
    private boolean mFirstItemCreated = false;
    private IOnItemInstaniateFinishListener mItemInstantiateListener;
    private boolean mIsCanClick;
    /**
     * After setContent this is the caller's list itself, not a copy, so clearContent empties that
     * list too.
     */
    private ArrayList<ContentItem> mContent = new ArrayList<>();
    private JSONObject mProperties;

    /**
     * ViewPagerItemClickListener listener
     */
    private ViewPagerItemClickListener mViewPagerItemClickListener;


    /**
     * This method is using to set pagerItem is clickable or not()
     *
     * @param isCanPress <code>true</code> clickable
     */
    public void toggleIsClickable(boolean isCanPress) {
        mIsCanClick = isCanPress;
    }

    /**
     * This method is using to set a listener by user
     * Param @link ViewPagerItemClickListener mViewPagerItemClickListener
     */

    public void setViewPagerItemClickListener(ViewPagerItemClickListener viewPagerItemClickListener) {
        this.mViewPagerItemClickListener = viewPagerItemClickListener;
    }

    public ItemViewPagerAdapter(JSONObject properties, int width, int height) {
        mIsCanClick = true;
        mWidth = width;
        mHeight = height;
        mProperties = properties;
    }

    @Override
    public int getCount() {
        // A null list from setContent counts as empty, so the pager shows no pages.
        int count;

        // More than one item gives a large count so the pager can loop
        if (mContent == null || mContent.size() <= 0)
            count = 0;
        else if (mContent.size() == 1)
            count = 1;
        else
            count = 100;
        return count;
    }

    public int getRealCount() {
        return mContent.size();
    }


    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so setContent and clearContent redraw with fresh views.
        return PagerAdapter.POSITION_NONE;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setContent(ArrayList<ContentItem> content) {
        mContent = content;
        notifyDataSetChanged();
    }

    public void clearContent() {
        mContent.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int pagerPosition) {

        // Maps the looping pager position to a list index, e.g. with 3 items position 7 gives 7 %
        // 3 = 1; with an empty list the modulo throws ArithmeticException.
        final int position = pagerPosition % mContent.size();
        final ContentItem contentItem = mContent.get(position);

        OneContentItemView oneContentItemView = new OneContentItemView(mProperties, container.getContext(), mWidth, mHeight);
        // The tag keeps the raw pager position, while the click callback receives the real index.
        oneContentItemView.setTag(pagerPosition);
        oneContentItemView.applyViewSettingsByContentType(contentItem.getContentType());
        oneContentItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is cleared before the animation so taps during it are dropped, and it
                // is restored only in onAnimationEnd after the listener has run.
                if (mIsCanClick) {
                    mIsCanClick = false;
                    SdkAnimationsUtils.animateClick(v, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mViewPagerItemClickListener != null) {
                                mViewPagerItemClickListener.onClickEnd(contentItem, position);
                            }
                            mIsCanClick = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }, 50, 100);
                }


            }
        });
        // The item is null only if the list itself holds a null entry; the view is then added
        // without data.
        if (contentItem != null) {
            oneContentItemView.setData(contentItem);
        }


        container.addView(oneContentItemView);

        // Only pager position 0 can trigger this, and only while the once-only flag is still
        // false.
        if (pagerPosition == 0 && !mFirstItemCreated && contentItem != null) {
            mFirstItemCreated = true;
            if (mItemInstantiateListener != null) {
                mItemInstantiateListener.onFirstItemReady();
            }
        }
        return oneContentItemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the OneContentItemView returned by instantiateItem, as isViewFromObject
        // compares by identity.
        container.removeView((OneContentItemView) object);

    }


    public ContentItem getContentItem(int index) {

        // Takes a real index, not a looping pager position: any index at or past the list size
        // returns null, while a negative index still reaches get and throws.
        if (mContent != null && mContent.size() > index) {
            return mContent.get(index);
        } else {
            return null;
        }
    }

    public boolean isAdapterEmpty() {
        if (mContent == null)
            return true;
        else
            return mContent.isEmpty();
    }

    public void setOnItemInstantiateFinishListener(IOnItemInstaniateFinishListener listener) {
        mItemInstantiateListener = listener;
    }

    public interface IOnItemInstaniateFinishListener {
        void onFirstItemReady();

    }

    /**
     * This interface is used to click on item event<br>
     */
    public interface ViewPagerItemClickListener {
        /**
         * This method is being called when the click animation has ended
         *
         * @param item,
         *         the clicked item
         */
        void onClickEnd(ContentItem item, int position);
    }
}
