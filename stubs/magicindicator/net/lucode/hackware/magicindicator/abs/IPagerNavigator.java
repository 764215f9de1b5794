/*
 * Stand-in for MagicIndicator's navigator contract, which no registry serves: what a
 * MagicIndicator asks of the navigator it shows.
 */
package net.lucode.hackware.magicindicator.abs;

/**
 * The library's interface adds onDetachFromMagicIndicator and notifyDataSetChanged, absent here.
 */
public interface IPagerNavigator {

    /** Called once the navigator is the indicator's child: it builds its views here. */
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
