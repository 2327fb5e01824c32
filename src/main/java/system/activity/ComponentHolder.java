package system.activity;

/**
 * Holds a dependency component: the application, an activity or a fragment hands it out, and
 * app.component.ComponentResolver asks each holder on the way up for a component of the type it
 * looks for.
 */
public interface ComponentHolder {
    Object getComponent();
}
