/*
 * Status part of a reply; doRequest treats code 200 as success.
 */
package network;

public class ResponseStatus {

	public int code;
	public String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

}
