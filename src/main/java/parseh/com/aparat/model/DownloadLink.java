/*
 * Reply wrapper that pairs a message with a list of link strings.
 */
package parseh.com.aparat.model;

import java.util.List;

public class DownloadLink {
    public List<String> data;
    public String msg;
}
