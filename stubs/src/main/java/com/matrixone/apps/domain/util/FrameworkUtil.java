// Stand-in for the platform framework's utilities (the platform itself cannot be had here).
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public class FrameworkUtil {

    /** On premise unless the context has a tenant. */
    public static boolean isOnPremise(Context context) throws MatrixException {
        return context.getTenant() == null || context.getTenant().isEmpty();
    }
}
