package tcs;

/**
 * Receives what the push channel reports.
 */
public interface PushListener {

    void onStatusChanged(String value);

    void onStateReported(String value);

    void onResultReceived(String value);
}
