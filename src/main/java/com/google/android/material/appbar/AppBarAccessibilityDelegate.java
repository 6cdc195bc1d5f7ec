/*
 * Exposes the AppBarLayout's collapse state to accessibility services.
 * onInitializeAccessibilityNodeInfo reports the node as a ScrollView and adds the scroll-forward
 * and scroll-backward actions. Which actions it adds depends on the behavior's
 * getTopBottomOffsetForScrollingSibling() value, on the view returned by
 * getChildWithScrollingBehavior, and on the children's scroll flags. performAccessibilityAction
 * carries out ACTION_SCROLL_FORWARD by collapsing. It carries out ACTION_SCROLL_BACKWARD either by
 * expanding or by handing a negative nested pre-scroll to the behavior's onNestedPreScroll. Both
 * methods read only the three final fields set by the constructor.
 */
package com.google.android.material.appbar;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

/**
 * 无障碍代理类，用于处理AppBarLayout及其子项的无障碍功能
 */
public final class AppBarAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final AppBarLayout appBarLayout;
    public final AppBarLayout.BaseBehavior behavior;
    public final CoordinatorLayout coordinatorLayout;

    public AppBarAccessibilityDelegate(CoordinatorLayout coordinatorLayout, AppBarLayout.BaseBehavior behavior, AppBarLayout appBarLayout) {
        this.behavior = behavior;
        this.appBarLayout = appBarLayout;
        this.coordinatorLayout = coordinatorLayout;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        AccessibilityNodeInfo nodeInfo = info.unwrap();
        // The inherited delegate fills the node first, so the class name and scrollable flag set
        // below take precedence over its defaults.
        super.onInitializeAccessibilityNodeInfo(host, info);
        // 设置类名为ScrollView，方便无障碍用户确定滚动行为
        nodeInfo.setClassName("android.widget.ScrollView");
        // 检查AppBarLayout是否可折叠（总滚动范围不为0）
        if (this.appBarLayout.getTotalScrollRange() == 0) {
            // With a zero total range the node is still reported as a ScrollView, but it gets no
            // actions.
            return;
        }
        // 获取与AppBarLayout关联的可滚动子视图
        View firstChild = this.behavior.getChildWithScrollingBehavior(this.coordinatorLayout);
        if (firstChild == null) {
            // No view from getChildWithScrollingBehavior means no actions are offered, even if the
            // children have scroll flags.
            return;
        }
        boolean hasNonCollapsedChild = false;
        int numFullyVisibleChildren = this.appBarLayout.getChildCount();
        // 检查AppBarLayout是否有设置了滚动标志的子项，如果有则允许展开/折叠操作
        for (int i = 0; i < numFullyVisibleChildren; i++) {
            // One child with any non-zero scrollFlags is enough, so the loop stops at the first
            // match.
            if (((AppBarLayout.LayoutParams) this.appBarLayout.getChildAt(i).getLayoutParams()).scrollFlags != 0) {
                hasNonCollapsedChild = true;
                break;
            }
        }
        if (!hasNonCollapsedChild) {
            return;
        }
        // 根据当前滚动位置添加展开/折叠操作
        if (this.behavior.getTopBottomOffsetForScrollingSibling() != (-this.appBarLayout.getTotalScrollRange())) {
            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
            nodeInfo.setScrollable(true);
        }
        if (this.behavior.getTopBottomOffsetForScrollingSibling() != 0) {
            // When the offset is non-zero, scroll-backward is added if the view cannot scroll up.
            // If it can scroll up, it is added only when the down nested pre-scroll range is
            // non-zero.
            if (!firstChild.canScrollVertically(-1)) {
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                nodeInfo.setScrollable(true);
            } else {
                int downRange = -this.appBarLayout.getDownNestedPreScrollRange();
                if (downRange != 0) {
                    info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    nodeInfo.setScrollable(true);
                }
            }
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // 4096：向前滚动（折叠）
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            // Collapses unconditionally and reports the action as handled, whatever the current
            // position.
            this.appBarLayout.setExpanded(false);
            return true;
        }
        // 8192：向后滚动（展开）
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            if (this.behavior.getTopBottomOffsetForScrollingSibling() != 0) {
                View firstChild = this.behavior.getChildWithScrollingBehavior(this.coordinatorLayout);
                // This mirrors the branch order in onInitializeAccessibilityNodeInfo, so the
                // actions that it advertises are the ones this method can perform.
                if (!firstChild.canScrollVertically(-1)) {
                    this.appBarLayout.setExpanded(true);
                    return true;
                }
                int downRange = -this.appBarLayout.getDownNestedPreScrollRange();
                if (downRange != 0) {
                    // The range is passed negated as the scroll delta, together with a fresh {0,
                    // 0} consumed array. For example, a pre-scroll range of 120 becomes -120.
                    this.behavior.onNestedPreScroll(this.coordinatorLayout, this.appBarLayout, firstChild, downRange, new int[]{0, 0});
                    return true;
                }
            }
            // Returning false tells the caller that scroll-backward had no effect, for example
            // when the offset is already 0.
            return false;
        }
        // Every other action falls through to the inherited handling.
        return super.performAccessibilityAction(host, action, args);
    }
}
