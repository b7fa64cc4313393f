/*
 * Callback pair through which UpdateTask reports a fetched UpdateInfo or an UpdateError.
 */
package app.example;

public interface UpdateCallbacks {
    public interface Listener {
        void onSuccess(UpdateInfo info);
        void onError(UpdateError error);
    }
}
