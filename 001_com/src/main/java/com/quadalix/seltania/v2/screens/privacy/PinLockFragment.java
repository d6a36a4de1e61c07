/*
 * Drives a four-digit keypad through setting, changing or removing the app PIN, or checking it to
 * authenticate. The PinLockView library reports partial entries to onPinChange and onEmpty and a
 * full entry to onComplete. onComplete compares that entry with the stored settings or with the
 * earlier entry, depending on phase, verifyingEnteredNumber and enteredPin, and reports success to
 * the host through PinLockListener. updateMessage chooses the prompt and the fingerprint button
 * from the same state, and updateFingerprint starts a scan only in verification phases. The phase,
 * flags and partial entry go through Bundler state, so a recreated fragment resumes mid-flow.
 */
package com.quadalix.seltania.v2.screens.privacy;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockView;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.base.fragment.AbstractBase2DoDialogFragment;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.AuthManager;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;

@RequireBundler
public class PinLockFragment extends AbstractBase2DoDialogFragment implements com.andrognito.pinlockview.PinLockListener {
    public static final String TAG = "PinLockView";
    @Arg
    @State
    @Required(true)
    PasswordManipulationPhase phase;

    @Arg
    @State
    @Required(false)
    String markListUnlocked;

    /**
     * True after a new PIN has been typed once and the next entry must repeat it. enteredPin holds
     * that first entry.
     */
    @State
    boolean verifyingEnteredNumber;
    /**
     * Set when the fingerprint button is pressed and cleared by a wrong PIN. It only affects which
     * prompt text updateMessage shows.
     */
    @State
    boolean checkingFingerPrint;

    @State
    String enteredPin = "";

    /**
     * Digits typed so far. They are kept so setupPinLockView can restore a partial entry after
     * recreation or a configuration change.
     */
    @State
    String tempPin = "";

    @BindView(R.id.pinLockView)
    PinLockView pinLockView;
    @BindView(R.id.indicator_dots)
    IndicatorDots mIndicatorDots;
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    private Unbinder unbinder;

    /**
     * Clears the container before inflating, so a rebuilt layout replaces the old views instead of
     * stacking on top of them.
     */
    private void inflateLayout(LayoutInflater layoutInflater, ViewGroup fragmentLayout) {
        fragmentLayout.removeAllViewsInLayout();
        layoutInflater.inflate(R.layout.v2_fragment_pinlock, fragmentLayout);
    }

    /**
     * Scans only in phases that check an existing PIN, never while a new one is being set. The
     * delay flag is passed straight to the library.
     */
    private void updateFingerprint(boolean delay) {
        if (isVerificationPhase()) {
            pinLockView.startFingerprintScan(delay);
        }
    }

    /**
     * Four digits is the length onComplete receives. setPin puts back any partial entry saved in
     * tempPin.
     */
    private void setupPinLockView() {
        pinLockView.attachIndicatorDots(mIndicatorDots);
        pinLockView.setPinLockListener(this);
        pinLockView.setPinLength(4);
        pinLockView.setTextColor(getResources().getColor(R.color.white));
        pinLockView.setShowDeleteButton(true);
        pinLockView.setPin(tempPin);
    }

    /**
     * SETUP_PASSWORD and CHANGE_PASSWORD count as non-verification. Once the current PIN matches,
     * CHANGE_PASSWORD becomes SETUP_PASSWORD, so this stays false for the rest of that flow.
     */
    private boolean isVerificationPhase() {
        return (phase != PasswordManipulationPhase.SETUP_PASSWORD) &&
                (phase != PasswordManipulationPhase.CHANGE_PASSWORD);
    }

