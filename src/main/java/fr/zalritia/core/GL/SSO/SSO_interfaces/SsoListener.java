/*
 * Callback pair: a typed result on success, or the throwable on failure.
 */
package fr.zalritia.core.GL.SSO.SSO_interfaces;

/** Result of a call to the store group's sign-in service through GL_SSO_Bridge. */
public interface SsoListener<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
