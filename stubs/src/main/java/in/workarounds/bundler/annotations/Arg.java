/* Stand-in for the bundler library (not served): marks a field filled from the intent extras or
 * fragment arguments by the checked-in generated *Bundler classes. No annotation processor runs. */
package in.workarounds.bundler.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Arg {
    /* Class whose put/get store the value in the Bundle (e.g. ParcelerSerializer); Void = plain Bundle type. */
    Class<?> serializer() default Void.class;
}
