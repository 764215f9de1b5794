/*
 * Maps layout ids and view tags to this module's generated binding classes, and turns BR ids back
 * into their names. A layout id is first translated to a local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP. Only activity_login is registered, and its root view must carry the
 * tag "layout/activity_login_0" to produce an ActivityLoginBindingImpl. The two nested lookup
 * classes hold static tables filled in their static initializers. collectDependencies lists three
 * further mappers for other modules.
 */
package cn.welverex.lzm.user;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.welverex.lzm.user.databinding.ActivityLoginBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYLOGIN = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // SparseIntArray.get yields 0 for an unregistered layout id, so such layouts skip the tag
    // check and return null; this is why LAYOUT_ACTIVITYLOGIN starts at 1.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLOGIN: {
          // The tag must match exactly; any other tag on an activity_login view throws instead of
          // returning null.
          if("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout is registered for multi-view binding, so a non-null tag always ends in null
      // here.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reverse of the layout lookup: "layout/activity_login_0" yields the activity_login id, and
    // any other tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 9, the values BR defines.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new cn.welverex.lzm.common.DataBinderMapperImpl());
    result.add(new cn.welverex.lzm.connector.DataBinderMapperImpl());
    return result;
  }

  /**
   * Each table lives in its own static holder class, so it is built only when that class is first
   * used.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(10);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.activity, "activity");
      sKeys.put(BR.address, "address");
      sKeys.put(BR.addressVm, "addressVm");
      sKeys.put(BR.labActivity, "labActivity");
      sKeys.put(BR.labVm, "labVm");
      sKeys.put(BR.listVm, "listVm");
      sKeys.put(BR.loginActivity, "loginActivity");
      sKeys.put(BR.loginVm, "loginVm");
      sKeys.put(BR.moduleInfo, "moduleInfo");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
    }
  }
}
