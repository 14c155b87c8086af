/*
 * Stored file record for a video: hash, size, name, extension, disk and folder, linked by
 * context_id.
 */
package parseh.com.aparat.model;

public class Movie {
    public int id;
    public int context_id;
    public String hash;
    public int size;
    public String name;
    public String extension;
    public String disk;
    public String folder;
    public String created_at;
    public String updated_at;
}
