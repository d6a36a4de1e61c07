/*
 * Panel layout mode with a fixed integer code: 0 and 1 map both ways, any other code gives
 * UNDEFINED, which encodes as 2.
 */
package com.quadalix.seltania.v2.components.slidingpanels.util;

public enum PanelsMode
{
	MODE_THREE_PANELS,
	MODE_FOUR_PANELS,
	UNDEFINED;


	public static PanelsMode fromValue(int value)
	{
		switch (value)
		{
			case 0 : return MODE_THREE_PANELS;
			case 1 : return MODE_FOUR_PANELS;
		}
		return UNDEFINED;
	}

	public int toValue()
	{
		switch (this)
		{
			case MODE_THREE_PANELS : return 0;
			case MODE_FOUR_PANELS: return 1;
		}
		return 2;
	}
}
