/*
 * Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-runtime), which
 * no registry serves here. The base class of every generated binding:
 * - mapBindings walks an inflated layout and collects the views the binding uses, by their
 *   "binding_N" tag, the root's "layout/<name>_N" tag, or their id (viewsWithIds), and binds
 *   included layouts listed in IncludedLayouts;
 * - the binding is kept on its root view (setRootTag), so DataBindingUtil.getBinding finds it;
 * - requestRebind schedules executeBindings on the main thread once the root view is attached;
 * - updateRegistration watches an Observable, ObservableList or ObservableMap for one local field
 *   and hands its changes to the generated onFieldChange, which decides whether to rebind.
 */
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Unlike the androidx class, the stub has no LifecycleOwner or LiveData support, no
 * OnRebindCallback list, no unbind, and no containing binding that an included binding hands its
 * rebinds to.
 */
public abstract class ViewDataBinding extends BaseObservable {

    /**
     * Key of the view tag that holds a root view's binding. Views accept any key outside the
     * framework's and the system's package ids; 0x7e is not one that aapt gives an app.
     */
    private static final int BINDING_TAG_KEY = 0x7edb0001;
    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final String LAYOUT_TAG_PREFIX = "layout";

    private static final int SDK_INT = Build.VERSION.SDK_INT;

