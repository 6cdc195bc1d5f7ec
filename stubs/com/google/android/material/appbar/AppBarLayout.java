/*
 * Stand-in for Material's AppBarLayout: a vertical LinearLayout whose children carry scroll flags.
 * Its BaseBehavior keeps the collapse offset (0 expanded, minus the total scroll range collapsed)
 * and moves the bar by it. Once in a CoordinatorLayout it installs AppBarAccessibilityDelegate,
 * which offers the scroll-forward / scroll-backward actions that collapse and expand it.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import io.github.dalvario.phonemicguard.R;

public class AppBarLayout extends LinearLayout {
    private final BaseBehavior behavior = new BaseBehavior();

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof CoordinatorLayout parent) {
            setAccessibilityDelegate(new AppBarAccessibilityDelegate(parent, behavior, this));
        }
    }

    /** Heights of the leading children that scroll away. */
    public final int getTotalScrollRange() {
        int range = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((((LayoutParams) child.getLayoutParams()).scrollFlags & 1) == 0) {
                break;
            }
            range += child.getHeight();
        }
        return range;
    }

    /** Heights of the leading children that come back first when content scrolls down. */
    public int getDownNestedPreScrollRange() {
        int range = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int flags = ((LayoutParams) child.getLayoutParams()).scrollFlags;
            if ((flags & 5) != 5) {
                break;
            }
            range += child.getHeight();
        }
        return range;
    }

    public void setExpanded(boolean expanded) {
        behavior.setOffset(this, expanded ? 0 : -getTotalScrollRange());
    }

    /** Layout parameters of a child: its app:layout_scrollFlags (1 scroll, 2 exitUntilCollapsed, 4 enterAlways). */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        int scrollFlags;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppBarLayout_Layout);
            scrollFlags = a.getInt(R.styleable.AppBarLayout_Layout_layout_scrollFlags, 0);
            a.recycle();
        }
    }

    public static class BaseBehavior {
        private int offset;

        /** Current top offset of the bar, from 0 (expanded) down to minus its scroll range. */
        public int getTopBottomOffsetForScrollingSibling() {
            return offset;
        }

        void setOffset(AppBarLayout bar, int value) {
            offset = Math.max(-bar.getTotalScrollRange(), Math.min(0, value));
            bar.setTranslationY(offset);
        }

        /** The scrolling content beside the bar in its coordinator. */
        View getChildWithScrollingBehavior(CoordinatorLayout parent) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (!(child instanceof AppBarLayout)) {
                    return child;
                }
            }
            return null;
        }

        /** Nested pre-scroll of dy pixels: the bar takes what its offset range allows. */
        public void onNestedPreScroll(CoordinatorLayout parent, AppBarLayout bar, View target, int dy, int[] consumed) {
            int before = offset;
            setOffset(bar, offset - dy);
            consumed[1] = before - offset;
        }
    }
}
