/*
 * Builds the actions that a search result view offers on saved-search objects, each pointing at
 * the same client-side handler module. retrieveSearchActions returns a fixed Run/Rename/Delete
 * set, while validateActionForId asks SNSavedSearchServices, per id, which actions the context may
 * use. computeActions and getAllActions instead fill the per-object holders of an ActionsHelper,
 * with labels read from a resource bundle in the caller's locale and icons picked for the calling
 * client. getDoubleClickAction makes double-click run the search. The methods share no mutable
 * state beyond the logger and constants.
 */
package com.lanvebex.search_navigate.saved_search;

import com.lanvebex.search_navigate.delegation.ActionAlreadyAddedException;
import com.lanvebex.search_navigate.delegation.ISearchActionsDelegation;
import com.lanvebex.search_navigate.delegation.InvalidActionException;
import com.lanvebex.search_navigate.delegation.SearchActionDelegationAdp;
import com.lanvebex.search_navigate.delegation.doubleclick.DoubleClickAction;
import com.lanvebex.search_navigate.delegation.doubleclick.DoubleClickActionHelper;
import com.lanvebex.search_navigate.delegation.doubleclick.ISearchDoubleClickActionDelgation;
import com.lanvebex.search_navigate.delegation.utils.ActionsHelper;
import com.lanvebex.search_navigate.delegation.utils.ActionsPerObject;
import com.lanvebex.search_navigate.delegation.utils.SearchAction;
import com.lanvebex.search_navigate.delegation.utils.SearchActionsPerType;
import com.lanvebex.search_navigate.exceptions.DoubleClickActionException;
import com.lanvebex.search_navigate.savedsearch.SNSavedSearchServices;
import com.lanvebex.search_navigate.services.util.SearchNavigateServiceUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Acts as both the action delegation and the double-click delegation for saved searches, so one
 * instance answers both kinds of request.
 */
