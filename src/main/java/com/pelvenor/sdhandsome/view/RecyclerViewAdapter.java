/*
 * Runs the style carousel and keeps the chosen style in the shared prompt fields of Utils. The
 * constructor restores the saved position, which is 2 when nothing is saved, through select. A tap
 * calls select, saves the position under "style" and rebinds every row so that only the chosen one
 * is fully opaque. PROMPTS, the names and the images are all read by the same position, so they
 * must stay in the same order.
 */
package com.pelvenor.sdhandsome.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

import java.util.ArrayList;

/** The style carousel: a tap picks that style's prompts, saved under "style" and used again after a restart. */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    // One positive prompt per style, in the order of MainActivity.getImages().
    private static final String[] PROMPTS = {
            "photorealistic, handsome man, realistic skin, soft light",        // James
            "photorealistic, handsome japanese man, tokyo street",             // Hiro
            "photorealistic, handsome korean man, idol style",                 // Daniel
            "photorealistic, handsome european man, old town",                 // John
            "photorealistic, handsome american man, casual wear",              // William
            "photorealistic, handsome black man, dark skin",                   // Martin
            "photorealistic, handsome filipino man, tan skin, tropical beach", // Noah
            "photorealistic, handsome mongolian man, grassland",               // Arban
            "futuristic, handsome man, sci-fi city, neon lights",              // Future
            "handsome prince, royal costume, fairy tale castle",               // prince
            "handsome bartender, cocktail bar, dim light",                     // Bar
            "handsome waiter, cafe, apron",                                    // Waitress
            "handsome superhero, cape, dynamic pose",                          // Hero
            "",                                                                // Blank
            "anime, handsome face, man, male, 1man,",                          // AnimeNew
            "anime, beautiful face, man, male, 1man,",                         // AnimeOld
            "photorealistic, handsome man, business suit, office",             // David
            "photorealistic, handsome mature man, beard"                       // Richard
    };
    // "naked, porn, nsfw" is the part that onClickGenerate takes out for experienced users.
    private static final String NEGATIVE = "naked, porn, nsfw, worst quality, low quality, bad anatomy, bad hands, ";

    /**
     * mContext is used for inflating rows and for the "style" preferences. mNames and mImages are
     * the lists the caller passed in, indexed by the same position as PROMPTS.
     */
    private final Context mContext;
    private final ArrayList<String> mNames;
    private final ArrayList<Integer> mImages;
    /**
     * The position shown at full opacity, which is also the position whose prompts are in Utils.
     */
    private int mSelected;

    public RecyclerViewAdapter(Context context, ArrayList<String> names, ArrayList<Integer> images) {
        mContext = context;
        mNames = names;
        mImages = images;
        // Runs before any view is bound, so Utils holds the saved style's prompts as soon as the
        // adapter exists.
        select(context.getSharedPreferences("style", Context.MODE_PRIVATE).getInt("style", 2));
    }

    private void select(int position) {
        mSelected = position;
        // A position outside PROMPTS or mNames throws, so the lists must cover every position that
        // can be saved.
        Utils.P_PROMPT = PROMPTS[position];
        // Every style gets the same negative prompt. Only the positive prompt and the style name
        // change.
        Utils.N_PROMPT = NEGATIVE;
        Utils.mStyle = mNames.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_listitem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.image.setImageResource(mImages.get(position));
        holder.name.setText(mNames.get(position));
        // The chosen row is drawn at alpha 1 and every other row at alpha 0.5.
        holder.itemView.setAlpha(position == mSelected ? 1f : 0.5f);
        holder.itemView.setOnClickListener(v -> {
            // The holder's current position is read at tap time, not the position captured when
            // the row was bound.
            int picked = holder.getAdapterPosition();
            select(picked);
            // apply() writes the position in the background, and the constructor reads it back on
            // the next start.
            mContext.getSharedPreferences("style", Context.MODE_PRIVATE).edit().putInt("style", picked).apply();
            if (Utils.DBG) Log.d("sdhandsome", "style " + Utils.mStyle + " P = " + Utils.P_PROMPT);
            // Every row is rebound, because both the old and the new selection change their alpha.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // The number of rows follows the names list, not PROMPTS.
        return mNames.size();
    }

    /**
     * Looks up the image and name views once per row view, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
        }
    }
}
