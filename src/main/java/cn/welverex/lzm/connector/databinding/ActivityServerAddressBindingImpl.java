/*
 * Binds the server address screen to an AddressListVm and a ServerAddressActivity using a
 * three-bit dirty mask. Setting either variable flags its bit and requests a rebind.
 * executeBindings then sets the list adapter when the view model changes, and wires the add
 * button's click and the list's item long-click to the activity when the activity changes. No
 * observable fields are registered, so updates come only through the setters or invalidateAll.
 */
package cn.welverex.lzm.connector.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.welverex.lzm.connector.BR;
import cn.welverex.lzm.connector.R;

public class ActivityServerAddressBindingImpl extends ActivityServerAddressBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Gives the top bar slot 3, after the root at slot 0 and the two bound views at slots 1
        // and 2.
        sViewsWithIds.put(R.id.labTopbar, 3);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    private OnClickListenerImpl mActivityClickAndroidViewViewOnClickListener;
    private OnItemLongClickListenerImpl mActivityAddressLongClickAndroidWidgetAdapterViewOnItemLongClickListener;

    public ActivityServerAddressBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root, the list, the add button and the top bar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityServerAddressBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, which is why onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[2]
            , (com.qmuiteam.qmui.widget.QMUITopBar) bindings[3]
            , (com.qmuiteam.qmui.widget.QMUIAnimationListView) bindings[1]
            );
        this.fabLabAddAddress.setTag(null);
        this.lvLabAddressList.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts from the full-rebind bit, so the first pass sets the adapter and both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is in both masks used by executeBindings, 0x5 and 0x6, so a full rebind runs
                // every branch.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown ids return false without changing anything.
        boolean variableSet = true;
        if (BR.addressVm == variableId) {
            setAddressVm((cn.welverex.lzm.connector.common.lab.AddressListVm) variable);
        }
        else if (BR.activity == variableId) {
            setActivity((cn.welverex.lzm.connector.common.lab.ServerAddressActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 feeds only the 0x5 mask, so a new view model replaces the adapter and leaves the
     * listeners alone.
     */
    public void setAddressVm(@Nullable cn.welverex.lzm.connector.common.lab.AddressListVm AddressVm) {
        this.mAddressVm = AddressVm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.addressVm);
        super.requestRebind();
    }
    /**
     * Bit 0x2 feeds only the 0x6 mask. With a null activity, both listeners end up null and the
     * views stop forwarding events.
     */
    public void setActivity(@Nullable cn.welverex.lzm.connector.common.lab.ServerAddressActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since no observables are ever registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the mask together keeps any flags raised during this pass for the
        // next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cn.welverex.lzm.connector.common.lab.AddressListVm addressVm = mAddressVm;
        cn.welverex.lzm.common.adapter.ListAdapter addressVmAdapter = null;
        cn.welverex.lzm.connector.common.lab.ServerAddressActivity activity = mActivity;
        OnClickListenerImpl activityClickAndroidViewViewOnClickListener = null;
        OnItemLongClickListenerImpl activityAddressLongClickAndroidWidgetAdapterViewOnItemLongClickListener = null;

        if ((dirtyFlags & 0x5L) != 0) {



                if (addressVm != null) {
                    // read addressVm.adapter
                    addressVmAdapter = addressVm.getAdapter();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

                // Both listener objects are created once and reused; each pass only points them at
                // the current activity.
                if (activity != null) {
                    // read (activity::addressLongClick)
                    activityAddressLongClickAndroidWidgetAdapterViewOnItemLongClickListener = (((mActivityAddressLongClickAndroidWidgetAdapterViewOnItemLongClickListener == null) ? (mActivityAddressLongClickAndroidWidgetAdapterViewOnItemLongClickListener = new OnItemLongClickListenerImpl()) : mActivityAddressLongClickAndroidWidgetAdapterViewOnItemLongClickListener).setValue(activity));
                    // read (activity::click)
                    activityClickAndroidViewViewOnClickListener = (((mActivityClickAndroidViewViewOnClickListener == null) ? (mActivityClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mActivityClickAndroidViewViewOnClickListener).setValue(activity));
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.fabLabAddAddress.setOnClickListener(activityClickAndroidViewViewOnClickListener);
            this.lvLabAddressList.setOnItemLongClickListener(activityAddressLongClickAndroidWidgetAdapterViewOnItemLongClickListener);
        }
        // A null view model leaves the adapter null, so the list shows no items.
        if ((dirtyFlags & 0x5L) != 0) {
            this.lvLabAddressList.setAdapter(addressVmAdapter);
        }
    }
    // Forwards clicks to the bound activity
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private cn.welverex.lzm.connector.common.lab.ServerAddressActivity value;
        public OnClickListenerImpl setValue(cn.welverex.lzm.connector.common.lab.ServerAddressActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.click(arg0);
        }
    }
    // Forwards long clicks on list items to the bound activity
    public static class OnItemLongClickListenerImpl implements android.widget.AdapterView.OnItemLongClickListener {
        private cn.welverex.lzm.connector.common.lab.ServerAddressActivity value;
        /**
         * Returns this for a non-null activity and null otherwise, so no listener is installed
         * without an activity.
         */
        public OnItemLongClickListenerImpl setValue(cn.welverex.lzm.connector.common.lab.ServerAddressActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public boolean onItemLongClick(android.widget.AdapterView<?> arg0, android.view.View arg1, int arg2, long arg3) {
            // The activity's return value decides whether the long click is consumed, as
            // AdapterView's contract defines.
            boolean value_addressLongClick_AdapterViewadapterViewIntposLongid = value.addressLongClick(arg0, arg1, arg2, arg3);
            return value_addressLongClick_AdapterViewadapterViewIntposLongid;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): addressVm
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
    flag mapping end*/
}
