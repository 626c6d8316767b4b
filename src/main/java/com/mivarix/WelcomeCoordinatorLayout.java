/*
 * A ViewPager whose pages are views inflated from layout ids and kept in one list, which backs
 * both the adapter and the row of dots drawn over the pages. Styled attributes set the two dot
 * colours, whether dots are drawn, and whether touch swiping is allowed. An internal page-change
 * listener forwards scroll and selection events to one optional OnPageScrollListener, passing the
 * page view along with its position. Nothing is shown until addPage has run, since the adapter is
 * only set there.
 */
package com.mivarix;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mivarix.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Welcome pager: one page a layout, swiped like a ViewPager, with a dot a page drawn at the bottom.
 */
public class WelcomeCoordinatorLayout extends ViewPager {

    /**
     * Callback that receives the page view itself, taken from the pager's page list, together with
     * its index or scroll data.
     */
    public interface OnPageScrollListener {
        void onPageSelected(View page, int position);

        void onScrollPage(View page, float offset, float offsetPixels);
    }

    /**
     * Owns every page view. Pages are only ever added; destroyItem detaches a view from the
     * container but never removes it from this list.
     */
    private final List<View> pages = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorUnselected = Color.LTGRAY;
    private int indicatorSelected = Color.DKGRAY;
    private boolean showIndicators = true;
    private boolean scrollingEnabled = true;
    private OnPageScrollListener listener;

    public WelcomeCoordinatorLayout(Context context) {
        this(context, null);
    }

    public WelcomeCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each getter is passed the field's current value, so the field initializers remain the
        // defaults when an attribute is absent; the array is recycled once all four are read.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.WelcomeCoordinatorLayout);
        indicatorUnselected = a.getColor(ResourceIds.Styleable.WelcomeCoordinatorLayout_indicatorUnselected, indicatorUnselected);
        indicatorSelected = a.getColor(ResourceIds.Styleable.WelcomeCoordinatorLayout_indicatorSelected, indicatorSelected);
        showIndicators = a.getBoolean(ResourceIds.Styleable.WelcomeCoordinatorLayout_showIndicators, showIndicators);
        scrollingEnabled = a.getBoolean(ResourceIds.Styleable.WelcomeCoordinatorLayout_scrollingEnabled, scrollingEnabled);
        a.recycle();
        // Registered in the constructor, so it already receives events from the first adapter that
        // addPage sets.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // The bound check skips a scroll callback whose position has no entry in the page
                // list.
                if (listener != null && position < pages.size()) {
                    listener.onScrollPage(pages.get(position), offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(pages.get(position), position);
                }
            }
        });
    }

    /**
     * Adds a page for each layout.
     */
    public void addPage(int... layoutIds) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int layoutId : layoutIds) {
            // Inflated with this as parent only for layout params; attachToRoot is false because
            // instantiateItem adds the view later.
            pages.add(inflater.inflate(layoutId, this, false));
        }
        // The offscreen limit equals the page count, at least 1, so every page stays attached and
        // keeps its state: with 4 pages the limit is 4, more than the 3 neighbours that could ever
        // be needed.
        setOffscreenPageLimit(Math.max(1, pages.size()));
        // A new adapter is set on every call, built over the whole list, so a second call shows
        // earlier pages plus the new ones.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, so identity is the whole test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view instance is added again each time its page is instantiated, so
                // destroyItem must have removed it first; Android throws if a view that already
                // has a parent is added.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setOnPageScrollListener(OnPageScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrolling disabled, both touch methods return false, so swipes never move the pager
        // and touches go to the page's children; setCurrentItem still changes pages.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollingEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The dots are drawn after the children, so they sit on top of the pages.
        super.dispatchDraw(canvas);
        if (!showIndicators || pages.isEmpty()) {
            return;
        }
        // The radius is 4dp. For example, at density 2 the radius is 8px and the step between
        // centres 32px; with 3 pages and width 1080 the first centre is scrollX + (1080 − 64) / 2
        // = scrollX + 508, giving dots at 508, 540 and 572, centred on 540, at height − 32.
        float radius = 4 * getResources().getDisplayMetrics().density;
        float step = radius * 4;
        // The pager's content is scrolled, so getScrollX is added to keep the dots fixed on screen
        // while pages slide.
        float x = getScrollX() + (getWidth() - step * (pages.size() - 1)) / 2;
        float y = getHeight() - radius * 4;
        for (int i = 0; i < pages.size(); i++) {
            paint.setColor(i == getCurrentItem() ? indicatorSelected : indicatorUnselected);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
