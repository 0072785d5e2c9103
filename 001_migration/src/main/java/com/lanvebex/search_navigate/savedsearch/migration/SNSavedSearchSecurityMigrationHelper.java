package com.lanvebex.search_navigate.savedsearch.migration;

import com.lanvebex.search_navigate.savedsearch.SNSavedSearchServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Utility class to perform the User Favorite Search migrations.
 */
public class SNSavedSearchSecurityMigrationHelper {

  /** Migration Logger */
  SNSavedSearchSecurityMigrationLogger logger = null;

  /** Migration Arguments */
  SNSavedSearchSecurityMigrationArgs migrationArgs = null;

  /**
   * Performs the required migration action on the Saved Search(User
   * Favorites). This migration utility performs all possible operations:
   * <ul>
   * <li>Update the Saved Searches to Default Collabspace and Organization of
   * the each User.</li>
   * <li>Update the Saved Searches to Collabspace and Organization that is
   * passed.</li>
   * <li>Delete the Saved Searches
   * </ul>
   * This Utility script must be executed by a user having system admin
   * privileges.
   * 
   * @param context
   *          The eMatrix Context.
   * @param args
   *          A String array of arguments to perform the migration.
   * @throws Exception
   *           when operation fails
   */
  public void execute(Context context, String[] args) throws Exception {

    // The logger is created before parsing so that argument errors are still reported through it.
    try {
      logger = new SNSavedSearchSecurityMigrationLogger(context);
      migrationArgs = SNSavedSearchSecurityMigrationArgs.parse(args);
      // Messages logged before this point reach the console only, since the log file is opened
      // here.
      logger.setLogFolderPath(migrationArgs.getLogFolderPath());
      logger.logln("=============================================================");
      logger.logln("Migration Started at : " + new Date());
      logger.logln("=============================================================");
      // validate if user has system privilege
      validateSystemAdminAccess(context);
      // The modes are tried in this order and only the first that applies runs: explicit
      // collabspace/organization, then -userdefault, then -delete. The -simul flag affects
      // whichever one runs.
      if (migrationArgs.isUpdateToDefaultOrgAndProject()) {
        Map searches = getSavedSearches(context);
        updateToDefaultOrgAndProject(context, getSavedSearchesForGivenUser(migrationArgs, searches));
      } else if (migrationArgs.isUpdateToUserDefaultOrgAndProject()) {
        Map searches = getSavedSearches(context);
        updateToUserDefaultOrgProject(context, getSavedSearchesForGivenUser(migrationArgs, searches));
      } else if (migrationArgs.isDelete()) {
        Map searches = getSavedSearches(context);
        deleteSavedSearches(context, getSavedSearchesForGivenUser(migrationArgs, searches));
      } else {
        // This is reached when only -out, -simul or -user are given.
        logger.logln("No option Specified");
        migrationArgs.help(context);
      }
    } catch (Exception e) {
      // Only the message is logged and the exception is not rethrown, so a failed migration still
      // ends normally.
      logger.logln(e.getMessage());
    } finally {
      // The end marker is written and the log is closed on success and on failure alike.
      logger.logln("Migration End at : " + new Date());
      logger.logln("\n\n");
      logger.close();
    }
  }

  /**
   * Returns the Saved Searches for given user (none when the given user has
   * none), or those of all users when no user is given.
   * 
   * @param args
   *          the migration arguments
   * @param m
   *          the Map containing the Saved Searches for all users.
   * @return a Map containing the Saved Searches of given user
   */
  private Map getSavedSearchesForGivenUser(SNSavedSearchSecurityMigrationArgs args, Map m) {

    String userName = args.getUser();
    if (null != userName) {
      Map newMap = new HashMap();
      if (null != m.get(userName)) {
        newMap.put(userName, m.get(userName));
      }
      return newMap;
    } else {
      return m;
    }
  }

  /**
   * Verify that the current user has system privileges. If the user does not
   * have system privileges, an Exception is thrown.
   * 
   * @param context
   *          the eMatrix <code>Context</code> object
   * @throws Exception
   *           if the current user does not have system privileges.
   */
  private void validateSystemAdminAccess(Context context) throws Exception {

    String userName = context.getUser();
    String printSystemCommand = "print person '$1' select $2 dump";
    // The result is compared case-insensitively against "false", and any other output lets the
    // migration proceed.
    String result = MqlUtil.mqlCommand(context, printSystemCommand, new String[] { userName, "system" });
    if ("false".equalsIgnoreCase(result)) {
      throw new Exception("User does not have Admin Privileges");
    }

  }

