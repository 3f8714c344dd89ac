/*
 * Lists lost-item reports, each row showing a title, date, description, an image loaded by
 * Picasso, and a type badge. The image URL is the url_main_images resource plus a "lost_things/"
 * folder and the item's image name, and ic_no_image is shown until the image loads.
 */
package ir.quarivik.rahinodriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjLostThings;

import java.util.List;

public class AdapterRVLostThings extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<ObjLostThings> data;


    public AdapterRVLostThings(Context context, List<ObjLostThings> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lost_things, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holders, int position) {
        Holder holder = (Holder) holders;
        // Reads the item by the bound position; all text fields are set on every bind, so recycled
        // rows never show stale values.
        ObjLostThings obj = data.get(position);
        holder.tvTitle.setText(obj.getTitle());
        holder.tvDate.setText(obj.getDate());
        holder.tvDesc.setText(obj.getDesc());

        Picasso.get()
                .load(context.getResources().getString(R.string.url_main_images) + "lost_things/" + obj.getImage())
                .placeholder(R.drawable.ic_no_image)
                .into(holder.ivImage);

        // Only the exact type "objects" gets the primary-coloured objects badge; any other type
        // gets the accent person badge. Both branches set the text, background and colour so a
        // recycled row never keeps the other style.
        if (obj.getType().matches("objects")) {
            holder.tvType.setText(context.getResources().getString(R.string.objects));
            holder.tvType.setBackgroundResource(R.drawable.bg_primary_stroke);
            holder.tvType.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.tvType.setText(context.getResources().getString(R.string.person));
            holder.tvType.setBackgroundResource(R.drawable.bg_accent_stroke);
            holder.tvType.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once at creation so binding needs no further findViewById calls.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        private final TextView tvTitle, tvDesc, tvDate, tvType;
        private final ImageView ivImage;

        public Holder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvDate = itemView.findViewById(R.id.tv_date);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvType = itemView.findViewById(R.id.tv_type);
        }
    }
}
