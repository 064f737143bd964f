package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for layout/dialog_signature
 */
public class DialogSignatureBinding extends ViewDataBinding {
    public DialogSignatureBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
