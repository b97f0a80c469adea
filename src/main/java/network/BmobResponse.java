/*
 * Envelope that Gson fills from each decrypted reply: a status with a code and message, and a body
 * passed on as JSON. toString needs both status and body to be non-null.
 */
package network;

import com.google.gson.JsonElement;

public class BmobResponse {

	public JsonElement body;
	public ResponseStatus status;

	public JsonElement getBody() {
		return body;
	}

	public ResponseStatus getStatus() {
		return status;
	}
	
	/**
	 * Returns result.
	 */
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("result: ");
		sb.append("code=" + status.code);
		sb.append(", message=" + status.message);
		sb.append(", data=" + body.toString());
		return sb.toString();
	}

}
