// Stand-in for the platform kernel's business object (the platform itself cannot be had here).
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {

    /** One entry per id that exists, in the order of the ids, holding the asked selectables. */
    public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids, StringList selects) throws MatrixException {
        BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
        for (String id : ids) {
            Store.BusObj o;
            try {
                o = Store.object(id);
            } catch (MatrixException absent) {
                continue;
            }
            BusinessObjectWithSelect bo = new BusinessObjectWithSelect();
            for (String select : selects) {
                bo.data.put(select, Store.select(o, select));
            }
            list.add(bo);
        }
        return list;
    }
}
