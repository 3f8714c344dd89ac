/*
 * Shows one bucket of trip orders (today, tomorrow, this month or history) taken from a JSON
 * response. Accepted orders get a status line, action buttons and a static map; the others get
 * compact rows. newInstance packs the bucket type and response into the arguments, and
 * onCreateView reads them and calls handleResponse. handleResponse picks the matching JSON array,
 * turns each element into an ObjectOrder through parseOrders and installs a fresh Adapter;
 * onUpdate reruns the same path with new JSON. Row clicks go to the hosting Context, which the
 * adapter casts to OrderClicks, and deniedIDs is read during parsing to dim matching orders.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import ir.quarivik.rahinodriver.Constants;
import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.interfaces.RequestUpdate;
import ir.quarivik.rahinodriver.pojo.ObjectOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment11Requests extends Fragment implements RequestUpdate {
    public static final String TAG = "Fragment11Requests";
    /**
     * Bucket selector, read from the arguments in onCreateView and compared with the TYPE_
     * constants in handleResponse; it is also passed to each Adapter.
     */
    private int type;
    private RecyclerView rv;
    public static final int TYPE_TRIPS_TODAY = 1;
    public static final int TYPE_TRIPS_TOMORROW = 2;
    public static final int TYPE_TRIPS_THIS_MONTH = 3;
    public static final int TYPE_TRIPS_HISTORY = 4;
    private View v;
    private Context mContext;
    private String responseNew = "";
    private int typeNew = -1;
    /**
     * Callers add order ids here. parseOrders copies membership into each order's denied flag, so
     * a change takes effect only on the next parse, through onUpdate or a recreated view.
     */
    public List<Integer> deniedIDs = new ArrayList<>();

    /**
     * The type and response go into the arguments Bundle rather than fields, so the framework can
     * restore them when it recreates the fragment. The keys "type" and "response" must match the
     * ones onCreateView reads.
     */
    public static Fragment newInstance(int type, String response) {
        Fragment11Requests f = new Fragment11Requests();
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("response", response);
        f.setArguments(b);
        return f;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so mContext is already set when the layout manager
        // and Helper.zoomLevel use it.
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment11_requests, container, false);
        // The root view is turned upside down for every bucket, and handleResponse sets the
        // rotation back to 0 only for history.
        v.setRotation(180);
        Bundle args = this.getArguments();
        rv = v.findViewById(R.id.fr_1_1_orders_rv);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        // With no arguments, no adapter is ever set and the list stays empty until onUpdate
        // delivers JSON.
        if (args != null) {
            type = args.getInt("type");
            response = args.getString("response");
            handleResponse();
        }
        return v;
    }


    /**
     * Builds the order list for the current type and replaces the adapter. For the first three
     * buckets the static Fragment1Main.RESPONSE wins whenever it is non-null, so JSON stored by
     * onUpdate is then ignored. History always reads this fragment's own response. The shared
     * object is parsed before the branch, so if RESPONSE is null and response is not JSON, the
     * exception fires there and no bucket is shown.
     */
    public void handleResponse() {
        try {
            JSONObject json = null;
            if (Fragment1Main.RESPONSE != null) {
                json = new JSONObject(Fragment1Main.RESPONSE);
            } else {
                json = new JSONObject(response);
            }
            if (type == TYPE_TRIPS_TODAY) {
                // optJSONArray gives null when the key is missing or not an array; parseOrders
                // then returns an empty list and the list shows no rows.
                List<ObjectOrder> orders = parseOrders(json.optJSONArray("today"));
                ordersAdapter = new Adapter(orders, type);
                rv.setAdapter(ordersAdapter);
            } else if (type == TYPE_TRIPS_TOMORROW) {
                List<ObjectOrder> orders = parseOrders(json.optJSONArray("tomorrow"));
                ordersAdapter = new Adapter(orders, type);
                rv.setAdapter(ordersAdapter);
            } else if (type == TYPE_TRIPS_THIS_MONTH) {
                List<ObjectOrder> orders = parseOrders(json.optJSONArray("this_month"));
                ordersAdapter = new Adapter(orders, type);
                rv.setAdapter(ordersAdapter);
            } else if (type == TYPE_TRIPS_HISTORY) {
                // History rows are drawn unrotated, undoing the 180-degree turn applied in
                // onCreateView.
                v.setRotation(0);
                // History reads the "orders" array of its own response instead of a dated key.
                JSONObject jsonHistory = new JSONObject(response);
                List<ObjectOrder> orders = parseOrders(jsonHistory.optJSONArray("orders"));
                ordersAdapter = new Adapter(orders, type);
                rv.setAdapter(ordersAdapter);
            }
        } catch (JSONException e) {
            // On a JSON error the exception is only printed, and whatever adapter was installed
            // before stays on screen.
            e.printStackTrace();
        }
    }

    /**
     * Maps each JSON element to an ObjectOrder. Missing fields fall back to 0, "", false or 0.0
     * through the opt defaults. A null or missing array yields an empty list.
     */
    private List<ObjectOrder> parseOrders(JSONArray jArrayOrders) {
        List<ObjectOrder> orders = new ArrayList<>();
        if (jArrayOrders != null) {
            // Only logs the current denied ids; the marking happens further down, per order.
            for (Integer i : deniedIDs) {
                Helper.logError("Fragment11Requests", "parseOrders -> denied: " + i);
            }
            for (int i = 0; i < jArrayOrders.length(); i++) {
                JSONObject o = jArrayOrders.optJSONObject(i);
                ObjectOrder item = new ObjectOrder();
                item.setId(o.optInt("id", 0));
                item.setTimeStart(o.optString("start_date", ""));
                item.setTimeEnd(o.optString("end_date", ""));
                item.setAddressStart(o.optString("source_address", ""));
                item.setAddressDestination(o.optString("destination_address", ""));
                item.setServiceType(o.optInt("service_type", 0));
                item.setStatus(o.optInt("status", 0));
                item.setStatusText(o.optString("status_string", ""));
                item.setSweep(o.optString("sweep", ""));
                item.setAccepted(o.optBoolean("accepted",  false));
                item.setStartLat(o.optDouble("source_glat", 0.0));
                item.setStartLng(o.optDouble("source_glng", 0.0));
                item.setDestLat(o.optDouble("destination_glat", 0.0));
                item.setDestLng(o.optDouble("destination_glng", 0.0));
                item.setPassengerId(o.optInt("passenger", 0));
                // The star title and its show flag are copied only when both keys exist, so an
                // order with only one of them gets neither.
                if (o.has("star_title")) {
                    if (o.has("showStarTitle")) {
                        item.setCarStars(o.optString("star_title"));
                        item.setShowStarTitle(o.optString("showStarTitle"));
                    }
                }

                // Extra destination points are kept only for the "taxi" activity. matches needs
                // the whole string to equal "taxi", because the pattern has no wildcards.
                if (DataBase.getUserActivityChoosen(getContext()).matches("taxi")) {
                    // optString returns "" for a missing key and the text "null" for a JSON null,
                    // which is why both are filtered before storing.
                    String destination_locsJsonString = o.optString("destination_locs");
                    if (!destination_locsJsonString.matches("null")
                            && !destination_locsJsonString.matches("")
                            && destination_locsJsonString != null) {
                        item.setDestination_locs(destination_locsJsonString);
                    }
                }

                // Denied orders stay in the list and are only flagged, so onBindUnAccepted can
                // draw them half-transparent.
                if (deniedIDs.contains(item.getId()))
                    item.setDenied(true);
                orders.add(item);
            }
        }
        return orders;
    }

    /**
     * Holds the JSON last received from the arguments or onUpdate. onBindAccepted also reads it
     * again to find the top-level "static_map" URL.
     */
    private String response = "";

    /**
     * Replaces the stored JSON and rebuilds the list from scratch. A new Adapter is created rather
     * than the old one being notified, so a reference to the previous ordersAdapter points at a
     * detached adapter.
     */
    @Override
    public void onUpdate(String json) {
        response = json;
        handleResponse();
    }

    /**
     * Replaced on every handleResponse call; outside code can reach removeOrder through it.
     */
    public Adapter ordersAdapter;

    /**
     * Uses two row kinds. Accepted orders use view type 101 and the full HolderAccepted layout.
     * All others return the base adapter's default view type (0) and fall into the Holder branch.
     */
    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final static int TYPE_ACCEPTED = 101;
        private final static int TYPE_UN_ACCEPTED = 102;
        private List<ObjectOrder> data;
        /**
         * Own copy of the bucket type, used in onBindAccepted to hide the buttons on history rows.
         */
        private int type;
        private OrderClicks orderClicks;

        public Adapter(List<ObjectOrder> data, int type) {
            this.data = data;
            this.type = type;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The click target is whatever Context the parent view carries. It is re-read on each
            // holder creation, and a host that does not implement OrderClicks throws
            // ClassCastException here.
            orderClicks = (OrderClicks) parent.getContext();
            if (viewType == TYPE_ACCEPTED) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_orders_accepted, parent, false);
                return new HolderAccepted(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_orders, parent, false);
                return new Holder(v);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The same isAccepted test chooses both the created holder class and the bind method,
            // so the casts below match the holder actually built.
            int viewType = getItemViewType(position);
            if (viewType == TYPE_ACCEPTED) {
                onBindAccepted((HolderAccepted) holder);
            } else {
                onBindUnAccepted((Holder) holder);
            }
        }

        private void onBindAccepted(final HolderAccepted holder) {
            // loc is fixed at bind time for reading the data. The click listeners ask
            // getAdapterPosition again when clicked, so they follow rows that shifted after
            // removeOrder.
            final int loc = holder.getAdapterPosition();

            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderClicks.onBeginOrderClick(data.get(holder.getAdapterPosition()));
                }
            });
            holder.btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderClicks.onChatWithPassenger(data.get(holder.getAdapterPosition()));
                }
            });
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderClicks.onOrderClick(data.get(holder.getAdapterPosition()));
                }
            });
            // The server text carries the two characters backslash and n; replace turns them into
            // a real line break, so "Waiting\nDriver" is shown on two lines.
            holder.status.setText(data.get(loc).getStatusText().replace("\\n", "\n"));
            holder.foodServiceIV.setVisibility(data.get(loc).isFoodService()? View.VISIBLE : View.GONE);
            holder.tripTypeTV.setText(data.get(holder.getAdapterPosition()).getServiceType());
            if (data.get(holder.getAdapterPosition()).getServiceTypeCode() == 1) {
                holder.tripTypeIV.setImageResource(R.drawable.ic_single_track);
            } else if (data.get(holder.getAdapterPosition()).getServiceTypeCode() == 2) {
                holder.tripTypeIV.setImageResource(R.drawable.ic_double_track);
            } else if (data.get(holder.getAdapterPosition()).getServiceTypeCode() == 3) {
                holder.tripTypeIV.setImageResource(R.drawable.ic_double_track_exclusive);
            }

            // Passes this order's start and destination coordinates to Helper.zoomLevel.
            Helper.zoomLevel(mContext,
                    new LatLng(data.get(loc).getStartLat(), data.get(loc).getStartLng()),
                    new LatLng(data.get(loc).getDestLat(), data.get(loc).getDestLng()));
            // For a "return" sweep the two address labels are swapped, so the start field shows
            // the destination address and the other way round. The coordinates fed to the bounds
            // are not swapped.
            if (data.get(loc).getSweep().matches("return")) {
                holder.destAddress.setText(data.get(holder.getAdapterPosition()).getAddressStart());
                holder.startAddress.setText(data.get(holder.getAdapterPosition()).getAddressDestination());
                LatLng start = new LatLng(data.get(loc).getStartLat(), data.get(loc).getStartLng());
                LatLng end = new LatLng(data.get(loc).getDestLat(), data.get(loc).getDestLng());
                // The bounds cover the start point, the end point and every extra destination
                // point parsed below.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(start);
                builder.include(end);
                Uri markerStart = Uri.parse(getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_start));
                Uri markerEnd = Uri.parse(getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));
                // Each extra point is looked up in a map whose keys 2 to 5 all hold the same
                // end-marker URL, indexed as 2 plus the point's position.
                if (data.get(loc).getDestination_locs() != null) {
                    HashMap<Integer, String> markerDestinationLocs = new HashMap<>();
                    markerDestinationLocs.put(2, getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));
                    markerDestinationLocs.put(3, getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));
                    markerDestinationLocs.put(4, getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));
                    markerDestinationLocs.put(5, getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));

                    // each entry is "lat-lng", entries separated by commas
                    String points[] = data.get(loc).getDestination_locs().split(",");
                    for (int i = 0; i < points.length; i++) {
                        String coordinates[] = points[i].split("-");
                        // For the entry "35.7-51.4", splitting on "-" gives latitude 35.7 and
                        // longitude 51.4.
                        builder.include(new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])));
                        Uri markerDest = Uri.parse(markerDestinationLocs.get(2 + i));
                    }
                }
                LatLngBounds bounds = builder.build();
                LatLng center = bounds.getCenter();
                try {
                    // The map URL comes from the top-level "static_map" of the fragment's whole
                    // response, not from this order, so every accepted row loads the same image.
                    // Any failure is swallowed and the row binds without a map.
                    JSONObject resJson = new JSONObject(response.toString());
                    String staticMapUrl = resJson.optString("static_map");
                    Helper.getStaticMapFromUrl(getContext(), staticMapUrl, holder.mapIV, holder.loadingLayout);
                } catch (Exception e) {
                }

            } else {
                // Non-return trips keep the natural order, start address first.
                holder.startAddress.setText(data.get(holder.getAdapterPosition()).getAddressStart());
                holder.destAddress.setText(data.get(holder.getAdapterPosition()).getAddressDestination());
                LatLng start = new LatLng(data.get(loc).getStartLat(), data.get(loc).getStartLng());
                LatLng end = new LatLng(data.get(loc).getDestLat(), data.get(loc).getDestLng());
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(start);
                builder.include(end);
                Uri markerStart = Uri.parse(getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_start));
                Uri markerEnd = Uri.parse(getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));
                if (data.get(loc).getDestination_locs() != null) {
                    HashMap<Integer, String> markerDestinationLocs = new HashMap<>();
                    markerDestinationLocs.put(2, getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));
                    markerDestinationLocs.put(3, getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));
                    markerDestinationLocs.put(4, getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));
                    markerDestinationLocs.put(5, getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));

                    // Same comma and dash format as the return branch: "lat-lng" entries separated
                    // by commas.
                    String points[] = data.get(loc).getDestination_locs().split(",");
                    for (int i = 0; i < points.length; i++) {
                        String coordinates[] = points[i].split("-");
                        builder.include(new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])));
                        Uri markerDest = Uri.parse(markerDestinationLocs.get(2 + i));
                    }
                }
                LatLngBounds bounds = builder.build();
                LatLng center = bounds.getCenter();
                try {
                    // Same shared "static_map" lookup as the return branch; exceptions are ignored
                    // so the rest of the row still binds.
                    JSONObject resJson = new JSONObject(response.toString());
                    String staticMapUrl = resJson.optString("static_map");
                    Helper.getStaticMapFromUrl(getContext(), staticMapUrl, holder.mapIV, holder.loadingLayout);
                } catch (Exception e) {
                }
            }
            holder.timeStartTV.setText(data.get(holder.getAdapterPosition()).getTimeStart());

            Helper.logWarning(TAG, "Adapter/onBind status: " + data.get(loc).getStatus());
            // manageBtn may make the button row visible, so the history check below must run after
            // it to keep history rows button-free.
            manageBtn(holder, data.get(loc).getStatus());

            if (type == TYPE_TRIPS_HISTORY) {
                holder.btnLayout.setVisibility(View.GONE);
            }
        }



        /**
         * Status 0, the cancelled 3 to 5 and 6 hide the button row. Status 2 shows only the main
         * button, without chat or divider. Status 7 and 9, and status 1, 8 and 10, show both
         * buttons with different main-button text.
         */
        private void manageBtn(HolderAccepted h, int status) {
            // Statuses not listed leave the recycled holder's buttons and text as they were last
            // set.
            switch (status) {
                case Constants.TRIP_STATUS_ENTRY:
                case Constants.TRIP_STATUS_TRAVEL_CANCEL_CUSTOMER:
                case Constants.TRIP_STATUS_TRAVEL_CANCEL_DRIVER:
                case Constants.TRIP_STATUS_NO_DRIVER:
                    h.btnLayout.setVisibility(View.GONE);
                    break;
                case Constants.TRIP_STATUS_TRAVEL_DONE:
                    h.btnChat.setVisibility(View.GONE);
                    h.btnDivider.setVisibility(View.GONE);
                    h.btn.setVisibility(View.VISIBLE);
                    h.btnLayout.setVisibility(View.VISIBLE);
                    // Only status TRIP_STATUS_TRAVEL_DONE sets this label, and its chat button and
                    // divider are hidden.
                    h.btn.setText("نظرسنجی");
                    break;
                // Payment-awaiting rows hide the whole button row, just like the first group.
                case Constants.TRIP_STATUS_PAYMENT_AWAITING:
                    h.btnLayout.setVisibility(View.GONE);
                    break;
                case Constants.TRIP_STATUS_START_AWAITING:
                case Constants.TRIP_STATUS_RETURN_AWAITING:
                    h.btnLayout.setVisibility(View.VISIBLE);
                    h.btnDivider.setVisibility(View.VISIBLE);
                    h.btn.setVisibility(View.VISIBLE);
                    h.btnChat.setVisibility(View.VISIBLE);
                    // Both waiting states share this label and show the chat button next to it.
                    h.btn.setText("حرکت به سمت مسافران");
                    break;
                case Constants.TRIP_STATUS_TRAVELLING:
                case Constants.TRIP_STATUS_MOVE_DRIVER:
                case Constants.TRIP_STATUS_RETURN_START:
                    h.btnLayout.setVisibility(View.VISIBLE);
                    h.btnDivider.setVisibility(View.VISIBLE);
                    h.btn.setVisibility(View.VISIBLE);
                    h.btnChat.setVisibility(View.VISIBLE);
                    // The three in-progress states share this label, with chat visible.
                    h.btn.setText("مشاهده سفر روی نقشه");
                    break;

            }
        }

        /**
         * Binds a compact row. Every visual property is set in both branches because holders are
         * recycled: without the full-alpha else branch, a row reused after a denied order would
         * stay dimmed.
         */
        private void onBindUnAccepted(Holder holder) {
            final int actPosition = holder.getAdapterPosition();
            if (data.get(actPosition).isDenied()) {
                holder.startAddress.setAlpha(0.5f);
                holder.destAddress.setAlpha(0.5f);
                holder.timeStartTV.setAlpha(0.5f);
                holder.timeEndTV.setAlpha(0.5f);
                holder.ll.setAlpha(0.5f);
            } else {
                holder.startAddress.setAlpha(1f);
                holder.destAddress.setAlpha(1f);
                holder.timeStartTV.setAlpha(1f);
                holder.timeEndTV.setAlpha(1f);
                holder.ll.setAlpha(1f);
            }
            // Compact rows offer only the general order click; the begin and chat actions exist
            // only on accepted rows.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderClicks.onOrderClick(data.get(holder.getAdapterPosition()));
                }
            });
            holder.foodServiceIV.setVisibility(data.get(actPosition).isFoodService() ? View.VISIBLE : View.GONE);
            holder.exclusiveIv.setVisibility(data.get(actPosition).isExclusive() ? View.VISIBLE : View.GONE);
            holder.tripTypeTV.setText(data.get(holder.getAdapterPosition()).getServiceType());
            // One-way trips (code 1) hide the end time with INVISIBLE, which keeps its space in
            // the layout. Codes 2 and 3 show it.
            if (data.get(holder.getAdapterPosition()).getServiceTypeCode() == 1) {
                holder.tripTypeIV.setImageResource(R.drawable.ic_single_track);
                holder.timeEndTV.setVisibility(View.INVISIBLE);
            } else if (data.get(holder.getAdapterPosition()).getServiceTypeCode() == 2) {
                holder.tripTypeIV.setImageResource(R.drawable.ic_double_track);
                holder.timeEndTV.setVisibility(View.VISIBLE);
            } else if(data.get(holder.getAdapterPosition()).getServiceTypeCode() == 3){
                holder.tripTypeIV.setImageResource(R.drawable.ic_double_track_exclusive);
                holder.timeEndTV.setVisibility(View.VISIBLE);
            }
            holder.startAddress.setText(data.get(holder.getAdapterPosition()).getAddressStart());
            holder.destAddress.setText(data.get(holder.getAdapterPosition()).getAddressDestination());
            holder.timeStartTV.setText(data.get(holder.getAdapterPosition()).getTimeStart());
            holder.timeEndTV.setText(data.get(holder.getAdapterPosition()).getTimeEnd());
            // Stars appear only when parseOrders stored a title and the show flag is exactly "1".
            // Both values are set together, so the flag is present whenever the title is.
            if (data.get(holder.getAdapterPosition()).getCarStars() != null && data.get(holder.getAdapterPosition()).getShowStarTitle().matches("1")) {
                holder.carStars.setVisibility(View.VISIBLE);
                holder.carStars.setText(data.get(holder.getAdapterPosition()).getCarStars());
            } else{
                holder.carStars.setVisibility(View.GONE);
            }

        }

        /**
         * Removes the entries whose id matches and calls notifyItemRemoved at each removed index,
         * so the RecyclerView animates the row away instead of redrawing the whole list.
         */
        public void removeOrder(int id) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId() == id) {
                    data.remove(i);
                    notifyItemRemoved(i);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // isAccepted is the only switch between the two layouts; it comes from the "accepted"
            // JSON field.
            if (data.get(position).isAccepted())
                return TYPE_ACCEPTED;
            else
                return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * View lookups for the compact row layout; the fields are read only by onBindUnAccepted.
         */
        public class Holder extends RecyclerView.ViewHolder {
            private LinearLayout ll;
            private TextView tripTypeTV, tripTypeTitleTV, startAddress, destAddress, timeStartTV, timeEndTV;
            private ImageView tripTypeIV, foodServiceIV, exclusiveIv;
            private TextView carStars;

            public Holder(@NonNull View itemView) {
                super(itemView);
                ll = itemView.findViewById(R.id.row_orders_layout);
                tripTypeTV = itemView.findViewById(R.id.row_orders_trip_type_tv);
                tripTypeTitleTV = itemView.findViewById(R.id.row_orders_trip_type_title_tv);
                startAddress = itemView.findViewById(R.id.row_orders_trip_loc_start_tv);
                destAddress = itemView.findViewById(R.id.row_orders_trip_loc_end_tv);
                timeStartTV = itemView.findViewById(R.id.row_orders_time_start_tv);
                timeEndTV = itemView.findViewById(R.id.row_orders_time_end_tv);
                tripTypeIV = itemView.findViewById(R.id.row_orders_trip_type_iv);
                foodServiceIV = itemView.findViewById(R.id.row_orders_trip_service_iv);
                exclusiveIv = itemView.findViewById(R.id.row_orders_trip_exclusive_iv);
                carStars = itemView.findViewById(R.id.row_orders_car_stars);
            }
        }

        /**
         * Holds the accepted-row layout, which adds a status text, the button row with its
         * divider, a map image, and the loading layout handed to Helper.getStaticMapFromUrl with
         * the map image.
         */
        public class HolderAccepted extends RecyclerView.ViewHolder {
            private LinearLayout ll, btnLayout;
            private TextView tripTypeTV, tripTypeTitleTV, startAddress, destAddress, timeStartTV, status;
            private ImageView tripTypeIV, mapIV, foodServiceIV, exclusiveIv;
            private Button btn, btnChat;
            private View btnDivider;
            private LinearLayout loadingLayout;


            public HolderAccepted(View itemView) {
                super(itemView);
                ll = itemView.findViewById(R.id.row_orders_layout);
                tripTypeTV = itemView.findViewById(R.id.row_orders_trip_type_tv);
                tripTypeTitleTV = itemView.findViewById(R.id.row_orders_trip_type_title_tv);
                startAddress = itemView.findViewById(R.id.row_orders_trip_loc_start_tv);
                destAddress = itemView.findViewById(R.id.row_orders_trip_loc_end_tv);
                timeStartTV = itemView.findViewById(R.id.row_orders_time_start_tv);
                tripTypeIV = itemView.findViewById(R.id.row_orders_trip_type_iv);
                foodServiceIV = itemView.findViewById(R.id.row_orders_trip_service_iv);
                exclusiveIv = itemView.findViewById(R.id.row_orders_trip_exclusive_iv);
                btnLayout = itemView.findViewById(R.id.row_orders_btn_layout);
                btnDivider = itemView.findViewById(R.id.row_orders_btn_divider);
                btn = itemView.findViewById(R.id.row_orders_btn);
                btnChat = itemView.findViewById(R.id.row_orders_btn_chat);
                status = itemView.findViewById(R.id.row_orders_trip_status_tv);
                mapIV = itemView.findViewById(R.id.row_orders_trip_map_iv);
                loadingLayout=itemView.findViewById(R.id.loading_layout);
            }
        }
    }

    /**
     * Implemented by the hosting Context. Any row's body tap calls onOrderClick; on accepted rows
     * the main button calls onBeginOrderClick and the chat button calls onChatWithPassenger.
     */
    public interface OrderClicks {
        void onOrderClick(ObjectOrder order);

        void onBeginOrderClick(ObjectOrder order);

        void onChatWithPassenger(ObjectOrder order);
    }
}
