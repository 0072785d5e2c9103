/*
 * Adds an Open With action to every object in a request. One template action is built when the
 * delegation is created. computeActions then copies it for each object, tags the copy with one
 * type command entry per type in that object's hierarchy, and adds it to the object's action list.
 * Failures are printed and skipped, so one bad object does not stop the rest.
 */
package com.lanvebex.search_navigate.delegation.openwith;

import com.lanvebex.search_navigate.delegation.ActionAlreadyAddedException;
import com.lanvebex.search_navigate.delegation.ISearchActionsDelegation;
import com.lanvebex.search_navigate.delegation.InvalidActionException;
import com.lanvebex.search_navigate.delegation.SearchActionDelegationAdp;
import com.lanvebex.search_navigate.delegation.utils.ActionsHelper;
import com.lanvebex.search_navigate.delegation.utils.ActionsPerObject;
import com.lanvebex.search_navigate.delegation.utils.ObjectInfo;
import com.lanvebex.search_navigate.delegation.utils.SearchAction;

import java.util.List;
import java.util.logging.Logger;

public class OpenWithActionDelegationImpl extends SearchActionDelegationAdp implements ISearchActionsDelegation {

	private final Logger _log = Logger.getLogger("com.lanvebex.search_navigate.delegation.openwith");

	private SearchAction openWithAction;
	public OpenWithActionDelegationImpl() {

		try {
			openWithAction = new SearchAction("3DCompass_#OpenWith", "open-with-icon", "Open_with_Title");

		} catch (InvalidActionException e) {
			// If the template cannot be built, the field stays null and computeActions adds
			// nothing.
			e.printStackTrace();
		}

	}


	@Override

	public void computeActions(ActionsHelper helper) {
		_log.entering(this.getClass().getName(), "computeActions");
		List<String> types;
		List<ObjectInfo> pObjectsInfoList;
		pObjectsInfoList = helper.getObjects();

		if(openWithAction != null){
			for(int i=0;i<pObjectsInfoList.size();i++){
				ObjectInfo objectsInfo = pObjectsInfoList.get(i);
				types = objectsInfo.get_typeHierarchy();
				// Each object gets its own copy of the action, so its command information names
				// only the types of that object.
				SearchAction objectAction;
				try {
					objectAction = new SearchAction(openWithAction.get_id(), openWithAction.get_icon(), openWithAction.get_title());
				} catch (InvalidActionException e) {
					e.printStackTrace();
					// A copy that cannot be built is skipped, leaving that object without the
					// action.
					continue;
				}
				// If an information command is specific to a type, it should be done like below
				// set the command information here
				for (int j = 0; j < types.size(); j++) {
					// For a hierarchy [A, B], the copy gets two type entries, A then B.
					objectAction.addCommandInfo("type", types.get(j));
				}
				ActionsPerObject actionObj = objectsInfo.getActionObject();
				try {
					actionObj.addAction(objectAction);
				} catch (ActionAlreadyAddedException e) {
					// The exception is printed and the loop continues with the next object.
					e.printStackTrace();
				}
			}

		}

		_log.exiting(this.getClass().getName(), "computeActions");

	}
}
