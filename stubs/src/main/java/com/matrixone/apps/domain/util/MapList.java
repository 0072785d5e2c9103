// Stand-in for the platform framework's list of maps (the platform itself cannot be had here).
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

public class MapList extends ArrayList<Map<String, String>> {

    private static final long serialVersionUID = 1L;
}
