/*
 * Concrete binding for item_module_info that turns a ModuleInfo into an icon and three labels.
 * setModuleInfo stores the bean, sets dirty bit 0x1, notifies listeners and requests a rebind.
 * executeBindings later snapshots and clears the flags under the instance lock and reads the
 * bean's fields once. It records each chosen display branch as an extra flag bit before building
 * the strings. Null or empty strings fall back to placeholders, so a null bean shows three unknown
 * labels with the release icon.
 */
package cn.welverex.lzm.common.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cn.welverex.lzm.common.BR;
import cn.welverex.lzm.common.R;
import cn.welverex.lzm.common.binding.BaseBindingAdapter;
import cn.welverex.lzm.common.data.bean.ModuleInfo;

public class ItemModuleInfoBindingImpl extends ItemModuleInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final RelativeLayout mboundView0;

    /**
     * -1 marks every bit dirty until invalidateAll in the constructor narrows it to 2.
     */
    private long mDirtyFlags = -1L;

    public ItemModuleInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots are filled: 0 is the RelativeLayout root, 1 the name, 2 the hash, 3 the
        // version and 4 the icon, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemModuleInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            );
        // Tags on the bound views are cleared after mapping, then setRootTag attaches this binding
        // to the root.
        this.ivModuleType.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvLabModuleHash.setTag(null);
        this.tvLabModuleName.setTag(null);
        this.tvLabModuleVer.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the bit mapped to null; like 0x1, it passes every 0x3 check in
                // executeBindings, so all views are recomputed.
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
        if (BR.moduleInfo == variableId) {
            setModuleInfo((ModuleInfo) variable);
        }
        else {
            // Unknown ids return false and leave the bean untouched.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModuleInfo(@Nullable ModuleInfo ModuleInfo) {
        this.mModuleInfo = ModuleInfo;
        synchronized(this) {
            // Bit 0x1 is the moduleInfo flag, which executeBindings picks up through its 0x3 mask.
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding's moduleInfo property are told before the view update is
        // scheduled.
        notifyPropertyChanged(BR.moduleInfo);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable field can report a change here.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and zeroing under the lock keeps a setModuleInfo that races with this
            // pass from being lost; it simply schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ModuleInfo moduleInfo = mModuleInfo;
        String moduleInfoBuildHash = null;
        String moduleInfoModuleName = null;
        boolean moduleInfoDebug = false;
        String moduleInfoVerName = null;
        boolean buildHashLengthGt0 = false;
        boolean moduleNameLengthGt0 = false;
        boolean verNameLengthGt0 = false;

        // 0x3 covers both the variable bit and the invalidate bit, so either one recomputes
        // everything below.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null bean the locals keep their defaults: null strings and debug false.
            if (moduleInfo != null) {
                moduleInfoBuildHash = moduleInfo.getBuildHash();
                moduleInfoModuleName = moduleInfo.getModuleName();
                moduleInfoDebug = moduleInfo.getDebug();
                moduleInfoVerName = moduleInfo.getVerName();
            }
            // Exactly one icon bit is set per pass: 0x80 for a debug module, 0x40 otherwise.
            if((dirtyFlags & 0x3L) != 0) {
                    if (moduleInfoDebug) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
            }
            // A null string counts as length 0, so null and "" both take the unknown branch.
            int buildHashLength = moduleInfoBuildHash != null ? moduleInfoBuildHash.length() : 0;
            int moduleNameLength = moduleInfoModuleName != null ? moduleInfoModuleName.length() : 0;
            int verNameLength = moduleInfoVerName != null ? moduleInfoVerName.length() : 0;
            buildHashLengthGt0 = buildHashLength > 0;
            moduleNameLengthGt0 = moduleNameLength > 0;
            verNameLengthGt0 = verNameLength > 0;
            // 0x20 means the hash is shown and 0x10 means it is replaced. The next two blocks do
            // the same for the name (0x8/0x4) and the version (0x200/0x100).
            if((dirtyFlags & 0x3L) != 0) {
                if(buildHashLengthGt0) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                    if (moduleNameLengthGt0) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
            }
            if((dirtyFlags & 0x3L) != 0) {
                    if (verNameLengthGt0) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
            }
        }

        String moduleNameText = null;
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: a moduleName of "app" is shown as is, while "" or null shows "unknown".
            moduleNameText = moduleNameLengthGt0 ? moduleInfoModuleName : "unknown";
        }
        // Only the icon of the chosen branch is resolved; the other stays 0 and is never used.
        int debugIcon = (dirtyFlags & 0x80L) != 0 ? R.mipmap.android_debug : 0;
        int releaseIcon = (dirtyFlags & 0x40L) != 0 ? R.mipmap.android_release : 0;
        // Example: a buildHash of "abc123" sets 0x20 and gives "GitHash:abc123". When 0x10 is set
        // instead, this stays null and the fallback below supplies "GitHash:unknown".
        String buildHashText = (dirtyFlags & 0x20L) != 0 ? "GitHash:" + moduleInfoBuildHash : null;
        String verNameText = (dirtyFlags & 0x200L) != 0 ? "version:" + moduleInfoVerName : null;
        String versionText = null;
        String hashText = null;
        int moduleTypeIcon = 0;
        if ((dirtyFlags & 0x3L) != 0) {
            versionText = verNameLengthGt0 ? verNameText : "version:unknown";
            hashText = buildHashLengthGt0 ? buildHashText : "GitHash:unknown";
            // Inside this branch the icon is always one of the two mipmaps, because the matching
            // 0x80 or 0x40 bit was set above.
            moduleTypeIcon = moduleInfoDebug ? debugIcon : releaseIcon;
        }

        // Views are written only on a pass where 0x1 or 0x2 was dirty, and all four are updated
        // together.
        if ((dirtyFlags & 0x3L) != 0) {
            BaseBindingAdapter.setImageResource(this.ivModuleType, moduleTypeIcon);
            TextViewBindingAdapter.setText(this.tvLabModuleHash, hashText);
            TextViewBindingAdapter.setText(this.tvLabModuleName, moduleNameText);
            TextViewBindingAdapter.setText(this.tvLabModuleVer, versionText);
        }
    }
    /* flag mapping
        flag 0 (0x1L): moduleInfo
        flag 1 (0x2L): null
        flag 2 (0x4L): moduleInfo.moduleName.length() > 0 ? moduleInfo.moduleName : "unknown"
        flag 3 (0x8L): moduleInfo.moduleName.length() > 0 ? moduleInfo.moduleName : "unknown"
        flag 4 (0x10L): moduleInfo.buildHash.length() > 0 ? "GitHash:" + moduleInfo.buildHash : "GitHash:unknown"
        flag 5 (0x20L): moduleInfo.buildHash.length() > 0 ? "GitHash:" + moduleInfo.buildHash : "GitHash:unknown"
        flag 6 (0x40L): moduleInfo.debug ? @mipmap/android_debug : @mipmap/android_release
        flag 7 (0x80L): moduleInfo.debug ? @mipmap/android_debug : @mipmap/android_release
        flag 8 (0x100L): moduleInfo.verName.length() > 0 ? "version:" + moduleInfo.verName : "version:unknown"
        flag 9 (0x200L): moduleInfo.verName.length() > 0 ? "version:" + moduleInfo.verName : "version:unknown"
    flag mapping end*/
}
