/*
 * Slider states, each with a fixed integer code for storing and restoring: phone states use 0 to
 * 3, tablet portrait states 4 to 6, and tablet landscape states 7 and 8.
 */
package com.quadalix.seltania.v2.components.slidingpanels.util;

public enum SliderState
{
	PHONE_SHOWING_START,
	PHONE_SHOWING_START_EXTENDED,
	PHONE_SHOWING_CENTER,
	PHONE_SHOWING_END,
	TABLET_PORTRAIT_SHOWING_START,
	TABLET_PORTRAIT_SHOWING_RIGHT,
	TABLET_PORTRAIT_SHOWING_END,
	TABLET_LANDSCAPE_SHOWING_START,
	TABLET_LANDSCAPE_SHOWING_END,
	UNDEFINED;


	public static SliderState fromValue(int value)
	{
		switch (value)
		{
			case 0 : return PHONE_SHOWING_START;
			case 1 : return PHONE_SHOWING_START_EXTENDED;
			case 2 : return PHONE_SHOWING_CENTER;
			case 3 : return PHONE_SHOWING_END;
			case 4 : return TABLET_PORTRAIT_SHOWING_START;
			case 5 : return TABLET_PORTRAIT_SHOWING_RIGHT;
			case 6 : return TABLET_PORTRAIT_SHOWING_END;
			case 7 : return TABLET_LANDSCAPE_SHOWING_START;
			case 8 : return TABLET_LANDSCAPE_SHOWING_END;
		}
		// Any code outside 0 to 8, negatives included, decodes to UNDEFINED.
		return UNDEFINED;
	}

	public int toValue()
	{
		switch (this)
		{
			case PHONE_SHOWING_START : return 0;
			case PHONE_SHOWING_START_EXTENDED : return 1;
			case PHONE_SHOWING_CENTER : return 2;
			case PHONE_SHOWING_END : return 3;
			case TABLET_PORTRAIT_SHOWING_START : return 4;
			case TABLET_PORTRAIT_SHOWING_RIGHT : return 5;
			case TABLET_PORTRAIT_SHOWING_END : return 6;
			case TABLET_LANDSCAPE_SHOWING_START : return 7;
			case TABLET_LANDSCAPE_SHOWING_END : return 8;
		}
		// UNDEFINED encodes as 111, which fromValue maps back to UNDEFINED, so that state
		// round-trips too.
		return 111;
	}
}
