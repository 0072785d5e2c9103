package com.lanvebex.search_navigate.savedsearch.migration;

import java.io.BufferedWriter;
import java.io.IOException;

import matrix.db.Context;
import matrix.db.MatrixWriter;

/**
 * Holds the parsed command-line options; validateArgs guarantees a log folder is set and that
 * collabspace and organization are either both set or both unset.
 */
public class SNSavedSearchSecurityMigrationArgs {

  /**
   * Path to the folder where the log will be written
   */
  String logFolderPath = null;

  /**
   * Name of the Collabspace to which all Users Saved Searchs are updated
   */
  String collabSpace = null;

  /**
   * Name of the Organization to which all Users Saved Searchs are updated
   */
  String organization = null;

  /**
   * Name of the Person whose Saved Searches alone are processed.
   */
  String user = null;

  /**
   * Update each User's Saved Search to the User's default Collabspace and
   * Organization
   */
  boolean userDefault = false;

  /**
   * Deletes all User's Saved Search.
   */
  boolean delete = false;

  /**
   * Simulation mode.
   */
  boolean simul = false;

  /**
   * @return the simul
   */
  public boolean isSimul() {

    return simul;
  }

  /**
   * Sets the simulation mode.
   * 
   * @param simul
   *          the simul to set
   */
  public void setSimul(boolean simul) {

    this.simul = simul;
  }

  /**
   * Sets the delete flag
   * 
   * @param delete
   *          the delete to set
   */
  public void setDelete(boolean delete) {

    this.delete = delete;
  }

  /**
   * @return the collabSpace
   */
  public String getCollabSpace() {

    return collabSpace;
  }

  /**
   * @param collabSpace
   *          the collabSpace to set
   */
  public void setCollabSpace(String collabSpace) {

    this.collabSpace = collabSpace;
  }

  /**
   * @return the userDefault
   */
  public boolean isUserDefault() {

    return userDefault;
  }

  /**
   * @param userDefault
   *          the userDefault to set
   */
  public void setUserDefault(boolean userDefault) {

    this.userDefault = userDefault;
  }

  /**
   * @return the logFolderPath
   */
  public String getLogFolderPath() {

    return logFolderPath;
  }

  /**
   * @param logFolderPath
   *          the logFolderPath to set
   */
  public void setLogFolderPath(String logFolderPath) {

    this.logFolderPath = logFolderPath;
  }

  /**
   * @return the organization
   */
  public String getOrganization() {

    return organization;
  }

  /**
   * @param organization
   *          the organization to set
   */
  public void setOrganization(String organization) {

    this.organization = organization;
  }

  /**
   * Parses the arguments and returns the populated arguments object.
   * 
   * @param args
   *          String array of arguments passed to the JPO
   * @return Arguments object with populated attribute values.
   * @throws Exception
   *           when operation fails
   */
  public static SNSavedSearchSecurityMigrationArgs parse(String[] args) throws Exception {

    SNSavedSearchSecurityMigrationArgs data = new SNSavedSearchSecurityMigrationArgs();
    // The index is advanced inside the body because options that take a value consume the
    // following element as well.
    for (int i = 0; i < args.length;) {
      String arg = args[i++];
      if (arg.equals("-out")) {
        // get Log path
        if (i < args.length && !args[i].startsWith("-")) {
          data.setLogFolderPath(args[i++]);
        } else {
          // A following element that starts with "-" counts as a missing value, so a value
          // beginning with a hyphen cannot be passed.
          throw new Exception("-out requires argument");
        }
      } else if (arg.equals("-userdefault")) {
        // This exact match is tested before the "-user" prefix branch below; otherwise
        // "-userdefault" would be taken as a user option expecting a value.
        data.setUserDefault(true);
      } else if (arg.equals("-collabspace")) {
        // get Project
        if (i < args.length && !args[i].startsWith("-")) {
          data.setCollabSpace(args[i++]);
        } else {
          throw new Exception("-collabspace requires argument");
        }
      } else if (arg.startsWith("-org")) {
        // get Organization
        if (i < args.length && !args[i].startsWith("-")) {
          // Any option starting with "-org" lands here, so "-org" and "-organization" are both
          // accepted.
          data.setOrganization(args[i++]);
        } else {
          throw new Exception(arg + " requires argument");
        }
      } else if (arg.startsWith("-user")) {
        // get User
        if (i < args.length && !args[i].startsWith("-")) {
          // Any other option starting with "-user", such as "-username", is treated as the user
          // whose searches alone are processed.
          data.setUser(args[i++]);
        } else {
          throw new Exception(arg + " requires argument");
        }
      } else if (arg.equals("-delete")) {
        data.setDelete(true);
      } else if (arg.equals("-simul")) {
        data.setSimul(true);
      } else {
        // unknown arguments
        throw new Exception("Unknown argument: " + arg);
      }
    }
    // validate arguments
    data.validateArgs();
    return data;
  }

  /**
   * @param user
   *          the user to set
   */
  private void setUser(String user) {

    this.user = user;
  }

  /**
   * @return Returns the user.
   */
  public String getUser() {

    return user;
  }

  /**
   * Validates if the passed arguments are valid. Otherwise throws Exception
   * 
   * @throws Exception
   *           if the arguments are not valid
   */
  private void validateArgs() throws Exception {

    // collabspace and org options should be used together
    if ((this.getCollabSpace() == null && this.getOrganization() != null) || (this.getCollabSpace() != null && this.getOrganization() == null)) {
      // This fails when exactly one of the two is given; giving both or neither passes.
      throw new Exception("-collabspace and -org options should be used together");
    }

    // Log path is must
    if (this.logFolderPath == null) {
      throw new Exception("Log path not specified. Please use -out option to specify log path");
    }
  }

  /**
   * Returns whether to update the saved search to a particular project and
   * Organization.
   * 
   * @return the updateToDefaultOrgAndProject flag: true if an update is to be
   *         performed.
   */
  public boolean isUpdateToDefaultOrgAndProject() {

    // A non-null collabspace selects the explicit collabspace/organization mode; after
    // validateArgs the organization is then non-null as well.
    return (this.getCollabSpace() != null);
  }

  /**
   * Returns the organization to which the Saved Searches are to be updated.
   * 
   * @return the defaultOrg
   */
  public String getDefaultOrg() {

    return getOrganization();
  }

  /**
   * Returns the project to which the Saved Searches are to be updated.
   * 
   * @return the defaultProj
   */
  public String getDefaultProj() {

    return this.getCollabSpace();
  }

  /**
   * Returns whether to update the saved search to a user's default project and
   * Organization.
   * 
   * @return the updateToUserDefaultOrgAndProject
   */
  public boolean isUpdateToUserDefaultOrgAndProject() {

    return isUserDefault();
  }

  /**
   * Returns whether saved search should be deleted.
   * 
   * @return the delete flag: true indicates to delete the saved searches.
   */
  public boolean isDelete() {

    return delete;
  }

  /**
   * Displays help on the usage of the JPO.
   * 
   * @param context
   *          the eMatrix <code>Context</code> object
   * @throws IOException
   *           if writing fails
   */
  public void help(Context context) throws IOException {

    // Help is written to the session output of the given context, not to the log file.
    BufferedWriter out = new BufferedWriter(new MatrixWriter(context));
    out.write("Options:\n");
    out.write("-collabspace <collabspace> -organization <organization>: sets to specified collbspace and organization\n");
    out.write("-userdefault: sets to collbspace and organization in user default security context\n");
    out.write("-delete: deletes all Favorites\n");
    out.write("-simul: simulation\n");
    out.flush();
    out.close();
  }
}
