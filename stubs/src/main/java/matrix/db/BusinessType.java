// Stand-in for the platform kernel's type (the platform itself cannot be had here): parents come
// from the host data.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessType {

    private final String name;

    public BusinessType(String name, Vault vault) {
        this.name = name;
    }

    public StringList getParents(Context context) throws MatrixException {
        StringList parents = new StringList();
        String parent = Store.parentType(name);
        if (parent != null) {
            parents.add(parent);
        }
        return parents;
    }
}
