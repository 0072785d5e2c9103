// Stand-in for the platform framework's session helpers (the platform itself cannot be had here).
package com.matrixone.apps.domain.util;

import java.util.Locale;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ContextUtil {

    public static void startTransaction(Context context, boolean update) throws FrameworkException {
        try {
            context.start(update);
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }

    public static void commitTransaction(Context context) throws FrameworkException {
        try {
            context.commit();
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }

    public static void abortTransaction(Context context) {
        try {
            context.abort();
        } catch (MatrixException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Switches to the administrator until popContext. */
    public static void pushContext(Context context) throws FrameworkException {
        // This stub always switches to the person admin with an empty role, whereas the platform's
        // pushContext switches to its User Agent person.
        context.push("admin");
    }

    public static void popContext(Context context) throws FrameworkException {
        context.pop();
    }

    public static Context getAnonymousContext() throws MatrixException {
        return new Context("", "", Locale.getDefault());
    }
}
