/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: told the
 * indexes chosen on an OptionsPickerView's three wheels when returnData() runs (0 for a wheel that
 * is not in use), with the picker's content view.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
