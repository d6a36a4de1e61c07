/*
 * RelativeLayout whose only addition is implementing BottomOverlappingSheetInterface, an empty
 * interface, so code can recognize it by type. Each constructor just passes its arguments to the
 * matching RelativeLayout constructor.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

public class BottomContainerRelativeLayout extends RelativeLayout implements BottomOverlappingSheetInterface {

    public BottomContainerRelativeLayout(@NonNull Context context) {
        super(context);
    }

    public BottomContainerRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomContainerRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This four-argument form relies on the RelativeLayout constructor added in API level 21.
     */
    public BottomContainerRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
