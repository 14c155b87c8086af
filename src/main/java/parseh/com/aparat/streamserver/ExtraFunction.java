/*
 * Static string and file-name helpers. join concatenates a list with a separator. getMimeType and
 * getFileExtension both take the extension through Android's MimeTypeMap, lowercase it, and return
 * an empty string instead of null when nothing is found.
 */
package parseh.com.aparat.streamserver;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.List;

public class ExtraFunction {
    public static String join(String join, List<String> docs){
        // An empty list gives "" and a single item is returned unchanged, with no separator added.
        if (docs.size()>0){
            if(docs.size() ==  1)
                return docs.get(0);
            else{

                String s = "";
                // Adds the separator after every item but the last, then appends the last item
                // alone. Example: ["a", "b", "c"] with "," gives "a,b,c".
                for (int i=0;i<docs.size()-1;i++){
                    s += docs.get(i)+join;
                }
                s += docs.get(docs.size()-1);
                return s;

            }

        } else{
            return "";
        }

    }
    public static String getMimeType(File file) {

        String type = null;
        String url = file.toString();
        // The extension comes without its dot, for example "mp4" from a path ending in ".MP4" once
        // lowercased.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Lowercasing first lets an upper-case extension still match its MIME type.
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        // An unknown extension returns "" rather than null, so callers can use the result
        // directly.
        if (type == null)
            return "";
        else
            return type;
    }
    public static String getFileExtension(final String url){
        String type = null;
        // Works on any URL or path string, not only a File.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = extension.toLowerCase();
        }
        // A null extension becomes "", matching getMimeType.
        if (type == null)
            return "";
        else
            return type;
    }
}
