package fr.zalritia.core;

/**
 * Callback receiving the answer of an asynchronous request.
 */
public interface GetResponse<T> {
    void onResponse(T response);
}
