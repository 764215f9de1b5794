/*
 * Stand-in for MagicIndicator's indicator contract, which no registry serves: the mark under the
 * tabs hears where each tab lies and follows the pager's scrolling.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The tabs' horizontal bounds, in the order of the pages, after each layout. */
    void onPositionDataProvide(List<PositionData> dataList);
}
