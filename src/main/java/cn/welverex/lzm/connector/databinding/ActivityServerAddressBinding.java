/*
 * Declares the typed view references and bindable variables for the server address screen, and
 * leaves the setters to a subclass that updates the views. All the static inflate and bind methods
 * resolve to the activity_server_address layout. The shorter overloads supply the default binding
 * component.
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

import cn.welverex.lzm.connector.R;
import cn.welverex.lzm.connector.common.lab.AddressListVm;
import cn.welverex.lzm.connector.common.lab.ServerAddressActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qmuiteam.qmui.widget.QMUIAnimationListView;
import com.qmuiteam.qmui.widget.QMUITopBar;

public abstract class ActivityServerAddressBinding extends ViewDataBinding {
  /**
   * The three views with ids in the layout, each assigned once by the constructor from the
   * subclass's mapped view array.
   */
  @NonNull
  public final FloatingActionButton fabLabAddAddress;

  @NonNull
  public final QMUITopBar labTopbar;

  @NonNull
  public final QMUIAnimationListView lvLabAddressList;

  /**
   * Set only through the abstract setter. getAddressVm returns whatever was stored last, or null
   * before that.
   */
  @Bindable
  protected AddressListVm mAddressVm;

  @Bindable
  protected ServerAddressActivity mActivity;

  protected ActivityServerAddressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton fabLabAddAddress, QMUITopBar labTopbar,
      QMUIAnimationListView lvLabAddressList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fabLabAddAddress = fabLabAddAddress;
    this.labTopbar = labTopbar;
    this.lvLabAddressList = lvLabAddressList;
  }

  public abstract void setAddressVm(@Nullable AddressListVm addressVm);

  @Nullable
  public AddressListVm getAddressVm() {
    return mAddressVm;
  }

  public abstract void setActivity(@Nullable ServerAddressActivity activity);

  @Nullable
  public ServerAddressActivity getActivity() {
    return mActivity;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters to the inflated tree.
   */
  @NonNull
  public static ActivityServerAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityServerAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityServerAddressBinding>inflateInternal(inflater, R.layout.activity_server_address, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityServerAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityServerAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityServerAddressBinding>inflateInternal(inflater, R.layout.activity_server_address, null, false, component);
  }

  /**
   * The view must be the root of an activity_server_address layout for the cast below to hold.
   */
  public static ActivityServerAddressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityServerAddressBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityServerAddressBinding)bind(component, view, R.layout.activity_server_address);
  }
}
