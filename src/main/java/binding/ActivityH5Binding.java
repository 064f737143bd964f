package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for layout/activity_h5
 */
public class ActivityH5Binding extends ViewDataBinding {
    public ActivityH5Binding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
