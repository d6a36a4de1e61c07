/* Stand-in for pinlockview (not served): what a PinLockView reports. */
package com.andrognito.pinlockview;

public interface PinLockListener {

    /* The last digit of a pin of the set length was entered. */
    void onComplete(String pin);

    /* The last entered digit was deleted. */
    void onEmpty();

    /* A digit was entered or deleted; intermediatePin holds the digits so far. */
    void onPinChange(int pinLength, String intermediatePin);

    /* The fingerprint button was tapped. */
    void onFingerprintClicked();
}
