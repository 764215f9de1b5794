/*
 * Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-runtime), which
 * no registry serves here. A boolean whose changes are reported to its callbacks (as BR._all).
 */
package androidx.databinding;

import java.io.Serializable;

/**
 * Unlike the androidx class, this one is not Parcelable and has no constructor taking dependency
 * Observables.
 */
public class ObservableBoolean extends BaseObservable implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean mValue;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        mValue = value;
    }

    public boolean get() {
        return mValue;
    }

    /** Stores the value and notifies the callbacks if it differs from the current one. */
    public void set(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
