package androidx.databinding;

/**
 * The binding component interface that the data binding compiler generates for the app. It has one
 * getter per class holding instance {@code @BindingAdapter} methods; the app's adapters are all
 * static, so it has no members.
 */
public interface DataBindingComponent {
}
