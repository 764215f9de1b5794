/*
 * Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-runtime), which
 * no registry serves here. DataBindingComponent is the per-app holder of binding-adapter instances;
 * this app's layouts use only static adapters, so it declares nothing.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
