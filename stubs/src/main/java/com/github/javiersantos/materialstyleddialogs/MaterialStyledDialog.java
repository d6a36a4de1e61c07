/* Stand-in for MaterialStyledDialogs (not served): a dialog with a coloured header holding an
 * icon, a title, a description and an optional custom view above the buttons, built on the served
 * material-dialogs MaterialDialog. Setters return the builder; build() makes the dialog, show()
 * builds it if needed and shows it. */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;

public class MaterialStyledDialog {

    private final Context context;
    private final MaterialDialog.Builder builder;
    private final float density;
    private MaterialDialog dialog;
    private View customView;
    private Integer iconRes;
    private Integer headerColorRes;
    private int titleRes;
    private int descriptionRes;
    private boolean animateIcon;
    private Duration animationDuration = Duration.DEFAULT;
    private boolean divider;
    private boolean darkerOverlay;
    private int customLayoutRes;
    private int[] customPaddingDp = new int[4];

    public MaterialStyledDialog(Context context) {
        this.context = context;
        this.builder = new MaterialDialog.Builder(context);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public MaterialStyledDialog setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public MaterialStyledDialog setDescription(int descriptionRes) {
        this.descriptionRes = descriptionRes;
        return this;
    }

    public MaterialStyledDialog setIcon(Integer iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public MaterialStyledDialog setHeaderColor(Integer colorRes) {
        this.headerColorRes = colorRes;
        return this;
    }

    /* When on, the header icon grows into place as the dialog shows. */
    public MaterialStyledDialog withDialogAnimation(Boolean animate, Duration duration) {
        this.animateIcon = animate;
        this.animationDuration = duration;
        return this;
    }

    /* A line between the header and the texts. */
    public MaterialStyledDialog withDivider(Boolean divider) {
        this.divider = divider;
        return this;
    }

    /* Darkens the header colour. */
    public MaterialStyledDialog withDarkerOverlay(boolean darker) {
        this.darkerOverlay = darker;
        return this;
    }

    public MaterialStyledDialog setCancelable(Boolean cancelable) {
        builder.cancelable(cancelable);
        return this;
    }

    /* When off, the buttons leave the dialog open; their callbacks dismiss it. */
    public MaterialStyledDialog setAutoDismiss(boolean autoDismiss) {
        builder.autoDismiss(autoDismiss);
        return this;
    }

    public MaterialStyledDialog setCustomView(int layoutRes, int leftDp, int topDp, int rightDp, int bottomDp) {
        this.customLayoutRes = layoutRes;
        this.customPaddingDp = new int[]{leftDp, topDp, rightDp, bottomDp};
        return this;
    }

    public MaterialStyledDialog setPositiveButton(CharSequence text, MaterialDialog.SingleButtonCallback callback) {
        builder.positiveText(text).onPositive(callback);
        return this;
    }

    public MaterialStyledDialog setNegativeButton(CharSequence text, MaterialDialog.SingleButtonCallback callback) {
        builder.negativeText(text).onNegative(callback);
        return this;
    }

    public MaterialStyledDialog build() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        FrameLayout header = new FrameLayout(context);
        // Without setHeaderColor the header is grey here; the library falls back to the theme's
        // primary colour instead.
        int color = headerColorRes != null ? ContextCompat.getColor(context, headerColorRes) : Color.GRAY;
        if (darkerOverlay)
            color = Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
        header.setBackgroundColor(color);
        content.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(96)));
        if (iconRes != null) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            header.addView(icon, new FrameLayout.LayoutParams(dp(48), dp(48), android.view.Gravity.CENTER));
            if (animateIcon) {
                icon.setScaleX(0f);
                icon.setScaleY(0f);
                icon.animate().scaleX(1f).scaleY(1f).setDuration(animationDuration.getMillis()).setStartDelay(100);
            }
        }
        if (divider) {
            View line = new View(context);
            line.setBackgroundColor(Color.LTGRAY);
            content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1))));
        }
        if (titleRes != 0) {
            TextView title = addText(content, titleRes, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (descriptionRes != 0)
            addText(content, descriptionRes, 15);
        if (customLayoutRes != 0) {
            customView = LayoutInflater.from(context).inflate(customLayoutRes, content, false);
            customView.setPadding(dp(customPaddingDp[0]), dp(customPaddingDp[1]), dp(customPaddingDp[2]), dp(customPaddingDp[3]));
            content.addView(customView);
        }

        dialog = builder.customView(content, true).build();
        return this;
    }

    public MaterialStyledDialog show() {
        if (dialog == null)
            build();
        dialog.show();
        return this;
    }

    public View getCustomView() {
        return customView;
    }

    public MaterialDialog getDialog() {
        return dialog;
    }

    public MDButton getActionButton(DialogAction action) {
        return dialog.getActionButton(action);
    }

    private TextView addText(LinearLayout parent, int textRes, int sizeSp) {
        TextView text = new TextView(context);
        text.setText(textRes);
        text.setTextSize(sizeSp);
        text.setPadding(dp(24), dp(16), dp(24), 0);
        parent.addView(text);
        return text;
    }

    private int dp(int value) {
        return (int) (value * density);
    }
}
