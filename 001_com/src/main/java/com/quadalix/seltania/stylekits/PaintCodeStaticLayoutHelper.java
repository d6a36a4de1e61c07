package com.quadalix.seltania.stylekits;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Keeps the last text layout and builds a new one only when the width, alignment, text or paint
 * settings change, so drawing the same label again allocates nothing.
 */
public class PaintCodeStaticLayoutHelper {
    private StaticLayout layout;
    private int width;
    private Layout.Alignment alignment;
    private String text;
    private float textSize;
    private int color;

    public StaticLayout getStaticLayout(int width, Layout.Alignment alignment, String text, TextPaint paint) {
        String label = text == null ? "" : text;
        int layoutWidth = Math.max(0, width);

        if (layout == null || this.width != layoutWidth || this.alignment != alignment || !label.equals(this.text)
                || textSize != paint.getTextSize() || color != paint.getColor()) {
            layout = StaticLayout.Builder.obtain(label, 0, label.length(), paint, layoutWidth)
                    .setAlignment(alignment)
                    .build();
            this.width = layoutWidth;
            this.alignment = alignment;
            this.text = label;
            this.textSize = paint.getTextSize();
            this.color = paint.getColor();
        }

        return layout;
    }
}
