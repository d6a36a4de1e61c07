package com.jalvoto.android.commontools.share;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand a phone number, address, link or text to the apps that handle them.
 */
public class RTShareTool {

    /* Opens the dialer with the number filled in; the user places the call. */
    public static Intent createCallIntent(String number) {
        return new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
    }

    public static Intent createSmsIntent(String number) {
        return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
    }

    public static Intent createEmailIntent(String address, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    /* Shows a postal address in a maps app. */
    public static Intent createAddressIntent(String address) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
    }

    public static Intent createWebIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /* Lets the user pick the app that receives the plain text. */
    public static Intent getShareTextIntent(String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(send, null);
    }
}
