/*
 * Maps this module's three data-binding layouts to their binding classes, and answers name lookups
 * for layout tags and binding variable ids. getDataBinder first turns the resource id into a local
 * code from 1 to 3 through INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the root view's tag
 * names that layout before building the binding. Layouts from other modules get null here;
 * collectDependencies lists the mappers that cover them.
 */
package cn.welverex.lzm.connector;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.welverex.lzm.connector.databinding.ActivityLabBindingImpl;
import cn.welverex.lzm.connector.databinding.ActivityServerAddressBindingImpl;
import cn.welverex.lzm.connector.databinding.ItemServerAddressBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The connector module's mapper: the lab screens' layouts (activity_lab, activity_server_address,
 * item_server_address).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYLAB = 1;

  private static final int LAYOUT_ACTIVITYSERVERADDRESS = 2;

  private static final int LAYOUT_ITEMSERVERADDRESS = 3;

  /**
   * Maps a layout resource id to a local code. SparseIntArray.get returns 0 for an unknown id,
   * which the > 0 check treats as not this module's layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_lab, LAYOUT_ACTIVITYLAB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_server_address, LAYOUT_ACTIVITYSERVERADDRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_server_address, LAYOUT_ITEMSERVERADDRESS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The root view's tag must name the layout variant; without one no binding can be chosen, so
      // the call fails loudly instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLAB: {
          // Only the _0 variant of each layout is known; any other tag throws rather than building
          // a binding for a view it does not match.
          if("layout/activity_lab_0".equals(tag)) {
            return new ActivityLabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_lab is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSERVERADDRESS: {
          if("layout/activity_server_address_0".equals(tag)) {
            return new ActivityServerAddressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_server_address is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSERVERADDRESS: {
          if("layout/item_server_address_0".equals(tag)) {
            return new ItemServerAddressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_server_address is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This mapper builds no binding from several root views, so null is returned.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The reverse of the tag check: a tag string gives its layout id, and a null or unknown tag
    // gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An id missing from the table gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The base adapters mapper and the common module's mapper, so bindings for layouts from those
    // modules are found too.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new cn.welverex.lzm.common.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * BR ids to the variable names used in binding expressions; the SparseArray is sized for its
     * ten entries.
     */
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
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_lab_0", R.layout.activity_lab);
      sKeys.put("layout/activity_server_address_0", R.layout.activity_server_address);
      sKeys.put("layout/item_server_address_0", R.layout.item_server_address);
    }
  }
}
