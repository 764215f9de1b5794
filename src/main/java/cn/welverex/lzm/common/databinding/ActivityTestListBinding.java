/*
 * Holds typed references to the RecyclerView and SmartRefreshLayout of the activity_test_list
 * layout, plus a bindable ListVm variable. Every static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or in the inherited bind, using that layout resource. The
 * overloads without a component first fill in DataBindingUtil's default component. Subclasses must
 * implement setListVm, while the getter simply returns the protected field.
 */
package cn.welverex.lzm.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.common.R;
import cn.welverex.lzm.common.ui.vm.ListVm;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public abstract class ActivityTestListBinding extends ViewDataBinding {

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final SmartRefreshLayout slRoot;

  @Bindable
  protected ListVm mListVm;

  /**
   * The subclass passes 0 as _localFieldCount and hands over views already resolved from the
   * inflated layout.
   */
  protected ActivityTestListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rvList, SmartRefreshLayout slRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvList = rvList;
    this.slRoot = slRoot;
  }

  public abstract void setListVm(@Nullable ListVm listVm);

  @Nullable
  public ListVm getListVm() {
    return mListVm;
  }

  @NonNull
  public static ActivityTestListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, a non-null root only lends its layout parameters to the inflated
    // view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * DataBindingUtil's static inflate methods.
   */
  @Deprecated
  @NonNull
  public static ActivityTestListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityTestListBinding>inflateInternal(inflater, R.layout.activity_test_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTestListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * DataBindingUtil's static inflate methods.
   */
  @Deprecated
  @NonNull
  public static ActivityTestListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the view is detached and gets no parent
    // layout parameters.
    return ViewDataBinding.<ActivityTestListBinding>inflateInternal(inflater, R.layout.activity_test_list, null, false, component);
  }

  @NonNull
  public static ActivityTestListBinding bind(@NonNull View view) {
    // Binds an existing view, for example one inflated by a list adapter, instead of inflating a
    // new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * DataBindingUtil's static bind methods.
   */
  @Deprecated
  @NonNull
  public static ActivityTestListBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates the binding for a view inflated from activity_test_list and casts it to
    // this type.
    return (ActivityTestListBinding)bind(component, view, R.layout.activity_test_list);
  }
}
