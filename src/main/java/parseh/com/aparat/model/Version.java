/*
 * Reply wrapper with a message and a VersionData payload.
 */
package parseh.com.aparat.model;

public class Version {
    public String msg;
    public VersionData data;
}
