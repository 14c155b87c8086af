/*
 * Pairs the old and new version records in one payload.
 */
package parseh.com.aparat.model;

public class VersionData {
    public VersionOld old_version;
    public VersionNew new_version;
}
