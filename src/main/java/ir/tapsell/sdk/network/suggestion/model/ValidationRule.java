/*
 * Holds the rule Suggestion.isValid applies: type 2 checks whether packageName is installed, type
 * 3 also compares its version with minVersion.
 */
package ir.tapsell.sdk.network.suggestion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValidationRule implements Serializable {
	@SerializedName("type")
	private Integer type;

	@SerializedName("packageName")
	private String packageName;

	@SerializedName("minVersion")
	private Integer minVersion;

	public Integer getType() {
		return type;
	}

	public String getPackageName() {
		return packageName;
	}

	public Integer getMinVersion() {
		return minVersion;
	}
}
