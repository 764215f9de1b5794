/*
 * Binds the activity_lab layout: the constructor receives each view of the layout and stores it in
 * a public final field, so callers reach views without findViewById. Two Bindable variables, a
 * LabVm and a LabActivity, are read through getters here, while their setters are abstract and
 * supplied by a concrete subclass. Every static inflate and bind overload ends in a
 * ViewDataBinding call with R.layout.activity_lab and casts the result to this type. The overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent().
 */
package cn.welverex.lzm.connector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.welverex.lzm.connector.R;
import cn.welverex.lzm.connector.common.lab.LabActivity;
import cn.welverex.lzm.connector.common.lab.LabVm;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public abstract class ActivityLabBinding extends ViewDataBinding {
  /**
   * Each view field is final and assigned once in the constructor from the argument of the same
   * name.
   */
  @NonNull
  public final ImageView ivH5Page;

  @NonNull
  public final ImageView ivNavigation;

  @NonNull
  public final ImageView ivNetworkIc;

  @NonNull
  public final ImageView ivNotification;

  @NonNull
  public final ImageView ivScanQrcode;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final ListView lvLabModules;

  @NonNull
  public final RelativeLayout rlLabMgntUrl;

  @NonNull
  public final RelativeLayout rlLabNavigation;

  @NonNull
  public final RelativeLayout rlLabOpenH5;

  @NonNull
  public final RelativeLayout rlLabPush;

  @NonNull
  public final RelativeLayout rlLabScanQr;

  @NonNull
  public final RelativeLayout rlLabShare;

  @NonNull
  public final QMUITopBarLayout titleBar;

  @NonNull
  public final TextView tvLabBuglyId;

  @NonNull
  public final TextView tvLabCurrentUrl;

  @NonNull
  public final TextView tvLabPushClientId;

  @NonNull
  public final TextView tvLabUmengAppId;

  /**
   * Stays null until the subclass setter stores a view model; getLabVm returns whatever is stored.
   */
  @Bindable
  protected LabVm mLabVm;

  @Bindable
  protected LabActivity mLabActivity;

  /**
   * _bindingComponent, _root and _localFieldCount go straight to ViewDataBinding, and the view
   * arguments follow in the order of the field assignments below.
   */
  protected ActivityLabBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivH5Page, ImageView ivNavigation, ImageView ivNetworkIc, ImageView ivNotification,
      ImageView ivScanQrcode, ImageView ivShare, ListView lvLabModules,
      RelativeLayout rlLabMgntUrl, RelativeLayout rlLabNavigation, RelativeLayout rlLabOpenH5,
      RelativeLayout rlLabPush, RelativeLayout rlLabScanQr, RelativeLayout rlLabShare,
      QMUITopBarLayout titleBar, TextView tvLabBuglyId, TextView tvLabCurrentUrl,
      TextView tvLabPushClientId, TextView tvLabUmengAppId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivH5Page = ivH5Page;
    this.ivNavigation = ivNavigation;
    this.ivNetworkIc = ivNetworkIc;
    this.ivNotification = ivNotification;
    this.ivScanQrcode = ivScanQrcode;
    this.ivShare = ivShare;
    this.lvLabModules = lvLabModules;
    this.rlLabMgntUrl = rlLabMgntUrl;
    this.rlLabNavigation = rlLabNavigation;
    this.rlLabOpenH5 = rlLabOpenH5;
    this.rlLabPush = rlLabPush;
    this.rlLabScanQr = rlLabScanQr;
    this.rlLabShare = rlLabShare;
    this.titleBar = titleBar;
    this.tvLabBuglyId = tvLabBuglyId;
    this.tvLabCurrentUrl = tvLabCurrentUrl;
    this.tvLabPushClientId = tvLabPushClientId;
    this.tvLabUmengAppId = tvLabUmengAppId;
  }

  public abstract void setLabVm(@Nullable LabVm labVm);

  @Nullable
  public LabVm getLabVm() {
    return mLabVm;
  }

  public abstract void setLabActivity(@Nullable LabActivity labActivity);

  @Nullable
  public LabActivity getLabActivity() {
    return mLabActivity;
  }

  @NonNull
  public static ActivityLabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; attachToRoot decides whether the inflated root is
    // added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on inflateInternal being given R.layout.activity_lab, the layout this
    // binding type is declared for.
    return (ActivityLabBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_lab, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLabBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent and false, the returned root is attached nowhere, so the caller must add
    // it to a view hierarchy.
    return (ActivityLabBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_lab, null, false, component);
  }

  @NonNull
  public static ActivityLabBinding bind(@NonNull View view) {
    // For a layout that is already inflated; the view passed in should be the root of an
    // activity_lab layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLabBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which layout the view belongs to, so the result can be
    // cast to this type.
    return (ActivityLabBinding)bind(component, view, R.layout.activity_lab);
  }
}
