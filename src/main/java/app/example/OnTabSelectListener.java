package app.example;

/**
 * Listener given to SlidingTabLayout.setOnTabSelectListener; it has no methods.
 */
public interface OnTabSelectListener {
}
