package parseh.com.aparat;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import parseh.com.aparat.adapterRecycler.AdapterRecyclerFilmChapters;
import parseh.com.aparat.model.Lessons;

/**
 * Lists the chapters of the lesson at Globals.lessonsIndex. The list's scroll offset is saved on
 * leaving and restored on return.
 */
public class FilmChaptersActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private String index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_list);

        menu();

        Lessons lesson = Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(Globals.lessonsIndex);
        viewTitlesActivity(getString(R.string.title_films_button) + " > " + lesson.title);
        index = Globals.packagesIndex + "_" + Globals.lessonsIndex;

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new AdapterRecyclerFilmChapters(lesson.chapterArray, context));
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
