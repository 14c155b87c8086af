/*
 * Reply wrapper with a message and a plain text data value.
 */
package parseh.com.aparat.model;

public class Logout {
    public String msg;
    public String data;
}