public class SavedSearchActions extends SearchActionDelegationAdp
		implements ISearchActionsDelegation, ISearchDoubleClickActionDelgation {
	private final Logger _log = Logger.getLogger("com.lanvebex.search_navigate.saved_search");
	/**
	 * Type name given to every SearchActionsPerType built in this class.
	 */
	private static String _type = "SavedSearch";
	/**
	 * Bundle base name for label lookups; only computeActions and getAllActions read it, while the
	 * other two builders use fixed English labels.
	 */
	private static final String I3DSEARCH_RESOURCEBUNDLE_BASE_NAME = "i3DSearchStringResource";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SearchActionsPerType retrieveSearchActions(SearchActionsPerType mapType) {
		_log.entering(getClass().getName(), "retrieveSearchActions");
		// mapType is never read, so every call returns the same three actions regardless of input.
		SearchActionsPerType result = new SearchActionsPerType(_type);

		_log.fine("Create specific actions");

		SearchAction saRun = null;
		SearchAction saRename = null;
		SearchAction saDelete = null;

		// An InvalidActionException from any step below skips the remaining steps and returns
		// whatever was already added.
		try {
			saRun = new SearchAction("run_saved_search", "search", "Run",
					"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler");
			saRename = new SearchAction("rename_saved_search", "pencil", "Rename",
					"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler");
			saDelete = new SearchAction("delete_saved_search", "trash", "Delete",
					"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler");

			// A MatrixException from one addAction stops the later ones, e.g. a failure while
			// adding Rename leaves only Run in the result.
			try {
				result.addAction(saRun);
				result.addAction(saRename);
				result.addAction(saDelete);

			} catch (MatrixException e) {

				e.printStackTrace();
			}
		} catch (InvalidActionException e) {

			_log.severe("Cannot add the actions");
		}

		_log.exiting(getClass().getName(), "retrieveSearchActions");
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HashMap<String, SearchActionsPerType> validateActionForId(Context context, List<String> listElementIds,
			SearchActionsPerType mapTypeAllActions) {
		_log.entering(getClass().getName(), "validateActionForId");
		_log.fine("No id specific action needed on this type");

		// Keyed by element id; an empty list gives an empty map, and a repeated id is recomputed
		// and overwrites its earlier entry with the same kind of set.
		HashMap<String, SearchActionsPerType> result = new HashMap<String, SearchActionsPerType>();

		// mapTypeAllActions is not consulted; each id gets its own access checks, up to four
		// service calls per id.
		for (int i = 0; i < listElementIds.size(); i++) {

			SearchActionsPerType actionsForId = getSearchActionsPerSavedSearch(context, listElementIds.get(i));

			result.put(listElementIds.get(i), actionsForId);

		}

		_log.exiting(getClass().getName(), "validateActionForId");
		return result;
	}

	private SearchActionsPerType getSearchActionsPerSavedSearch(Context context, String savedsearchid) {
		_log.entering(getClass().getName(), "getSearchActionsPerSavedSearch");
		SearchActionsPerType result = new SearchActionsPerType(_type);

		_log.fine("Create specific actions");

		try {

			// Run is added before any access check, so each saved search gets at least Run unless
			// that add itself fails.
			result.addAction(new SearchAction("run_saved_search", "search", "Run",
					"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler"));

			// Both caught exception types end the whole block, e.g. if hasDeleteAccess throws,
			// share and unshare are never checked and the result holds Run plus Rename at most;
			// this path has no edit action, unlike computeActions.
			if (SNSavedSearchServices.hasRenameAccess(context, savedsearchid)) {

				result.addAction(new SearchAction("rename_saved_search", "pencil", "Rename",
						"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler"));

			}

			if (SNSavedSearchServices.hasDeleteAccess(context, savedsearchid)) {

				result.addAction(new SearchAction("delete_saved_search", "trash", "Delete",
						"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler"));

			}

			if (SNSavedSearchServices.hasShareAccess(context, savedsearchid)) {

				result.addAction(new SearchAction("share_saved_search", "share", "Share",
						"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler"));
			}

			if (SNSavedSearchServices.hasUnshareAccess(context, savedsearchid)) {

				result.addAction(new SearchAction("unshare_saved_search", "forward-off", "Unshare",
						"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler"));
			}

		} catch (MatrixException e) {

			_log.severe("Cannot add the actions");
		} catch (InvalidActionException e) {
			_log.severe("Cannot add the actions");
		}

		_log.exiting(getClass().getName(), "getSearchActionsPerSavedSearch");
		return result;

	}

	public void computeActions(ActionsHelper actionsHelper) {
		_log.entering(getClass().getName(), "computeActions");

		SearchAction saRun;
		SearchAction saRename;
		SearchAction saDelete;
		SearchAction saShare;
		SearchAction saUnshare;
		SearchAction saEdit;
		String appIdentifier = "";

		// no actions are added in in-context mode
		JsonObject requestJson = actionsHelper.getRequestDataJson();
		// Each level is null-checked, so a missing request or applicativeInfo counts as not
		// in-context and leaves appIdentifier empty.
		if (null != requestJson) {
			JsonObject applicativeInfo = requestJson.getJsonObject("applicativeInfo");
			if (null != applicativeInfo) {
				// getBoolean without a default throws when the key is absent, so an
				// applicativeInfo object must carry incontextMode; the early return also skips the
				// exiting log entry.
				boolean incontextMode = applicativeInfo.getBoolean("incontextMode");
				if (incontextMode) {
					return;
				}

				JsonObject clientAppInfo = applicativeInfo.getJsonObject("clientAppInfo");
				// The two-argument getString yields null instead of throwing on a missing key,
				// which keeps the one-argument read on the next line from failing.
				if (null != clientAppInfo && null != clientAppInfo.getString("identifier", null)) {
					appIdentifier = clientAppInfo.getString("identifier");
				}
			}
		}

		// language used for the action labels
		String language = "en";
		try {
			// If the lookup throws, the "en" default above stays in force.
			language = actionsHelper.getLanguage();
		} catch (MatrixException e) {
			_log.log(Level.SEVERE, "Failed Retrieving  Language from ActionHelper", e);
		}

		// A bare "zh" is widened so the bundle lookup targets the CN region rather than the
		// language alone.
		if ("zh".equalsIgnoreCase(language))
			language = "zh_CN";

		// "zh_CN" holds a language and a country, which Locale takes apart.
		String[] languageParts = language.split("_", 2);
		// Worked cases: "zh_CN" splits into ["zh","CN"] giving Locale("zh","CN"); "fr" gives
		// ["fr"] and Locale("fr"); the limit of 2 keeps any further underscores in the country
		// part.
		Locale locale = languageParts.length > 1 ? new Locale(languageParts[0], languageParts[1]) : new Locale(language);

		Context context = actionsHelper.getContext();

		// Called once before the loop, so every bundle read and access check below runs after it.
		SearchNavigateServiceUtil.setPreferredContext(context);

		String[] ids = actionsHelper.getObjectIDs();
		// Each id's own holder is fetched from the helper; an empty id array adds nothing and only
		// logs entry and exit.
		for (int i = 0; i < ids.length; i++) {

			String id = ids[i];
			ActionsPerObject actionObject = actionsHelper.getActionObject(id);

			try {

				// The Run label and action are added for every id without an access check; an
				// InvalidActionException anywhere in this block skips the remaining actions for
				// this id only, and the loop moves on.
				String strBundleRUN = EnoviaResourceBundle.getProperty(context, I3DSEARCH_RESOURCEBUNDLE_BASE_NAME,
						locale, "i3DSearch.LocalAction.SavedSearch.run_saved_search");

				saRun = new SearchAction("run_saved_search", computeIcon(appIdentifier, "run_saved_search"),
						strBundleRUN, "DS/SNResultUX/savedSearch/SavedSearch_ActionHandler");
				addAction(actionObject, saRun);

				// Each remaining action has its own try, so a MatrixException from one access
				// check drops just that action and the following checks still run, in the order
				// rename, delete, share, unshare, edit.
				try {
					if (SNSavedSearchServices.hasRenameAccess(actionsHelper.getContext(), id)) {

						String strBundleRename = EnoviaResourceBundle.getProperty(context,
								I3DSEARCH_RESOURCEBUNDLE_BASE_NAME, locale,
								"i3DSearch.LocalAction.SavedSearch.rename_saved_search");

						saRename = new SearchAction("rename_saved_search",
								computeIcon(appIdentifier, "rename_saved_search"), strBundleRename,
								"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler");
						addAction(actionObject, saRename);

					}
				} catch (MatrixException e1) {

					e1.printStackTrace();
					_log.severe("ERROR during SNSavedSearchServices.hasRenameAccess");
				}

				try {
					if (SNSavedSearchServices.hasDeleteAccess(actionsHelper.getContext(), id)) {

						String strBundleDelete = EnoviaResourceBundle.getProperty(context,
								I3DSEARCH_RESOURCEBUNDLE_BASE_NAME, locale,
								"i3DSearch.LocalAction.SavedSearch.delete_saved_search");

						saDelete = new SearchAction("delete_saved_search",
								computeIcon(appIdentifier, "delete_saved_search"), strBundleDelete,
								"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler");
						addAction(actionObject, saDelete);
					}
				} catch (MatrixException e1) {

					e1.printStackTrace();
					_log.severe("ERROR during SNSavedSearchServices.hasDeleteAccess");
				}

				try {
					if (SNSavedSearchServices.hasShareAccess(actionsHelper.getContext(), id)) {

						String strBundleShare = EnoviaResourceBundle.getProperty(context,
								I3DSEARCH_RESOURCEBUNDLE_BASE_NAME, locale,
								"i3DSearch.LocalAction.SavedSearch.share_saved_search");

						saShare = new SearchAction("share_saved_search",
								computeIcon(appIdentifier, "share_saved_search"), strBundleShare,
								"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler");
						addAction(actionObject, saShare);
					}
				} catch (MatrixException e1) {

					e1.printStackTrace();
					_log.severe("ERROR during SNSavedSearchServices.hasShareAccess");
				}

				try {

					if (SNSavedSearchServices.hasUnshareAccess(actionsHelper.getContext(), id)) {

						String strBundleUnshare = EnoviaResourceBundle.getProperty(context,
								I3DSEARCH_RESOURCEBUNDLE_BASE_NAME, locale,
								"i3DSearch.LocalAction.SavedSearch.unshare_saved_search");

						saUnshare = new SearchAction("unshare_saved_search",
								computeIcon(appIdentifier, "unshare_saved_search"), strBundleUnshare,
								"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler");
						addAction(actionObject, saUnshare);
					}
				} catch (MatrixException e1) {

					e1.printStackTrace();
					_log.severe("ERROR during SNSavedSearchServices.hasUnshareAccess");
				}

				try {

					// Edit maps to the same pencil icon as Rename in both icon sets, so only the
					// label tells them apart.
					if (SNSavedSearchServices.hasEditAccess(actionsHelper.getContext(), id)) {

						String strBundleEdit = EnoviaResourceBundle.getProperty(context,
								I3DSEARCH_RESOURCEBUNDLE_BASE_NAME, locale,
								"i3DSearch.LocalAction.SavedSearch.edit_saved_search");

						saEdit = new SearchAction("edit_saved_search",
								computeIcon(appIdentifier, "edit_saved_search"), strBundleEdit,
								"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler");
						addAction(actionObject, saEdit);
					}
				} catch (MatrixException e1) {

					e1.printStackTrace();
					_log.severe("ERROR during SNSavedSearchServices.hasEditAccess");
				}

			} catch (InvalidActionException e) {
				_log.severe("Cannot add the actions");
			}

		}

		_log.exiting(getClass().getName(), "computeActions");
	}

	@Override
	public void getAllActions(ActionsHelper actionsHelper) {
		_log.entering(getClass().getName(), "getAllActions");
		SearchAction saDelete;
		String appIdentifier = "";

		// no actions are added in in-context mode
		JsonObject requestJson = actionsHelper.getRequestDataJson();
		if (null != requestJson) {
			JsonObject applicativeInfo = requestJson.getJsonObject("applicativeInfo");
			if (null != applicativeInfo) {
				boolean incontextMode = applicativeInfo.getBoolean("incontextMode");
				if (incontextMode) {
					return;
				}
				JsonObject clientAppInfo = applicativeInfo.getJsonObject("clientAppInfo");
				if (null != clientAppInfo && null != clientAppInfo.getString("identifier", null)) {
					appIdentifier = clientAppInfo.getString("identifier");
				}
			}
		}

		// language used for the action labels
		String language = "en";
		try {
			language = actionsHelper.getLanguage();
		} catch (MatrixException e) {
			_log.log(Level.SEVERE, "Failed Retrieving  Language from ActionHelper", e);
		}

		if ("zh".equalsIgnoreCase(language))
			language = "zh_CN";

		// "zh_CN" holds a language and a country, which Locale takes apart.
		String[] languageParts = language.split("_", 2);
		Locale locale = languageParts.length > 1 ? new Locale(languageParts[0], languageParts[1]) : new Locale(language);

		Context context = actionsHelper.getContext();

		String[] ids = actionsHelper.getObjectIDs();
		for (int i = 0; i < ids.length; i++) {

			String id = ids[i];
			ActionsPerObject actionObject = actionsHelper.getActionObject(id);

			// The outer try catches an InvalidActionException from building or adding the action,
			// which affects only the current id.
			try {
				try {
					if (SNSavedSearchServices.hasDeleteAccess(actionsHelper.getContext(), id)) {

						String strBundleDelete = EnoviaResourceBundle.getProperty(context,
								I3DSEARCH_RESOURCEBUNDLE_BASE_NAME, locale,
								"i3DSearch.LocalAction.SavedSearch.delete_saved_search");

						saDelete = new SearchAction("delete_saved_search",
								computeIcon(appIdentifier, "delete_saved_search"), strBundleDelete,
								"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler");
						addAction(actionObject, saDelete);
					}
				} catch (MatrixException e1) {

					e1.printStackTrace();
					_log.severe("ERROR during SNSavedSearchServices.hasDeleteAccess");
				}
			} catch (InvalidActionException e) {
				_log.severe("Cannot add the actions");
			}

		}

		_log.exiting(getClass().getName(), "getAllActions");
	}

	/**
	 * Swallows ActionAlreadyAddedException so a duplicate leaves the holder as it was and the
	 * caller goes on to its next action instead of losing the remaining ones.
	 */
	private void addAction(ActionsPerObject actionPerObject, SearchAction action) {

		try {
			actionPerObject.addAction(action);
		} catch (ActionAlreadyAddedException e) {

			_log.fine("encountered ActionAlreadyAddedException");
			e.printStackTrace();
		}
	}

	// the native 3DEXPERIENCE client gets font icon names, other clients plain icon names
	private static String computeIcon(String appIdentifier, String actionType) {
		// Example: identifier "3DEXPERIENCE" with "run_saved_search" gives
		// "3ds_fonticon_runSearch", while any other identifier, including the empty default, gives
		// "search"; the match is case-sensitive, and an unknown action type returns "".
		switch (actionType) {
		case "run_saved_search":
			return "3DEXPERIENCE".equals(appIdentifier) ? SearchIconNative.RUN.value : SearchIcon.RUN.value;
		case "rename_saved_search":
			return "3DEXPERIENCE".equals(appIdentifier) ? SearchIconNative.RENAME.value : SearchIcon.RENAME.value;
		case "delete_saved_search":
			return "3DEXPERIENCE".equals(appIdentifier) ? SearchIconNative.DELETE.value : SearchIcon.DELETE.value;
		case "share_saved_search":
			return "3DEXPERIENCE".equals(appIdentifier) ? SearchIconNative.SHARE.value : SearchIcon.SHARE.value;
		case "unshare_saved_search":
			return "3DEXPERIENCE".equals(appIdentifier) ? SearchIconNative.UNSHARE.value : SearchIcon.UNSHARE.value;
		case "edit_saved_search":
			return "3DEXPERIENCE".equals(appIdentifier) ? SearchIconNative.EDIT.value : SearchIcon.EDIT.value;
		default:
			return "";
		}
	}

	/**
	 * Plain icon names, the same literals that retrieveSearchActions and
	 * getSearchActionsPerSavedSearch pass directly.
	 */
	private enum SearchIcon {
		RUN("search"), RENAME("pencil"), DELETE("trash"), SHARE("share"), UNSHARE("forward-off"), EDIT("pencil");

		private String value;

		SearchIcon(String value) {
			this.value = value;
		}
	}

	/**
	 * Font icon names returned only when computeIcon sees the exact identifier it checks for.
	 */
	private enum SearchIconNative {
		RUN("3ds_fonticon_runSearch"), RENAME("3ds_fonticon_pencil"), DELETE("3ds_fonticon_trash"),
		SHARE("3ds_fonticon_share"), UNSHARE("3ds_fonticon_unshare"), EDIT("3ds_fonticon_pencil");

		private String value;

		SearchIconNative(String value) {
			this.value = value;
		}
	}

	/**
	 * Double-click always maps to run_saved_search on the shared handler, whatever object or
	 * client is involved, and nothing here throws DoubleClickActionException.
	 */
	public void getDoubleClickAction(DoubleClickActionHelper doubleClickActionHelper) throws DoubleClickActionException {
		doubleClickActionHelper
				.setDoubleClickAction(new DoubleClickAction("run_saved_search",
						"DS/SNResultUX/savedSearch/SavedSearch_ActionHandler"));
	}

}
