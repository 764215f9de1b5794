/*
 * Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-runtime), which
 * no registry serves here. A DataBinderMapper turns an inflated layout (identified by its layout id
 * and the "layout/<name>_0" tag on its root) into the generated binding class. Each module's
 * generated DataBinderMapperImpl extends this class.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    /** Builds the binding for a layout with a single root view, or null if the layout is not known. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);

    /** Builds the binding for a merge layout with several root views, or null if not known. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
            int layoutId);

    /** The layout id for a root view tag such as "layout/activity_login_0", or 0 if not known. */
    public abstract int getLayoutId(String tag);

    /** The name of a BR id, or null if not known. */
    public abstract String convertBrIdToString(int id);

    /** Mappers of the modules this module depends on; none by default. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
