/*
 * Holds build metadata in final public fields: commit hash, branch, a UTC build timestamp and a
 * preformatted Pacific-time string. Values are stored as given, with no validation or conversion.
 */
package com.facebook.common.manifest;

import javax.annotation.concurrent.Immutable;

@Immutable
public class AppBuildInfo {
  public final String gitHash;
  public final String gitBranch;
  public final long buildUTCTimestamp;
  public final String buildPacificTimeString;

  public AppBuildInfo(String gitHash,
      String gitBranch,
      long buildUTCTimestamp,
      String buildPacificTimeString) {
    this.gitHash = gitHash;
    this.gitBranch = gitBranch;
    this.buildUTCTimestamp = buildUTCTimestamp;
    this.buildPacificTimeString = buildPacificTimeString;
  }
}
