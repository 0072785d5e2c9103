// Stand-in for the platform framework's schema names (the platform itself cannot be had here).
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil {

    /** "role_X" -> "X" */
    public static String getSchemaProperty(Context context, String symbolicName) {
        return symbolicName.substring(symbolicName.indexOf('_') + 1);
    }
}
