/*
 * Wraps the reply to the "search" command in a SearchResult built by SearchResult.fromJson.
 */
package com.zentarel;

/**
 * Constructed from a jsonString containing a command search response.
 */

public class SearchResponse extends ApiResponse {

    public SearchResult getSearchResult() {
        return searchResult;
    }

    private SearchResult searchResult;


    public static SearchResponse parse(String jsonString) {

        SearchResponse res = new SearchResponse();

        // extractCommand yields null when the reply is not JSON or lacks command.search, and that
        // null goes to fromJson as is.
        res.searchResult = SearchResult.fromJson(extractCommand(jsonString, "search"));

        return res;
    }

}
