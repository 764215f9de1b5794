/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: handed the
 * view inflated from the layout given to OptionsPickerBuilder.setLayoutRes, so the caller can wire
 * its own buttons (which typically call returnData() and dismiss()).
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
