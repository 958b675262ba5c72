package androidx.databinding;

/**
 * The data binding compiler writes this interface into each app (with a getter per class that
 * holds instance binding adapters); databinding-runtime only refers to it. The app has no such
 * adapters.
 */
public interface DataBindingComponent {
}
