// Stand-in for the platform framework's string resources (the platform itself cannot be had here).
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

public class EnoviaResourceBundle {

    public static String getProperty(Context context, String baseName, Locale locale, String key) {
        return ResourceBundle.getBundle(baseName, locale).getString(key);
    }
}
