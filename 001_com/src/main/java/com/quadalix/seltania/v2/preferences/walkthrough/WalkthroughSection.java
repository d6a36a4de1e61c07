package com.quadalix.seltania.v2.preferences.walkthrough;

/**
 * One page of the walkthrough: its title and text.
 */
public class WalkthroughSection {
    public CharSequence title;
    public CharSequence content;

    public WalkthroughSection(CharSequence title, CharSequence content) {
        this.title = title;
        this.content = content;
    }
}
