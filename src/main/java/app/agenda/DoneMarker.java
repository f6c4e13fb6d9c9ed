/*
 * Holds a named done flag and serializes it to JSON.
 */
package app.agenda;

import org.json.JSONException;
import org.json.JSONObject;

public final class DoneMarker {

    public String name;
    public boolean done;

    public DoneMarker(String str, boolean z) {
        name = str;
        done = z;
    }

    /**
     * done is written only when true, so a missing key means false; JSON errors are rethrown
     * unchecked.
     */
    public final JSONObject toJson(){
        JSONObject _json = new JSONObject();
        try {

            _json.put("name", this.name);
            if (done) {
                _json.put("done", this.done);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return _json;
    }

    public String toString() {
        return toJson().toString();
    }

}
