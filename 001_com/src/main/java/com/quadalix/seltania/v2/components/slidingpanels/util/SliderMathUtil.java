package com.quadalix.seltania.v2.components.slidingpanels.util;

/**
 * The targets may be passed in either order; the outside checks compare against both.
 */
public class SliderMathUtil
{
	// Flings faster than this favour the target lying in the fling direction
	public static final float SPEED_THRESHOLD = 200.0F;

	// Given the current position of the drawer and the two target options,
	// classifies this point as outside the targets (left or right), nearer to one of them, or at the center
	public static PointPositionType classifyPosition(float position, float velocityX, float targetFlagLeft, float targetFlagRight)
	{
		// First, check to see if this is not within the target areas
		if (position < targetFlagLeft && position < targetFlagRight)
			return PointPositionType.OutsideTargetsToTheLeft;
		else if (position > targetFlagLeft && position > targetFlagRight)
			return PointPositionType.OutsideTargetsToTheRight;

		// If we're here, we're in between targets.

		float leftDist = Math.abs(targetFlagLeft - position);
		float rightDist = Math.abs(targetFlagRight - position);

		// For a "sticky" slide, if the user is flicking, the distance to the target behind the flick is tripled
		if (Math.abs(velocityX) > SPEED_THRESHOLD)
		{
			// With equal distances the fling is ignored, so the result stays AtTheCenter.
			if (leftDist != rightDist)
			{
				// user is flicking to the right
				if (velocityX > 0)
					leftDist *= 3;
				else
					// user is flicking to the left
					rightDist *= 3;
			}
		}

		// Example: targets 0 and 100, position 40, velocityX 500. leftDist becomes 120 against
		// rightDist 60, so the result is NearToRightTarget.
		if (leftDist < rightDist)
		{
			return PointPositionType.NearToLeftTarget;           // position is closer to left target than right target
		}
		else if (leftDist > rightDist)
		{
			return PointPositionType.NearToRightTarget;          // position is closer to right target than left target
		}
		else
		{
			return PointPositionType.AtTheCenter;
		}
	}

	/**
	 * Both the distance and the velocity are taken by magnitude, so direction never changes the
	 * result.
	 */
	public static long computeDuration(int distanceInPx, float initialVelocity)
	{
		// Slow or zero velocities count as 400, which also avoids dividing by zero.
		initialVelocity = Math.max(Math.abs(initialVelocity), 400);

		float duration = Math.abs(distanceInPx) / initialVelocity;
		// Example: 600px at 1000 gives 0.6, so 60. 30px at 1000 gives 0.03, raised to 0.15, so 15,
		// the smallest possible result.
		duration = Math.max(duration, 0.15f);
		duration *= 100; // scale the ratio into a duration
		return (long) duration;
	}
}
