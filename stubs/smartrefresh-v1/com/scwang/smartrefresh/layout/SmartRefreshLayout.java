/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves;
 * it hands on to the served 2.x library (com.scwang.smart.refresh.layout), whose layout this one
 * is. What 1.x adds here: it is a 1.x RefreshLayout (what 1.x listeners and headers are given), and
 * it takes a 1.x RefreshHeader, which it adapts to a 2.x header. 1.x listeners are 2.x listeners
 * (see the listener package), so the 2.x setters take them as they are.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout
        implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a 1.x header above the content. */
    public SmartRefreshLayout setRefreshHeader(@NonNull RefreshHeader header) {
        super.setRefreshHeader(new HeaderAdapter(this, header));
        return this;
    }

    /** A 1.x header seen as a 2.x header. */
    private static final class HeaderAdapter
            implements com.scwang.smart.refresh.layout.api.RefreshHeader {

        private final SmartRefreshLayout layout;
        private final RefreshHeader header;
        private final RefreshKernel kernel = new RefreshKernel() {
        };

        HeaderAdapter(SmartRefreshLayout layout, RefreshHeader header) {
            this.layout = layout;
            this.header = header;
        }

        @NonNull
        @Override
        public View getView() {
            return header.getView();
        }

        @NonNull
        @Override
        public com.scwang.smart.refresh.layout.constant.SpinnerStyle getSpinnerStyle() {
            return header.getSpinnerStyle().v2;
        }

        @Override
        public void setPrimaryColors(int... colors) {
            header.setPrimaryColors(colors);
        }

        @Override
        public void onInitialized(@NonNull com.scwang.smart.refresh.layout.api.RefreshKernel k,
                int height, int maxDragHeight) {
            header.onInitialized(kernel, height, maxDragHeight);
        }

        @Override
        public void onMoving(boolean isDragging, float percent, int offset, int height,
                int maxDragHeight) {
            header.onMoving(isDragging, percent, offset, height, maxDragHeight);
        }

        @Override
        public void onReleased(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout l,
                int height, int maxDragHeight) {
            header.onReleased(layout, height, maxDragHeight);
        }

        @Override
        public void onStartAnimator(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout l,
                int height, int maxDragHeight) {
            header.onStartAnimator(layout, height, maxDragHeight);
        }

        @Override
        public int onFinish(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout l,
                boolean success) {
            return header.onFinish(layout, success);
        }

        @Override
        public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
            header.onHorizontalDrag(percentX, offsetX, offsetMax);
        }

        @Override
        public boolean isSupportHorizontalDrag() {
            return header.isSupportHorizontalDrag();
        }

        /** 1.x headers have no auto-open animation of their own: the layout runs its own. */
        @Override
        public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
            return false;
        }

        @Override
        public void onStateChanged(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout l,
                @NonNull com.scwang.smart.refresh.layout.constant.RefreshState oldState,
                @NonNull com.scwang.smart.refresh.layout.constant.RefreshState newState) {
            header.onStateChanged(layout, RefreshState.valueOf(oldState.name()),
                    RefreshState.valueOf(newState.name()));
        }
    }
}
