/*
 * Tests the data-binding mapper. Each of the six tagged layouts inflated here maps to its own
 * generated binding class, whose root is the inflated view. A root whose tag belongs to another
 * layout raises IllegalArgumentException, a root without a tag raises a RuntimeException, a layout
 * the mapper does not know gives null, and exactly one dependency is collected.
 */
package com.fentalio.dqt;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import binding.ActivityH5Binding;
import binding.CommandResultItemBinding;
import binding.DialogChooseDeviceBinding;
import binding.DialogChooseDeviceItemBinding;
import binding.DialogSignatureBinding;
import binding.DialogUpdateBinding;
import res.LayoutIds;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {
    private final DataBinderMapperImpl mapper = new DataBinderMapperImpl();

    private static View inflate(int layout) {
        // Inflating against a throwaway FrameLayout without attaching gives the root its layout
        // params, while the call still returns the layout's own root view.
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, new FrameLayout(RuntimeEnvironment.getApplication()), false);
    }

    @Test
    public void eachTaggedLayoutGetsItsBinding() {
        Object[][] layouts = {
                {LayoutIds.ACTIVITY_H5, ActivityH5Binding.class},
                {LayoutIds.COMMAND_RESULT_ITEM, CommandResultItemBinding.class},
                {LayoutIds.DIALOG_CHOOSE_DEVICE, DialogChooseDeviceBinding.class},
                {LayoutIds.DIALOG_CHOOSE_DEVICE_ITEM, DialogChooseDeviceItemBinding.class},
                {LayoutIds.DIALOG_SIGNATURE, DialogSignatureBinding.class},
                {LayoutIds.DIALOG_UPDATE, DialogUpdateBinding.class}};
        for (Object[] layout : layouts) {
            View root = inflate((Integer) layout[0]);
            // No binding component is passed, only the root view and the layout ID.
            androidx.databinding.ViewDataBinding binding = mapper.getDataBinder(null, root, (Integer) layout[0]);
            assertEquals(layout[1], binding.getClass());
            assertSame(root, binding.getRoot());
        }
    }

    @Test
    public void wrongOrMissingTagsAreRefusedAndOtherLayoutsUnmapped() {
        View root = inflate(LayoutIds.DIALOG_UPDATE);
        assertThrows(IllegalArgumentException.class, () -> mapper.getDataBinder(null, root, LayoutIds.DIALOG_SIGNATURE));
        // The mapper reads this tag, so clearing it makes the very same layout ID fail.
        root.setTag(null);
        assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, root, LayoutIds.DIALOG_UPDATE));
        assertNull(mapper.getDataBinder(null, inflate(LayoutIds.PROGRESS_LAYOUT), LayoutIds.PROGRESS_LAYOUT));
        assertEquals(1, mapper.collectDependencies().size());
    }
}
