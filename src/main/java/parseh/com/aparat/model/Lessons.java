/*
 * Data holder for one lesson package: text, thumbnail and header ids with their URLs, price, demo
 * flags, custom fields and keyword, plus the list of Movies it contains.
 */
package parseh.com.aparat.model;

import java.util.List;

public class Lessons {
    public int id;
    public String title;
    public String description;
    public String short_desc;
    public int thumbnail;
    public String thumbnail_url;
    public int demo;
    public int price;
    public String code;
    public int header;
    public String header_url;
    public int category_id;
    public int sort;
    public int active;
    public int delete;
    public String created_at;
    public String updated_at;
    public int year;
    public String custom1;
    public String custom2;
    public String demo_url;
    public String custom1_title;
    public String custom2_title;
    public String keyword;
    public List<Movies> movies;


    /**
     * Starts as null, so any code that reads it must check for null first.
     */
    public List<Chapter> chapterArray = null;
}
