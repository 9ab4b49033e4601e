/*
 * Holds the server's reply with its suggestions, the user id and two server hints about direct ads
 * and cache type. It turns the suggestions into a SuggestionsRequest, finds or removes those that
 * fail Suggestion.isValid on this device, and can shuffle them in place.
 */
package ir.tapsell.sdk.network.suggestion;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.requestmodels.SuggestionsRequest;
import ir.tapsell.sdk.network.suggestion.model.SuggestionResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class SuggestionList implements Serializable {
	@SerializedName("suggestions")
	private List<SuggestionResponse> suggestions;

	@SerializedName("tapsellUserId")
	private UUID tapsellUserId;

	@SerializedName("selectDirectAdRandomly")
	private Boolean selectDirectAdRandomly;

	@SerializedName("serverSuggestedCacheType")
	private Integer serverSuggestedCacheType;

	/**
	 * Each suggestion is converted with the same cacheType; a null or empty list gives a request
	 * with an empty list, never null.
	 */
	public SuggestionsRequest toRequestModel(Integer cacheType) {
		SuggestionsRequest suggestionsRequest = new SuggestionsRequest();
		suggestionsRequest.setSuggestions(new ArrayList<>());
		if (suggestions != null && suggestions.size() > 0) {
			for (SuggestionResponse suggestion : suggestions) {
				suggestionsRequest.getSuggestions().add(suggestion.toRequestModel(cacheType));
			}
		}
		return suggestionsRequest;
	}

	/**
	 * Collects ids only and leaves the list unchanged; null entries are skipped.
	 */
	public List<UUID> getInvalidSuggestionIds(Context context) {
		List<UUID> ids = new ArrayList<>();
		if (suggestions != null && suggestions.size() > 0) {
			for (SuggestionResponse suggestion : suggestions) {
				if (suggestion != null) {
					if (!suggestion.isValid(context))
						ids.add(suggestion.getSuggestionId());
				}
			}
		}
		return ids;
	}

	/**
	 * Seeded with the current time, so the order differs from call to call.
	 */
	public void shuffle() {
		Collections.shuffle(suggestions, new Random(new Date().getTime()));
	}

	public List<SuggestionResponse> getSuggestions() {
		return suggestions;
	}

	/**
	 * Unlike getInvalidSuggestionIds, this removes the failing suggestions from the list through
	 * the iterator and returns them, so afterwards only valid ones remain.
	 */
	public List<SuggestionResponse> extractInvalidSuggestions(Context context) {
		List<SuggestionResponse> invalidSuggestions = new ArrayList<>();
		if (suggestions != null && suggestions.size() > 0) {
			for (Iterator<SuggestionResponse> iterator = suggestions.iterator(); iterator.hasNext(); ) {
				SuggestionResponse suggestion = iterator.next();
				if (!suggestion.isValid(context)) {
					invalidSuggestions.add(suggestion);
					iterator.remove();
				}
			}
		}
		return invalidSuggestions;
	}

	public Boolean getSelectDirectAdRandomly() {
		return selectDirectAdRandomly;
	}

	public Integer getServerSuggestedCacheType() {
		return serverSuggestedCacheType;
	}

	public UUID getTapsellUserId() {
		return tapsellUserId;
	}
}
