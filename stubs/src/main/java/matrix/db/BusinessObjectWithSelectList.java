// Stand-in for the platform kernel's list of selected object data (the platform itself cannot be had here).
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {

    private static final long serialVersionUID = 1L;
}
