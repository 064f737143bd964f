package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for layout/dialog_choose_device
 */
public class DialogChooseDeviceBinding extends ViewDataBinding {
    public DialogChooseDeviceBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
