/*
 * Holds a tracker's type, package name and minimum version as read from JSON; it has only getters,
 * so the values cannot be changed through this class.
 */
package ir.tapsell.sdk.network.suggestion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tracker implements Serializable {
	@SerializedName("type")
	private Integer type;

	@SerializedName("packageName")
	private String packageName;

	@SerializedName("minVersion")
	private Integer minVersion;

	public String getPackageName() {
		return packageName;
	}

	public Integer getMinVersion() {
		return minVersion;
	}

	public Integer getType() {
		return type;
	}
}
