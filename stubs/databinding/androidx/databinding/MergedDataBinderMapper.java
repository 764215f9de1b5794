/*
 * Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-runtime), which
 * no registry serves here. A mapper that asks a list of module mappers in turn, taking in each added
 * mapper's dependencies too (each mapper class once). Mappers named by class name are loaded when
 * first needed, and a name whose class is not on the class path is skipped.
 */
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MergedDataBinderMapper extends DataBinderMapper {

    private final Set<Class<?>> mAdded = new HashSet<>();
    private final List<DataBinderMapper> mMappers = new CopyOnWriteArrayList<>();
    private final List<String> mPendingClassNames = new ArrayList<>();

    /** Adds a mapper and, recursively, the mappers it depends on. */
    public void addMapper(DataBinderMapper mapper) {
        // A null mapper is ignored here; the library's addMapper calls getClass on it and so
        // throws a NullPointerException.
        if (mapper == null) {
            return;
        }
        synchronized (mAdded) {
            if (!mAdded.add(mapper.getClass())) {
                return;
            }
        }
        mMappers.add(mapper);
        List<DataBinderMapper> dependencies;
        // The library does not catch errors thrown by collectDependencies; this stub drops the
        // dependencies of a mapper whose modules cannot be linked.
        try {
            dependencies = mapper.collectDependencies();
        } catch (LinkageError missingModule) {
            // A dependency module that is not on the class path has no layouts to offer.
            return;
        }
        if (dependencies != null) {
            for (DataBinderMapper dependency : dependencies) {
                addMapper(dependency);
            }
        }
    }

    /** Names a mapper class to be loaded the first time a lookup needs it. */
    protected void addMapper(String mapperClassName) {
        synchronized (mPendingClassNames) {
            mPendingClassNames.add(mapperClassName);
        }
    }

    /** Loads the mappers named so far; true if any new one was added. */
    private boolean loadPendingMappers() {
        List<String> names;
        synchronized (mPendingClassNames) {
            if (mPendingClassNames.isEmpty()) {
                return false;
            }
            names = new ArrayList<>(mPendingClassNames);
            mPendingClassNames.clear();
        }
        int before = mMappers.size();
        ClassLoader loader = MergedDataBinderMapper.class.getClassLoader();
        for (String name : names) {
            try {
                Class<?> type = Class.forName(name, true, loader);
                if (DataBinderMapper.class.isAssignableFrom(type)) {
                    addMapper((DataBinderMapper) type.getDeclaredConstructor().newInstance());
                }
            } catch (ClassNotFoundException | LinkageError absent) {
                // This module is not part of the build.
            } catch (ReflectiveOperationException unusable) {
                // Not a mapper that can be built without arguments.
            }
        }
        return mMappers.size() > before;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        // Pending names are loaded before every search here; the library first searches the
        // mappers already added and loads pending ones only after a miss, then searches again.
        loadPendingMappers();
        for (DataBinderMapper mapper : mMappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
            int layoutId) {
        loadPendingMappers();
        for (DataBinderMapper mapper : mMappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        loadPendingMappers();
        for (DataBinderMapper mapper : mMappers) {
            int layoutId = mapper.getLayoutId(tag);
            if (layoutId != 0) {
                return layoutId;
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        loadPendingMappers();
        for (DataBinderMapper mapper : mMappers) {
            String name = mapper.convertBrIdToString(id);
            if (name != null) {
                return name;
            }
        }
        return null;
    }
}
