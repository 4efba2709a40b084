/*
 * Callback that receives the username and password of an account picked from a list.
 */
package garmevik.jedigames.platform;

public interface GarmeVikListAccChoose {
   public void chooseAcc(String username, String passwd);
}
