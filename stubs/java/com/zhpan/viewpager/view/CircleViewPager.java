// Stands in for com.zhpan.viewpager.view.CircleViewPager of the zhpan BannerViewPager library (not served by
// Maven Central): a carousel that loops, turns its pages by itself, shows one dot per page and reports page
// clicks. Own code on android.support.v4.view.ViewPager, written from the app's callers; only what they call.
package com.zhpan.viewpager.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zhpan.viewpager.holder.HolderCreator;
import com.zhpan.viewpager.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a ViewPager with a row of dot views laid over its bottom edge, where each page's position
 * modulo the item count picks its item, its click index and its dot. setPages reads the loop flag
 * and dot radius when it runs, so those setters must come first. With looping and more than one
 * item, the adapter reports the item count times LOOP_ROUNDS pages and starts in the middle: three
 * items give 3000 pages, starting at 1500, which is item 0. Autoplay posts the turn runnable only
 * while attached, restarting on attach and stopping on detach; the last page jumps to 0 without
 * animation.
 */
public class CircleViewPager<T> extends FrameLayout {
    /** Pages a looping carousel lays out end to end; it starts in the middle. */
    private static final int LOOP_ROUNDS = 1000;

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private final ViewPager pager;
    private final LinearLayout indicator;
    private List<T> pages = new ArrayList<>();
    private boolean canLoop;
    private boolean autoPlay;
    private int interval = 3000;
    private float indicatorRadius = 4;
    private int normalColor = Color.LTGRAY;
    private int checkedColor = Color.WHITE;
    private OnPageClickListener onPageClickListener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            int count = pager.getAdapter().getCount();
            pager.setCurrentItem(next % count, next < count);
            postDelayed(this, interval);
        }
    };

    public CircleViewPager(Context context) {
        super(context);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position % pages.size());
            }
        });
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Milliseconds between two turns. */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /** Radius of the dots in dp. */
    public void setIndicatorRadius(float radius) {
        indicatorRadius = radius;
    }

    /** 0: dots centred; 1: at the start; 2: at the end. */
    public void setIndicatorGravity(int gravity) {
        int horizontal = gravity == 1 ? Gravity.START : gravity == 2 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
        indicator.requestLayout();
    }

    public void setIndicatorColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        onPageClickListener = listener;
    }

    /** Shows one page per item, each built by a holder from the creator; position is the item's index. */
    public void setPages(List<T> list, final HolderCreator<? extends ViewHolder> creator) {
        pages = list;
        final boolean loop = canLoop && pages.size() > 1;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return loop ? pages.size() * LOOP_ROUNDS : pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final int index = position % pages.size();
                View page = ((ViewHolder<T>) creator.createViewHolder()).createView(getContext(), pages.get(index));
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onPageClickListener != null) {
                            onPageClickListener.onPageClick(index);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicator.removeAllViews();
        int size = Math.round(indicatorRadius * 2 * getResources().getDisplayMetrics().density);
        for (int i = 0; pages.size() > 1 && i < pages.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            indicator.addView(new View(getContext()), params);
        }
        pager.setCurrentItem(loop ? pages.size() * LOOP_ROUNDS / 2 : 0, false);
        showDot(0);
        play();
    }

    /** Shows the item at this index (after setPages), in the round the carousel is on. */
    public void setCurrentItem(int index) {
        int current = pager.getCurrentItem();
        pager.setCurrentItem(current - current % pages.size() + index, false);
    }

    private void showDot(int index) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == index ? checkedColor : normalColor);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private void play() {
        removeCallbacks(turn);
        if (autoPlay && pages.size() > 1 && isAttachedToWindow()) {
            postDelayed(turn, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pager.getAdapter() != null) {
            play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
