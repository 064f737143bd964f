package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for layout/dialog_choose_device_item
 */
public class DialogChooseDeviceItemBinding extends ViewDataBinding {
    public DialogChooseDeviceItemBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
