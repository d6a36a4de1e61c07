/*
 * Draws an analog clock and lets the user set a 24-hour time by dragging its hour and minute
 * hands. The time lives in two float counters, one counting hours and one counting five-minute
 * steps. The touch handlers change these counters one step at a time, and onDraw rotates the hand
 * images from them and picks the AM or PM image set from the current hour. The hit tests and drag
 * maths read the centre, the scale and the pressed-image bounds that onDraw sets. Listeners hear
 * of each step, each move event and each release.
 */
package com.quadalix.seltania.widgets.clock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadalix.seltania.R;

public class DraggableAnalogClock extends View {

    /**
     * Thresholds are tangents: 0.25 is about 14 degrees and 0.27 about 15 degrees between the
     * touch and the hand; below that a move does not step the hand.
     */
    private static final double HOUR_DRAG_THRESHOLD   = 0.25;
    private static final double MINUTE_DRAG_THRESHOLD = 0.27;

    private DayState dayState;
    /**
     * Hour in whole steps, kept within (-24, 24) by the step methods; a negative value counts back
     * from 24, so -1 reads as hour 23.
     */
    private float    hourTurns;
    /**
     * Minute position in five-minute steps, kept within (-12, 12); -1 reads as 55 minutes.
     */
    private float    minuteTurns;

    /**
     * The pressed images are drawn out along each hand, and their bounds also serve as the hand
     * hit areas for touches and drags.
     */
    private Drawable hourHandPressed;
    private Drawable minuteHandPressed;
    private Drawable hourHand;
    private Drawable minuteHand;

    /**
     * Set when a touch down hits the hand and cleared on up or cancel; while set, moves drag that
     * hand and updateDrawables keeps its pressed images.
     */
    private boolean hourTouched;
    private boolean minuteTouched;

    private Drawable hub;
    private Drawable face;

    private TimeChangeListener timeChangeListener;
    private HandMoveListener   handMoveListener;
    private TouchUpListener    touchUpListener;

    private Resources resources;
    private int centerX;
    private int centerY;
    /**
     * Touch-down point mapped back into unscaled clock coordinates, so it can be compared with
     * drawable bounds set before the canvas scaling.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Canvas scale from the last draw, below 1 only when the view is smaller than the face.
     */
    private float drawScale = 1f;

    public DraggableAnalogClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableAnalogClock(Context context) {
        super(context);
        resources = context.getResources();
        updateDrawables();
        faceWidth = face.getIntrinsicWidth();
        faceHeight = face.getIntrinsicHeight();
    }

