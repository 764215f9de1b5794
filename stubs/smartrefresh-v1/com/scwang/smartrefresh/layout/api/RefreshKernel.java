/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves;
 * it hands on to the served 2.x library. The kernel handed to a 1.x header's onInitialized; the
 * app's header calls nothing on it, so it declares nothing.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
