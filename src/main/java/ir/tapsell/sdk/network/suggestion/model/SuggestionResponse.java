/*
 * Fixes Suggestion's creative type to Creative; SuggestionList holds suggestions of this type.
 */
package ir.tapsell.sdk.network.suggestion.model;

public class SuggestionResponse extends Suggestion<Creative> {
}
