/*
 * Where a drag position lies relative to two snap targets.
 */
package com.quadalix.seltania.v2.components.slidingpanels.util;

public enum PointPositionType
{
	NearToLeftTarget,
	NearToRightTarget,
	OutsideTargetsToTheLeft,
	OutsideTargetsToTheRight,
	AtTheCenter
}
