/* Stand-in for the bundler library (not served): marks an activity/fragment that has a generated
 * *Bundler class; requireAll = false makes its @Arg fields optional unless marked @Required. */
package in.workarounds.bundler.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface RequireBundler {
    boolean requireAll() default true;
}
