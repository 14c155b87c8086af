package parseh.com.aparat;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import parseh.com.aparat.adapterRecycler.AdapterRecyclerFilmList;
import parseh.com.aparat.model.Lessons;
import parseh.com.aparat.model.Movies;

/**
 * Lists the films of the lesson at Globals.lessonsIndex: those of the chapter Globals.chaptersId,
 * or all of them when it is -1. The list's scroll offset is saved on leaving and restored on
 * return, and the downloaded marks are refreshed then.
 */
public class FilmListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_list);

        menu();

        Lessons lesson = Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(Globals.lessonsIndex);
        List<Movies> movies = new ArrayList<>();
        for (Movies movie : lesson.movies)
            if (Globals.chaptersId == -1 || (movie.chapter != null && movie.chapter.id == Globals.chaptersId))
                movies.add(movie);

        if (Globals.chaptersId == -1)
            viewTitlesActivity(lesson.title);
        else
            viewTitlesActivity(lesson.title + " > " + Globals.chapterTitle);
        showList(new AdapterRecyclerFilmList(movies, context), Globals.packagesIndex + "_" + Globals.lessonsIndex + "_" + Globals.chaptersId);
    }
}
