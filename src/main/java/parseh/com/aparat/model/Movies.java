/*
 * One film entry with its text, prices, demo flags, header and thumbnail URLs and custom fields.
 * It nests the stored file as a Movie and its section as a Chapter.
 */
package parseh.com.aparat.model;

public class Movies {
    public int id;
    public int package_id;
    public String title;
    public String description;
    public String short_desc;
    public int thumbnail;
    public String thumbnail_url;
    public String code;
    public int duration;
    public String created_at;
    public String updated_at;
    public int active;
    public int delete;
    public int demo;
    public int price;
    public int sort;
    public int header;
    public String header_url;
    public Movie movie;
    public Chapter chapter;
    public int year;
    public String custom1;
    public String custom2;
    public String demo_url;
    public String custom1_title;
    public String custom2_title;
    public String keyword;
    public String password;

    /**
     * These two fields sit apart from the record fields above; statusDownload is a boolean that
     * starts false.
     */
    public String my_password_hash;
    public boolean statusDownload;
}
