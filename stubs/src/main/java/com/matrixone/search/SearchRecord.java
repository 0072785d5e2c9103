// Stand-in for the platform's search hit (the platform itself cannot be had here).
package com.matrixone.search;

public class SearchRecord {

    private final String id;

    SearchRecord(String id) {
        this.id = id;
    }

    public String getMXId() {
        return id;
    }
}
