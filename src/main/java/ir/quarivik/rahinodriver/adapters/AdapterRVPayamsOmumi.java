/*
 * Binds ObjectNews items into row_payams_omumi rows, styling each row from its type string with an
 * icon and a background colour before it fills the title, message, date and optional link. Data
 * goes from the caller's list straight into onBindViewHolder, and the list reference is shared,
 * not copied. The context field starts as the constructor argument but is replaced by the parent's
 * context each time a row is created. That context then resolves colours and is handed to
 * Helper.openLink on link clicks.
 */
package ir.quarivik.rahinodriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjectNews;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class AdapterRVPayamsOmumi extends RecyclerView.Adapter<AdapterRVPayamsOmumi.Holder> {

    private Context context;
    private List<ObjectNews> data;

    public AdapterRVPayamsOmumi(Context context, List<ObjectNews> list) {
        this.context = context;
        data = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Overwrites the stored context with the RecyclerView's own, so later colour lookups and
        // link clicks use the context of the view hierarchy.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_payams_omumi, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        // Type strings are matched exactly and case-sensitively. A value outside the four cases,
        // such as "Info", sets neither the icon nor the background, so a recycled row keeps the
        // styling its previous item gave it.
        switch (data.get(position).getType()) {
            case "info":
                holder.icon.setImageResource(R.drawable.ic_pop_info);
                holder.backGroundLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBGinfo));
                break;
            case "danger":
                holder.icon.setImageResource(R.drawable.ic_pop_error);
                holder.backGroundLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBGdanger));
                break;
            case "warning":
                holder.icon.setImageResource(R.drawable.ic_pop_warning);
                holder.backGroundLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBGwarning));
                break;
            case "success":
                holder.icon.setImageResource(R.drawable.ic_pop_success);
                holder.backGroundLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBGsuccess));
                break;
        }

        holder.titleTV.setText(data.get(position).getTitle());
        holder.contentTV.setText(data.get(position).getMessage());
        holder.dateTV.setText(data.get(position).getDate());
        // An empty link hides the view and any non-empty link shows it. Both branches must run on
        // every bind because rows are reused.
        holder.linkTV.setVisibility(data.get(position).getLink().isEmpty() ? View.GONE : View.VISIBLE);

        try {
            // Displays the decoded form, so "a%2Fb" shows as "a/b", while the click handler opens
            // the raw stored string.
            String link = URLDecoder.decode(data.get(position).getLink(), "UTF-8");
            holder.linkTV.setText(link);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        holder.linkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.openLink(context, data.get(position).getLink());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the six views a row needs, found once when the row is inflated.
     */
    public class Holder extends RecyclerView.ViewHolder {

        private TextView titleTV;
        private TextView contentTV;
        private TextView dateTV;
        private ImageView icon;
        private TextView linkTV;
        private LinearLayout backGroundLayout;

        public Holder(@NonNull View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.row_payams_omumi_title);
            contentTV = itemView.findViewById(R.id.row_payams_omumi_contents);
            dateTV = itemView.findViewById(R.id.row_payams_omumi_date_tv);
            icon = itemView.findViewById(R.id.row_payams_omumi_icon);
            linkTV = itemView.findViewById(R.id.row_payams_omumi_link);
            backGroundLayout = itemView.findViewById(R.id.row_payams_omumi_background_ll);
        }
    }

}
