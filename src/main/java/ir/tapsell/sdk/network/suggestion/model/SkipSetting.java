/*
 * Holds a skip type and the skipStartPercentage value that a Creative reads from its JSON field of
 * the same name.
 */
package ir.tapsell.sdk.network.suggestion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SkipSetting implements Serializable {
	@SerializedName("type")
	private Integer type;

	@SerializedName("skipStartPercentage")
	private Integer skipStartPercentage;

	public Integer getSkipStartPercentage() {
		return skipStartPercentage;
	}

	public Integer getType() {
		return type;
	}
}
