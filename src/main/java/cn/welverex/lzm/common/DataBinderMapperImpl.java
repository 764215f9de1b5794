package cn.welverex.lzm.common;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.welverex.lzm.common.databinding.ActivityTestListBindingImpl;
import cn.welverex.lzm.common.databinding.ItemModuleInfoBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The common module's mapper: the lab's module row (item_module_info) and the test list page
 * (activity_test_list). It hands on the BR names and its dependency.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ITEMMODULEINFO = 1;

  private static final int LAYOUT_ACTIVITYTESTLIST = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_module_info, LAYOUT_ITEMMODULEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_test_list, LAYOUT_ACTIVITYTESTLIST);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ITEMMODULEINFO: {
          if("layout/item_module_info_0".equals(tag)) {
            return new ItemModuleInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_module_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTESTLIST: {
          if("layout/activity_test_list_0".equals(tag)) {
            return new ActivityTestListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_test_list is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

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
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/item_module_info_0", R.layout.item_module_info);
      sKeys.put("layout/activity_test_list_0", R.layout.activity_test_list);
    }
  }
}
