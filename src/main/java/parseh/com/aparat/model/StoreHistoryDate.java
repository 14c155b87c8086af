/*
 * Date held as two strings, named j and g.
 */
package parseh.com.aparat.model;

public class StoreHistoryDate {
    public String j;
    public String g;
}
