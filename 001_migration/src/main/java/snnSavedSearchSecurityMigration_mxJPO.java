import com.lanvebex.search_navigate.savedsearch.migration.SNSavedSearchSecurityMigrationHelper;

import matrix.db.Context;

/**
 * <p>
 * Program object that migrates the security (organization and collabspace) of
 * the users' Favorite Searches.
 * </p>
 * <p>
 * This jpo can be invoked as follows: <blockquote>
 * 
 * <pre>
 * Usage:<br>
 * 
 *     update to org &amp; Collabspace specified
 *     or User default Org &amp; Collabspace
 *     or Delete all Favorite Searches of all Users
 * 
 *     Some sample MQL to call the JPO:
 *     -----------------------------------
 *     --Update All Users Favorites to Org1 &amp; Project1
 *     exec prog snnSavedSearchSecurityMigration "-collabspace" "Project1" "-organization" "Org1" "-out" "C:/temp"
 *     
 *     --Update All Users Favorites to their Default Org &amp; Collabspace
 *     exec prog snnSavedSearchSecurityMigration "-userdefault" "-out" "C:/temp"
 *     
 *     --Delete Favorites of All Users
 *     exec prog snnSavedSearchSecurityMigration "-delete" "-out" "C:/temp"
 *     
 *     --Simulation
 *     exec prog snnSavedSearchSecurityMigration "-simul" "-delete" "-out" "C:/temp"
 * 
 * </pre>
 * 
 * </blockquote>
 * </p>
 */
public class snnSavedSearchSecurityMigration_mxJPO {

  /**
   * Default Constructor.
   * 
   * @param context
   *          the eMatrix <code>Context</code> object
   * @param args
   *          holds arguments if any.
   */
  public snnSavedSearchSecurityMigration_mxJPO (Context context, String args[]) {
  }

  /**
   * The <code>mxMain</code> method is the default main method. It get triggered
   * when no method name is specified in the <code>exec prog</code> MQL command.
   * 
   * @param context
   *          the eMatrix <code>Context</code> object
   * @param args
   *          holds arguments if any.
   * @throws Exception
   *           when operation fails
   */
  public int mxMain (Context context, String[] args) throws Exception {

    (new SNSavedSearchSecurityMigrationHelper()).execute(context, args);
    // Errors from parsing or migrating are caught and logged by the helper rather than rethrown,
    // so 0 is returned in those cases too.
    return 0;
  }

}