  /**
   * Returns the SavedSearches of all users. The searches are fetched from all
   * the users and stored in a Map with "owner" key. The value for the key is a
   * MapList containing the saved searches.
   * 
   * @param context
   *          the eMatrix <code>Context</code> object
   * @return A Map containing the Saved Searches for each user.
   * @throws FrameworkException
   * @throws IOException
   */
  private Map getSavedSearches(Context context) throws FrameworkException, IOException {

    Map savedSearchesForAllUsers = new HashMap();
    // fetch the saved searches of all users
    String searchType = "SavedSearch";
    StringList listSelect = new StringList();
    listSelect.add("id");
    listSelect.add("name");
    listSelect.add("owner");
    listSelect.add("organization");
    listSelect.add("project");
    listSelect.add("attribute[searchstring]");
    listSelect.add("attribute[taggerstring]");
    MapList result = DomainObject.findObjects(context, searchType, null, null, listSelect);
    // store the saved searches of each owner as hash map
    for (Iterator itr = result.iterator(); itr.hasNext();) {
      Map m = (Map) itr.next();
      // Searches are grouped by owner name, so the map keys are the users passed on to the
      // per-user default lookups.
      String owner = (String) m.get("owner");
      List searches = (List) savedSearchesForAllUsers.get(owner);
      if (searches == null) {
        // Each group is stored as a MapList, which the update and delete loops rely on when they
        // cast the values to MapList.
        searches = new MapList();
        searches.add(m);
        savedSearchesForAllUsers.put(owner, searches);
      } else {
        searches.add(m);
      }
    }
    return savedSearchesForAllUsers;
  }

  /**
   * Update the Saved Search with given Organization, Collabspace. Logs if
   * simulation mode is enabled.
   * 
   * @param context
   *          the eMatrix <code>Context</code> object
   * @param id
   *          A String object containing the id of the Saved Search.
   * @param org
   *          the organization name
   * @param project
   *          the collabspace name
   * @throws FrameworkException
   * @throws IOException
   */
  private void updateOrgAndProject(Context context, String id, String org, String project) throws FrameworkException, IOException {

    if (!migrationArgs.isSimul()) {
      // Arguments follow placeholder order: id is $1, project is $2 and organization is $3.
      MqlUtil.mqlCommand(context, "mod bus $1 project $2 organization $3", new String[] { id, project, org });
    } else {
      // In simulation only the intended change is logged. The caller has already logged the search
      // details in both modes.
      logger.logln("Updating " + id + " to " + org + ", " + project);
    }
  }

  /**
   * Return's the user's default project.
   * 
   * @param context
   *          the eMatrix <code>Context</code> object
   * @return the user's default project.
   * @throws FrameworkException
   */
  private String getUserDefaultProj(Context context, String user) throws FrameworkException {

    return PersonUtil.getDefaultProject(context, user);
  }

  /**
   * Return's the user's default organization.
   * 
   * @param context
   *          the eMatrix <code>Context</code> object
   * @return the user's default organization
   * @throws FrameworkException
   */
  private String getUserDefaultOrg(Context context, String user) throws FrameworkException {

    return PersonUtil.getDefaultOrganization(context, user);
  }

  /**
   * Deletes the Saved Search with given id. This method has no effect if the
   * jpo is run in simulation mode.
   * 
   * @param context
   *          the eMatrix <code>Context</code> object
   * @param id
   *          A String object holding the id of the Saved Search to be deleted.
   * @throws Exception
   *           if operation fails
   */
  private void deleteSavedSearch(Context context, String id) throws Exception {

    // In simulation nothing is deleted and nothing extra is logged; the caller's logged details
    // serve as the simulation output.
    if (!migrationArgs.isSimul()) {
      SNSavedSearchServices snSearchService = new SNSavedSearchServices();
      snSearchService.deleteSearch(context, id);
    }
  }

