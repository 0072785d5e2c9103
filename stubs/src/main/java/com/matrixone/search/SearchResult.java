// Stand-in for the platform's search result (the platform itself cannot be had here).
package com.matrixone.search;

public class SearchResult {

    private final SearchRecord[] records;

    SearchResult(SearchRecord[] records) {
        this.records = records;
    }

    public SearchRecord[] getRecords() {
        return records;
    }
}
