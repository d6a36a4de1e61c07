/* Stand-in for MaterialStyledDialogs (not served): length of the header icon animation. */
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Duration {
    DEFAULT(500);

    private final long millis;

    Duration(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }
}
