package galmetia.resources;

/**
 * A stream of feedback to the user (sounds, music) that the user can switch on and off.
 */
public abstract class BaseFeedbackStream {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    /**
     * Flips the flag without going through setEnabled, and returns the new state.
     */
    public boolean toggle() {
        enabled = !enabled;
        return enabled;
    }
}
