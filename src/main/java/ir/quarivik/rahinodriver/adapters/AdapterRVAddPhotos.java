/*
 * Backs an editable photo grid whose list always ends with one placeholder item whose id is "Add".
 * That placeholder is drawn as an add tile that runs the caller's click listener. Photos added
 * through updatePhotos go just before the placeholder, and each photo tile's delete button removes
 * its own row. getPhotos, dataSize and getItemCount all read the same list, so each of them counts
 * the placeholder too.
 */
package ir.quarivik.rahinodriver.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjectPhoto;

import java.util.ArrayList;
import java.util.List;

public class AdapterRVAddPhotos extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_NEW = 1;
    /**
     * This is the caller's own list, not a copy, so the placeholder the constructor appends is
     * also visible in the caller's list.
     */
    private List<ObjectPhoto> data;
    private View.OnClickListener onAddItemClick;

    public AdapterRVAddPhotos(Context mContext, List<ObjectPhoto> data, View.OnClickListener onAddItemClick) {
        this.mContext = mContext;
        ObjectPhoto lastItem = new ObjectPhoto("Add");
        // The placeholder is appended once here, and every later change keeps it as the last
        // element, so the list is never empty.
        data.add(lastItem);
        this.data = data;
        this.onAddItemClick = onAddItemClick;
    }

    public void updatePhotos(Uri uri) {
        // Drops the trailing placeholder, appends the photo with an empty id, then re-adds a
        // placeholder so it stays last; for example [p1, p2, Add] becomes [p1, p2, new, Add].
        data.remove(data.size() - 1);
        data.add(new ObjectPhoto("", uri));
        data.add(new ObjectPhoto("Add"));
    }

    public List<Uri> getPhotos() {
        // Builds one Uri per item in list order, including an entry for the placeholder at the
        // end.
        if (data != null && data.size() > 0) {
            List<Uri> uris = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                uris.add(data.get(i).getImageURI());
            }
            return uris;
        } else return null;
    }

    public int dataSize() {
        // The placeholder is included, so a grid showing two photos returns 3.
        return data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType, which maps the "Add" id to TYPE_NEW and every other
        // id to TYPE_PHOTO.
        if (viewType == TYPE_NEW) {
            return new HolderNewItem(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_add_new_photo, viewGroup, false));
        } else {
            return new HolderCode(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_add_photo, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!data.get(position).getId().matches("Add")) {
            HolderCode viewHolder = (HolderCode) holder;
            Picasso.get().load(data.get(position).getImageURI()).into(viewHolder.photo);

            // The listener reads the holder's position only when tapped, so a row that shifted up
            // after an earlier delete still removes its own item.
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePhoto(viewHolder);
                }
            });

            if (data.get(position).getId() != null) {
                if (data.get(position).getId().matches("Add")) {
                    Picasso.get().load(R.drawable.placeholder).into(viewHolder.photo);
                }
            }
        } else {
            HolderNewItem viewHolder = (HolderNewItem) holder;
            viewHolder.newImage.setOnClickListener(onAddItemClick);
        }
    }

    private void removePhoto(HolderCode viewHolder) {
        // A second tap while the row animates out finds it already removed.
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        // The holder's position is read again for the notification; it still gives the removed
        // index because the adapter has not been told of the change yet.
        data.remove(viewHolder.getAdapterPosition());
        notifyItemRemoved(viewHolder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Photos carry the empty id set in updatePhotos, and an empty id does not match "Add".
        if (data.get(position).getId().matches("Add")) return TYPE_NEW;
        else return TYPE_PHOTO;
    }

    public class HolderCode extends RecyclerView.ViewHolder {
        private ImageView photo;
        private ImageButton delete;

        public HolderCode(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.grid_add_photo_iv);
            delete = itemView.findViewById(R.id.grid_add_photo_delete_ib);
        }
    }

    public class HolderNewItem extends RecyclerView.ViewHolder {
        private ImageView newImage;

        public HolderNewItem(View itemView) {
            super(itemView);
            newImage = itemView.findViewById(R.id.grid_add_new_image_iv);
        }
    }
}
