// Stand-in for the channel aggregator's API (prj.chameleon.util): builds the JSON a channel login hands the game.
package prj.chameleon.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {
    public static JSONObject makeLoginResponse(String uid, String name, String sessionId, String channel,
                                               Boolean newUser, String others) {
        try {
            return new JSONObject().put("uid", uid).put("name", name).put("session_id", sessionId)
                    .put("channel", channel).put("new_user", newUser).put("others", others);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
