// Stand-in for the platform's attribute refinement (the platform itself cannot be had here):
// TYPE, OWNER or REVISION equal to the value, where "*" matches any.
package com.matrixone.search;

import matrix.db.Store;

public class AttributeRefinement extends SearchRefinement {

    private final String attribute;
    private final String value;

    public AttributeRefinement(String attribute, String value) {
        this.attribute = attribute;
        this.value = value;
    }

    @Override
    boolean matches(Store.BusObj object) {
        if ("*".equals(value)) {
            return true;
        }
        switch (attribute) {
        case "TYPE":
            return value.equals(object.type);
        case "OWNER":
            return value.equals(object.owner);
        case "REVISION":
            return value.equals(object.revision);
        default:
            return false;
        }
    }
}
