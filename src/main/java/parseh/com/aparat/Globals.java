package parseh.com.aparat;

import java.util.ArrayList;
import java.util.List;

import parseh.com.aparat.model.Packages;

/**
 * App-wide state shared by the screens, and the keys of the saved profile.
 */
public class Globals {

    /**
     * Root of the web API; Retrofit needs the trailing slash. A setting: the start and the tests
     * point it at the API stand-in before APIclient builds its client.
     */
    public static String BASE_URL = "https://media-portal.example/api/";

    // SharedPreferences file of the saved profile, and its keys
    public static final String MyPref = "MyPref";
    public static final String savedName = "nameKey";
    public static final String savedLastname = "lastnameKey";
    public static final String savedPassword = "passwordKey";
    public static final String savedType = "typeKey";
    public static final String savedMobile = "mobileKey";
    public static final String savedToken = "tokenKey";

    // profile of the logged-in student
    public static String name = "";
    public static String lastname = "";
    public static String password = "";
    public static String type = "";
    public static String mobile = "";
    public static String token = "";
    public static String fieldNumber = "";
    public static String androidUniqueId = "";

    public static String titlesGlobals = "";

    // films: the loaded packages, the download links, and the selected package, lesson, chapter and film
    public static List<Packages> packagesFilmList = null;
    public static List<Packages> packagesPdfList = null;
    public static List<String> downloadingLinkArray = new ArrayList<>();
    public static int packagesIndex = 0;
    public static int lessonsIndex = 0;
    public static int filesIndex = 0;
    public static int chaptersId = -1;
    public static String chapterTitle = "";
    public static boolean computingClickable = true;

    // storage: PathRoot_URL + movieFolder holds the downloaded films, each named by its hash
    public static String PathRoot_URL = "";
    public static String movieFolder = "movies";

    // QR scan: a code ".../movie=<packageId>_<movieId>" split at "_"
    public static boolean barcodeMode = false;
    public static String[] QRCodeSplit;
}
