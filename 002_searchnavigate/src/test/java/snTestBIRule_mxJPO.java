/*
 * Unpacks the JPO arguments into a map and pairs refPids with refLabels by index, so labels must
 * be at least as long as pids.
 */
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * A customer's business-rule program: it answers each referenced id with its label, upper-cased.
 */
public class snTestBIRule_mxJPO {

	public snTestBIRule_mxJPO(Context context, String[] args) {
	}

	public JSONObject labelsById(Context context, String[] args) throws Exception {
		Map<?, ?> arguments = (Map<?, ?>) JPO.unpackArgs(args);
		JSONArray pids = (JSONArray) arguments.get("refPids");
		JSONArray labels = (JSONArray) arguments.get("refLabels");
		JSONObject result = new JSONObject();
		for (int i = 0; i < pids.length(); i++) {
			// For refPids [p1,p2] and refLabels [a,b] the result is {p1:A, p2:B}.
			result.put(pids.getString(i), labels.getString(i).toUpperCase());
		}
		return result;
	}
}
