package parseh.com.aparat;

import android.os.Bundle;

import parseh.com.aparat.adapterRecycler.AdapterRecyclerFilmLessons;
import parseh.com.aparat.model.Packages;

/**
 * Lists the lessons of the package at Globals.packagesIndex. The list's scroll offset is saved on
 * leaving and restored on return.
 */
public class FilmLessonsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_list);

        menu();

        Packages packages = Globals.packagesFilmList.get(Globals.packagesIndex);
        viewTitlesActivity(getString(R.string.title_films_button) + " > " + packages.title);
        showList(new AdapterRecyclerFilmLessons(packages.packages, context), String.valueOf(Globals.packagesIndex));
    }
}
