/*
 * Single-method callback that hands back a status string and a message.
 */
package garmevik.jedigames.platform;

public interface GarmeVikCerficationCallback {
  void resutl(String stat, String message);
}
