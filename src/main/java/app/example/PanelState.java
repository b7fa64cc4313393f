/*
 * Three display states: nothing shown, indicator shown, panel open.
 */
package app.example;

public enum PanelState {
    NOTHING_SHOWN, INDICATOR_SHOWN, PANEL_OPEN
}
