// Stand-in for the platform's search refinement (the platform itself cannot be had here).
package com.matrixone.search;

import matrix.db.Store;

public abstract class SearchRefinement {

    abstract boolean matches(Store.BusObj object);
}
