// Stand-in for the platform kernel's selected object data (the platform itself cannot be had here).
package matrix.db;

import java.util.HashMap;
import java.util.Map;

public class BusinessObjectWithSelect {

    final Map<String, String> data = new HashMap<>();

    public String getSelectData(String select) {
        return data.get(select);
    }
}
