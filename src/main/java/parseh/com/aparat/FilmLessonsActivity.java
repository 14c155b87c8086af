package parseh.com.aparat;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import parseh.com.aparat.adapterRecycler.AdapterRecyclerFilmLessons;
import parseh.com.aparat.model.Packages;

/**
 * Lists the lessons of the package at Globals.packagesIndex. The list's scroll offset is saved on
 * leaving and restored on return.
 */
public class FilmLessonsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private String index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_list);

        menu();

        Packages packages = Globals.packagesFilmList.get(Globals.packagesIndex);
        viewTitlesActivity(getString(R.string.title_films_button) + " > " + packages.title);
        index = String.valueOf(Globals.packagesIndex);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new AdapterRecyclerFilmLessons(packages.packages, context));
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreScroll(recyclerView, index);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveScroll(recyclerView, index);
    }
}
