package tcs;

/**
 * The push channel; it hands what arrives to the one listener set.
 */
public class PushManager {

    private PushListener listener;

    /**
     * This replaces any earlier listener, and null clears it.
     */
    public synchronized void setListener(PushListener listener) {
        this.listener = listener;
    }
}
