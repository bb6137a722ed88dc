// Stand-in for androidx.databinding.DataBindingComponent (the data binding runtime, which no
// registry here serves): the component that generated bindings are handed; this app binds no
// adapters through it.
package androidx.databinding;

public interface DataBindingComponent {
}
