/*
 * Shows the current package's lessons as rows with a title, a short description, an optional
 * thumbnail loaded through Glide, and one of four colour schemes picked by row position. Tapping a
 * row stores its position in Globals.lessonsIndex. That position is then used as an index into
 * Globals.packagesFilmList at Globals.packagesIndex, so the items list must be in the same order
 * as that package's lessons. A lesson with no chapters opens FilmListActivity directly with
 * Globals.chaptersId set to -1; otherwise FilmChaptersActivity is opened.
 */
package parseh.com.aparat.adapterRecycler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

import parseh.com.aparat.FilmChaptersActivity;
import parseh.com.aparat.FilmListActivity;
import parseh.com.aparat.Globals;
import parseh.com.aparat.R;
import parseh.com.aparat.model.Lessons;

public class AdapterRecyclerFilmLessons extends RecyclerView.Adapter<AdapterRecyclerFilmLessons.ViewHolder> {

    Context context;
    public List<Lessons> items ;

    public AdapterRecyclerFilmLessons(List<Lessons> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public AdapterRecyclerFilmLessons.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_film_packages, parent, false);
        return new AdapterRecyclerFilmLessons.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterRecyclerFilmLessons.ViewHolder holder, final int position) {

        final Lessons itemsModel = items.get(position);

        holder.title.setText(itemsModel.title);

        // Cycle through four background/text color schemes based on item position
        double number = Double.valueOf(position + 1)/4;


        // The fractional part of (position+1)/4 repeats every four rows. Position 0 gives 0.25
        // (scheme 1), 1 gives 0.5 (scheme 2), 2 gives 0.75 (scheme 3), 3 gives 1.0 with fraction 0
        // (scheme 4), and 4 gives 1.25, back to scheme 1. Quarters are exact in a double, so the
        // == tests match.
        if ((number-(int)number) == 0.25){
            holder.linearLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_package_color_1_film));
            holder.description.setTextColor(context.getResources().getColor(R.color.text1_package_film));

        }else   if ((number-(int)number) ==  0.50){
            holder.linearLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_package_color_2_film));
            holder.description.setTextColor(context.getResources().getColor(R.color.text2_package_film));

        }else   if ((number-(int)number) ==  0.75){
            holder.linearLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_package_color_3_film));
            holder.description.setTextColor(context.getResources().getColor(R.color.text3_package_film));

        }else   if ((number-(int)number) ==  0){
            holder.linearLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_package_color_4_film));
            holder.description.setTextColor(context.getResources().getColor(R.color.text4_package_film));
        }



        // thumbnail_url must not be null. An empty string loads nothing and clears a recycled row's
        // thumbnail.
        if (!itemsModel.thumbnail_url.equals("")){
            // centerCrop scales the image to fill the view and trims the overflow instead of
            // letting it letterbox.
            Glide.with(context).load(itemsModel.thumbnail_url).centerCrop().into(holder.photo_view);
            holder.photo_view.setEnabled(false);
        } else
            Glide.with(context).clear(holder.photo_view);
        // A null short_desc is set to empty text, so a recycled row does not keep the previous
        // lesson's description.
        if (itemsModel.short_desc != null)
            holder.description.setText(itemsModel.short_desc);
        else
            holder.description.setText("");

        // The listener captures the position at bind time and passes it on as the lesson index.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(new AlphaAnimation(1f, 0.5f));
                goItemList(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        PhotoView photo_view;
        LinearLayout linearLayout;
        TextView title,description;

        Typeface typeface = ResourcesCompat.getFont(context, R.font.b_nazanin);
        public ViewHolder(View view) {
            super(view);
            relativeLayout = view.findViewById(R.id.relativeLayout);
            title = view.findViewById(R.id.title);
            title.setTypeface(typeface, Typeface.BOLD);
            linearLayout= view.findViewById(R.id.linearLayout);
            description= view.findViewById(R.id.description);
            photo_view = view.findViewById(R.id.photo_view);
        }
    }

    /**
     * Picks the next screen from the lesson's chapter count. Globals.packagesIndex must already
     * point at a valid entry, and the index must be in range for that package's lessons; otherwise
     * the get calls throw before any activity starts.
     */
    private void goItemList(int lessonsIndexNew) {
        Globals.lessonsIndex = lessonsIndexNew;
        Intent intent;
        if (Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(Globals.lessonsIndex).chapterArray.size() == 0){
            // -1 records that no chapter is selected when the chapter screen is skipped.
            Globals.chaptersId = -1;
            intent = new Intent(context, FilmListActivity.class);
        }else {
            intent = new Intent(context, FilmChaptersActivity.class);
        }

        // No extras are attached, so the choice made here travels only through the Globals fields
        // set above.
        context.startActivity(intent);
    }

}