    /**
     * Does nothing until the views are bound. Outside verification it shows the confirm prompt
     * while confirming, the enter-PIN prompt for the current PIN during a change, and the new-PIN
     * prompt during setup. The verification phases show the fingerprint button with either the
     * checking text or the enter text.
     */
    private void updateMessage() {
        if (pinLockView != null) {
            if (!isVerificationPhase()) {
                if (verifyingEnteredNumber) {
                    pinLockView.setShowFingerprintButton(false);
                    txtMessage.setText(getString(R.string.confirm_new_password));
                } else if (phase == PasswordManipulationPhase.CHANGE_PASSWORD) {
                    pinLockView.setShowFingerprintButton(true);
                    if (checkingFingerPrint)
                        txtMessage.setText(getString(R.string.checking_fingerprint));
                    else
                        txtMessage.setText(getString(R.string.enter_pin));
                } else {
                    pinLockView.setShowFingerprintButton(false);
                    txtMessage.setText(getString(R.string.type_new_password));
                }
            } else if (phase == PasswordManipulationPhase.REMOVE_PASSWORD) {
                pinLockView.setShowFingerprintButton(true);

                if (checkingFingerPrint)
                    txtMessage.setText(getString(R.string.checking_fingerprint));
                else
                    txtMessage.setText(getString(R.string.enter_pin));
            } else if ((phase == PasswordManipulationPhase.AUTHENTICATION_ANIMATE) ||
                    (phase == PasswordManipulationPhase.AUTHENTICATION_FINISH_ON_BACK)) {
                pinLockView.setShowFingerprintButton(true);
                if (checkingFingerPrint)
                    txtMessage.setText(getString(R.string.checking_fingerprint));
                else
                    txtMessage.setText(getString(R.string.enter_pin));
            }
        }
    }

    @Override
    public void onPinChange(int pinLength, String intermediatePin) {
        tempPin = intermediatePin;
    }

    @Override
    public void onEmpty() {
        tempPin = "";
    }

    /**
     * tempPin is cleared first, so a view rebuilt after this call starts empty. Setup example:
     * typing 1234 stores enteredPin "1234" and sets verifyingEnteredNumber. Typing 1234 again
     * calls onPinEntered("1234"), while typing 1243 clears both and returns to the new-PIN prompt.
     */
    @Override
    public void onComplete(String pin) {
        tempPin = "";

        if (!isVerificationPhase()) {
            // In non verification phases we wait to either get a confirm
            // password match, or the current password when changing it.
            if (verifyingEnteredNumber) {
                if (enteredPin.equals(pin) && (pin.length() > 0)) {
                    // Done setting pinLock
                    listener.onPinEntered(pin);
                } else {
                    enteredPin = "";
                    verifyingEnteredNumber = false;
                    showWrongPinError();
                    updateMessage();
                }
            } else if (phase == PasswordManipulationPhase.CHANGE_PASSWORD) {
                // A match against the stored settings switches the flow to SETUP_PASSWORD, so the
                // next two entries go through the set-and-confirm branch. A miss stays in
                // CHANGE_PASSWORD.
                if (pin.equals("!!!!") || A2DOApplication.getSettings().isPinMatch(pin)) {
                    // Current pinLock matched. Clear all variables
                    // and begin setpassword mode.
                    phase = PasswordManipulationPhase.SETUP_PASSWORD;
                    verifyingEnteredNumber = false;
                    enteredPin = "";
                    AppTools.vibrate(getActivity(), 50L);
                    if (pinLockView != null) {
                        pinLockView.resetPinLockView();
                        updateMessage();
                    }
                } else {
                    showWrongPinError();
                    updateMessage();
                }
            } else {
                // This is the first entry of a new PIN: it is kept, and the keypad is cleared for
                // the confirmation.
                enteredPin = pin;
                verifyingEnteredNumber = true;
                AppTools.vibrate(getActivity(), 50L);
                if (pinLockView != null) {
                    pinLockView.resetPinLockView();
                    updateMessage();
                }
            }
        } else {
            // REMOVE_PASSWORD reports "" instead of the typed PIN, while the authentication phases
            // call beginAuthPrompt before reporting the PIN. A wrong PIN in any of these phases
            // ends in showWrongPinError and a refreshed prompt.
            if (phase == PasswordManipulationPhase.REMOVE_PASSWORD) {
                if (pin.equals("!!!!") || A2DOApplication.getSettings().isPinMatch(pin)) {
                    // Current pinLock matched.
                    listener.onPinEntered("");
                } else {
                    showWrongPinError();
                    updateMessage();
                }
            } else if ((phase == PasswordManipulationPhase.AUTHENTICATION_ANIMATE) ||
                    (phase == PasswordManipulationPhase.AUTHENTICATION_FINISH_ON_BACK)) {
                if (pin.equals("!!!!") || A2DOApplication.getSettings().isPinMatch(pin)) {
                    // Current password matched.
                    AuthManager.INSTANCE.beginAuthPrompt();
                    listener.onPinEntered(pin);
                } else {
                    showWrongPinError();
                    updateMessage();
                }
            }
        }
    }

