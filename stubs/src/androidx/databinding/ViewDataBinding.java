/*
 * Stand-in for the data-binding runtime's binding base (stubs/, see BaseObservable): a binding
 * holds the root view of the layout that it was made for.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(DataBindingComponent component, View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
