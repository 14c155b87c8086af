/*
 * History payload linking a student id to a date.
 */
package parseh.com.aparat.model;

public class StoreHistoryData {
    public int student_id;
    public StoreHistoryDate date;
}
