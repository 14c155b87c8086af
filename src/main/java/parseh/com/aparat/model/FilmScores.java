/*
 * One score a student gave a film, linked by the student and film ids.
 */
package parseh.com.aparat.model;

public class FilmScores {
    public int id;
    public int student_id;
    public int film_id;
    public int score;
    public String created_at;
    public String updated_at;

}
