/*
 * Shows a fixed grid of twelve grid_learning cells with no data behind them; binding leaves each
 * cell exactly as it was inflated.
 */
package ir.quarivik.rahinodriver.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.R;

public class AdapterRVLearning extends RecyclerView.Adapter<AdapterRVLearning.Holder> {

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_learning, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // A constant count, since no list backs this adapter.
        return 12;
    }

    public class Holder extends RecyclerView.ViewHolder {

        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
