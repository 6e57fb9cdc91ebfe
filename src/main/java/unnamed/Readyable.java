/*
 * Contract for objects that report readiness and accept a state listener.
 */
package unnamed;

public interface Readyable {
    boolean isReady();
    void setStateListener(StateListener l);
}
