package com.quadalix.seltania.v2.components.slidingpanels.util;

/**
 * The side panels of the main slider whose visibility is reported to the slider's callback.
 */
public enum SliderPanel {
    PANEL_START,
    PANEL_END
}
