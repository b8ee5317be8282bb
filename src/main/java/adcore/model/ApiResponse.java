/*
 * Parses the server's JSON reply. A missing or non-numeric code throws JSONException, while a
 * missing message becomes an empty string and missing data becomes null.
 */
package adcore.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端的统一应答：code为0表示成功
 */
public class ApiResponse {

    public final int code;
    public final String message;
    public final JSONObject data;

    public ApiResponse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        this.code = json.getInt("code");
        this.message = json.optString("message");
        this.data = json.optJSONObject("data");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
