/*
 * Reply wrapper with a message and a raw, untyped list in data.
 */
package parseh.com.aparat.model;

import java.util.List;

public class ResultExam {
    public String msg;
    public List data;
}
