/*
 * Binds a list of ObjectNews items into row_payams_mohem rows, each showing a title, message, date
 * and an optional link. The constructor keeps a reference to the caller's list, so getItemCount
 * and every bind read the live list, and changes to it need a matching notify call from the owner.
 * Holder looks up the four text views once per inflated row, and onBindViewHolder refills them
 * each time a row is reused.
 */
package ir.quarivik.rahinodriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjectNews;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class AdapterRVPayamsMohem extends RecyclerView.Adapter<AdapterRVPayamsMohem.Holder> {
    
    private Context mContext;
    private List<ObjectNews> data;

    public AdapterRVPayamsMohem(Context context, List<ObjectNews> list) {
        mContext = context;
        data = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_payams_mohem, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.titleTV.setText(data.get(position).getTitle());
        holder.contentTV.setText(data.get(position).getMessage());
        holder.dateTV.setText(data.get(position).getDate());
        // An empty link hides the view and any other value shows it. Rows are recycled, so both
        // branches must set visibility, or a hidden link would carry over into a reused row whose
        // item has one.
        holder.linkTV.setVisibility(data.get(position).getLink().isEmpty() ? View.GONE : View.VISIBLE);
        try {
            // The shown text is the URL-decoded link, so "%20" shows as a space, while the click
            // handler below passes the undecoded string. UTF-8 is always supported in Java, so the
            // catch only logs.
            String link = URLDecoder.decode(data.get(position).getLink(), "UTF-8");
            holder.linkTV.setText(link);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        holder.linkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up with the position captured when this row was bound.
                Helper.openLink(mContext, data.get(position).getLink());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's four TextViews so each bind avoids repeated findViewById lookups.
     */
    public class Holder extends RecyclerView.ViewHolder {

        private TextView titleTV;
        private TextView contentTV;
        private TextView dateTV;
        private TextView linkTV;

        public Holder(@NonNull View itemView) {
            super(itemView);

            titleTV = itemView.findViewById(R.id.row_payams_mohem_title);
            contentTV = itemView.findViewById(R.id.row_payams_mohem_contents);
            dateTV = itemView.findViewById(R.id.row_payams_mohem_date);
            linkTV = itemView.findViewById(R.id.row_payams_mohem_link);

        }
    }
}
