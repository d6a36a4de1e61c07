/*
 * An image view that shows its content description as a toast on long press, positioned just above
 * and to the left of the view. It registers itself as its own long-click listener and keeps any
 * listener set from outside as a separate delegate.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.quadalix.seltania.v2.utils.view.ViewUtils;

public class HintedImageView extends AppCompatImageView implements View.OnLongClickListener {

    /**
     * Listener set by outside code. It is never registered with View, only called from
     * onLongClick.
     */
    private OnLongClickListener userLongClickListener;

    public HintedImageView(Context context) {
        super(context);
        setOnLongClickListener(this);
    }

    public HintedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
    }

    public HintedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnLongClickListener(this);
    }

    /**
     * Shows nothing for a null or empty description. The x offset shifts left by half the
     * character count, using integer division, times the 12 dp conversion. For example, 11
     * characters shift it by 5 times that value. The y offset moves up by the 20 dp conversion.
     */
    private void showHintToast(){
        if (getContentDescription() != null) {
            String hint = getContentDescription().toString();

            if (! TextUtils.isEmpty(hint)) {
                int[] loc = new int[2];
                getLocationInWindow(loc);

                int charCount = hint.length();

                Toast toast = Toast.makeText(getContext(), hint, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.LEFT | Gravity.TOP,
                        (int)(loc[0] - (charCount / 2) * ViewUtils.dpToPixels(getContext(), 12)),
                        (int)(loc[1] - ViewUtils.dpToPixels(getContext(), 20)));
                toast.show();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (userLongClickListener != null) {
            if (!userLongClickListener.onLongClick(v)) {
                showHintToast();
                return true;
            }
        } else {
            showHintToast();
            return true;
        }

        return true;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Only this view itself reaches View's listener slot. Any other listener, including null,
        // replaces the delegate.
        if (l == this) {
            super.setOnLongClickListener(l);
        } else {
            this.userLongClickListener = l;
        }
    }
}
