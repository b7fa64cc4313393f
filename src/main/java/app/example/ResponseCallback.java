package app.example;

/**
 * Result of one AsyncHttpPost request, delivered on the main thread in the order
 * onStart, then onSuccess (a 2xx reply, with its body) or onFailure (no reply or another status),
 * then onFinish.
 */
public abstract class ResponseCallback {

    public void onStart() {
    }

    public abstract void onSuccess(byte[] response);

    public void onFailure() {
    }

    public void onFinish() {
    }
}