  /**
   * Updates the Saved Searches of all user's to the default organization and
   * default project provided as arguments.
   * 
   * @param context
   *          the eMatrix <code>Context</code> object
   * @param savedSearchesForAllUsers
   *          A Map object containing the Saved Searches for all users.
   * @throws FrameworkException
   * @throws IOException
   */
  private void updateToDefaultOrgAndProject(Context context, Map savedSearchesForAllUsers) throws FrameworkException, IOException {

    String defaultOrg = migrationArgs.getDefaultOrg();
    String defaultProj = migrationArgs.getDefaultProj();

    Map m = null;
    String name = null;
    String id = null;
    String user = null;
    // Users are visited in HashMap key order, which is unspecified.
    Set users = savedSearchesForAllUsers.keySet();
    List searches = null;
    for (Iterator iter = users.iterator(); iter.hasNext();) {
      user = (String) iter.next();
      searches = (List) savedSearchesForAllUsers.get(user);
      logger.logln("---------------------------------------------------------------------------");
      logger.logln("Migrating Favorite Searches of user: " + user);
      logger.logln("---------------------------------------------------------------------------");
      for (Iterator iterator = searches.iterator(); iterator.hasNext();) {
        m = (Map) iterator.next();
        name = (String) m.get("name");
        id = (String) m.get("id");
        logger.logln("\nName: " + name);
        logger.logln("Organization: " + m.get("organization"));
        logger.logln("Collabspace: " + m.get("project"));
        logger.logln("Search String: " + m.get("attribute[searchstring]"));
        logger.logln("Refinements: " + m.get("attribute[taggerstring]"));
        // Every search of every user receives the same organization and collabspace taken from the
        // arguments.
        updateOrgAndProject(context, id, defaultOrg, defaultProj);
      }
    }
  }

  /**
   * Updates the Saved Searches to the default organization and default project
   * for each user.
   * 
   * @param context
   *          the eMatrix <code>Context</code> object
   * @param savedSearchesForAllUsers
   *          A Map object containing the Saved Searches for all users.
   * @throws FrameworkException
   * @throws IOException
   */
  private void updateToUserDefaultOrgProject(Context context, Map savedSearchesForAllUsers) throws FrameworkException, IOException {

    Map map = null;
    String saved_search_id = null;
    String user = null;
    String org = null;
    String project = null;
    Set users = savedSearchesForAllUsers.keySet();
    MapList searches = null;
    for (Iterator iter = users.iterator(); iter.hasNext();) {
      user = (String) iter.next();
      // The defaults are looked up once per owner, before that owner's searches are updated.
      org = getUserDefaultOrg(context, user);
      project = getUserDefaultProj(context, user);
      // This cast holds because the map values are the MapList objects built in getSavedSearches.
      searches = (MapList) savedSearchesForAllUsers.get(user);
      logger.logln("---------------------------------------------------------------------------");
      logger.logln("Migrating Favorite Searches of user: " + user);
      logger.logln("---------------------------------------------------------------------------");
      for (Iterator iterator = searches.iterator(); iterator.hasNext();) {
        map = (Map) iterator.next();
        saved_search_id = (String) map.get("id");
        logger.logln("\nName: " + map.get("name"));
        logger.logln("Organization: " + map.get("organization"));
        logger.logln("Collabspace: " + map.get("project"));
        logger.logln("Search String: " + map.get("attribute[searchstring]"));
        logger.logln("Refinements: " + map.get("attribute[taggerstring]"));
        updateOrgAndProject(context, saved_search_id, org, project);
      }
    }
  }

  /**
   * Deletes the Saved Searches of the users in the given Map.
   * 
   * @param context
   *          the eMatrix <code>Context</code> object
   * @param savedSearchesForAllUsers
   *          A Map object containing the Saved Searches for all users.
   * @throws Exception
   *           if operation fails
   */
  private void deleteSavedSearches(Context context, Map savedSearchesForAllUsers) throws Exception {

    Map map = null;
    String saved_search_id = null;
    String user = null;
    Set users = savedSearchesForAllUsers.keySet();
    MapList searches = null;
    for (Iterator iter = users.iterator(); iter.hasNext();) {
      user = (String) iter.next();
      searches = (MapList) savedSearchesForAllUsers.get(user);
      logger.logln("---------------------------------------------------------------------------");
      logger.logln("Deleting Favorite Searches of user: " + user);
      logger.logln("---------------------------------------------------------------------------");
      for (Iterator iterator = searches.iterator(); iterator.hasNext();) {
        map = (Map) iterator.next();
        saved_search_id = (String) map.get("id");
        logger.logln("\nName: " + map.get("name"));
        logger.logln("Organization: " + map.get("organization"));
        logger.logln("Collabspace: " + map.get("project"));
        logger.logln("Search String: " + map.get("attribute[searchstring]"));
        logger.logln("Refinements: " + map.get("attribute[taggerstring]"));
        // An exception here stops the loop. Searches already deleted stay deleted and the
        // remaining ones are skipped; execute then logs the message.
        deleteSavedSearch(context, saved_search_id);
      }
    }
  }
}
