/*
 * Holds typed references to the type icon and the three text labels of the item_module_info
 * layout, plus a bindable ModuleInfo variable. Each static inflate and bind overload funnels into
 * ViewDataBinding.inflateInternal or the inherited bind with that layout. The forms that take no
 * component supply DataBindingUtil's default. setModuleInfo is left to the subclass, which decides
 * how assigning the bean schedules a view update, while getModuleInfo just returns the field.
 */
package cn.welverex.lzm.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.welverex.lzm.common.R;
import cn.welverex.lzm.common.data.bean.ModuleInfo;

public abstract class ItemModuleInfoBinding extends ViewDataBinding {

  @NonNull
  public final ImageView ivModuleType;

  @NonNull
  public final TextView tvLabModuleHash;

  @NonNull
  public final TextView tvLabModuleName;

  @NonNull
  public final TextView tvLabModuleVer;

  /**
   * Read by the subclass's executeBindings as the single source for every label and the icon. A
   * null value is allowed and is shown as placeholders.
   */
  @Bindable
  protected ModuleInfo mModuleInfo;

  /**
   * The views arrive already cast by the subclass from its bindings array; the order of the
   * arguments must match those casts.
   */
  protected ItemModuleInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivModuleType, TextView tvLabModuleHash, TextView tvLabModuleName,
      TextView tvLabModuleVer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivModuleType = ivModuleType;
    this.tvLabModuleHash = tvLabModuleHash;
    this.tvLabModuleName = tvLabModuleName;
    this.tvLabModuleVer = tvLabModuleVer;
  }

  public abstract void setModuleInfo(@Nullable ModuleInfo moduleInfo);

  @Nullable
  public ModuleInfo getModuleInfo() {
    return mModuleInfo;
  }

  @NonNull
  public static ItemModuleInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's root and attach choice and adds only the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * DataBindingUtil's static inflate methods.
   */
  @Deprecated
  @NonNull
  public static ItemModuleInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates item_module_info through the data-binding runtime, so the result is the concrete
    // binding for that layout.
    return ViewDataBinding.<ItemModuleInfoBinding>inflateInternal(inflater, R.layout.item_module_info, root, attachToRoot, component);
  }

  @NonNull
  public static ItemModuleInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * DataBindingUtil's static inflate methods.
   */
  @Deprecated
  @NonNull
  public static ItemModuleInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means no layout parameters from a container. This suits item views that a
    // RecyclerView attaches later.
    return ViewDataBinding.<ItemModuleInfoBinding>inflateInternal(inflater, R.layout.item_module_info, null, false, component);
  }

  @NonNull
  public static ItemModuleInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * DataBindingUtil's static bind methods.
   */
  @Deprecated
  @NonNull
  public static ItemModuleInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // Reuses a binding already stored on the view's tag, or creates one for a view inflated from
    // item_module_info.
    return (ItemModuleInfoBinding)bind(component, view, R.layout.item_module_info);
  }
}
