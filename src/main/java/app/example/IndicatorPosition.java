/*
 * Six indicator placements: the four corners and the left and right middles.
 */
package app.example;

public enum IndicatorPosition {
    TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT
}
