/*
 * Callback for an asynchronous answer; a failure is ignored unless the implementer overrides
 * onFailed.
 */
package fr.zalritia.core;

/**
 * Callback receiving the answer of an asynchronous request.
 */
public interface GetResponse<T> {
    void onResponse(T response);

    /**
     * No answer could be had; the reason is for the log or the user.
     */
    default void onFailed(String reason) {
    }
}
