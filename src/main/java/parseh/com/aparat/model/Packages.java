/*
 * One package row shown by AdapterRecyclerFilmPackages, which reads its title, description and
 * thumbnail_url; packages holds its Lessons.
 */
package parseh.com.aparat.model;

import java.util.List;

public class Packages {

    public int id;
    public String title;
    public String description;
    public int thumbnail;
    public String thumbnail_url;
    public int sort;
    public int active;
    public int delete;
    public String created_at;
    public String updated_at;
    public List<Lessons> packages;

}
