/*
 * Lists past trips as ObjectOrder items in grid_trip_history cells that show the date, start and
 * destination addresses, price and commission. Tapping a cell starts ActivityTripHistoryDetails
 * with the tapped order attached under the "order" extra, using the context given to the
 * constructor. The list is held by reference, so the owner must notify the adapter after changing
 * it.
 */
package ir.quarivik.rahinodriver.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.ActivityTripHistoryDetails;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjectOrder;

import java.util.List;
import java.util.Locale;

public class AdapterRVTripHistory extends RecyclerView.Adapter<AdapterRVTripHistory.Holder> {

    private Context mContext;
    private List<ObjectOrder> data;

    public AdapterRVTripHistory(Context context, List<ObjectOrder> list) {
        mContext = context;
        data = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_trip_history, parent, false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ActivityTripHistoryDetails.class);
                // ObjectOrder goes in as a Serializable extra. The position is read at click
                // time, not at bind time.
                intent.putExtra("order", data.get(holder.getAdapterPosition()));
                mContext.startActivity(intent);
            }
        });
        // Every field is read through the holder's adapter position, the same lookup the click
        // handler uses.
        holder.dateTV.setText(data.get(holder.getAdapterPosition()).getTripDate());
        holder.addressStart.setText(data.get(holder.getAdapterPosition()).getAddressStart());
        holder.addressDest.setText(data.get(holder.getAdapterPosition()).getAddressDestination());
        // Locale.US keeps the number in ASCII digits whatever the device locale. A price of 25000
        // shows as "25000" followed by the fixed unit label, with no grouping separators because
        // %d adds none.
        holder.tripCost.setText(String.format(Locale.US, "%d تومان", data.get(holder.getAdapterPosition()).getPrice()));
        // Commission is formatted the same way, so 15 shows as "15" followed by its fixed suffix.
        holder.tripCommission.setText(String.format(Locale.US, "%d درصد", data.get(holder.getAdapterPosition()).getCommission()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches each view of a trip cell once, when the cell is inflated.
     */
    public class Holder extends RecyclerView.ViewHolder {

        private LinearLayout layout;                   // Every layout in each row
        private TextView dateTV;
        private TextView dayOfweekTV;
        private TextView addressStart;
        private TextView addressDest;
        private TextView tripCost;
        private TextView tripCommission;

        public Holder(@NonNull View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.grid_trip_history_layout);
            dateTV = itemView.findViewById(R.id.row_trip_history_date);
            addressStart = itemView.findViewById(R.id.row_trip_history_address_start);
            addressDest = itemView.findViewById(R.id.row_trip_history_address_destination);
            tripCost = itemView.findViewById(R.id.row_trip_history_trip_cost);
            tripCommission = itemView.findViewById(R.id.row_trip_history_trip_commission);
            dayOfweekTV = itemView.findViewById(R.id.row_trip_history_day_of_week);
        }
    }
}
