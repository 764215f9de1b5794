/*
 * Concrete binding for activity_test_list that resolves its two views from the layout and keeps a
 * dirty-flag word for rebinding. setListVm only stores the view model: it neither marks a flag nor
 * requests a rebind. executeBindings clears the pending flags and writes nothing to the views.
 * setVariable accepts only the BR.listVm id.
 */
package cn.welverex.lzm.common.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.welverex.lzm.common.BR;
import cn.welverex.lzm.common.R;
import cn.welverex.lzm.common.ui.vm.ListVm;

public class ActivityTestListBindingImpl extends ActivityTestListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Only rvList has an id mapped, to slot 1 of the bindings array; the root fills slot 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rvList, 1);
    }

    /**
     * Starts as -1 so every bit reads dirty until the constructor's invalidateAll sets it to 2.
     */
    private long mDirtyFlags = -1L;

    public ActivityTestListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a two-slot array that the private constructor casts by
        // index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityTestListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (com.scwang.smartrefresh.layout.SmartRefreshLayout) bindings[0]
            );
        // Clears the root's tag before setRootTag attaches this binding to the root view.
        this.slRoot.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 2 is the flag bit listed as null in the flag mapping, and it forces one full
                // binding pass.
                mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.listVm == variableId) {
            setListVm((ListVm) variable);
        }
        else {
            // Any other id returns false, telling the caller this layout declares no such
            // variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setListVm(@Nullable ListVm ListVm) {
        this.mListVm = ListVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, since the local field count is 0, so a field change
        // never triggers a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags under the lock means an invalidation arriving after
            // this point queues a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
