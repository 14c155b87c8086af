/*
 * Reply wrapper with a message and a StoreHistoryData payload.
 */
package parseh.com.aparat.model;

public class StoreHistory {
    public StoreHistoryData data;
    public String msg;
}
