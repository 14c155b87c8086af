/*
 * Lists the current lesson's movies, showing the title plus a description and a short description,
 * each hidden when null. An icon reflects the statusDownload flag. Tapping a row fades it, finds
 * the tapped movie by id in the Globals movie list selected by packagesIndex and lessonsIndex,
 * records its index in Globals.filesIndex and opens FilmPlayerActivity. Those two Globals indices
 * must already be set, since the lookup path goes through them.
 */
package parseh.com.aparat.adapterRecycler;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import parseh.com.aparat.FilmPlayerActivity;
import parseh.com.aparat.Globals;
import parseh.com.aparat.R;
import parseh.com.aparat.model.Movies;

public class AdapterRecyclerFilmList extends RecyclerView.Adapter<AdapterRecyclerFilmList.ViewHolder> {

    Context context;
    public List<Movies> items ;

    public AdapterRecyclerFilmList(List<Movies> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public AdapterRecyclerFilmList.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_film_list, parent, false);
        return new AdapterRecyclerFilmList.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterRecyclerFilmList.ViewHolder holder, final int position) {

        final Movies itemsModel = items.get(position);

        holder.title.setText(itemsModel.title);
        // Visibility is set in both branches because a recycled holder may have been hidden by an
        // earlier row.
        if (itemsModel.description != null){
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(itemsModel.description);
        }else {
            holder.description.setVisibility(View.GONE);
        }
        if (itemsModel.short_desc != null){
            holder.short_desc.setVisibility(View.VISIBLE);
            holder.short_desc.setText(itemsModel.short_desc);
        }else {
            holder.short_desc.setVisibility(View.GONE);
        }
        // A true statusDownload shows select_film2_icon and false shows select_film_icon; both are
        // resolved against the context's theme.
        if (itemsModel.statusDownload){
            holder.filmIcon.setImageDrawable(context.getResources().getDrawable( R.drawable.select_film2_icon, context.getTheme() ));
        }else {
            holder.filmIcon.setImageDrawable(context.getResources().getDrawable( R.drawable.select_film_icon, context.getTheme() ));
        }


        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(new AlphaAnimation(1f, 0.5f));
                goItemList(position,itemsModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        ImageView filmIcon;
        TextView title,description,short_desc;


        public ViewHolder(View view) {
            super(view);
            relativeLayout = view.findViewById(R.id.relativeLayout);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            short_desc = view.findViewById(R.id.short_desc);
            filmIcon = view.findViewById(R.id.filmIcon);
        }
    }
    /**
     * The index is found by matching ids, not taken from the adapter position, so filesIndex
     * points at the movie's slot in the Globals list even if items is ordered differently. The
     * first match wins when ids repeat. If nothing matches, filesIndex keeps whatever value it had
     * before.
     */
    private void goItemList(int position,Movies moviesItem) {

        // The whole Globals lookup chain is evaluated again for the bound check and the get on
        // every pass of the loop.
        for (int i = 0; i < Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(Globals.lessonsIndex).movies.size(); i++){
            if (Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(Globals.lessonsIndex).movies.get(i).id == moviesItem.id) {
                Globals.filesIndex = i;
                break;
            }
        }
        // The player is started with no extras; the selected movie is conveyed only by
        // Globals.filesIndex.
        Intent intent = new Intent(context, FilmPlayerActivity.class);
        context.startActivity(intent);
    }


}
