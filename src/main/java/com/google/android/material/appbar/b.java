/*
 * Exposes the AppBarLayout's collapse state to accessibility services. Method b reports the node
 * as a ScrollView and adds the z.f and z.g actions. Which actions it adds depends on the
 * behavior's y() value, on the view returned by BaseBehavior.B, and on the children's scroll
 * flags. Method d carries out action 4096 by collapsing. It carries out action 8192 either by
 * expanding or by handing a negative nested pre-scroll to the behavior's E. Both methods read only
 * the three final fields set by the constructor.
 */
package com.google.android.material.appbar;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import unnamed.AppBarLayoutLayoutParams;
import unnamed.d0;
import unnamed.v;
import unnamed.z;

/**
 * 无障碍代理类，用于处理AppBarLayout及其子项的无障碍功能
 */
public final class b extends v {
    public final AppBarLayout d;
    public final AppBarLayout.BaseBehavior f;
    public final CoordinatorLayout e;

    public b(CoordinatorLayout coordinatorLayout, AppBarLayout.BaseBehavior behavior, AppBarLayout appBarLayout) {
        this.f = behavior;
        this.d = appBarLayout;
        this.e = coordinatorLayout;
    }

    @Override
    public void b(View host, d0 info) {
        AccessibilityNodeInfo nodeInfo = info.a;
        // The inherited delegate fills the node first, so the class name and scrollable flag set
        // below take precedence over its defaults.
        this.a.onInitializeAccessibilityNodeInfo(host, nodeInfo);
        // 设置类名为ScrollView，方便无障碍用户确定滚动行为
        nodeInfo.setClassName("android.widget.ScrollView");
        // 检查AppBarLayout是否可折叠（总滚动范围不为0）
        if (this.d.getTotalScrollRange() == 0) {
            // With a zero total range the node is still reported as a ScrollView, but it gets no
            // actions.
            return;
        }
        // 获取与AppBarLayout关联的可滚动子视图
        View firstChild = AppBarLayout.BaseBehavior.B(this.f, this.e);
        if (firstChild == null) {
            // No view from B means no actions are offered, even if the children have scroll flags.
            return;
        }
        boolean hasNonCollapsedChild = false;
        int numFullyVisibleChildren = this.d.getChildCount();
        // 检查AppBarLayout是否有设置了滚动标志的子项，如果有则允许展开/折叠操作
        for (int i = 0; i < numFullyVisibleChildren; i++) {
            // One child with any non-zero scrollFlags is enough, so the loop stops at the first
            // match.
            if (((AppBarLayoutLayoutParams) this.d.getChildAt(i).getLayoutParams()).scrollFlags != 0) {
                hasNonCollapsedChild = true;
                break;
            }
        }
        if (!hasNonCollapsedChild) {
            return;
        }
        // 根据当前滚动位置添加展开/折叠操作
        if (this.f.y() != (-this.d.getTotalScrollRange())) {
            info.a(z.f);
            nodeInfo.setScrollable(true);
        }
        if (this.f.y() != 0) {
            // When y() is non-zero, z.g is added if the view cannot scroll up. If it can scroll
            // up, z.g is added only when the down nested pre-scroll range is non-zero.
            if (!firstChild.canScrollVertically(-1)) {
                info.a(z.g);
                nodeInfo.setScrollable(true);
            } else {
                int downRange = -this.d.getDownNestedPreScrollRange();
                if (downRange != 0) {
                    info.a(z.g);
                    nodeInfo.setScrollable(true);
                }
            }
        }
    }

    @Override
    public boolean d(View host, int action, Bundle args) {
        // 4096：向前滚动（折叠）
        if (action == 4096) {
            // Collapses unconditionally and reports the action as handled, whatever the current
            // position.
            this.d.setExpanded(false);
            return true;
        }
        // 8192：向后滚动（展开）
        if (action == 8192) {
            if (this.f.y() != 0) {
                View firstChild = AppBarLayout.BaseBehavior.B(this.f, this.e);
                // This mirrors the branch order in b, so the actions that b advertises are the
                // ones this method can perform.
                if (!firstChild.canScrollVertically(-1)) {
                    this.d.setExpanded(true);
                    return true;
                }
                int downRange = -this.d.getDownNestedPreScrollRange();
                if (downRange != 0) {
                    AppBarLayout.BaseBehavior baseBehavior = this.f;
                    CoordinatorLayout coordinatorLayout = this.e;
                    AppBarLayout appBarLayout = this.d;
                    // The range is passed negated as the scroll delta, together with a fresh {0,
                    // 0} consumed array. For example, a pre-scroll range of 120 becomes -120.
                    baseBehavior.E(coordinatorLayout, appBarLayout, firstChild, downRange, new int[]{0, 0});
                    return true;
                }
            }
            // Returning false tells the caller that action 8192 had no effect, for example when
            // y() is already 0.
            return false;
        }
        // Every other action falls through to the inherited handling.
        return super.d(host, action, args);
    }
}
