// Replacement for Baidu's place-suggestion service: the places of places.json whose name or address holds the keyword (in the city when given), through the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.core.Places;

public class SuggestionSearch {
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener l) {
		listener = l;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		String city = option.city == null ? "" : option.city.replace("市", "");
		for (int i = 0; i < Places.ALL.size(); i++) {
			JSONObject p = Places.ALL.getJSONObject(i);
			if (p.getString("city").contains(city)
					&& (p.getString("name").contains(option.keyword) || p.getString("address").contains(option.keyword))) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = p.getString("name");
				info.city = p.getString("city");
				info.district = p.getString("district");
				info.pt = Places.point(p);
				result.suggestions.add(info);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetSuggestionResult(result);
			}
		});
		return true;
	}

	/** Releases the search: no later result reaches its listener. */
	public void destroy() {
		listener = null;
	}
}
