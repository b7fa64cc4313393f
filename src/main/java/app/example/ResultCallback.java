package app.example;

/** A step that starts work and hears its result; failed is true when the work did not succeed. */
public interface ResultCallback<T> {

    void start();

    void onResult(boolean failed, T result);
}
