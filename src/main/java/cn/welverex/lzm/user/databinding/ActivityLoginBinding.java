/*
 * Declares the typed handle for the activity_login layout: final fields for its views, two
 * bindable variables (a LoginVm and a LoginActivity) with getters, and static factories that
 * inflate the layout or attach to an existing view. The setters are abstract;
 * ActivityLoginBindingImpl implements them and passes the resolved views up through the
 * constructor.
 */
package cn.welverex.lzm.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.welverex.lzm.user.R;
import cn.welverex.lzm.user.ui.LoginActivity;
import cn.welverex.lzm.user.ui.vm.LoginVm;
import cn.welverex.lzm.user.widget.LoginHistoryView;

import com.qmuiteam.qmui.layout.QMUIButton;

public abstract class ActivityLoginBinding extends ViewDataBinding {
    /**
     * Written only by the subclass setters; the getters return whatever was last set, which may be
     * null.
     */
    @Bindable
    protected LoginVm mLoginVm;
    @Bindable
    protected LoginActivity mLoginActivity;
    public final QMUIButton btnLogin;
    public final CheckBox cbPasswordSwitch;
    public final ConstraintLayout clContent;
    public final EditText etLoginPassword;
    public final EditText etLoginPhone;
    public final ImageView ivLoginInputClear;
    public final ImageView ivLoginLogo;
    public final ConstraintLayout llLoginForm;
    public final LinearLayout llRegister;
    public final RelativeLayout rlLoginPhone;
    public final RelativeLayout rlLoginPwd;
    public final TextView tvForgetPw1;
    public final TextView tvRegister;
    public final ImageView viUfineParent;
    public final LoginHistoryView viewHistory;

    /**
     * Receives every view already resolved from the layout and stores it; _localFieldCount goes to
     * the superclass as the number of observable slots the subclass watches.
     */
    protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
            QMUIButton btnLogin, CheckBox cbPasswordSwitch, ConstraintLayout clContent, EditText etLoginPassword, EditText etLoginPhone,
            ImageView ivLoginInputClear, ImageView ivLoginLogo, ConstraintLayout llLoginForm, LinearLayout llRegister,
            RelativeLayout rlLoginPhone, RelativeLayout rlLoginPwd, TextView tvForgetPw1, TextView tvRegister,
            ImageView viUfineParent, LoginHistoryView viewHistory) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnLogin = btnLogin;
        this.cbPasswordSwitch = cbPasswordSwitch;
        this.clContent = clContent;
        this.etLoginPassword = etLoginPassword;
        this.etLoginPhone = etLoginPhone;
        this.ivLoginInputClear = ivLoginInputClear;
        this.ivLoginLogo = ivLoginLogo;
        this.llLoginForm = llLoginForm;
        this.llRegister = llRegister;
        this.rlLoginPhone = rlLoginPhone;
        this.rlLoginPwd = rlLoginPwd;
        this.tvForgetPw1 = tvForgetPw1;
        this.tvRegister = tvRegister;
        this.viUfineParent = viUfineParent;
        this.viewHistory = viewHistory;
    }

    public abstract void setLoginVm(@Nullable LoginVm loginVm);

    public LoginVm getLoginVm() {
        return mLoginVm;
    }

    public abstract void setLoginActivity(@Nullable LoginActivity loginActivity);

    public LoginActivity getLoginActivity() {
        return mLoginActivity;
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent; with attachToRoot true the inflated view is added
        // to root, and root may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates activity_login and returns the result typed as this binding.
        return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, leaving the caller to place the root
        // view.
        return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
    }

    /**
     * Attaches a binding to a view already inflated from activity_login instead of inflating a new
     * one.
     */
    public static ActivityLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast only holds for a view inflated from activity_login.
        return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
    }
}
