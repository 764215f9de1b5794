/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves;
 * it hands on to the served 2.x library (com.scwang.smart.refresh.layout). The 1.x layout type is
 * the 2.x one: every 1.x SmartRefreshLayout is one, so listeners and headers get the same object.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
