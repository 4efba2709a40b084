/*
 * Callback pair for the saved-account list: one picks an account together with its password, the
 * other deletes the row at the given position.
 */
package garmevik.jedigames.platform;

/**
 * Row actions of the saved-account list.
 */
public interface DropdownListCallback {
    void chooseCallback(String account, String pwd);

    void deleteCallback(String account, int position);
}
