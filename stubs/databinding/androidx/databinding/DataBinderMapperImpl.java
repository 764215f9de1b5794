/*
 * Stand-in for the androidx data-binding runtime, which no registry serves here: the app-level
 * mapper that the Android Gradle plugin would generate in the application module. DataBindingUtil
 * uses it to find the binding class of a layout. It gathers the data-binding mapper of each of the
 * app's modules (and through them their dependencies); a module whose generated mapper is not in
 * the build is skipped.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {

    /** The generated per-module mappers that may be present in this app. */
    private static final String[] MODULE_MAPPERS = {
        "cn.welverex.sbp.DataBinderMapperImpl",
        "cn.welverex.lzm.user.DataBinderMapperImpl",
        "cn.welverex.lzm.connector.DataBinderMapperImpl",
        "cn.welverex.lzm.common.DataBinderMapperImpl",
        "cn.welverex.lzm.scaffold.DataBinderMapperImpl",
        "cn.welverex.lzm.web.DataBinderMapperImpl",
        "cn.welverex.lzm.push.DataBinderMapperImpl",
        "com.welverex.lzm.ts.DataBinderMapperImpl",
    };

    public DataBinderMapperImpl() {
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        for (String name : MODULE_MAPPERS) {
            // Each module is named by class and loaded later so that an absent one is skipped; the
            // Gradle-generated class adds an instance of each module mapper directly.
            addMapper(name);
        }
    }
}
