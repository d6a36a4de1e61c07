/* Stand-in for the bundler library (not served): whether an @Arg field must be supplied. */
package in.workarounds.bundler.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Required {
    boolean value() default true;
}