    private final DataBindingComponent mBindingComponent;
    private final View mRoot;
    private final FieldRegistration[] mLocalFieldObservers;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            // The androidx class makes this attachment check only on API 19 and newer, where
            // isAttachedToWindow exists; the stub always makes it.
            if (mRoot != null && !mRoot.isAttachedToWindow()) {
                // Bindings are applied once the views are on screen.
                rebindOnAttach();
                return;
            }
            executePendingBindings();
        }
    };
    private View.OnAttachStateChangeListener mAttachListener;
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = checkAndCastToBindingComponent(bindingComponent);
        mRoot = root;
        mLocalFieldObservers = new FieldRegistration[localFieldCount];
    }

    private static DataBindingComponent checkAndCastToBindingComponent(Object component) {
        if (component == null) {
            return null;
        }
        if (!(component instanceof DataBindingComponent)) {
            throw new IllegalArgumentException(
                    "The provided bindingComponent parameter must be an instance of DataBindingComponent");
        }
        return (DataBindingComponent) component;
    }

    protected static int getBuildSdkInt() {
        return SDK_INT;
    }

    /** The outermost view of the layout (the first root of a merge layout). */
    public View getRoot() {
        return mRoot;
    }

    // --- generated code implements these ---

    /** Sets a layout variable by BR id; false if this layout has no such variable. */
    public abstract boolean setVariable(int variableId, Object value);

    /** Marks every expression dirty and schedules a rebind. */
    public abstract void invalidateAll();

    /** True while some expression still has to be applied to the views. */
    public abstract boolean hasPendingBindings();

    /** Applies the dirty expressions to the views. */
    protected abstract void executeBindings();

    /** Told that an observed local field changed; true if that calls for a rebind. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    // --- rebinding ---

    /** Applies pending changes to the views now, on the calling thread. */
    public void executePendingBindings() {
        if (mIsExecutingPendingBindings) {
            // Called from inside executeBindings: run again after this pass.
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        // Here executeBindings always runs once bindings are pending, whereas in androidx the
        // registered OnRebindCallbacks are told first and may cancel the pass.
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /** Schedules executePendingBindings on the main thread, once for any number of requests. */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        // The androidx class posts this as a Choreographer frame callback where the platform has
        // one, and uses a Handler only on older ones; the stub always posts to a main-looper
        // Handler.
        mMainHandler.post(mRebindRunnable);
    }

    private void rebindOnAttach() {
        if (mAttachListener != null) {
            return;
        }
        mAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                mAttachListener = null;
                executePendingBindings();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        };
        mRoot.addOnAttachStateChangeListener(mAttachListener);
    }

    // --- observed fields ---

    protected boolean updateRegistration(int localFieldId, Observable observable) {
        return updateRegistrationTo(localFieldId, observable, PROPERTY_REGISTRATION);
    }

    @SuppressWarnings("rawtypes")
    protected boolean updateRegistration(int localFieldId, ObservableList observable) {
        return updateRegistrationTo(localFieldId, observable, LIST_REGISTRATION);
    }

    @SuppressWarnings("rawtypes")
    protected boolean updateRegistration(int localFieldId, ObservableMap observable) {
        return updateRegistrationTo(localFieldId, observable, MAP_REGISTRATION);
    }

    /** Stops watching the object of a local field; true if one was watched. */
    protected boolean unregisterFrom(int localFieldId) {
        FieldRegistration current = mLocalFieldObservers[localFieldId];
        if (current == null) {
            return false;
        }
        mLocalFieldObservers[localFieldId] = null;
        current.stop();
        return true;
    }

    /**
     * Watches target for the local field, replacing what was watched before; false if target is
     * already the one watched.
     */
    private boolean updateRegistrationTo(int localFieldId, Object target, RegistrationFactory factory) {
        if (target == null) {
            return unregisterFrom(localFieldId);
        }
        FieldRegistration current = mLocalFieldObservers[localFieldId];
        if (current != null && current.target == target) {
            return false;
        }
        unregisterFrom(localFieldId);
        FieldRegistration registration = factory.create(this, localFieldId, target);
        mLocalFieldObservers[localFieldId] = registration;
        registration.start();
        return true;
    }

    private void handleFieldChange(FieldRegistration registration, int fieldId) {
        if (mLocalFieldObservers[registration.localFieldId] != registration) {
            return; // no longer the watched object of that field
        }
        if (onFieldChange(registration.localFieldId, registration.target, fieldId)) {
            requestRebind();
        }
    }

    private interface RegistrationFactory {
        FieldRegistration create(ViewDataBinding binding, int localFieldId, Object target);
    }

    /**
     * The watch on one local field's object. It holds the binding weakly, so an observable that
     * outlives the views does not keep them alive; once the binding is gone it removes itself.
     */
    private abstract static class FieldRegistration {
        private final WeakReference<ViewDataBinding> mBinding;
        final int localFieldId;
        final Object target;

        FieldRegistration(ViewDataBinding binding, int localFieldId, Object target) {
            mBinding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
            this.target = target;
        }

        abstract void start();

        abstract void stop();

        final void changed(int fieldId) {
            ViewDataBinding binding = mBinding.get();
            if (binding == null) {
                stop();
                return;
            }
            binding.handleFieldChange(this, fieldId);
        }
    }

    private static final RegistrationFactory PROPERTY_REGISTRATION = new RegistrationFactory() {
        @Override
        public FieldRegistration create(ViewDataBinding binding, int localFieldId, Object target) {
            return new PropertyRegistration(binding, localFieldId, (Observable) target);
        }
    };

    private static final RegistrationFactory LIST_REGISTRATION = new RegistrationFactory() {
        @Override
        public FieldRegistration create(ViewDataBinding binding, int localFieldId, Object target) {
            return new ListRegistration(binding, localFieldId, (ObservableList) target);
        }
    };

    private static final RegistrationFactory MAP_REGISTRATION = new RegistrationFactory() {
        @Override
        public FieldRegistration create(ViewDataBinding binding, int localFieldId, Object target) {
            return new MapRegistration(binding, localFieldId, (ObservableMap) target);
        }
    };

    private static final class PropertyRegistration extends FieldRegistration {
        private final Observable mObservable;
        private final Observable.OnPropertyChangedCallback mCallback =
                new Observable.OnPropertyChangedCallback() {
                    @Override
                    public void onPropertyChanged(Observable sender, int propertyId) {
                        changed(propertyId);
                    }
                };

        PropertyRegistration(ViewDataBinding binding, int localFieldId, Observable observable) {
            super(binding, localFieldId, observable);
            mObservable = observable;
        }

        @Override
        void start() {
            mObservable.addOnPropertyChangedCallback(mCallback);
        }

        @Override
        void stop() {
            mObservable.removeOnPropertyChangedCallback(mCallback);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class ListRegistration extends FieldRegistration {
        private final ObservableList mList;
        // Any change to the list is a change of the whole field (BR._all, 0).
        private final ObservableList.OnListChangedCallback mCallback =
                new ObservableList.OnListChangedCallback() {
                    @Override
                    public void onChanged(ObservableList sender) {
                        changed(0);
                    }

                    @Override
                    public void onItemRangeChanged(ObservableList sender, int start, int count) {
                        changed(0);
                    }

                    @Override
                    public void onItemRangeInserted(ObservableList sender, int start, int count) {
                        changed(0);
                    }

                    @Override
                    public void onItemRangeMoved(ObservableList sender, int from, int to, int count) {
                        changed(0);
                    }

                    @Override
                    public void onItemRangeRemoved(ObservableList sender, int start, int count) {
                        changed(0);
                    }
                };

        ListRegistration(ViewDataBinding binding, int localFieldId, ObservableList list) {
            super(binding, localFieldId, list);
            mList = list;
        }

        @Override
        void start() {
            mList.addOnListChangedCallback(mCallback);
        }

        @Override
        void stop() {
            mList.removeOnListChangedCallback(mCallback);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class MapRegistration extends FieldRegistration {
        private final ObservableMap mMap;
        private final ObservableMap.OnMapChangedCallback mCallback =
                new ObservableMap.OnMapChangedCallback() {
                    @Override
                    public void onMapChanged(ObservableMap sender, Object key) {
                        changed(0);
                    }
                };

        MapRegistration(ViewDataBinding binding, int localFieldId, ObservableMap map) {
            super(binding, localFieldId, map);
            mMap = map;
        }

        @Override
        void start() {
            mMap.addOnMapChangedCallback(mCallback);
        }

        @Override
        void stop() {
            mMap.removeOnMapChangedCallback(mCallback);
        }
    }

    // --- binding lookup and construction ---

    /** Records this binding on its root view, where DataBindingUtil.getBinding looks for it. */
    protected void setRootTag(View view) {
        view.setTag(BINDING_TAG_KEY, this);
    }

    protected void setRootTag(View[] views) {
        for (View view : views) {
            view.setTag(BINDING_TAG_KEY, this);
        }
    }

    /** The binding whose root is this view, or null. */
    static ViewDataBinding getBinding(View view) {
        if (view == null) {
            return null;
        }
        Object binding = view.getTag(BINDING_TAG_KEY);
        return binding instanceof ViewDataBinding ? (ViewDataBinding) binding : null;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater,
            int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return (T) DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                checkAndCastToBindingComponent(bindingComponent));
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind(checkAndCastToBindingComponent(bindingComponent), view,
                layoutId);
    }

    /**
     * Collects the views of a layout with one root into an array of numBindings slots: a view
     * tagged "binding_N" (or the root tagged "layout/name_N") goes to slot N, a view whose id is
     * in viewsWithIds goes to that id's slot (the first such view found wins), and an included
     * binding layout listed in includes is bound and its binding put in its slot.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapView(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    /** As above for a merge layout with several roots. */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View[] roots,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        for (View root : roots) {
            mapView(bindingComponent, root, bindings, includes, viewsWithIds, true);
        }
        return bindings;
    }

    private static void mapView(DataBindingComponent bindingComponent, View view,
            Object[] bindings, IncludedLayouts includes, SparseIntArray viewsWithIds,
            boolean isRoot) {
        if (getBinding(view) != null) {
            return; // the root of a layout that another binding already owns
        }
        int index = taggedIndex(view.getTag(), isRoot);
        if (index >= 0) {
            // A slot number outside the array is skipped here; the androidx class indexes the
            // array with it directly.
            if (index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
            }
        } else if (viewsWithIds != null) {
            int id = view.getId();
            if (id != View.NO_ID) {
                int slot = viewsWithIds.get(id, -1);
                if (slot >= 0 && slot < bindings.length && bindings[slot] == null) {
                    bindings[slot] = view;
                }
            }
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        int includesAt = (includes != null && index >= 0 && index < includes.layouts.length
                && includes.layouts[index] != null) ? index : -1;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (includesAt >= 0 && bindInclude(bindingComponent, child, bindings,
                    includes, includesAt)) {
                continue;
            }
            mapView(bindingComponent, child, bindings, includes, viewsWithIds, false);
        }
    }

    /** Binds child if it is the root of one of the layouts included in the group at includesAt. */
    private static boolean bindInclude(DataBindingComponent bindingComponent, View child,
            Object[] bindings, IncludedLayouts includes, int includesAt) {
        // The androidx class only takes an included root whose tag ends in "_0", and it binds all
        // consecutive roots of an included merge layout together; the stub accepts any number
        // suffix and binds one view per match.
        Object tag = child.getTag();
        if (!(tag instanceof String)) {
            return false;
        }
        String layoutName = includedLayoutName((String) tag);
        if (layoutName == null) {
            return false;
        }
        String[] names = includes.layouts[includesAt];
        for (int j = 0; j < names.length; j++) {
            if (!layoutName.equals(names[j])) {
                continue;
            }
            int slot = includes.indexes[includesAt][j];
            if (slot < 0 || slot >= bindings.length || bindings[slot] != null) {
                continue; // the same layout included again fills the next slot
            }
            bindings[slot] = DataBindingUtil.bind(bindingComponent, child,
                    includes.layoutIds[includesAt][j]);
            return true;
        }
        return false;
    }

    /** "layout/item_address_0" or "layout-land/item_address_0" gives "item_address". */
    private static String includedLayoutName(String tag) {
        if (!tag.startsWith(LAYOUT_TAG_PREFIX)) {
            return null;
        }
        int slash = tag.indexOf('/');
        int underscore = tag.lastIndexOf('_');
        if (slash < 0 || underscore <= slash + 1 || parseIndex(tag, underscore + 1) < 0) {
            return null;
        }
        return tag.substring(slash + 1, underscore);
    }

    /** The slot a view's tag gives it, or -1. */
    private static int taggedIndex(Object tag, boolean isRoot) {
        if (!(tag instanceof String)) {
            return -1;
        }
        String text = (String) tag;
        if (text.startsWith(BINDING_TAG_PREFIX)) {
            return parseIndex(text, BINDING_TAG_PREFIX.length());
        }
        if (isRoot && text.startsWith(LAYOUT_TAG_PREFIX) && text.indexOf('/') > 0) {
            return parseIndex(text, text.lastIndexOf('_') + 1);
        }
        return -1;
    }

    /** The non-negative decimal number that text has from start to its end, or -1. */
    private static int parseIndex(String text, int start) {
        if (start <= 0 || start >= text.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9' || value > (Integer.MAX_VALUE - 9) / 10) {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

    /**
     * The binding layouts included in a layout: for the view in binding slot i (a tagged
     * ViewGroup), the names of the layouts it includes, the slots their bindings go to, and their
     * layout ids.
     */
    public static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
