// Stand-in for the afinal library (not served by any registry): only what this app calls.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Binds a field of a FinalActivity to the view with this id, optionally with a click method. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int id();

    /** Name of a method of the activity taking a View, called when the view is clicked. */
    String click() default "";
}
