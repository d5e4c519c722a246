/*
 * Holds a single lock flag set from the constructor argument.
 */
package fr.zalritia.core.process.animationMarketing;

public class SynchronisationLockResult {
    public boolean lock = true;

    public SynchronisationLockResult(boolean lockResult) {
        this.lock = lockResult;
    }
}
