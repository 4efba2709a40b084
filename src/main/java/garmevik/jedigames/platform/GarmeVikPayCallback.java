/*
 * A single-method interface, so the caller can supply it as an anonymous class.
 */
package garmevik.jedigames.platform;

/**
 * Receives a pay result: code 0 is paid, and the second value is the page's message.
 */
public interface GarmeVikPayCallback {
    void callback(int code, String msg);
}
