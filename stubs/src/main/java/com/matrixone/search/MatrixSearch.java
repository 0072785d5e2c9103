// Stand-in for the platform's search engine (the platform itself cannot be had here): hits in
// creation order, at most the find limit, served a page at a time.
package com.matrixone.search;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class MatrixSearch {

    private int pageSize = Integer.MAX_VALUE;
    private int findLimit = Integer.MAX_VALUE;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setFindLimit(int findLimit) {
        this.findLimit = findLimit;
    }

    /** Page counted from 1; below 1 means the first. */
    public SearchResult search(Context context, SearchRefinement[] refinements, int page) throws MatrixException {
        List<String> hits = new ArrayList<>();
        for (Store.BusObj object : Store.objects()) {
            boolean matches = hits.size() < findLimit;
            for (SearchRefinement refinement : refinements) {
                matches = matches && refinement.matches(object);
            }
            if (matches) {
                hits.add(object.id);
            }
        }
        long from = (long) (Math.max(page, 1) - 1) * pageSize;
        long to = Math.min(from + pageSize, hits.size());
        List<SearchRecord> records = new ArrayList<>();
        for (long i = from; i < to; i++) {
            records.add(new SearchRecord(hits.get((int) i)));
        }
        return new SearchResult(records.toArray(new SearchRecord[0]));
    }
}
