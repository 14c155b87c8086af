/*
 * Binds a list of Packages into a RecyclerView of cards. Each row gets the package title, a
 * description, a thumbnail loaded in the background by DownLoadImageTask, and one of four
 * background and text colour pairs chosen by row position. Tapping a row plays a short fade,
 * records the row's position in Globals.packagesIndex and opens FilmLessonsActivity from the
 * stored context.
 */
package parseh.com.aparat.adapterRecycler;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import parseh.com.aparat.DownLoadImageTask;
import parseh.com.aparat.FilmLessonsActivity;
import parseh.com.aparat.Globals;
import parseh.com.aparat.R;
import parseh.com.aparat.model.Packages;

public class AdapterRecyclerFilmPackages extends RecyclerView.Adapter<AdapterRecyclerFilmPackages.ViewHolder> {

    /**
     * Read directly by getItemCount and onBindViewHolder, so it must be set to a list before the
     * adapter is attached; the no-argument constructor leaves it unset.
     */
    public List<Packages> items;
    Context context;
    AdapterRecyclerFilmPackages adapter;

    /*_____________________ constructor _____________________*/
    public AdapterRecyclerFilmPackages() {
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list appear once
     * the adapter is notified.
     */
    public AdapterRecyclerFilmPackages(List<Packages> items, Context context) {
        this.items = items;
        // This context is used both to look up drawables and colours and to start the lessons
        // activity.
        this.context = context;
        adapter = this;
    }

    /*_____________________ oncreate viewholder _____________________*/
    @Override
    public AdapterRecyclerFilmPackages.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent gives the row the parent's layout params, and attachToRoot
        // is false because RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_film_packages, parent, false);
        return new AdapterRecyclerFilmPackages.ViewHolder(v);
    }

    /*_____________________ bind viewHolder _____________________*/
    @Override
    public void onBindViewHolder(final AdapterRecyclerFilmPackages.ViewHolder holder, final int position) {
        Packages item = items.get(position);

        holder.title.setText(item.title);

        /*_____________________ set backgroud color _____________________*/
        double result = Double.valueOf(position + 1) / Double.valueOf(4);

        // The fractional part of (position + 1) / 4 repeats every four rows: position 0 gives 0.25
        // (colour 1), 1 gives 0.5 (colour 2), 2 gives 0.75 (colour 3), 3 gives 1.0 and so 0
        // (colour 4), and 4 gives 1.25, which starts colour 1 again. Dividing an int by 4 gives
        // exact quarters, so one branch always matches.
        double mod = result - (int) result;
        if (mod == 0.25) {
            holder.linearLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_package_color_1_film));
            holder.description.setTextColor(context.getResources().getColor(R.color.text1_package_film));

        } else if (mod == 0.50) {
            holder.linearLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_package_color_2_film));
            holder.description.setTextColor(context.getResources().getColor(R.color.text2_package_film));

        } else if (mod == 0.75) {
            holder.linearLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_package_color_3_film));
            holder.description.setTextColor(context.getResources().getColor(R.color.text3_package_film));

        } else if (mod == 0.0) {
            holder.linearLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_package_color_4_film));
            holder.description.setTextColor(context.getResources().getColor(R.color.text4_package_film));

        }


        /*_____________________ set thumbnail _____________________*/
        // A reused holder's image is cleared, and only the download of this item's URL may set it.
        holder.imageView.setImageDrawable(null);
        holder.imageView.setTag(item.thumbnail_url);
        // An empty URL starts no download, so the image stays cleared.
        if (!item.thumbnail_url.equals("")) {
            new DownLoadImageTask(holder.imageView).execute(item.thumbnail_url);
        }


        /*_____________________ set desciption _____________________*/
        if (item.description != null) {
            holder.description.setText(item.description);
        } else {
            // The text is reset rather than left alone, because a reused holder would otherwise
            // keep the previous row's description.
            holder.description.setText("");
        }


        /*_____________________ set listerner _____________________*/
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonAnimation(v);

                // Uses the position captured when this row was bound, not a value looked up at
                // click time.
                goItemList(position);
            }
        });

    }


    /*_____________________ item count _____________________*/
    @Override
    public int getItemCount() {
        return items.size();
    }


    /*____________________ classes ____________________*/
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        LinearLayout linearLayout;
        TextView title;
        TextView description;
        ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            relativeLayout = v.findViewById(R.id.relativeLayout);
            linearLayout = v.findViewById(R.id.linearLayout);
            title = v.findViewById(R.id.title);
            description = v.findViewById(R.id.description);
            imageView = v.findViewById(R.id.imageView);
        }
    }


    /*____________________ save package index in app global variable and open its lessons ____________________*/
    private void goItemList(int pos) {

        // The index is stored before startActivity, so the value is already in place when the new
        // screen is launched.
        Globals.packagesIndex = pos;
        Intent it = new Intent(context, FilmLessonsActivity.class);
        context.startActivity(it);
    }


    /*_____________________ button animation _____________________*/
    private void buttonAnimation(View buttonAnimation) {
        // Fades the tapped view from full to half opacity; no duration is set here.
        AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.5F);
        buttonAnimation.startAnimation(buttonClick);
    }

}
