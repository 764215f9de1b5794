/*
 * Binds the lab screen's layout to a LabVm and a LabActivity, and tracks what needs refreshing in
 * one bitmask of dirty flags. Setters and observable-field callbacks set bits under a lock and
 * request a rebind. executeBindings later swaps the mask to zero and updates only the views whose
 * bits were set. Four observable fields of the view model are registered in slots 0 to 3, so their
 * changes come back in through onFieldChange. Clicks on the rows and text views all go through one
 * reused listener that calls the activity's click method.
 */
package cn.welverex.lzm.connector.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.welverex.lzm.connector.BR;
import cn.welverex.lzm.connector.R;

public class ActivityLabBindingImpl extends ActivityLabBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids that have no binding expression to their slots in the bindings array. Slots 12
     * to 18 follow the root at slot 0 and the views at slots 1 to 11, whose tags are cleared in
     * the constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.titleBar, 12);
        sViewsWithIds.put(R.id.ivNetworkIc, 13);
        sViewsWithIds.put(R.id.ivScanQrcode, 14);
        sViewsWithIds.put(R.id.ivH5Page, 15);
        sViewsWithIds.put(R.id.ivShare, 16);
        sViewsWithIds.put(R.id.ivNotification, 17);
        sViewsWithIds.put(R.id.ivNavigation, 18);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private OnClickListenerImpl mLabActivityClickAndroidViewViewOnClickListener;

    public ActivityLabBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into a 19-slot array. Index 0 is the root layout, and
        // the ids listed in sViewsWithIds fill indices 12 to 18.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityLabBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable fields this binding can register, matching
        // localFieldId 0 to 3 in onFieldChange. Each cast must match the view type at that array
        // index.
        super(bindingComponent, root, 4
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ListView) bindings[11]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[5]
            , (com.qmuiteam.qmui.widget.QMUITopBarLayout) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        // Resets the tag of each view found through mapBindings to null once it is held in a
        // field.
        this.lvLabModules.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlLabMgntUrl.setTag(null);
        this.rlLabNavigation.setTag(null);
        this.rlLabOpenH5.setTag(null);
        this.rlLabPush.setTag(null);
        this.rlLabScanQr.setTag(null);
        this.rlLabShare.setTag(null);
        this.tvLabBuglyId.setTag(null);
        this.tvLabCurrentUrl.setTag(null);
        this.tvLabPushClientId.setTag(null);
        this.tvLabUmengAppId.setTag(null);
        // Stores this binding on the root view, so a later bind on the same root can find it.
        setRootTag(root);
        // Starts from a full rebind, so the first pass fills every view and wires every listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the full-rebind bit. Every mask tested in executeBindings (0x5f, 0x51,
                // 0x52, 0x50, 0x54, 0x58, 0x60) includes it, so every branch runs.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones start value of the field.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for a variable id this layout does not declare and leaves state unchanged.
        // A value of the wrong type fails the cast.
        boolean variableSet = true;
        if (BR.labVm == variableId) {
            setLabVm((cn.welverex.lzm.connector.common.lab.LabVm) variable);
        }
        else if (BR.labActivity == variableId) {
            setLabActivity((cn.welverex.lzm.connector.common.lab.LabActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x10, which every LabVm mask shares, so the next pass re-reads the four fields and
     * the adapter and re-registers the observables. For example, 0x10 & 0x51 = 0x10, so the Umeng
     * id branch runs.
     */
    public void setLabVm(@Nullable cn.welverex.lzm.connector.common.lab.LabVm LabVm) {
        this.mLabVm = LabVm;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.labVm);
        super.requestRebind();
    }
    /**
     * Sets bit 0x20, which only the listener mask 0x60 contains. Swapping the activity therefore
     * rewires clicks without touching any text.
     */
    public void setLabActivity(@Nullable cn.welverex.lzm.connector.common.lab.LabActivity LabActivity) {
        this.mLabActivity = LabActivity;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.labActivity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0 is the Umeng
        // id, 1 the client id, 2 the server address list and 3 the Bugly id. Any other slot
        // reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeLabVmUmengAppId((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeLabVmClientId((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeLabVmServerAddressList((androidx.databinding.ObservableArrayList<cn.welverex.lzm.common.data.entity.ServerAddress>) object, fieldId);
            case 3 :
                return onChangeLabVmBuglyId((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLabVmUmengAppId(androidx.databinding.ObservableField<java.lang.String> LabVmUmengAppId, int fieldId) {
        // Only a whole-object notification (BR._all) marks bit 0x1; other property ids return
        // false. Returning true tells the base class that a rebind is needed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLabVmClientId(androidx.databinding.ObservableField<java.lang.String> LabVmClientId, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLabVmServerAddressList(androidx.databinding.ObservableArrayList<cn.welverex.lzm.common.data.entity.ServerAddress> LabVmServerAddressList, int fieldId) {
        // Bit 0x4 makes executeBindings rerun activeAddress on tvLabCurrentUrl with the current
        // list.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLabVmBuglyId(androidx.databinding.ObservableField<java.lang.String> LabVmBuglyId, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads and clears the mask in one locked step, so flags set by another thread during this
        // pass survive into the next rebind.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String labVmUmengAppIdGet = null;
        cn.welverex.lzm.connector.common.lab.LabVm labVm = mLabVm;
        java.lang.String labVmClientIdGet = null;
        cn.welverex.lzm.common.adapter.ListAdapter labVmAdapter = null;
        cn.welverex.lzm.connector.common.lab.LabActivity labActivity = mLabActivity;
        OnClickListenerImpl labActivityClickAndroidViewViewOnClickListener = null;
        androidx.databinding.ObservableArrayList<cn.welverex.lzm.common.data.entity.ServerAddress> labVmServerAddressList = null;
        java.lang.String labVmBuglyIdGet = null;
        androidx.databinding.ObservableField<java.lang.String> labVmUmengAppId = null;
        androidx.databinding.ObservableField<java.lang.String> labVmClientId = null;
        androidx.databinding.ObservableField<java.lang.String> labVmBuglyId = null;

        // 0x5f covers the four field bits, the LabVm bit and the full-rebind bit. If only the
        // activity changed (0x20), all view-model reads are skipped.
        if ((dirtyFlags & 0x5fL) != 0) {


            if ((dirtyFlags & 0x51L) != 0) {

                    if (labVm != null) {
                        // read labVm.umengAppId
                        labVmUmengAppId = labVm.getUmengAppId();
                    }
                    // Points slot 0 at the current field, or drops its listener when the field is
                    // null, so the field of a replaced LabVm no longer triggers updates.
                    updateRegistration(0, labVmUmengAppId);


                    // A null LabVm or a null field leaves the text null.
                    if (labVmUmengAppId != null) {
                        // read labVm.umengAppId.get()
                        labVmUmengAppIdGet = labVmUmengAppId.get();
                    }
            }
            if ((dirtyFlags & 0x52L) != 0) {

                    if (labVm != null) {
                        // read labVm.clientId
                        labVmClientId = labVm.getClientId();
                    }
                    updateRegistration(1, labVmClientId);


                    if (labVmClientId != null) {
                        // read labVm.clientId.get()
                        labVmClientIdGet = labVmClientId.get();
                    }
            }
            // The adapter is not observable, so it is re-read only when LabVm itself changes or on
            // a full rebind.
            if (((dirtyFlags & 0x50L) != 0)) {


                    if (labVm != null) {
                        // read labVm.adapter
                        labVmAdapter = labVm.getAdapter();
                    }
            }
            if ((dirtyFlags & 0x54L) != 0) {

                    if (labVm != null) {
                        // read labVm.serverAddressList
                        labVmServerAddressList = labVm.getServerAddressList();
                    }
                    // The list is registered but its contents are not read here; the list object
                    // itself goes to activeAddress.
                    updateRegistration(2, labVmServerAddressList);
            }
            if ((dirtyFlags & 0x58L) != 0) {

                    if (labVm != null) {
                        // read labVm.buglyId
                        labVmBuglyId = labVm.getBuglyId();
                    }
                    updateRegistration(3, labVmBuglyId);


                    if (labVmBuglyId != null) {
                        // read labVm.buglyId.get()
                        labVmBuglyIdGet = labVmBuglyId.get();
                    }
            }
        }
        // When the activity is null the listener stays null, so the views below lose their click
        // handlers.
        if ((dirtyFlags & 0x60L) != 0) {

                if (labActivity != null) {
                    // read (labActivity::click)
                    labActivityClickAndroidViewViewOnClickListener = (((mLabActivityClickAndroidViewViewOnClickListener == null) ? (mLabActivityClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mLabActivityClickAndroidViewViewOnClickListener).setValue(labActivity));
                }
        }
        // Each view update uses the same mask as the value it reads. For example, a client id
        // change (0x2) passes only the 0x52 test and touches only tvLabPushClientId.
        if ((dirtyFlags & 0x50L) != 0) {
            this.lvLabModules.setAdapter(labVmAdapter);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            this.rlLabMgntUrl.setOnClickListener(labActivityClickAndroidViewViewOnClickListener);
            this.rlLabNavigation.setOnClickListener(labActivityClickAndroidViewViewOnClickListener);
            this.rlLabOpenH5.setOnClickListener(labActivityClickAndroidViewViewOnClickListener);
            this.rlLabPush.setOnClickListener(labActivityClickAndroidViewViewOnClickListener);
            this.rlLabScanQr.setOnClickListener(labActivityClickAndroidViewViewOnClickListener);
            this.rlLabShare.setOnClickListener(labActivityClickAndroidViewViewOnClickListener);
            this.tvLabBuglyId.setOnClickListener(labActivityClickAndroidViewViewOnClickListener);
            this.tvLabCurrentUrl.setOnClickListener(labActivityClickAndroidViewViewOnClickListener);
            this.tvLabPushClientId.setOnClickListener(labActivityClickAndroidViewViewOnClickListener);
            this.tvLabUmengAppId.setOnClickListener(labActivityClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x58L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvLabBuglyId, labVmBuglyIdGet);
        }
        if ((dirtyFlags & 0x54L) != 0) {
            // Passes the whole observable list, possibly null, to BaseBindingAdapter.activeAddress
            // to fill tvLabCurrentUrl.
            cn.welverex.lzm.common.binding.BaseBindingAdapter.activeAddress(this.tvLabCurrentUrl, labVmServerAddressList);
        }
        if ((dirtyFlags & 0x52L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvLabPushClientId, labVmClientIdGet);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvLabUmengAppId, labVmUmengAppIdGet);
        }
    }
    // Forwards view clicks to the bound activity
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private cn.welverex.lzm.connector.common.lab.LabActivity value;
        /**
         * Returns this for a non-null activity and null otherwise, so the result can go straight
         * to setOnClickListener.
         */
        public OnClickListenerImpl setValue(cn.welverex.lzm.connector.common.lab.LabActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // setValue is only called with a non-null activity, so value is set whenever a view
            // can reach this.
            value.click(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): labVm.umengAppId
        flag 1 (0x2L): labVm.clientId
        flag 2 (0x4L): labVm.serverAddressList
        flag 3 (0x8L): labVm.buglyId
        flag 4 (0x10L): labVm
        flag 5 (0x20L): labActivity
        flag 6 (0x40L): null
    flag mapping end*/
}
