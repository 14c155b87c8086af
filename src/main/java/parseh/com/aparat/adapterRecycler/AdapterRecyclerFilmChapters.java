/*
 * Shows each Chapter as a tappable row whose title is drawn in a bold custom font. Tapping a row
 * fades it, stores the chapter's id and title in Globals and opens FilmListActivity, also passing
 * the id as the "chapterIdValue_key" extra. The Context given to the constructor is used both by
 * each ViewHolder to load the font and by the click path to start the activity, so it has to stay
 * valid while the list is shown.
 */
package parseh.com.aparat.adapterRecycler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import parseh.com.aparat.FilmListActivity;
import parseh.com.aparat.Globals;
import parseh.com.aparat.R;
import parseh.com.aparat.model.Chapter;

public class AdapterRecyclerFilmChapters extends RecyclerView.Adapter<AdapterRecyclerFilmChapters.ViewHolder> {

    Context context;
    public List<Chapter> items ;

    public AdapterRecyclerFilmChapters(List<Chapter> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public AdapterRecyclerFilmChapters.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_film_chapters, parent, false);
        return new AdapterRecyclerFilmChapters.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterRecyclerFilmChapters.ViewHolder holder, int position) {

        final Chapter itemsModel = items.get(position);

        // The title is shown with a single leading space, so "Intro" is displayed as " Intro".
        holder.title.setText(" "+itemsModel.title);

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(new AlphaAnimation(1f, 0.5f));
                goItemList(itemsModel.id,itemsModel.title);

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;

        TextView title;

        /**
         * This field initializer runs before the constructor body, so the font is ready when the
         * title is styled below. It reads the outer adapter's context, which is why ViewHolder is
         * an inner, non-static class; the font is looked up once per holder created.
         */
        Typeface typeface = ResourcesCompat.getFont(context, R.font.b_nazanin);
        public ViewHolder(View view) {
            super(view);
            relativeLayout = view.findViewById(R.id.relativeLayout);
            title = view.findViewById(R.id.title);
            title.setTypeface(typeface, Typeface.BOLD);
        }
    }

    private void goItemList(int chaptersIdNew,String chapterTitleNew) {
        // Both Globals fields are set before startActivity, so the values are already in place
        // when the new screen is launched.
        Globals.chaptersId =chaptersIdNew;
        Globals.chapterTitle = chapterTitleNew;

        Intent intent = new Intent(context, FilmListActivity.class);


        intent.putExtra("chapterIdValue_key",chaptersIdNew);
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed to the constructor is expected
        // to be an Activity.
        context.startActivity(intent);
    }


}
