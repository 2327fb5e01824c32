package injection;

/**
 * Marks a class that sets the injected fields of a T: it holds one static inject method per field,
 * which the application component calls when it hands the instance its dependencies.
 */
public interface MembersInjector<T> {
}
