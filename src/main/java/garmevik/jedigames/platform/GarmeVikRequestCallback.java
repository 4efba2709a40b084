/*
 * Result callback of a request; onSuccess may throw JSONException while it parses the message.
 */
package garmevik.jedigames.platform;

import org.json.JSONException;

public interface GarmeVikRequestCallback {
	public void onSuccess(String msg) throws JSONException;
	public void onError(String msg);
}
