package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for layout/command_result_item
 */
public class CommandResultItemBinding extends ViewDataBinding {
    public CommandResultItemBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
