/*
 * Keeps the login screen's views in step with a LoginVm and a LoginActivity. Setting either
 * variable, or a change of the view model's loginEnable ObservableBoolean, ORs a bit into
 * mDirtyFlags and requests a rebind; executeBindings later takes and clears those bits in one
 * synchronized step and reapplies only the view updates whose mask they touch. The view model
 * drives the login button's enabled state and the phone and password text callbacks, while the
 * activity supplies the login, register and forgot-password click handlers.
 */
package cn.welverex.lzm.user.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.welverex.lzm.user.BR;
import cn.welverex.lzm.user.R;
import cn.welverex.lzm.user.ui.LoginActivity;
import cn.welverex.lzm.user.ui.vm.LoginVm;

public class ActivityLoginBindingImpl extends ActivityLoginBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivLoginLogo, 6);
        sViewsWithIds.put(R.id.llLoginForm, 7);
        sViewsWithIds.put(R.id.rlLoginPhone, 8);
        sViewsWithIds.put(R.id.ivLoginInputClear, 9);
        sViewsWithIds.put(R.id.rlLoginPwd, 10);
        sViewsWithIds.put(R.id.cbPasswordSwitch, 11);
        sViewsWithIds.put(R.id.llRegister, 12);
        sViewsWithIds.put(R.id.vi_ufine_parent, 13);
        sViewsWithIds.put(R.id.viewHistory, 14);
    }
    // variables
    private OnTextChangedImpl1 pwdTextChangedListener;
    /**
     * Each cached listener starts null, is created on the first pass with a non-null target, and
     * is then reused with only its target swapped through setValue.
     */
    private OnTextChangedImpl phoneTextChangedListener;
    private OnClickListenerImpl loginClickListener;
    private OnClickListenerImpl1 registerClickListener;
    private OnClickListenerImpl2 forgetPasswordClickListener;
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x8, which
     * every mask in executeBindings contains, so the first pass applies all bindings.
     */
    private long mDirtyFlags = -1;
    public ActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable slots; slot 0 holds loginEnable. Each array slot is
        // cast to the view type the base constructor expects at that position, so this order must
        // match the slot mapping.
        super(bindingComponent, root, 1
            , (com.qmuiteam.qmui.layout.QMUIButton) bindings[3]
            , (android.widget.CheckBox) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[1]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[13]
            , (cn.welverex.lzm.user.widget.LoginHistoryView) bindings[14]
            );
        // Clears the tags of the six views taken from slots 0 to 5, none of which appear in
        // sViewsWithIds, while setRootTag stores this binding on the root view.
        this.btnLogin.setTag(null);
        this.clContent.setTag(null);
        this.etLoginPassword.setTag(null);
        this.etLoginPhone.setTag(null);
        this.tvForgetPw1.setTag(null);
        this.tvRegister.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, dropping earlier bits; 0x8 alone is enough because
                // every mask below includes it.
                mDirtyFlags = 0x8L;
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
        if (BR.loginVm == variableId) {
            setLoginVm((cn.welverex.lzm.user.ui.vm.LoginVm) variable);
        }
        else if (BR.loginActivity == variableId) {
            setLoginActivity((cn.welverex.lzm.user.ui.LoginActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setLoginVm(@Nullable cn.welverex.lzm.user.ui.vm.LoginVm LoginVm) {
        this.mLoginVm = LoginVm;
        synchronized(this) {
            // 0x2 falls in masks 0xb and 0xa, so the next pass re-reads and re-registers
            // loginEnable and rebuilds both text listeners, leaving click listeners alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.loginVm);
        super.requestRebind();
    }
    public void setLoginActivity(@Nullable cn.welverex.lzm.user.ui.LoginActivity LoginActivity) {
        this.mLoginActivity = LoginActivity;
        synchronized(this) {
            // 0x4 only falls in mask 0xc, so a new activity rewires the three click listeners and
            // nothing else.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.loginActivity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field; any other slot returns false and marks nothing dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeLoginVmLoginEnable((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoginVmLoginEnable(androidx.databinding.ObservableBoolean LoginVmLoginEnable, int fieldId) {
        // Only a whole-object change (BR._all), as an ObservableBoolean reports on set, marks 0x1;
        // other field ids return false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the bits under the same lock the setters use, so a change arriving
        // during this pass sets fresh bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cn.welverex.lzm.user.ui.vm.LoginVm loginVm = mLoginVm;
        boolean loginVmLoginEnableGet = false;
        androidx.databinding.ObservableBoolean loginVmLoginEnable = null;
        cn.welverex.lzm.user.ui.LoginActivity loginActivity = mLoginActivity;
        OnClickListenerImpl loginClickListenerAndroidViewViewOnClickListenerLoginActivity = null;
        OnClickListenerImpl1 loginActivityRegisterAndroidViewViewOnClickListener = null;
        OnClickListenerImpl2 loginActivityForgetPassWordAndroidViewViewOnClickListener = null;
        OnTextChangedImpl1 loginVmOnPwdChangeAndroidViewViewOnClickListener = null;
        OnTextChangedImpl loginVmOnPhoneChangeAndroidViewViewOnClickListener = null;

        // 0xb is 0x1 | 0x2 | 0x8: loginEnable fired, the view model was replaced, or everything
        // was invalidated.
        if ((dirtyFlags & 0xbL) != 0) {


                if (loginVm != null) {
                    // read loginVm.loginEnable
                    loginVmLoginEnable = loginVm.getLoginEnable();
                }
                // Called even with null so watching follows the current view model: a new
                // ObservableBoolean replaces the old one in slot 0, and null stops watching.
                updateRegistration(0, loginVmLoginEnable);


                // With no view model or no loginEnable the value stays false, so the login button
                // is disabled.
                if (loginVmLoginEnable != null) {
                    // read loginVm.loginEnable.get()
                    loginVmLoginEnableGet = loginVmLoginEnable.get();
                }
        }
        // 0xa is 0x2 | 0x8, so a loginEnable change alone (0x1) does not rebuild the text
        // listeners.
        if ((dirtyFlags & 0xaL) != 0) {



                if (loginVm != null) {
                    // read ((loginVm::onPwdChange)) == null
                    loginVmOnPwdChangeAndroidViewViewOnClickListener = pwdTextChangedListener;
                    // Reuses the cached listener; setValue returns the same instance here because
                    // loginVm is non-null.
                    if (loginVmOnPwdChangeAndroidViewViewOnClickListener == null) {
                        loginVmOnPwdChangeAndroidViewViewOnClickListener = new OnTextChangedImpl1();
                        pwdTextChangedListener = loginVmOnPwdChangeAndroidViewViewOnClickListener;
                    }
                    loginVmOnPwdChangeAndroidViewViewOnClickListener = loginVmOnPwdChangeAndroidViewViewOnClickListener.setValue(loginVm);
                }
                // With a null loginVm both text listener locals stay null, and setTextWatcher
                // below gets null for every callback.
                if (loginVm != null) {
                    // read ((loginVm::onPhoneChange)) == null
                    loginVmOnPhoneChangeAndroidViewViewOnClickListener = phoneTextChangedListener;
                    if (loginVmOnPhoneChangeAndroidViewViewOnClickListener == null) {
                        loginVmOnPhoneChangeAndroidViewViewOnClickListener = new OnTextChangedImpl();
                        phoneTextChangedListener = loginVmOnPhoneChangeAndroidViewViewOnClickListener;
                    }
                    loginVmOnPhoneChangeAndroidViewViewOnClickListener = loginVmOnPhoneChangeAndroidViewViewOnClickListener.setValue(loginVm);
                }
        }
        // 0xc is 0x4 | 0x8; with a null activity the three locals stay null and the views receive
        // null click listeners.
        if ((dirtyFlags & 0xcL) != 0) {

            if (loginActivity != null) {
                // read ((loginActivity::loginClick)) == null
                loginClickListenerAndroidViewViewOnClickListenerLoginActivity = loginClickListener;
                if (loginClickListenerAndroidViewViewOnClickListenerLoginActivity == null) {
                    loginClickListenerAndroidViewViewOnClickListenerLoginActivity = new OnClickListenerImpl();
                    loginClickListener = loginClickListenerAndroidViewViewOnClickListenerLoginActivity;
                }
                loginClickListenerAndroidViewViewOnClickListenerLoginActivity = loginClickListenerAndroidViewViewOnClickListenerLoginActivity.setValue(loginActivity);
                // read ((loginActivity::register)) == null
                loginActivityRegisterAndroidViewViewOnClickListener = registerClickListener;
                if (loginActivityRegisterAndroidViewViewOnClickListener == null) {
                    loginActivityRegisterAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                    registerClickListener = loginActivityRegisterAndroidViewViewOnClickListener;
                }
                loginActivityRegisterAndroidViewViewOnClickListener = loginActivityRegisterAndroidViewViewOnClickListener.setValue(loginActivity);
                // read ((loginActivity::forgetPassWord)) == null
                loginActivityForgetPassWordAndroidViewViewOnClickListener = forgetPasswordClickListener;
                if (loginActivityForgetPassWordAndroidViewViewOnClickListener == null) {
                    loginActivityForgetPassWordAndroidViewViewOnClickListener = new OnClickListenerImpl2();
                    forgetPasswordClickListener = loginActivityForgetPassWordAndroidViewViewOnClickListener;
                }
                loginActivityForgetPassWordAndroidViewViewOnClickListener = loginActivityForgetPassWordAndroidViewViewOnClickListener.setValue(loginActivity);
            }
        }
        if ((dirtyFlags & 0xbL) != 0) {

            this.btnLogin.setEnabled(loginVmLoginEnableGet);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            this.btnLogin.setOnClickListener(loginClickListenerAndroidViewViewOnClickListenerLoginActivity);
            this.tvForgetPw1.setOnClickListener(loginActivityForgetPassWordAndroidViewViewOnClickListener);
            this.tvRegister.setOnClickListener(loginActivityRegisterAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // The watcher forwards only onTextChanged to the view model; before and after
            // callbacks and the inverse binding listener are null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etLoginPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, loginVmOnPwdChangeAndroidViewViewOnClickListener, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etLoginPhone, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, loginVmOnPhoneChangeAndroidViewViewOnClickListener, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
        }
    }
    // Listener Stub Implementations
    public static class OnTextChangedImpl1 implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        /**
         * setValue stores the target and returns null for a null target, otherwise this same
         * instance, so a listener is installed only with a target.
         */
        private cn.welverex.lzm.user.ui.vm.LoginVm value;
        public OnTextChangedImpl1 setValue(cn.welverex.lzm.user.ui.vm.LoginVm value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence arg0, int arg1, int arg2, int arg3) {
            // Passes the text, start, before and count arguments unchanged to onPwdChange.
            value.onPwdChange(arg0, arg1, arg2, arg3); 
        }
    }
    public static class OnTextChangedImpl implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        private LoginVm value;
        public OnTextChangedImpl setValue(LoginVm value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence arg0, int arg1, int arg2, int arg3) {
            // Same pattern as the password listener, forwarding phone field changes to
            // onPhoneChange.
            value.onPhoneChange(arg0, arg1, arg2, arg3); 
        }
    }
    /**
     * Bound to the login button; passes the clicked view to loginClick.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private LoginActivity value;
        public OnClickListenerImpl setValue(LoginActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.loginClick(arg0); 
        }
    }
    /**
     * Bound to tvRegister; passes the clicked view to register.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private LoginActivity value;
        public OnClickListenerImpl1 setValue(LoginActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.register(arg0); 
        }
    }
    /**
     * Bound to tvForgetPw1; passes the clicked view to forgetPassWord.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private LoginActivity value;
        public OnClickListenerImpl2 setValue(LoginActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.forgetPassWord(arg0); 
        }
    }
    /* flag mapping
        flag 0 (0x1L): loginVm.loginEnable
        flag 1 (0x2L): loginVm
        flag 2 (0x4L): loginActivity
        flag 3 (0x8L): null
    flag mapping end*/
}
