/*
 * Stand-in for the data-binding runtime's observable base (androidx.databinding, which no registry
 * serves here): BaseBean extends it and uses nothing of it.
 */
package androidx.databinding;

public class BaseObservable {
}
