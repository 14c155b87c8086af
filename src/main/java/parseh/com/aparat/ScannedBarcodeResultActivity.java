/*
 * Shows the film picked by a scanned QR code. findMovie reads the package and movie ids from
 * Globals.QRCodeSplit. findPackagesFilmList locates them inside the package group at
 * Globals.packagesIndex and records their positions in Globals.lessonsIndex and
 * Globals.filesIndex, and statusMovie fills the views from that movie. An invalid id or a film
 * that isn't found shows a toast and returns to the home screen.
 */
package parseh.com.aparat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import parseh.com.aparat.model.Movies;

public class ScannedBarcodeResultActivity extends BaseActivity {

    //views
    ImageView filmIcon;
    TextView title, description, short_desc, movieLabel;
    LinearLayout downloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_barcode);

        //set menu
        menu();

        //init views
        filmIcon = findViewById(R.id.filmIcon);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        short_desc = findViewById(R.id.short_desc);
        movieLabel = findViewById(R.id.movieLabel);

        downloadButton = findViewById(R.id.downloadButton);
        // The intent carries no extras, so the chosen film is known only through the Globals
        // indices set by findPackagesFilmList.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FilmPlayerActivity.class);
                context.startActivity(intent);
            }
        });

        // findMovie has to run before the toolbar title, because it sets lessonsIndex, which is
        // only set for a film that was found.
        //set toolbar label
        if (findMovie())
            viewTitlesActivity(getResources().getString(R.string.title_films_button) + " > " +
                Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(Globals.lessonsIndex).title);
    }

    /**
     * A parse failure leaves the id at -1, and like a negative id it takes the invalid-barcode
     * branch. For example, {"3", "12"} gives package 3 and movie 12. True when the film was found.
     */
    private boolean findMovie() {

        int packageId = -1;
        int movieId = -1;
        try {
            // MainActivity stores QRCodeSplit only after finding "_", so it has at least two
            // elements here.
            packageId = Integer.parseInt(Globals.QRCodeSplit[0]);
            movieId = Integer.parseInt(Globals.QRCodeSplit[1]);
        } catch (NumberFormatException e) {
        }
        if (packageId >= 0 && movieId >= 0) {
            if (findPackagesFilmList(packageId, movieId)) {
                statusMovie();
                return true;
            } else {
                Toast.makeText(context, "فیلم مورد نظر یافت نشد.", Toast.LENGTH_SHORT).show();
                // Starts the home screen without finishing this one.
                backButtonHandler();
            }
        } else {
            Toast.makeText(context, "بارکد خوانده شده معتبر نیست.", Toast.LENGTH_SHORT).show();
            backButtonHandler();
        }
        return false;
    }

    private boolean findPackagesFilmList(int packageId, int movieId) {
        boolean foundMovie = false;
        // Searches only the package group at Globals.packagesIndex, which this class reads but
        // never sets. Example: package ids [5, 3, 8] and packageId 3 give lessonsIndex 1; movie
        // ids [10, 12] in that package and movieId 12 then give filesIndex 1 and true.
        for (int i = 0; i < Globals.packagesFilmList.get(Globals.packagesIndex).packages.size(); i++) {
            if (Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(i).id == packageId) {
                // Set as soon as the package id matches, even if its movie turns out to be
                // missing.
                Globals.lessonsIndex = i;
                for (int j = 0; j < Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(Globals.lessonsIndex).movies.size(); j++) {
                    if (Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(Globals.lessonsIndex).movies.get(j).id == movieId) {
                        Globals.filesIndex = j;
                        foundMovie = true;
                        return foundMovie;
                    }
                }
                // The first matching package ends the search, so a later package with the same id
                // is never checked.
                return foundMovie;
            }
        }

        return foundMovie;
    }

    private void statusMovie() {

        Movies movie = Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(Globals.lessonsIndex).movies.get(Globals.filesIndex);

        // statusDownload picks both the film icon and the label text shown for the movie.
        if (movie.statusDownload) {
            filmIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.select_film2_icon, context.getTheme()));
            movieLabel.setText("پخش");
        } else {
            filmIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.select_film_icon, context.getTheme()));
            movieLabel.setText("دانلود");
        }

        title.setText(movie.title);
        // GONE rather than INVISIBLE, so a missing description takes no space in the layout;
        // short_desc is handled the same way.
        if (movie.description != null) {
            description.setVisibility(View.VISIBLE);
            description.setText(movie.description);
        } else {
            description.setVisibility(View.GONE);
        }
        if (movie.short_desc != null) {
            short_desc.setVisibility(View.VISIBLE);
            short_desc.setText(movie.short_desc);
        } else {
            short_desc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen through backButtonHandler instead of the default finish.
        backButtonHandler();
    }

    public void backButtonHandler() {
        startActivity(new Intent(context, MainActivity.class));
    }
}
