// Stand-in for the Baidu search SDK's SuggestionSearchOption: a keyword, within a city when one is given.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
	String city, keyword;

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}
}
