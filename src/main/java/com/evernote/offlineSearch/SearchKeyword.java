package com.evernote.offlineSearch;

import com.evernote.util.SearchUtils;

import java.util.List;

/**
 * Represents one search keyword in a search string.
 */
public class SearchKeyword {
	private String keyword = null;
	private boolean exclude = false;
	private boolean quoted = false;

	public SearchKeyword(String keyword) {
		// A leading "-" marks an excluded term and is stripped before the quote check, so
		// "-\"foo\"" counts as quoted. A null keyword throws here.
		if (keyword.startsWith("-")) {
			exclude = true;
			keyword = keyword.substring(1);
		}
		if (keyword.startsWith("\"") && keyword.endsWith("\"")) {
			quoted = true;
		}
		List<String> ignore_list = SearchUtils.STOP_WORDS;
		this.keyword = SearchUtils.separateCjkChars(new StringBuilder(keyword)).toString();
		// CJK text that isn't already quoted is wrapped in quotes and flagged quoted. Unquoted
		// text containing "_" is also wrapped, but the quoted flag stays false.
		if (!quoted && SearchUtils.containsCjk(this.keyword)) {
			this.keyword = "\"" + this.keyword + "\"";
			quoted = true;
		}else if(!quoted){
			if(this.keyword.indexOf("_")!=-1){				
				this.keyword = "\"" + this.keyword + "\"";
			}
		}
	}
	
	/**
	 * Build a query to add to another query.
	 * @param fullQuery - true if the word should be searched on the whole query.
	 */
	public StringBuilder buildQuery(boolean fullQuery) {
		StringBuilder query = new StringBuilder("");
		// For a full query the term goes in as-is, keeping its "-". For a sub-query only excluded
		// terms produce SQL. Otherwise the builder is empty.
		if (fullQuery) {
			if (exclude)
				query.append("-");
			query.append(keyword);
		} else {
			// return a sub-query that will be the input for an outside query
			if (exclude) { // exclude
				query.append("select ").append("note_guid")
				.append(" from ").append("search_index")
				.append(" where ").append("note_guid").append(" NOT IN (select ").append("note_guid")
				.append(" from ").append("search_index")
				.append(" where keywords match '").append(keyword.replace("'", "''")).append("')");
			}
		}
		return query;
	}
	public String getKeyword() {
		return keyword;
	}

	public boolean isExclude() {
		return exclude;
	}

	public boolean isQuoted() {
		return quoted;
	}
	
}
