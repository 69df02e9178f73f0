package com.lanmerel.femv2.ui.dlg.devConnTypeJava;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager whose pages wrap around: after the last page comes the first one again, in both
 * directions. The given adapter is shown through a wrapper with many copies of its pages, and the
 * pager starts in the middle copy. To everything outside (getAdapter, getCurrentItem,
 * setCurrentItem, page change listeners such as a dot indicator) positions are those of the given
 * adapter. With fewer than two pages it behaves like a plain ViewPager.
 */
public class LoopViewPager extends ViewPager {
    /**
     * Number of copies of the real pages; far more than anyone swipes through in one direction.
     */
    private static final int LOOP_COPIES = 300;

    private PagerAdapter mRealAdapter;
    private LoopAdapter mLoopAdapter;
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();

    private final DataSetObserver mRealObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mLoopAdapter != null) {
                mLoopAdapter.notifyDataSetChanged();
                recenter();
            }
        }
    };

    public LoopViewPager(@NonNull Context context) {
        super(context);
        init();
    }

    public LoopViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int real = toReal(position);
                for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
                    l.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int real = toReal(position);
                for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
                    l.onPageSelected(real);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
                    l.onPageScrollStateChanged(state);
                }
                if (state == SCROLL_STATE_IDLE) {
                    recenter();
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (mRealAdapter != null) {
            mRealAdapter.unregisterDataSetObserver(mRealObserver);
        }
        mRealAdapter = adapter;
        mLoopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(mLoopAdapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mRealObserver);
            recenter();
        }
    }

    /**
     * The adapter given to setAdapter, not the internal wrapper.
     */
    @Override
    public PagerAdapter getAdapter() {
        return mRealAdapter;
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(toInner(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(toInner(item), smoothScroll);
    }

    /**
     * item is a page of the given adapter; the target is that page within the current copy.
     * Values outside 0..count-1 come from ViewPager itself (arrow keys, accessibility), which
     * always works with internal positions, and are passed on unchanged.
     */
    private int toInner(int item) {
        if (!isLooping() || item < 0 || item >= realCount()) {
            return item;
        }
        int inner = super.getCurrentItem();
        return inner - toReal(inner) + item;
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        mListeners.clear();
    }

    /**
     * Reports the current page to the page change listeners again, e.g. so an indicator that was
     * attached or rebuilt marks the right dot.
     */
    public void notifyItemSelected() {
        int current = getCurrentItem();
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            l.onPageSelected(current);
        }
    }

    private int realCount() {
        return mRealAdapter == null ? 0 : mRealAdapter.getCount();
    }

    private boolean isLooping() {
        return realCount() > 1;
    }

    private int toReal(int inner) {
        return toReal(inner, realCount());
    }

    private static int toReal(int inner, int count) {
        return count > 0 ? inner % count : inner;
    }

    /**
     * Jumps, without animation, to the same page in the middle copy once the pager drifted near
     * either end of the copies (or after the data changed).
     */
    private void recenter() {
        if (!isLooping() || mLoopAdapter == null) {
            return;
        }
        int count = realCount();
        int inner = super.getCurrentItem();
        int total = mLoopAdapter.getCount();
        if (inner >= count && inner < total - count) {
            return;
        }
        int middle = (LOOP_COPIES / 2) * count;
        super.setCurrentItem(middle + toReal(inner), false);
    }

    /**
     * Shows the real adapter's pages LOOP_COPIES times over; internal position p is real page
     * p % count. It keeps its own adapter, so pages of a replaced adapter are still destroyed by
     * the adapter that made them.
     */
    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter real;

        LoopAdapter(PagerAdapter real) {
            this.real = real;
        }

        private int pageOf(int position) {
            return toReal(position, real.getCount());
        }

        @Override
        public int getCount() {
            int count = real.getCount();
            return count > 1 ? count * LOOP_COPIES : count;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return real.instantiateItem(container, pageOf(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            real.destroyItem(container, pageOf(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return real.isViewFromObject(view, object);
        }

        /**
         * A real position cannot be mapped back to one copy, so a moved page is rebuilt instead.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = real.getItemPosition(object);
            return position >= 0 ? POSITION_NONE : position;
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            real.setPrimaryItem(container, pageOf(position), object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            return real.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            real.restoreState(state, loader);
        }
    }
}
