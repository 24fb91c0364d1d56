/*
 * What the data-binding compiler generates for this app: every binding adapter the layouts use is
 * static, so the component has no getters.
 */
package android.databinding;

public interface DataBindingComponent {
}
