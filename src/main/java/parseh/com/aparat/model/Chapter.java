/*
 * Plain data holder for one chapter record, with its title, description, thumbnail id and URL, and
 * flags.
 */
package parseh.com.aparat.model;

public class Chapter {
    public int id;
    public String title;
    public String description;
    public int thumbnail;
    public int sort;
    public int active;
    public int delete;
    public String created_at;
    public String updated_at;
    public String thumbnail_url;
}
