/*
 * Callback that receives a key and its new string value.
 */
package app.listener;

public interface StringListener {
    void onStringChanged(String key, String value);
}
