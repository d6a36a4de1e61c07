/* Stand-in for the bundler library (not served): marks a field saved to and restored from the
 * instance state by the checked-in generated *Bundler classes. */
package in.workarounds.bundler.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface State {
}
