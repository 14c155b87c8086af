/*
 * Newer release record: version code and name, messages, download link, force flag and hash.
 */
package parseh.com.aparat.model;

public class VersionNew {
    public int id;
    public int version_code;
    public String version_name;
    public String new_version;
    public String description;
    public String message;
    public String link;
    public String created_at;
    public int force;
    public String hash;
}
