/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves;
 * it hands on to the served 2.x library. How a header moves while the content is pulled; only the
 * style the app uses, with its 2.x counterpart.
 */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** The header slides in together with the content. */
    Translate(com.scwang.smart.refresh.layout.constant.SpinnerStyle.Translate);

    /** The same style in the 2.x library. */
    public final com.scwang.smart.refresh.layout.constant.SpinnerStyle v2;

    SpinnerStyle(com.scwang.smart.refresh.layout.constant.SpinnerStyle v2) {
        this.v2 = v2;
    }
}
