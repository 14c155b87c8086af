/*
 * Tests the screens under a film package: the lesson list, the chapter list, the film list and the
 * start of the player. rows() waits until a screen's RecyclerView has laid out exactly the given
 * number of rows, and title() reads one row's title. The tests walk from screen to screen by
 * clicking rows and opening each started activity with openNext, after loadFilms has loaded
 * package 1. The clicks leave their choice in Globals, which the tests read back.
 */
package parseh.com.aparat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FilmListsTest extends AppTest {

    /** The list of the screen, once it shows the given number of rows. */
    private RecyclerView rows(BaseActivity screen, int count) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // waitFor gives up silently after 500 steps, so the assertion below reports a count that
        // never arrived.
        waitFor(() -> list.getChildCount() == count);
        assertEquals(count, list.getChildCount());
        return list;
    }

    /**
     * Rows are read by child position, which matches the item position only while the list is
     * unscrolled.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void lessonWithChaptersListsThemAndAChapterOnlyItsFilms() throws Exception {
        loadFilms();
        FilmLessonsActivity lessons = openNext(FilmLessonsActivity.class);
        assertEquals("فیلم‌ها > فیلم‌های کنکور", lessons.getTitle());
        RecyclerView lessonList = rows(lessons, 2);
        assertEquals("ریاضی", title(lessonList, 0));
        TextView[] texts = {lessonList.getChildAt(0).findViewById(R.id.description), lessonList.getChildAt(1).findViewById(R.id.description)};
        assertEquals("حد، پیوستگی و مشتق", texts[0].getText().toString());
        // The two descriptions take different colours: text1 for the first row and text2 for the
        // second.
        assertEquals(app.getColor(R.color.text1_package_film), texts[0].getCurrentTextColor());
        assertEquals(app.getColor(R.color.text2_package_film), texts[1].getCurrentTextColor());
        ImageView thumbnail = lessonList.getChildAt(0).findViewById(R.id.photo_view);
        // The drawable is set later than the row itself, so the test waits for it.
        waitFor(() -> thumbnail.getDrawable() != null);
        assertTrue(thumbnail.getDrawable() != null);

        lessonList.getChildAt(0).performClick();
        // The first lesson has two chapters; clicking the second lists only the films of that
        // chapter.
        RecyclerView chapterList = rows(openNext(FilmChaptersActivity.class), 2);
        chapterList.getChildAt(1).performClick();
        FilmListActivity films = openNext(FilmListActivity.class);
        assertEquals("ریاضی > مشتق", films.getTitle());
        RecyclerView filmList = rows(films, 2);
        assertEquals("مشتق توابع", title(filmList, 0));
        assertEquals("کاربرد مشتق", title(filmList, 1));

        filmList.getChildAt(1).performClick();
        // The player is only checked as started; the click leaves Globals.filesIndex at 2 for the
        // second row of this chapter.
        assertEquals(FilmPlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(2, Globals.filesIndex);
    }

    @Test
    public void lessonWithoutChaptersListsAllItsFilmsWithTheDownloadedMark() throws Exception {
        loadFilms();
        // Marks the second film of the second lesson as downloaded before its list is built, so
        // its row shows the other icon.
        Globals.packagesFilmList.get(0).packages.get(1).movies.get(1).statusDownload = true;
        rows(openNext(FilmLessonsActivity.class), 2).getChildAt(1).performClick();
        RecyclerView filmList = rows(openNext(FilmListActivity.class), 2);
        // A lesson without chapters leaves chaptersId at -1, and its list holds all of the
        // lesson's films.
        assertEquals(-1, Globals.chaptersId);
        assertEquals("قوانین نیوتن", title(filmList, 1));
        assertEquals(View.GONE, filmList.getChildAt(1).findViewById(R.id.description).getVisibility());
        // select_film_icon marks a film not downloaded, and select_film2_icon the one marked
        // above.
        assertEquals(R.drawable.select_film_icon, shadowOf(((ImageView) filmList.getChildAt(0).findViewById(R.id.filmIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.select_film2_icon, shadowOf(((ImageView) filmList.getChildAt(1).findViewById(R.id.filmIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listsKeepTheirScrollOffsetWhenLeftAndOpenedAgain() throws Exception {
        JsonArray lessons = api.data.getAsJsonArray("packages").get(0).getAsJsonObject().getAsJsonArray("packages");
        // rows of one height: none with a thumbnail
        lessons.set(0, lessons.get(1));
        // Twenty deep copies give 22 rows of one height, enough to scroll 300 pixels and to land
        // on the same offset again.
        for (int i = 0; i < 20; i++)
            lessons.add(lessons.get(1).deepCopy());
        loadFilms();

        // Driven through its controller so the screen can be paused, stopped and destroyed as when
        // the user leaves it.
        ActivityController<FilmLessonsActivity> left = Robolectric.buildActivity(FilmLessonsActivity.class).setup();
        RecyclerView list = left.get().findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        list.scrollBy(0, 300);
        assertEquals(300, list.computeVerticalScrollOffset());
        left.pause().stop().destroy();

        // A new activity instance comes back at 300, so the offset is kept outside the activity
        // that scrolled.
        RecyclerView again = Robolectric.buildActivity(FilmLessonsActivity.class).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> again.computeVerticalScrollOffset() == 300);
        assertEquals(300, again.computeVerticalScrollOffset());
    }
}
