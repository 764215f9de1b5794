/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: the settings
 * an OptionsPickerBuilder gathers and hands to the OptionsPickerView it builds.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {
    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;

    /** Caller's layout replacing the default title bar; 0 for the default one. */
    public int layoutRes;
    public CustomListener customListener;
    /** Where the picker is attached; null shows it in a dialog. */
    public ViewGroup decorView;

    /** Indexes selected when the lists are set. */
    public int option1;
    public int option2;
    public int option3;

    public int titleBgColor = 0xFFF5F5F5;
    public int cancelColor = 0xFF057DFF;
    public int submitColor = 0xFF057DFF;
    public int dividerColor = 0xFFD5D5D5;
    public int textColorCenter = 0xFF2A2A2A;
    /** Item text size in sp. */
    public int contentTextSize = 18;
    public float lineSpacingMultiplier = 1.6f;
    /** Whether a tap on the dimmed area around the picker dismisses it. */
    public boolean outsideCancelable = true;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
