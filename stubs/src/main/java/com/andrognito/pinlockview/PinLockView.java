/* Stand-in for pinlockview (not served): a PIN pad of digit buttons 1-9 and 0 with a fingerprint
 * button (left of 0) and a delete button (right of 0). Digits are collected up to the pin length
 * and reported to the PinLockListener; the attached IndicatorDots show how many are entered.
 * There is no fingerprint sensor here (a device): scanning starts and stops without a result. */
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {

    private final Button[] digitButtons = new Button[10];
    private final Button deleteButton;
    private final Button fingerprintButton;
    private PinLockListener listener;
    private IndicatorDots indicatorDots;
    private int pinLength = 4;
    private String pin = "";

    /**
     * The view's own XML attributes, such as the pin length and colours, are not read here, unlike
     * the library; they take effect only through the setters.
     */
    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout row = null;
        for (int i = 1; i <= 9; i++) {
            if (row == null || row.getChildCount() == 3)
                row = addRow();
            digitButtons[i] = addButton(row, String.valueOf(i));
        }
        row = addRow();
        fingerprintButton = addButton(row, "\u25CE");
        digitButtons[0] = addButton(row, "0");
        deleteButton = addButton(row, "\u232B");

        for (int i = 0; i <= 9; i++) {
            final String digit = String.valueOf(i);
            digitButtons[i].setOnClickListener(v -> onDigit(digit));
        }
        // Only a tap deletes here; in the library a long press on delete also clears the whole pin
        // and reports onEmpty.
        deleteButton.setOnClickListener(v -> onDelete());
        fingerprintButton.setOnClickListener(v -> {
            if (listener != null)
                listener.onFingerprintClicked();
        });
        fingerprintButton.setVisibility(INVISIBLE);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private Button addButton(LinearLayout row, String label) {
        Button button = new Button(getContext());
        button.setText(label);
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        row.addView(button, new LayoutParams(size, size));
        return button;
    }

    private void onDigit(String digit) {
        // A digit tapped once the pin is full is dropped without a report here; the library
        // instead calls onComplete again, or starts a new pin with that digit when the delete
        // button is hidden.
        if (pin.length() >= pinLength)
            return;
        pin += digit;
        updateDots();
        if (listener == null)
            return;
        if (pin.length() == pinLength)
            listener.onComplete(pin);
        else
            listener.onPinChange(pin.length(), pin);
    }

    private void onDelete() {
        if (pin.isEmpty())
            return;
        pin = pin.substring(0, pin.length() - 1);
        updateDots();
        if (listener == null)
            return;
        if (pin.isEmpty())
            listener.onEmpty();
        else
            listener.onPinChange(pin.length(), pin);
    }

    private void updateDots() {
        if (indicatorDots != null)
            indicatorDots.updateDots(pin.length());
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        dots.setPinLength(pinLength);
        updateDots();
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        if (indicatorDots != null)
            indicatorDots.setPinLength(pinLength);
    }

    public void setTextColor(int color) {
        for (Button button : digitButtons)
            button.setTextColor(color);
        deleteButton.setTextColor(color);
        fingerprintButton.setTextColor(color);
    }

    public void setShowDeleteButton(boolean show) {
        deleteButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setShowFingerprintButton(boolean show) {
        fingerprintButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /* Puts back digits entered earlier (e.g. before a configuration change), without reporting them. */
    public void setPin(String pin) {
        this.pin = pin == null ? "" : pin.substring(0, Math.min(pin.length(), pinLength));
        updateDots();
    }

    /* Clears the entered digits. */
    public void resetPinLockView() {
        pin = "";
        updateDots();
    }

    public void startFingerprintScan(boolean delayed) {
    }

    public void stopFingerprintScan() {
    }
}
