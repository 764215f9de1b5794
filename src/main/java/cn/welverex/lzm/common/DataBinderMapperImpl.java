package cn.welverex.lzm.common;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The common module's mapper. Its binding layouts (activity_test_list, item_module_info) are not
 * in the build yet, so it maps no layout; it hands on the BR names and its dependency.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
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
}
