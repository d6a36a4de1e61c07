/*
 * Shows a four-digit PIN pad as an overlay view, either over an activity's content or inside a
 * fragment's root view, and reports entry to a PinPadResultsListener. Digit buttons store each
 * digit in the tag of one of four EditText fields, while the visible text shows only a bullet.
 * digitIndex points to the field that the next digit goes into. On the fourth digit the joined
 * tags go to verifyPin. A rejected PIN shakes and clears the pad, and an accepted one on a
 * non-cancellable pad hides it and reports success through onPinDialogClosed; show must run before
 * any digit is pressed, because it sets the listener.
 */
package com.quadalix.seltania.widgets.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.seltania.R;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.view.Abstract2DoActivity;

public class PinPadOverlay implements View.OnClickListener {

    /**
     * verifyPin decides whether the four entered digits are accepted, and onPinDialogClosed
     * receives the completed flag when the animated hide finishes.
     */
    public interface PinPadResultsListener {
        public boolean verifyPin(String pin);
        public void onPinDialogClosed(boolean isAuthenticated);
    }

    PinPadResultsListener resultsListener;
    View overlayView;
    private TextView promptView;
    private EditText pinDigit1;
    private EditText pinDigit2;
    private EditText pinDigit3;
    private EditText pinDigit4;
    /**
     * Position of the next field to fill, kept between 1 and 4 by clearPin, deleteDigit and
     * onClick; it stays at 4 after the fourth digit.
     */
    private int digitIndex = 1;
    private boolean cancellable = false;
    /**
     * Set only when an accepted PIN closes the pad; it is handed to onPinDialogClosed and reset by
     * show and after the exit animation.
     */
    boolean completed = false;

    Activity activity;

    public PinPadOverlay(Activity activity) {
        this.activity = activity;
        overlayView = this.activity.getLayoutInflater().inflate(R.layout.overlay_pinpad, null);
        // The overlay is added on top of the activity's content with layout params taken from the
        // window attributes, and it stays hidden until show.
        this.activity.getWindow().addContentView(overlayView, new ViewGroup.LayoutParams(this.activity.getWindow().getAttributes()));
        overlayView.setVisibility(View.GONE);
    	bindViews();
    }

    public PinPadOverlay(SherlockFragment fragment) {
        this.activity = fragment.getSherlockActivity();
        // In this variant the overlay goes into the fragment's own root view, so that view must
        // already exist and be a ViewGroup or the cast fails.
        overlayView = this.activity.getLayoutInflater().inflate(R.layout.overlay_pinpad, null);
        ((ViewGroup)fragment.getView()).addView(overlayView, new ViewGroup.LayoutParams(fragment.getSherlockActivity().getWindow().getAttributes()));
        overlayView.setVisibility(View.GONE);
        bindViews();
    }

    private void bindViews() {
        promptView = (TextView) overlayView.findViewById(R.id.pinPadTextPrompt);
        pinDigit1 = (EditText) overlayView.findViewById(R.id.pinPadDigit1);
        pinDigit2 = (EditText) overlayView.findViewById(R.id.pinPadDigit2);
        pinDigit3 = (EditText) overlayView.findViewById(R.id.pinPadDigit3);
        pinDigit4 = (EditText) overlayView.findViewById(R.id.pinPadDigit4);
        // The ids listed here match the cases handled in onClick.
        Abstract2DoActivity.setClickListenersById(this,
                 overlayView,
                 new int[] {R.id.pinPadDelete,
                            R.id.pinPadButton1,
                            R.id.pinPadButton2,
                            R.id.pinPadButton3,
                            R.id.pinPadButton4,
                            R.id.pinPadButton5,
                            R.id.pinPadButton6,
                            R.id.pinPadButton7,
                            R.id.pinPadButton8,
                            R.id.pinPadButton9,
                            R.id.pinPadButton0,
                            R.id.pinPadCancel});
    }
    
    // Shakes the pad for a wrong PIN, then clears the entered digits
    private void startResetTask() {
        // onPreExecute starts the shake on the UI thread, doInBackground calls AppTools.vibrate
        // with 300L off the UI thread, and onPostExecute clears the digits back on the UI thread,
        // so the pad is emptied only after that call returns.
        new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				AppTools.vibrate(activity, 300L);
				return true;
			}

			@Override
			protected void onPostExecute(Object result) {
				clearPin();
			}

