/*
 * Stand-in for the data-binding runtime's component type (stubs/, see BaseObservable).
 */
package androidx.databinding;

public interface DataBindingComponent {
}
