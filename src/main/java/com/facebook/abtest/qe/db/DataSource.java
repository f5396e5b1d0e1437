package com.facebook.abtest.qe.db;

/**
 * Where an experiment's row came from: the server's sync, or the user's override on the settings
 * screen. The database keeps one row of each per experiment; the user's wins.
 */
public enum DataSource {
  FROM_USER,
  FROM_SERVER,
}
