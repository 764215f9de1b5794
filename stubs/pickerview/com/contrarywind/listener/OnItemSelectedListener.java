/*
 * Stand-in for Android-PickerView's wheel widget (com.contrarywind), which no registry serves:
 * told which item a WheelView settled on after the user dragged, flung or tapped it.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
