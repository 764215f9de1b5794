/*
 * Stand-in for MagicIndicator's PositionData, which no registry serves: where one tab lies in the
 * navigator, in pixels from its left edge.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {

    public int left;

    public int right;

    public PositionData(int left, int right) {
        this.left = left;
        this.right = right;
    }

    public int center() {
        return (left + right) / 2;
    }
}