			@Override
			protected void onPreExecute() {
				Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
				overlayView.findViewById(R.id.pinPadContainer).startAnimation(shakeAnim);
			}
        	
        }.execute();
    }

    /**
     * Joins the four tags in field order and skips empty fields, so a full entry of 7, 3, 0, 9
     * gives "7309" and a partial entry gives fewer characters.
     */
    private String getPin() {
    	return new StringBuffer().append(pinDigit1.getTag() == null ? "" : pinDigit1.getTag())
    		.append(pinDigit2.getTag() == null ? "" : pinDigit2.getTag())
    		.append(pinDigit3.getTag() == null ? "" : pinDigit3.getTag())
    		.append(pinDigit4.getTag() == null ? "" : pinDigit4.getTag())
    		.toString();
    }
    
    /**
     * Drops every stored digit and moves back to the first field; updateDigitViews then blanks the
     * masked text.
     */
    final void clearPin() {
    	pinDigit1.setTag(null);
    	pinDigit2.setTag(null);
    	pinDigit3.setTag(null);
    	pinDigit4.setTag(null);
    	digitIndex = 1;
    	updateDigitViews();
    }
    
    /**
     * Maps digitIndex to its field; values outside 1 to 4 fall back to the first field.
     */
    private EditText getCurrentField() {
        switch (digitIndex) {
            case 1:
                return pinDigit1;
            case 2:
                return pinDigit2;
            case 3:
                return pinDigit3;
            case 4:
                return pinDigit4;
            default:
                return pinDigit1;
        }
    }

    private void updateDigitViews() {
        switch (digitIndex) {
            case 1:
                pinDigit1.requestFocus();
            	break;
            case 2:
                pinDigit2.requestFocus();
            	break;
            case 3:
                pinDigit3.requestFocus();
            	break;
            case 4:
                pinDigit4.requestFocus();
            	break;
            default:
                pinDigit1.requestFocus();
            	break;
        }
        // Each field shows a bullet only when its tag holds a digit, so the real digit is never
        // put into the EditText text.
        pinDigit1.setText(pinDigit1.getTag() == null ? "" : Character.toString('\u2022'));
        pinDigit2.setText(pinDigit2.getTag() == null ? "" : Character.toString('\u2022'));
        pinDigit3.setText(pinDigit3.getTag() == null ? "" : Character.toString('\u2022'));
        pinDigit4.setText(pinDigit4.getTag() == null ? "" : Character.toString('\u2022'));
    }

    /**
     * Each call resets completed, swaps in the new listener and prompt, and empties the digits,
     * even if the pad is already showing; the enter animation runs only when the pad goes from
     * hidden to visible.
     */
    public void show(String text, PinPadResultsListener listener, boolean animate) {
        completed = false;
        resultsListener = listener;
        promptView.setText(text);
        clearPin();
        if (overlayView.getVisibility() != View.VISIBLE) {
            overlayView.setVisibility(View.VISIBLE);
            if (animate) {
                Animation enterAnim = AnimationUtils.loadAnimation(activity, R.anim.pin_dialog_show);
                overlayView.startAnimation(enterAnim);
            }
        }
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    /**
     * With animation, the view is hidden, the listener receives the completed flag and completed
     * is reset, all when the exit animation ends. Without animation the view is only set to GONE
     * and onPinDialogClosed is not called.
     */
    public void hide(boolean animate) {
        if (overlayView.getVisibility() == View.VISIBLE) {
            if (animate) {
                Animation exitAnim = AnimationUtils.loadAnimation(activity, R.anim.pin_dialog_hide);
                exitAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        overlayView.setVisibility(View.GONE);
                        if (resultsListener != null)
                            resultsListener.onPinDialogClosed(completed);
                        completed = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                overlayView.startAnimation(exitAnim);
            } else
                overlayView.setVisibility(View.GONE);
        }
    }

    public boolean isVisible() {
        return overlayView.getVisibility() == View.VISIBLE;
    }

    public boolean hasFirstDigit() {
        return (pinDigit1.getTag() != null);
    }

    /**
     * Clears the field before digitIndex and the one at it, then steps back one. After three
     * digits digitIndex is 4, so fields 3 and 4 are cleared and digitIndex becomes 3, and the next
     * digit refills field 3. At 1 only the first field is cleared and the index stays 1.
     */
    public void deleteDigit() {
        switch (digitIndex) {
            case 1:
                pinDigit1.setTag(null);
            	break;
            case 2:
            	pinDigit1.setTag(null);
                pinDigit2.setTag(null);
            	break;
            case 3:
            	pinDigit2.setTag(null);
                pinDigit3.setTag(null);
            	break;
            case 4:
            	pinDigit3.setTag(null);
                pinDigit4.setTag(null);
            	break;
            default:
                pinDigit1.setTag(null);
            	break;
       }
        digitIndex--;
        if (digitIndex < 1)
            digitIndex = 1;
        updateDigitViews();
    }

	@Override
	public void onClick(View view) {
		// The target field is read before the switch, so a digit button writes into whatever field
		// digitIndex points to when the press arrives.
		EditText ed = getCurrentField();
		switch (view.getId()) {
			case R.id.pinPadButton1:
				ed.setTag("1");
				break;
			case R.id.pinPadButton2:
				ed.setTag("2");
				break;
			case R.id.pinPadButton3:
				ed.setTag("3");
				break;
			case R.id.pinPadButton4:
				ed.setTag("4");
				break;
			case R.id.pinPadButton5:
				ed.setTag("5");
				break;
			case R.id.pinPadButton6:
				ed.setTag("6");
				break;
			case R.id.pinPadButton7:
				ed.setTag("7");
				break;
			case R.id.pinPadButton8:
				ed.setTag("8");
				break;
			case R.id.pinPadButton9:
				ed.setTag("9");
				break;
			case R.id.pinPadButton0:
				ed.setTag("0");
				break;
			// Delete and cancel return early, so digitIndex is not advanced and the PIN is not
			// checked.
			case R.id.pinPadDelete:
				deleteDigit();
				return;
			case R.id.pinPadCancel:
				// Cancel is ignored unless setCancellable(true) was called; the animated hide then
				// reports the current completed flag.
				if (cancellable)
					hide(true);
				return;
		}
		
		// After the fourth digit digitIndex would reach 5, so it is held at 4 and the joined
		// digits go to verifyPin; resultsListener must already have been set by show.
		digitIndex++;
		if (digitIndex > 4) {
			digitIndex = 4;
			if (resultsListener.verifyPin(getPin())) {
				// An accepted PIN closes the pad and marks it completed only on a non-cancellable
				// pad. On a cancellable pad nothing else happens and the four digits stay filled.
				if (!cancellable) {
					cancellable = false;
                    completed = true;
					hide(true);
				}
			} else
				startResetTask();
		}
		
		// Focus and masks are refreshed after every digit press, including the fourth.
		updateDigitViews();
	}	
}