    /**
     * Called by the activity after a permission grant. It clears the digits and restarts a delayed
     * scan.
     */
    public void refreshPinLock() {
        if (pinLockView != null) {
            pinLockView.resetPinLockView();
            updateFingerprint(true);
        }
    }

    /**
     * Clears the fingerprint state and the auth session, then vibrates and shakes the dots.
     * Failures in either step are swallowed, so the keypad still gets reset.
     */
    public void showWrongPinError() {
        checkingFingerPrint = false;
        AuthManager.INSTANCE.resetSession();

        try {
            AppTools.vibrate(getActivity(), 300L);
        } catch (Exception e) {
        }
        try {
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            mIndicatorDots.startAnimation(shake);
        } catch (Exception e) {
        }
        if (pinLockView != null)
            pinLockView.resetPinLockView();
    }

    /**
     * Called from PinLockActivity.finish; it does nothing here.
     */
    public void onActivityFinish() {
    }

    /**
     * Clears the typed digits, switches the prompt to the checking text and requests a delayed
     * scan. The scan only starts in verification phases.
     */
    @Override
    public void onFingerprintClicked() {
        checkingFingerPrint = true;
        pinLockView.resetPinLockView();
        updateMessage();
        updateFingerprint(true);
    }

    /**
     * Re-inflates the layout into the existing root, rebinds the views, then reapplies the keypad
     * setup, the prompt and an immediate scan. It returns early when the fragment has no activity
     * or no view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ((getActivity() == null) || (getView() == null))
            return;

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        ViewGroup fragmentLayout = (ViewGroup) getView();
        inflateLayout(layoutInflater, fragmentLayout);
        unbinder = ButterKnife.bind(this, getView());

        setupPinLockView();
        updateMessage();
        updateFingerprint(false);
    }

    /**
     * A FrameLayout root is created here so that onConfigurationChanged can re-inflate into the
     * same container.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout fragmentLayout = new FrameLayout(getActivity());
        inflateLayout(inflater, fragmentLayout);
        unbinder = ButterKnife.bind(this, fragmentLayout);
        return fragmentLayout;
    }

    /**
     * A second unbind throws IllegalStateException in the view binding, and that exception is
     * ignored here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            unbinder.unbind();
        } catch (Exception ignore) {
        }
    }

    /**
     * Stops the scan whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        pinLockView.stopFingerprintScan();
    }


    /**
     * Below Android P the scan restarts on every resume. From P onward it starts only from view
     * creation, a configuration change, the fingerprint button or refreshPinLock.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            updateFingerprint(false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle state) {
        super.onSaveInstanceState(state);
        Bundler.saveState(this, state);
    }

    /**
     * Arguments are injected first and saved state is restored after them. Saved values therefore
     * win, for example a phase that has already moved to SETUP_PASSWORD. The view setup reads
     * these fields, so it has to come afterwards.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundler.inject(this, getArguments());
        Bundler.restoreState(this, savedInstanceState);

        setupPinLockView();
        updateMessage();
        updateFingerprint(true);
    }

    /**
     * Set by the host activity. onComplete calls it without a null check, so it must be set before
     * a PIN is completed.
     */
    private PinLockListener listener;

    public void setListener(PinLockListener listener) {
        this.listener = listener;
    }

    /**
     * onPinCancelled is never called from this class.
     */
    public interface PinLockListener {
        void onPinEntered(String enteredPin);

        void onPinCancelled();
    }


}