    public DraggableAnalogClock(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        resources = context.getResources();
        updateDrawables();
        faceWidth = face.getIntrinsicWidth();
        faceHeight = face.getIntrinsicHeight();

        // onDraw recomputes these sizes and the centre from the current layout before every draw.
        viewWidth = getRight() - getLeft();
        viewHeight = getBottom() - getTop();

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    // Tangent of the angle between the touch point and the rect centre, seen from the clock centre.
    private double tangentToRect(int x, int y, Rect rect) {
        int d1x = centerX - x;
        int d1y = centerY - y;
        int d2x = centerX - rect.centerX();
        int d2y = centerY - rect.centerY();
        double tangent = 0;
        // Cross product over dot product of the two centre-based vectors gives the tangent. With y
        // pointing down, a positive value means the touch lies counterclockwise of the rect on
        // screen. Example: centre (100,100), touch (110,60), rect centre (100,60) give
        // d1=(-10,40), d2=(0,40), cross -400, dot 1600, tangent -0.25. Past 90 degrees the dot
        // turns negative and the sign flips; at exactly 90 degrees the result is 0.
        double dotProduct = d1x * d2x + d1y * d2y;
        if (dotProduct != 0) {
            tangent = (d1x * d2y - d1y * d2x) / dotProduct;
        }
        return tangent;
    }

    /**
     * Rotates the rect's centre about the clock centre by rotation degrees, clockwise on screen,
     * and keeps its size, so bounds laid out for the upright hand follow the drawn hand. Example:
     * centre (100,100), rect centred at (100,60) and 90 degrees give a new centre of (140,100).
     */
    private Rect rotatedBounds(float rotation, Rect ref) {
        double angle = Math.toRadians(rotation);
        int dx = centerX - ref.centerX();
        int dy = centerY - ref.centerY();
        // These locals shadow the centre fields, so the field values below are read through the
        // qualified this.
        int centerX = (int) (dx * Math.cos(angle) - dy * Math.sin(angle));
        int centerY = (int) (dx * Math.sin(angle) + dy * Math.cos(angle));
        int l = DraggableAnalogClock.this.centerX - centerX - ref.width() / 2;
        int t = DraggableAnalogClock.this.centerY - centerY - ref.height() / 2;
        int r = DraggableAnalogClock.this.centerX - centerX + ref.width() / 2;
        int b = DraggableAnalogClock.this.centerY - centerY + ref.height() / 2;
        return new Rect(l, t, r, b);
    }

    /**
     * Reloads the face, hub and hand images only on the first call or when getDayState differs
     * from the cached dayState. A hand that is still held keeps its pressed images, which come
     * from the same resources for AM and PM.
     */
    private void updateDrawables() {
        DayState oldState = getDayState();
        if (dayState == null || dayState != oldState) {
            if (oldState == DayState.PM) {
                face = resources.getDrawable(R.drawable.clock_pm_military_face);
                hub = resources.getDrawable(R.drawable.clock_pm_house);
                if (hourTouched) {
                    setHourHandPressed();
                }
                else {
                    hourHandPressed = resources.getDrawable(R.drawable.clock_house_blue_blur);
                    hourHand = resources.getDrawable(R.drawable.clock_pm_hour_hand);
                }
                if (minuteTouched) {
                    setMinuteHandPressed();
                }
                else {
                    minuteHandPressed = resources.getDrawable(R.drawable.clock_house_blue_blur);
                    minuteHand = resources.getDrawable(R.drawable.clock_pm_minute_hand);
                }
            }
            else if (oldState == DayState.AM) {
                face = resources.getDrawable(R.drawable.clock_am_military_face);
                hub = resources.getDrawable(R.drawable.clock_am_house);
                hourHandPressed = resources.getDrawable(R.drawable.clock_house);
                if (hourTouched) {
                    setHourHandPressed();
                }
                else {
                    hourHandPressed = resources.getDrawable(R.drawable.clock_house);
                    hourHand = resources.getDrawable(R.drawable.clock_am_hour_hand);
                }
                if (minuteTouched) {
                    setMinuteHandPressed();
                }
                else {
                    minuteHandPressed = resources.getDrawable(R.drawable.clock_house);
                    minuteHand = resources.getDrawable(R.drawable.clock_am_minute_hand);
                }
            }

            // Caching the state here stops the reload on the next draw.
            dayState = oldState;
        }
    }

    /**
     * Steps the hour hand by one hour per move event when the touch is far enough from it. A touch
     * counterclockwise of the hand steps it back and a touch clockwise steps it forward. The view
     * redraws and the move listener is told even when there is no step.
     */
    private void handleHourDrag(MotionEvent event) {
        float hourAngle = getHourAngle();
        Rect pressedHourHandBounds = hourHandPressed.getBounds();
        // For hours 12 to 23 getHourAngle passes 360 degrees but lands where the 12-hour position
        // would.
        Rect hourBounds = rotatedBounds(hourAngle, pressedHourHandBounds);
        double tangent = tangentToRect((int) event.getX(),
                                       (int) event.getY(),
                                       hourBounds);
        if (Math.abs(tangent) > HOUR_DRAG_THRESHOLD && tangent > 0) {
            stepHourBackward();
        }
        else if (Math.abs(tangent) > HOUR_DRAG_THRESHOLD && tangent < 0) {
            stepHourForward();
        }
        invalidate();
        if (handMoveListener != null)
            handMoveListener.onHandMoved();
    }

    /**
     * The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    private boolean containsTouch(Rect bounds) {
        return bounds.left < touchDownX && bounds.right > touchDownX && bounds.top < touchDownY
                && bounds.bottom > touchDownY;
    }

    /**
     * The face sizes feed onMeasure and the hit-area offsets; the view sizes give the centre.
     */
    private int viewWidth, viewHeight, faceWidth, faceHeight;

    private void setHourHandPressed() {
        hourHandPressed = resources.getDrawable(R.drawable.clock_house_blur);
        hourHand = resources.getDrawable(R.drawable.clock_am_hour_hand_pressed);
    }

    /**
     * When a step carries the minute hand across the full hour, the hour is stepped in the same
     * direction, carrying the change over the hour.
     */
    private void handleMinuteDrag(MotionEvent event) {
        // Minutes are read before stepping so that a wrap past the hour can be spotted afterwards.
        int minutesBefore = getMinutes();
        Rect minuteBounds = rotatedBounds(getMinuteAngle(), minuteHandPressed.getBounds());
        double tangent = tangentToRect((int) event.getX(),
                                       (int) event.getY(),
                                       minuteBounds);
        if (Math.abs(tangent) > MINUTE_DRAG_THRESHOLD && tangent > 0) {
            stepMinuteBackward();
            // A backward step that wraps the minutes past the full hour also steps the hour back.
            if (getMinutes() > minutesBefore) {
                stepHourBackward();
            }
        }
        else if (Math.abs(tangent) > MINUTE_DRAG_THRESHOLD && tangent < 0) {
            stepMinuteForward();
            // Forward wrap: minuteTurns 11 (55 minutes) becomes 12 % 12 = 0, and since 0 < 55 the
            // hour is carried forward.
            if (getMinutes() < minutesBefore) {
                stepHourForward();
            }
        }
        invalidate();
        if (handMoveListener != null)
            handMoveListener.onHandMoved();
    }

    private void setMinuteHandPressed() {
        minuteHandPressed = resources.getDrawable(R.drawable.clock_house_blur);
        minuteHand = resources.getDrawable(R.drawable.clock_am_minute_hand_pressed);
    }

    /**
     * One step is five minutes; Java's % keeps the sign, so negative values stay negative and
     * getMinutes folds them back.
     */
    private void stepMinuteForward() {
        minuteTurns = (minuteTurns + 1) % 12;
        notifyTimeChanged();
    }

    /**
     * From 0 this gives -1, which reads as 55 minutes.
     */
    private void stepMinuteBackward() {
        minuteTurns = (minuteTurns - 1) % 12;
        notifyTimeChanged();
    }

    /**
     * Hour steps wrap at 24 in the same way; getHour reads -1 as hour 23.
     */
    private void stepHourForward() {
        hourTurns = (hourTurns + 1) % 24;
        notifyTimeChanged();
    }

    private void stepHourBackward() {
        hourTurns = (hourTurns - 1) % 24;
        notifyTimeChanged();
    }

    /**
     * Fired once per step, so a minute step that carries into the hour fires twice.
     */
    private void notifyTimeChanged() {
        if (timeChangeListener != null) {
            timeChangeListener.onTimeChanged();
        }
    }

    /**
     * Twelve steps make one full turn; 20 minutes is 4 steps, or 120 degrees.
     */
    private float getMinuteAngle() {
        return minuteTurns / 12f * 360f;
    }

    /**
     * Twelve hour steps make one turn; hour 15 gives 450 degrees, drawn the same as 3 o'clock.
     */
    private float getHourAngle() {
        return hourTurns / 12 * 360;
    }

    /**
     * The hit area is the pressed minute image's last-drawn bounds, moved toward the centre by a
     * tenth of the face height times 1.1 and then rotated with the hand. A 305-pixel face gives
     * 305/10 = 30 in integer maths, times 1.1 = 33 pixels.
     */
    private boolean isMinuteHandHit() {
        Rect pressedBounds = minuteHandPressed.getBounds();
        pressedBounds.bottom += (faceHeight / 10 * 1.1);
        pressedBounds.top += (faceHeight / 10 * 1.1);
        Rect hit = rotatedBounds(getMinuteAngle(), pressedBounds);
        return containsTouch(hit);
    }

    /**
     * Same as the minute test with a shift of a tenth of the face height, e.g. 30 pixels for a
     * 305-pixel face.
     */
    private boolean isHourHandHit() {
        Rect pressedBounds = hourHandPressed.getBounds();
        pressedBounds.bottom += faceHeight / 10;
        pressedBounds.top += faceHeight / 10;
        Rect hit = rotatedBounds(getHourAngle(), pressedBounds);
        return containsTouch(hit);
    }

    /**
     * The hour is stored as given; minutes become five-minute steps, so 40 gives 8 steps and 62
     * gives 12.4 % 12 = 0.4, read back as 2 minutes. No listener is notified.
     */
    public void setTime(float hour, float minutes) {
        hourTurns = hour;
        minuteTurns = (minutes / 5) % 12;
        invalidate();
    }

    /**
     * Negative steps are folded by getHour first, so -1 (hour 23) counts as PM.
     */
    public DayState getDayState() {
        int hour = getHour();
        return hour >= 12 ? DayState.PM : DayState.AM;
    }

    public int getHour() {
        // The cast truncates, so a fractional hour from setTime, such as 7.5, reads as 7.
        int hour = (int) (hourTurns >= 0 ? hourTurns : hourTurns + 24);
        return hour;
    }

    public int getMinutes() {
        // Example: minuteTurns -3 reads as 5 * 9 = 45.
        int minutes = (int) (5 * (minuteTurns >= 0 ? minuteTurns : minuteTurns + 12));
        return minutes;
    }

    public TimeChangeListener getTimeChangeListener() {
        return timeChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs before the face size is read, because a day-state change can swap the face image.
        updateDrawables();

        faceWidth = face.getIntrinsicWidth();
        faceHeight = face.getIntrinsicHeight();

        viewWidth = getRight() - getLeft();
        viewHeight = getBottom() - getTop();

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        int availW = viewWidth;
        int availH = viewHeight;

        int w = face.getIntrinsicWidth();
        int h = face.getIntrinsicHeight();
        boolean scaled = false;
        drawScale = 1f;
        // Only shrinks: a 200x150 view with a 400x300 face gives a scale of 0.5 about the centre,
        // and touches are later divided by drawScale.
        if (availW < w || availH < h) {
            scaled = true;
            float scale = Math.min((float) availW / (float) w, (float) availH / (float) h);
            drawScale = scale;
            canvas.save();
            canvas.scale(scale, scale, centerX, centerY);
        }

        // Every image is centred on the view centre and rotated about it, so each hand image is
        // drawn upright as it would be at 12 o'clock.
        face.setBounds(centerX - w / 2, centerY - h / 2,
                       centerX + w / 2, centerY + h / 2);
        face.draw(canvas);

        canvas.save();
        canvas.rotate(getHourAngle(), centerX, centerY);
        w = hourHand.getIntrinsicWidth();
        h = hourHand.getIntrinsicHeight();
        hourHand.setBounds(centerX - w / 2, centerY - h / 2,
                           centerX + w / 2, centerY + h / 2);
        hourHand.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.rotate(getMinuteAngle(), centerX, centerY);
        w = minuteHand.getIntrinsicWidth();
        h = minuteHand.getIntrinsicHeight();
        minuteHand.setBounds(centerX - w / 2, centerY - h / 2,
                             centerX + w / 2, centerY + h / 2);
        minuteHand.draw(canvas);
        canvas.restore();

        canvas.save();
        w = hourHandPressed.getIntrinsicWidth();
        h = hourHandPressed.getIntrinsicHeight();
        // These bounds are replaced after the rotate below; the later ones are what the hit tests
        // read.
        hourHandPressed.setBounds(centerX - w / 2, centerY - h / 2,
                                      centerX + w / 2, centerY + h / 2);
        canvas.rotate(getHourAngle(), centerX, centerY);
        // Moves the pressed hour image up the hand by a third of the hour-hand height, so it sits
        // on the hand in unrotated space; the hit tests rotate these same bounds.
        hourHandPressed.setBounds(
                centerX - w / 2,
                centerY - h / 2 - hourHand.getIntrinsicHeight() / 3,
                centerX + w / 2,
                centerY + h / 2 - hourHand.getIntrinsicHeight() / 3);
        hourHandPressed.draw(canvas);
        canvas.restore();

        canvas.save();
        w = minuteHandPressed.getIntrinsicWidth();
        h = minuteHandPressed.getIntrinsicHeight();
        canvas.rotate(getMinuteAngle(), centerX, centerY);

        // The pressed minute image sits further out, shifted by the minute-hand height divided by
        // 2.5.
        minuteHandPressed.setBounds(centerX - w / 2,
                                    centerY - h / 2 - (int) (minuteHand.getIntrinsicHeight() / 2.5),
                                    centerX + w / 2,
                                    centerY + h / 2 - (int) (minuteHand.getIntrinsicHeight() / 2.5));
        minuteHandPressed.draw(canvas);
        canvas.restore();

        // The hub is drawn last, so it covers the point where the hands meet.
        w = hub.getIntrinsicWidth();
        h = hub.getIntrinsicHeight();
        hub.setBounds(centerX - w / 2, centerY - h / 2,
                      centerX + w / 2, centerY + h / 2);
        hub.draw(canvas);
        // Pairs with the save in the scaling branch; every other save is restored in place.
        if (scaled) {
            canvas.restore();
        }
    }

    /**
     * Starts from the face's intrinsic size and shrinks it evenly to fit any bounded side.
     * Example: a 400x300 face with width limited to 200 and height to 500 gives scaleW 0.5, scaleH
     * 1, scale 0.5, so the view asks for 200x150. An UNSPECIFIED side never limits the scale.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float scaleW = 1.0f;
        float scaleH = 1.0f;
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < faceWidth) {
            scaleW = (float) widthSize / (float) faceWidth;
        }
        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < faceHeight) {
            scaleH = (float) heightSize / (float) faceHeight;
        }
        float scale = Math.min(scaleW, scaleH);

        int w = resolveSize((int) (faceWidth * scale), widthMeasureSpec);
        int h = resolveSize((int) (faceHeight * scale), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handled = true;
                // Maps the touch back through the canvas scale about the centre: with drawScale
                // 0.5 and a centre at 100, x 120 maps to 140.
                touchDownX = centerX + (event.getX() - centerX) / drawScale;
                touchDownY = centerY + (event.getY() - centerY) / drawScale;
                // One press can hit both hands, and each then follows the drag. Returning true for
                // down keeps the later move and up events coming.
                if (isMinuteHandHit()) {
                    minuteTouched = true;
                    setMinuteHandPressed();
                    invalidate();
                }
                if (isHourHandHit()) {
                    hourTouched = true;
                    setHourHandPressed();
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                handled = true;
                // The hour is handled before the minute, so a minute wrap in the same event adds
                // to any hour step.
                if (hourTouched) {
                    handleHourDrag(event);
                }
                if (minuteTouched) {
                    handleMinuteDrag(event);
                }
                break;

            // Up and cancel restore the unpressed images for the current AM/PM and clear both touch flags.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handled = true;

                // Uses the day state after the drag, so a drag that crossed noon shows the
                // matching image set.
                if (getDayState() == DayState.PM) {
                    minuteHandPressed = resources.getDrawable(R.drawable.clock_house_blue_blur);
                    hourHandPressed = resources.getDrawable(R.drawable.clock_house_blue_blur);
                    minuteHand = resources.getDrawable(R.drawable.clock_pm_minute_hand);
                    hourHand = resources.getDrawable(R.drawable.clock_pm_hour_hand);
                }
                else {
                    minuteHandPressed = resources.getDrawable(R.drawable.clock_house);
                    hourHandPressed = resources.getDrawable(R.drawable.clock_house);
                    minuteHand = resources.getDrawable(R.drawable.clock_am_minute_hand);
                    hourHand = resources.getDrawable(R.drawable.clock_am_hour_hand);
                }
                hourTouched = false;
                minuteTouched = false;
                if (touchUpListener != null)
                    touchUpListener.onTouchUp();
                invalidate();
                break;
            default:
                // Any other action code falls through to View's own handling.
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    public void setHandMoveListener(HandMoveListener handMoveListener) {
        this.handMoveListener = handMoveListener;
    }

    public void setTimeChangeListener(TimeChangeListener timeChangeListener) {
        this.timeChangeListener = timeChangeListener;
    }

    public void setTouchUpListener(TouchUpListener touchUpListener) {
        this.touchUpListener = touchUpListener;
    }

    /**
     * getDayState computes this from the hour on each call; the dayState field caches the value
     * last used to pick images.
     */
    public static enum DayState {
        AM, PM
    }

    /**
     * Fired after every move event while a hand is held, whether or not it stepped.
     */
    public static interface HandMoveListener {
        void onHandMoved();
    }

    public static interface TimeChangeListener {
        void onTimeChanged();
    }

    /**
     * Fired on each release or cancel, after the images are reset.
     */
    public static interface TouchUpListener {
        void onTouchUp();
    }
}
