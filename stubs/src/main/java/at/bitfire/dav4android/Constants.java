/* Stand-in for dav4android (not served): the library's logger. */
package at.bitfire.dav4android;

import java.util.logging.Logger;

public class Constants {

    public static final Logger log = Logger.getLogger("dav4android");
}
