package network;

import a.o_2;

public class BmobResponse {

	public o_2 body;
	public ResponseStatus status;

	public o_2 getBody() {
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
