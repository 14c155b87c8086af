/*
 * Reply wrapper with a message and an integer data value.
 */
package parseh.com.aparat.model;

public class MobileCheck {
    public String msg;
    public int data;
}
