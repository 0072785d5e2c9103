// Stand-in for the platform framework's MQL runner (the platform itself cannot be had here): it
// runs only the command forms the code sends, with the values passed apart as $1, $2...
package com.matrixone.apps.domain.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class MqlUtil {

    private static final Pattern ACCESS_EXPRESSION = Pattern.compile("current\\.access\\[(\\w+)\\]==true");

    public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
        try {
            switch (command) {
            case "print bus $1 $2 $3 select exists dump":
                return Store.find(args[0], args[1], args[2]) != null ? "TRUE" : "FALSE";
            case "print bus $1 $2 $3 select $4 dump":
                Store.BusObj o = Store.find(args[0], args[1], args[2]);
                if (o == null) {
                    throw Store.error(Store.NO_OBJECT, "business object '" + args[0] + "' '" + args[1] + "' '" + args[2] + "' does not exist");
                }
                return Store.select(o, args[3]);
            case "mod bus $1 name $2":
                Store.rename(context, args[0], args[1]);
                return "";
            case "mod bus $1 project $2 organization $3":
                Store.setOrganizationAndProject(context, args[0], args[2], args[1]);
                return "";
            // Only expressions of the form current.access[X]==true are evaluated here and any
            // other is refused, whereas MQL's eval expression takes general expressions.
            case "eval expression $1 on bus $2":
                Matcher access = ACCESS_EXPRESSION.matcher(args[0]);
                if (!access.matches()) {
                    throw Store.error(Store.BAD_COMMAND, "expression '" + args[0] + "' is not supported");
                }
                return Store.hasAccess(context, args[1], access.group(1)) ? "TRUE" : "FALSE";
            case "print page $1 select content":
                return "page " + args[0] + "\n    content = " + Store.page(args[0]);
            case "copy page $1 $2":
                Store.copyPage(context, args[0], args[1]);
                return "";
            case "modify page $1 content $2":
                Store.setPage(context, args[0], args[1]);
                return "";
            // Only the system selectable is answered in this stub, whereas MQL prints any person
            // selectable.
            case "print person '$1' select $2 dump":
                if (!"system".equals(args[1])) {
                    throw Store.error(Store.BAD_COMMAND, "selectable '" + args[1] + "' is not supported");
                }
                return Store.isSystem(args[0]) ? "TRUE" : "FALSE";
            default:
                throw Store.error(Store.BAD_COMMAND, "command '" + command + "' is not supported");
            }
        } catch (MatrixException e) {
            throw e instanceof FrameworkException ? (FrameworkException) e : new FrameworkException(e.getMessage());
        }
    }
}
