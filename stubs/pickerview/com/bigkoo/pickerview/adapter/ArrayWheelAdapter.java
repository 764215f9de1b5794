/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: a
 * WheelAdapter over a plain list (a null list is an empty one).
 */
package com.bigkoo.pickerview.adapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.Collections;
import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<? extends T> items;

    public ArrayWheelAdapter(List<? extends T> items) {
        this.items = items == null ? Collections.<T>emptyList() : items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        // Out-of-range indexes give null here; the library's ArrayWheelAdapter returns an empty
        // string rather than null.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int indexOf(T o) {
        return items.indexOf(o);
    }
}
