/*
 * Loads the film package catalogue and hands off to the next screen. On creation it asks for read
 * and then write external storage permission in turn (on API 23 and up), and once both are granted
 * run() picks a path: fetch the download links and then the packages, fetch only the packages, or
 * reuse what Globals already holds. Fetched packages are cut down to the entry with id 1, each of
 * its sub-packages gets a chapter list, and movies whose file already sits in the app's movie
 * folder are flagged as downloaded. goToNext() then fills the list and opens the barcode result
 * screen or the lessons screen, as barcodeMode decides.
 */
package parseh.com.aparat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import parseh.com.aparat.adapterRecycler.AdapterRecyclerFilmPackages;
import parseh.com.aparat.model.Chapter;
import parseh.com.aparat.model.DownloadLink;
import parseh.com.aparat.model.Packages;
import parseh.com.aparat.webService.APIInterface;
import parseh.com.aparat.webService.APIclient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilmPackagesActivity extends BaseActivity {

    /**
     * Set from the barcodeMode_key extra in onCreate and left false when the intent has no extras;
     * goToNext uses it to choose the next activity.
     */
    private Boolean barcodeMode=false;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private AdapterRecyclerFilmPackages adapterRecycler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_packages);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            barcodeMode = extras.getBoolean("barcodeMode_key");

        // Views are looked up before the permission check because below API 23 run() is called
        // inside onCreate and at once touches progressBar.
        progressBar = findViewById(R.id.progressbar);
        recyclerView = findViewById(R.id.recyclerView);

        menu();

        Globals.computingClickable = true;

        checkPermissionReadStorage();

    }

    @Override
    public void onBackPressed() {
        backButtonHandler();
    }

    /**
     * Three cases: links already held and no packages yet fetches packages; links and packages
     * both held goes straight on with no request; no links at all fetches links first, which then
     * chains to the package request.
     */
    private void run() {
        if (Globals.downloadingLinkArray.size() > 0) {
            if (Globals.packagesFilmList == null)
                packagesConnection();
            else
                goToNext();
        } else
            downloadingLink();
    }

    /**
     * First step of the permission chain. With read already granted it moves on to the write
     * check; otherwise it asks with request code 1 and resumes in onRequestPermissionsResult.
     * Below API 23 permissions come at install, so it calls run() directly.
     */
    private void checkPermissionReadStorage() {
        /******** READ_EXTERNAL_STORAGE ********/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                checkPermissionWriteStorage();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            run();
        }
    }

    /**
     * Second step: write granted leads to run(), otherwise a request with code 2.
     */
    private void checkPermissionWriteStorage() {
        /******** WRITE_EXTERNAL_STORAGE ********/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                run();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            run();
        }
    }

    /**
     * Codes 1 and 2 match the two requests above. A grant continues the chain; a denial, or an
     * empty result array from an interrupted request, only shows a toast, so run() is never
     * reached on that pass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionWriteStorage();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    run();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Fetches the download link data, stores it in Globals.downloadingLinkArray and chains to
     * packagesConnection, so on a cold start both requests run one after the other. Retrofit on
     * Android delivers these callbacks on the main thread, which lets them touch views directly.
     */
    private void downloadingLink() {
        progressBar.setVisibility(View.VISIBLE);
        APIInterface apiService = APIclient.getClient().create(APIInterface.class);
        Call<DownloadLink> call = apiService.link();

        call.enqueue(new Callback<DownloadLink>() {
            @Override
            public void onResponse(Call<DownloadLink> call, Response<DownloadLink> response) {
                if (response.isSuccessful()) {

                    Globals.downloadingLinkArray =response.body().data;
                    packagesConnection();
                } else {
                    progressBar.setVisibility(View.GONE);
                    // A session the server rejects opens the login screen with login_hide set.
                    // Other errors, a body that is not JSON with a message among them, only show
                    // a toast.
                    if (serverMessage(response).equals("Unauthenticated.")) {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        loginIntent.putExtra("login_hide", true);
                        startActivity(loginIntent);
                    } else {
                        Toast.makeText(context, getString(R.string.error_connect_link), Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<DownloadLink> call, Throwable t) {
                // Network failures and body conversion errors land here rather than in onResponse;
                // the throwable text is toasted and an Alert is built with the internet-status
                // strings.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_LONG).show();

                new Alert(FilmPackagesActivity.this,
                        getResources().getString(R.string.CheckTheInternetStatus_title),
                        getResources().getString(R.string.CheckTheInternetStatus_message),
                        getResources().getString(R.string.CheckTheInternetStatus_okButton),
                        getResources().getString(R.string.CheckTheInternetStatus_cancelButton));

            }
        });

    }

    /**
     * Fetches the package tree with Globals.token. Freezing the recycler first blocks its layout
     * and scrolling while the request is pending. Error handling follows downloadingLink, with its
     * own error string.
     */
    private void packagesConnection() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutFrozen(true);

        APIInterface apiService = APIclient.getClient().create(APIInterface.class);
        Call<List<Packages>> call = apiService.packageFilm(Globals.token);

        call.enqueue(new Callback<List<Packages>>() {
            @Override
            public void onResponse(Call<List<Packages>> call, Response<List<Packages>> response) {
                if (response.isSuccessful()) {

                    fillPackagesFilmList(response.body());
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (serverMessage(response).equals("Unauthenticated.")) {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        loginIntent.putExtra("login_hide", true);
                        startActivity(loginIntent);
                    } else {
                        Toast.makeText(context, getString(R.string.error_connect_package_film), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Packages>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_LONG).show();
                new Alert(FilmPackagesActivity.this,
                        getResources().getString(R.string.CheckTheInternetStatus_title),
                        getResources().getString(R.string.CheckTheInternetStatus_message),
                        getResources().getString(R.string.CheckTheInternetStatus_okButton),
                        getResources().getString(R.string.CheckTheInternetStatus_cancelButton));
            }
        });
    }

    /**
     * Builds a new adapter over the shared Globals.packagesFilmList each time it is called and
     * shows it as a vertical list laid out right to left.
     */
    private void packagesReader() {

        adapterRecycler = new AdapterRecyclerFilmPackages(Globals.packagesFilmList, context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        recyclerView.setAdapter(adapterRecycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        progressBar.setVisibility(View.GONE);
    }

    private void getPathExternalStorageDirectory() {

        // From API 29 the root is the app folder inside the public Documents directory; earlier it
        // sits at the top of external storage. Either way it ends with a separator, so the movie
        // folder name can be appended directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Globals.PathRoot_URL = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + getResources().getString(R.string.app_folder_name) + File.separator;
        } else {
            Globals.PathRoot_URL = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_folder_name) + File.separator;
        }

        createDirectory(Globals.PathRoot_URL, Globals.movieFolder);
    }

    /**
     * mkdirs also creates missing parent folders and leaves an existing folder alone. The result
     * has a trailing separator: path "/s/app/" with folder "m" gives "/s/app/m/".
     */
    private String createDirectory(String path, String folder) {
        File file = new File(path + folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator;
    }

    /**
     * Shows the message with one button; pressing it or cancelling the dialog with the back key
     * both lead to backButtonHandler, so either way the user goes to MainActivity.
     */
    public void popupMessage(String messages) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messages);
        builder.setNegativeButton("تأیید", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                backButtonHandler();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                backButtonHandler();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Walks every movie of every sub-package of every stored entry and looks for a file named by
     * the movie's hash, e.g. root "/s/app/", folder "m", hash "ab" checks "/s/app/m/ab".
     * PathRoot_URL must be set first. It only ever sets the flag to true, never back to false.
     */
    public void setStatusDownload() {
        for (int packages = 0; packages < Globals.packagesFilmList.size(); packages++)
            for (int pack = 0; pack < Globals.packagesFilmList.get(packages).packages.size(); pack++)
                for (int moviesItem = 0; moviesItem < Globals.packagesFilmList.get(packages).packages.get(pack).movies.size(); moviesItem++) {
                    String movie = Globals.PathRoot_URL + Globals.movieFolder + "/" + Globals.packagesFilmList.get(packages).packages.get(pack).movies.get(moviesItem).movie.hash;
                    if (new File(movie).exists()) {
                        Globals.packagesFilmList.get(packages).packages.get(pack).movies.get(moviesItem).statusDownload = true;
                    }
                }

    }

    /**
     * Only entries with id 1 are kept: Globals.packagesFilmList is replaced by a new one-element
     * list, dropping any earlier data, and packagesIndex 0 points at that entry. If no entry has
     * id 1, nothing is stored or opened and only the spinner is hidden.
     */
    private void fillPackagesFilmList(List<Packages> packagesFilmList) {

        for (int i = 0; i < packagesFilmList.size(); i++) {
            if (packagesFilmList.get(i).id == 1) {
                Globals.packagesFilmList = new ArrayList<>();
                Globals.packagesFilmList.add(packagesFilmList.get(i));

                Globals.packagesIndex = 0;
                List<Chapter> chapterItems = new ArrayList<>();
                // Each package gathers the chapters of its own movies, so a chapter shared by two
                // packages appears in both. Movies with a null chapter are skipped.
                List<Integer> chapterIdList = new ArrayList<>();

                // The chapterIdList check compares ids, not objects, so within one sub-package
                // movies with chapter ids 3, 3, 5 and null give the chapters 3 and 5, in order of
                // first appearance.
                for (int packages = 0; packages < Globals.packagesFilmList.get(Globals.packagesIndex).packages.size(); packages++) {
                    for (int moviesPackage = 0; moviesPackage < Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(packages).movies.size(); moviesPackage++) {

                        if (Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(packages).movies.get(moviesPackage).chapter != null)
                            if (!chapterIdList.contains(Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(packages).movies.get(moviesPackage).chapter.id)) {
                                chapterItems.add(Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(packages).movies.get(moviesPackage).chapter);
                                chapterIdList.add(Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(packages).movies.get(moviesPackage).chapter.id);
                            }

                    }
                    // New lists are created after the assignment so the next sub-package neither
                    // shares nor extends the list just stored.
                    Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(packages).chapterArray = chapterItems;
                    chapterItems = new ArrayList<>();
                    chapterIdList = new ArrayList<>();
                }

                // The storage root must be set before setStatusDownload builds file paths from it.
                getPathExternalStorageDirectory();
                setStatusDownload();

                goToNext();

            }
        }


        progressBar.setVisibility(View.GONE);

    }

    /**
     * Binds the list before leaving so it is already filled when the user comes back. Called after
     * a fresh fetch and also from run() when Globals already holds packages.
     */
    private void goToNext(){
        progressBar.setVisibility(View.GONE);
        packagesReader();

        Intent intent;
        if (barcodeMode)
            intent = new Intent(context, ScannedBarcodeResultActivity.class);
        else
            intent = new Intent(context, FilmLessonsActivity.class);

        context.startActivity(intent);
    }

    /**
     * Starts MainActivity without calling finish(), so this activity is not closed here.
     */
    public void backButtonHandler() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
    }
}
