/*
 * Runs a lyrics search. Spaces in the query become dashes, that text is appended to baseUrl, and
 * Gson parses the JSON array reply into LyricsSearchResult objects.
 */
package com.sytarex.musictube.classr.entry;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.music.net.ApiUrls;
import com.music.net.AppUtils;
import com.music.net.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchLoader {	 
	
	public static List<LyricsSearchResult> search(Context ctx, String query){
		
		List<LyricsSearchResult> list = new ArrayList<LyricsSearchResult>();
		
		String songName = AppUtils.replaceSpacesWithDash(query);
		try {
			String responseText = HttpUtils.fetchTextWithParams(ApiUrls.baseUrl + songName, null);
			if (!TextUtils.isEmpty(responseText)) {
				LyricsSearchResult[] array = new Gson().fromJson(responseText, LyricsSearchResult[].class);
				// Arrays.asList returns a fixed-size list, so add or remove on a successful result
				// throws. The ArrayList returned for empty or failed responses accepts both.
				return Arrays.asList(array);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
}
