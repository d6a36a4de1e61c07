/*
 * Shares plain text through the system chooser, with the title and description as extras, and
 * shows an error message from resources when no activity can take the intent.
 */
package com.quadalix.seltania.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.quadalix.seltania.R;

public class ShareTools {


    public static void shareText(Context context, String title, String description)
    {
        if (context != null) {
            // Null title or description are sent as empty strings.
            if (title == null) title = "";
            if (description == null) description = "";

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, description);

            try {
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.lbl_share)));
            } catch (ActivityNotFoundException e) {
                // A failure while showing that message is swallowed as well.
                try {
                    AppTools.showMessage(context, R.string.txt_err_no_failed_found);
                } catch (Exception e1) {
                }
            }
        }
    }

}
