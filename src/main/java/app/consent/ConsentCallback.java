package app.consent;

/** Generic callback for consent flow messages. */
public interface ConsentCallback {
    /**
     * Receives text messages from the consent flow. It has a single method, so a lambda can
     * implement it.
     */
    void onMessage(String msg);
}
