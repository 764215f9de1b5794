/*
 * Stand-in for MagicIndicator's CommonNavigatorAdapter, which no registry serves: tells a
 * CommonNavigator how many tabs there are, the title view of each and the indicator under them.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * The library's adapter also offers notifyDataSetChanged and getTitleWeight; this stub has
 * neither.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
