/*
 * Stand-in for MagicIndicator's title view contract, which no registry serves: a tab's title hears
 * when its page becomes, or stops being, the current one.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    /**
     * Unlike the library, there are no onEnter or onLeave scroll-progress callbacks.
     */
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
