/*
 * Lists ObjValue titles as tappable text rows and reports each tap, with the item's id, to a
 * DropdownClickListener.
 */
package ir.quarivik.rahinodriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjValue;

import java.util.List;

public class AdapterRVDropdown extends RecyclerView.Adapter<AdapterRVDropdown.VHolder> {

    private Context mContext;
    private List<ObjValue> data;
    private DropdownClickListener itemClickListener;

    public AdapterRVDropdown(Context mContext, List<ObjValue> data, DropdownClickListener itemClickListener) {
        this.mContext = mContext;
        this.data = data;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new VHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dropdown_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(VHolder holder, final int position) {
        holder.tv.setText(data.get(position).getTitle());
        // The listener is set again on every bind, so a recycled row reports only the item it now
        // shows.
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first argument is the position captured when the row was bound, while the id
                // comes from the holder's position at tap time; the two agree as long as the list
                // has not shifted since binding.
                itemClickListener.onItemClick(position, data.get(holder.getAdapterPosition()).getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Implemented by the dropdown's owner to receive the tapped row's position and id.
     */
    public interface DropdownClickListener {
        void onItemClick(int adapterPosition, String id);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public VHolder(View view) {
            super(view);
            tv = view.findViewById(R.id.dropdown_item_tv);
        }
    }
}
