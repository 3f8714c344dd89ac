/*
 * Lists last-second travel orders, filling one card per ObjLastSecondTravel and hiding optional
 * lines that have no value. Orders belonging to the user get a tinted card and a cancel action.
 * That action asks for confirmation and posts the cancellation to an endpoint chosen by the user's
 * stored activity type. On success it drops the order from the list and redraws it. The adapter
 * holds the caller's list, so that removal also shows in the caller's list.
 */
package ir.quarivik.rahinodriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjLastSecondTravel;

import java.util.HashMap;
import java.util.List;

public class AdapterRVLastSecondOrders extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<ObjLastSecondTravel> data;

    public AdapterRVLastSecondOrders(Context context, List<ObjLastSecondTravel> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_last_second_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holders, int position) {
        Holder holder = (Holder) holders;
        ObjLastSecondTravel obj = data.get(position);

        holder.source_address.setText(obj.getSource_address());
        holder.destination_address.setText(obj.getDestination_address());
        holder.register_date.setText(obj.getRegister_date());
        // Shows the order id after a fixed label.
        holder.request_day.setText("شماره درخواست" + ": " + obj.getId());
        holder.num_of_people.setText(obj.getNum_of_people());

        // Both visibility states are set on every bind because a recycled card may keep the
        // previous row's state. A price of 0 or less hides the line; a positive one is formatted
        // with separators by Helper.addCommaToPriceInt and given a currency suffix.
        if (obj.getOffered_price() > 0) {
            holder.proposed_price.setVisibility(View.VISIBLE);
            holder.proposed_price.setText("مبلغ پیشنهادی: " + Helper.addCommaToPriceInt(obj.getOffered_price()) + " تومان");
        } else holder.proposed_price.setVisibility(View.GONE);

        // matches("") and matches("null") test the whole string, so only null, an empty value or
        // exactly "null" hides the line.
        if (obj.getDescription() != null && !obj.getDescription().matches("") && !obj.getDescription().matches("null")) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(obj.getDescription());
        } else holder.description.setVisibility(View.GONE);

        if (obj.getCar_model() != null && !obj.getCar_model().matches("") && !obj.getCar_model().matches("null")) {
            holder.car_model.setVisibility(View.VISIBLE);
            // The label prefix differs between the user's own car and the car requested in another
            // order.
            holder.car_model.setText((obj.isIs_mine() ? "خودرو: " : "خودرو درخواستی: ") + obj.getCar_model());
        } else holder.car_model.setVisibility(View.GONE);

        // Background and cancel visibility are set in both branches so a recycled card never keeps
        // another order's owner styling.
        if (obj.isIs_mine()) {
            holder.main.setBackgroundColor(context.getResources().getColor(R.color.colorBGinfo));
            holder.cancel.setVisibility(View.VISIBLE);
            // The row's order is passed on and later removed from the list wherever it then is.
            holder.cancel.setOnClickListener(view -> showDialogCancelAsk(obj.getId(), obj));
        } else {
            holder.main.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private final TextView source_address, destination_address, register_date, request_day, num_of_people, proposed_price, description,
                cancel, car_model;
        private final CardView main;

        public Holder(@NonNull View itemView) {
            super(itemView);

            source_address = itemView.findViewById(R.id.row_orders_trip_loc_start_tv);
            destination_address = itemView.findViewById(R.id.row_orders_trip_loc_end_tv);
            register_date = itemView.findViewById(R.id.row_orders_time_start_tv);
            request_day = itemView.findViewById(R.id.row_orders_trip_type_title_tv);
            num_of_people = itemView.findViewById(R.id.row_orders_num_of_people_tv);
            proposed_price = itemView.findViewById(R.id.row_orders_proposed_price_tv);
            description = itemView.findViewById(R.id.row_orders_description_tv);
            main = itemView.findViewById(R.id.card_main);
            cancel = itemView.findViewById(R.id.row_orders_cancel_tv);
            car_model = itemView.findViewById(R.id.row_orders_car_model_tv);
        }
    }

    // dialog cancel
    private void showDialogCancelAsk(int id_last_second, ObjLastSecondTravel order) {
        Helper.popUpAsk(context, "لغو درخواست لحظه آخری",
                "آیا از لغو درخواست اطمینان دارید؟",
                "بله", "انصراف", view -> {
                    // Closes the confirmation dialog held by Helper before the progress popup
                    // opens.
                    Helper.dialog.dismiss();
                    WebService ws = new WebService(context);
                    String url;
                    Helper.popUpProgress(context);
                    // An activity type of "mass" selects the drivers path; any other value uses
                    // the taxi_drivers path.
                    url = context.getResources().getString(R.string.url_main) +
                            (DataBase.getUserActivityChoosen(context).matches("mass") ? "drivers/orders/cancel_last_second" : "taxi_drivers/orders/cancel_last_second");
                    // The request body is the stored mobile-and-password map with the order id
                    // added as a string.
                    HashMap<String, String> map = DataBase.mobilePassword(context);
                    map.put("order", id_last_second + "");

                    ws.Request(url, map, (ok, res) -> {
                        // The progress popup closes on every response, whether ok or not; only an
                        // ok response changes the list.
                        Helper.progress.dismiss();
                        if (ok) {
                            Helper.ToastLong(context, "درخواست شما لغو شد.");
                            // This removes the cancelled order, then rebinds every row.
                            data.remove(order);
                            notifyDataSetChanged();
                        }
                    });
                });
    }
}
