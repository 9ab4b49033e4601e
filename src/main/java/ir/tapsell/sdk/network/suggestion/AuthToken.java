/*
 * Holds the token string read from the JSON field "token"; it has only a getter.
 */
package ir.tapsell.sdk.network.suggestion;

import com.google.gson.annotations.SerializedName;

public class AuthToken {
	@SerializedName("token")
	private String token;

	public String getToken() {
		return token;
	}
}
