// Stand-in for the platform's MQL console (the platform itself cannot be had here): it runs
// "exec prog <program> [args...]" as the person named by system property snapi.user (default admin).
package matrix.db;

import java.util.Arrays;
import java.util.Locale;

public class Mql {

    public static void main(String[] args) throws Exception {
        if (args.length < 3 || !"exec".equals(args[0]) || !"prog".equals(args[1])) {
            System.err.println("Usage: exec prog <program> [args...]");
            System.exit(2);
        }
        Context context = new Context(System.getProperty("snapi.user", "admin"), "", Locale.getDefault());
        String[] programArgs = Arrays.copyOfRange(args, 3, args.length);
        JPO.invoke(context, args[2], programArgs, "mxMain", programArgs, Integer.class);
    }
}
