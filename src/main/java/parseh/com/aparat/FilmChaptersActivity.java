package parseh.com.aparat;

import android.os.Bundle;

import parseh.com.aparat.adapterRecycler.AdapterRecyclerFilmChapters;
import parseh.com.aparat.model.Lessons;

/**
 * Lists the chapters of the lesson at Globals.lessonsIndex. The list's scroll offset is saved on
 * leaving and restored on return.
 */
public class FilmChaptersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_list);

        menu();

        Lessons lesson = Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(Globals.lessonsIndex);
        viewTitlesActivity(getString(R.string.title_films_button) + " > " + lesson.title);
        showList(new AdapterRecyclerFilmChapters(lesson.chapterArray, context), Globals.packagesIndex + "_" + Globals.lessonsIndex);
    }
}
