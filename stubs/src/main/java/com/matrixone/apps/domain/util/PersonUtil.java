// Stand-in for the platform framework's person helpers (the platform itself cannot be had here):
// each person of the host data has one security context, Role.Organization.Project.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class PersonUtil {

    public static String getDefaultSecurityContext(Context context) throws FrameworkException {
        return securityContext(context.getUser());
    }

    public static String getDefaultOrganization(Context context, String user) throws FrameworkException {
        return securityContext(user).split("\\.")[1];
    }

    public static String getDefaultProject(Context context, String user) throws FrameworkException {
        return securityContext(user).split("\\.")[2];
    }

    public static boolean hasAssignment(Context context, String role) throws FrameworkException {
        return securityContext(context.getUser()).split("\\.")[0].equals(role);
    }

    private static String securityContext(String user) throws FrameworkException {
        try {
            return Store.securityContext(user);
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }
}
