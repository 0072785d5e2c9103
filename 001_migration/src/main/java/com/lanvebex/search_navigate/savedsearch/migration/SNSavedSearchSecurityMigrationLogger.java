package com.lanvebex.search_navigate.savedsearch.migration;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import matrix.db.Context;
import matrix.db.MatrixWriter;

/**
 * Logger utility for Migration
 */
public class SNSavedSearchSecurityMigrationLogger {

  /** Writer for console output */
  BufferedWriter consoleWriter = null;

  /** Writer for file output */
  FileWriter logWriter = null;

  /** Path to the folder where the log will be written */
  String logFolderPath = null;

  /** log file name */
  String logFileName = "migrationLog.log";

  /**
   * Constructor
   * 
   * @param context
   *          eMatrix Context object
   * @throws IOException
   */
  public SNSavedSearchSecurityMigrationLogger (Context context) throws IOException {

    consoleWriter = new BufferedWriter(new MatrixWriter(context));
    if (logFolderPath != null) {
      // This opens the file in append mode.
      logWriter = new FileWriter(logFolderPath + "/" + logFileName, true);
    }
  }

  /**
   * Writes the specified message to the log
   * 
   * @param message
   * @throws IOException
   */
  public void logln(String message) throws IOException {

    // Each message is flushed right away so progress is visible while the migration runs.
    consoleWriter.write(message + "\n");
    consoleWriter.flush();

    if (logWriter != null) {
      logWriter.write(message + "\n");
      logWriter.flush();
    }

  }

  /**
   * Closes the log files streamer
   * 
   * @throws IOException
   */
  public void close() throws IOException {

    // After close the logger cannot write again, since the console writer is closed.
    consoleWriter.close();
    if (logWriter != null) {
      logWriter.close();
    }
  }

  /**
   * Returns the path to the folder where the log is written
   * 
   * @return the path to the folder where the log is written
   */
  public String getLogFolderPath() {

    return logFolderPath;
  }

  /**
   * Sets the path to the folder where the log is to be written
   * 
   * @param logFolderPath
   *          the path to the folder where the log is to be written
   */
  public void setLogFolderPath(String logFolderPath) throws IOException {

    this.logFolderPath = logFolderPath;

    if (logFolderPath != null) {
      // The file is opened without append, so each run replaces migrationLog.log in that folder.
      // The path is formed by joining the folder and file name with "/".
      logWriter = new FileWriter(logFolderPath + "/" + logFileName);
    }
  }

}
