/*
 * Reply wrapper with a message and a Data record.
 */
package parseh.com.aparat.model;

public class StoreSerial {
    public Data data;
    public String msg;
}
