/*
 * Maps layout resource ids and view tags to generated data-binding classes for three layouts. A
 * layout resource id is first turned into a local id from 1 to 3 through layoutIds, and
 * getDataBinder switches on that local id. It then checks the view's tag string before it builds
 * the binding. getLayoutId goes the other way, from a tag string to a resource id, using
 * InnerLayoutIdLookup. convertBrIdToString turns a binding variable id into its name.
 */
package com.zalsarel.cyrador;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.common.core.databinding.ActivityForgotPasswordBinding;
import app.common.core.databinding.ActivityForgotPasswordConfirmrationBinding;
import app.ui.binding.ItemRowBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  // Maps layout resources to the internal ids used below
  public static final SparseIntArray layoutIds = new SparseIntArray(3);

  static {
    // Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
    // layout is not one of these three.
    layoutIds.put(R.layout.activity_forgot_password, 1);
    layoutIds.put(R.layout.activity_forgot_password_confirmration, 2);
    layoutIds.put(R.layout.layout_header, 3);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Supplies the base-adapters mapper as the single dependency mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, R.layout.activity_forgot_password gives 1, while any unlisted layout id gives 0
    // and falls through to return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag must equal the exact "layout/<name>_0" string. A missing tag throws
      // RuntimeException, and a different tag throws IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_forgot_password_0".equals(tag)) {
            return new ActivityForgotPasswordBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_forgot_password is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_forgot_password_confirmration_0".equals(tag)) {
            return new ActivityForgotPasswordConfirmrationBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_forgot_password_confirmration is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/layout_header_0".equals(tag)) {
            return new ItemRowBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_header is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A null or unknown tag gives 0. The ternary avoids unboxing a null Integer.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id that is not registered.
    return InnerBrLookup.sKeys.get(localId);
  }

  private static class InnerBrLookup {
    /**
     * Sized for the three binding variable names registered below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.itemData, "itemData");
      sKeys.put(BR.viewData, "viewData");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings that getDataBinder compares against.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_forgot_password_0", R.layout.activity_forgot_password);
      sKeys.put("layout/activity_forgot_password_confirmration_0", R.layout.activity_forgot_password_confirmration);
      sKeys.put("layout/layout_header_0", R.layout.layout_header);
    }
  }
}
