package it.datamove.differenziatisdk.network;

/**
 * Callback of one request made through NetworkInterface (or of a ServiceInterface call built on
 * it). Every method does nothing by default, so subclasses override only what they need and may
 * still call super. NetworkInterface calls exactly one of them, on the main thread.
 */
public class RunnableResponse<T> {

    public RunnableResponse() {
    }

    /**
     * The request succeeded; data is the result (for raw requests, the body, "" when empty).
     */
    public void success(T data) {
    }

    /**
     * The request failed: statusCode is the HTTP status with message the error body, or a negative
     * code with a readable message when no answer came.
     */
    public void failure(int statusCode, String message) {
    }

    /**
     * The server answered 304: the data the client already holds is still current.
     */
    public void notModified() {
    }
}
