/*
 * Stand-in for Android-PickerView's wheel widget (com.contrarywind), which no registry serves:
 * the source of a WheelView's items. The wheel asks for the count and for each item by index, and
 * shows each item's text (see WheelView for how an item becomes text).
 */
package com.contrarywind.adapter;

public interface WheelAdapter<T> {

    /** How many items the wheel can show. */
    int getItemsCount();

    /** The item at {@code index}, 0 <= index < getItemsCount(). */
    T getItem(int index);

    /** The index of {@code o}, or -1 when it is not listed. */
    int indexOf(T o);
}
