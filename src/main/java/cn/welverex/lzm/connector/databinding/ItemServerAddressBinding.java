/*
 * Holds the bindable ServerAddress for one address list row and leaves its setter to a subclass.
 * Its inflate and bind factories all target the item_server_address layout. No views are exposed
 * by id, so the constructor only forwards to ViewDataBinding.
 */
package cn.welverex.lzm.connector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.welverex.lzm.common.data.entity.ServerAddress;
import cn.welverex.lzm.connector.R;

public abstract class ItemServerAddressBinding extends ViewDataBinding {
  @Bindable
  protected ServerAddress mAddress;

  /**
   * _localFieldCount is the number of observable fields the subclass may register.
   */
  protected ItemServerAddressBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setAddress(@Nullable ServerAddress address);

  @Nullable
  public ServerAddress getAddress() {
    return mAddress;
  }

  @NonNull
  public static ItemServerAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default binding component; the deprecated overload below does the actual inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemServerAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemServerAddressBinding>inflateInternal(inflater, R.layout.item_server_address, root, attachToRoot, component);
  }

  @NonNull
  public static ItemServerAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemServerAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemServerAddressBinding>inflateInternal(inflater, R.layout.item_server_address, null, false, component);
  }

  /**
   * The view must be the root of an item_server_address layout for the cast below to hold.
   */
  public static ItemServerAddressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemServerAddressBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemServerAddressBinding)bind(component, view, R.layout.item_server_address);
  }
}
