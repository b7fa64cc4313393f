/*
 * Callback type whose one method, onLoad, takes no arguments and returns nothing.
 */
package app.example;

public interface OnLoadListener {
    void onLoad();
}
