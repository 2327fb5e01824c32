// Stand-in for android-task's result annotation (net.vrallev.android.task), in the form this program calls:
// the served 1.0.7 is built on the support library, which this androidx program does not have, and lacks
// Task.start. README names this folder.
package net.vrallev.android.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method of an activity or fragment that receives a task's result on the main thread. The method takes
 * the result as its only parameter; {@link #id()} matches the id the task was started with.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskResult {
    String id() default "";
}
