// Stand-in for android-state's @State annotation (com.evernote.android.state): marks a field that the
// class's generated $$StateSaver saves into and restores from the instance state Bundle.
package com.evernote.android.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
