// Stand-in for the platform kernel's string list (the platform itself cannot be had here).
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    public String join(String separator) {
        return String.join(separator, this);
    }
}
