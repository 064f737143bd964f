/*
 * Maps layout resource ids to their generated data-binding classes. A static table turns each of
 * the six app layout ids into a small local constant. getDataBinder looks the id up, checks the
 * root view's tag against the expected layout tag, and builds the matching binding. Ids not in the
 * table yield null, so the framework can fall through to the dependency mapper returned by
 * collectDependencies.
 */
package com.fentalio.dqt;

import res.LayoutIds;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import binding.ActivityH5Binding;
import binding.CommandResultItemBinding;
import binding.DialogChooseDeviceBinding;
import binding.DialogChooseDeviceItemBinding;
import binding.DialogSignatureBinding;
import binding.DialogUpdateBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int LAYOUT_ACTIVITYH5 = 1;

  private static final int LAYOUT_COMMANDRESULTITEM = 2;

  private static final int LAYOUT_DIALOGCHOOSEDEVICE = 3;

  private static final int LAYOUT_DIALOGCHOOSEDEVICEITEM = 4;

  private static final int LAYOUT_DIALOGSIGNATURE = 5;

  private static final int LAYOUT_DIALOGUPDATE = 6;

  /**
   * Keyed by resource id. SparseIntArray.get returns 0 for an absent key, which is why the local
   * constants start at 1 and lookups test for a value greater than 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.ACTIVITY_H5, LAYOUT_ACTIVITYH5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.COMMAND_RESULT_ITEM, LAYOUT_COMMANDRESULTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.DIALOG_CHOOSE_DEVICE, LAYOUT_DIALOGCHOOSEDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.DIALOG_CHOOSE_DEVICE_ITEM, LAYOUT_DIALOGCHOOSEDEVICEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.DIALOG_SIGNATURE, LAYOUT_DIALOGSIGNATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.DIALOG_UPDATE, LAYOUT_DIALOGUPDATE);
  }

  /**
   * Registers the library's base-adapter mapper, so layouts this class does not know are resolved
   * there.
   */
  @Override
  public List collectDependencies() {
    ArrayList result = new ArrayList(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Resolves a single-root layout. Example: a view inflated from dialog_update carries the tag
   * "layout/dialog_update_0", the lookup yields 6, and a DialogUpdateBinding is built. The same id
   * with any other tag throws IllegalArgumentException, and an untagged view throws
   * RuntimeException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The binding is chosen by the tag on the root view, so without a tag the view cannot be
      // matched to a binding.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYH5: {
          if("layout/activity_h5_0".equals(tag)) {
            return new ActivityH5Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_h5 is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMANDRESULTITEM: {
          if("layout/command_result_item_0".equals(tag)) {
            return new CommandResultItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for command_result_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCHOOSEDEVICE: {
          if("layout/dialog_choose_device_0".equals(tag)) {
            return new DialogChooseDeviceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_choose_device is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCHOOSEDEVICEITEM: {
          if("layout/dialog_choose_device_item_0".equals(tag)) {
            return new DialogChooseDeviceItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_choose_device_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSIGNATURE: {
          if("layout/dialog_signature_0".equals(tag)) {
            return new DialogSignatureBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_signature is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGUPDATE: {
          if("layout/dialog_update_0".equals(tag)) {
            return new DialogUpdateBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_update is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids absent from the table.
    return null;
  }

  /**
   * Multi-root variant. No case here constructs a binding, so the result is null for every id; it
   * throws only when a known id's first view has no tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
