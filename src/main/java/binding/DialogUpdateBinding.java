package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for layout/dialog_update
 */
public class DialogUpdateBinding extends ViewDataBinding {
    public DialogUpdateBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
