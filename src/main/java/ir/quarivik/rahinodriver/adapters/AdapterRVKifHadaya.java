/*
 * Shows ObjectPlan entries in one of three row layouts, chosen per item by which of its two image
 * names are filled: text only, text with a small thumbnail, or a large banner image. Image names
 * are appended to the url_main_images string resource and loaded with Picasso, which shows a
 * placeholder while loading and on error. A tap on any row goes through choosePlan. choosePlan
 * compares the plan's point cost with myPoint and then either forwards the plan to the
 * PlanClickListener or shows a short toast.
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

import com.squareup.picasso.Picasso;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjectPlan;

import java.util.List;

public class AdapterRVKifHadaya extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    public List<ObjectPlan> data;
    /**
     * No method in this class changes this value after construction, so choosePlan always compares
     * against the number given then.
     */
    private double myPoint;
    private PlanClickListener planClickListener;

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_MULTI_VIEW = 1;
    public static final int TYPE_BANNER = 2;

    public AdapterRVKifHadaya(Context mContext, double myPoint, List<ObjectPlan> data, PlanClickListener planClickListener) {
        this.mContext = mContext;
        this.data = data;
        this.myPoint = myPoint;
        this.planClickListener = planClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The cases follow the three constants that getItemViewType returns.
        switch (viewType) {
            case TYPE_TEXT:
                return new HolderText(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_kif_hadaya, viewGroup, false));
            case TYPE_MULTI_VIEW:
                return new HolderMultiView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_kif_hadaya_multi_view, viewGroup, false));
            case TYPE_BANNER:
                return new HolderBanner(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_kif_hadaya_banner, viewGroup, false));
            default:
                return new HolderText(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_kif_hadaya, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the item so the holder cast below matches the layout
        // inflated for that type in onCreateViewHolder.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_TEXT:
                onBindTextType((HolderText) holder);
                break;
            case TYPE_MULTI_VIEW:
                onBindMultiViewType((HolderMultiView) holder);
                break;
            case TYPE_BANNER:
                onBindBannerType((HolderBanner) holder);
                break;
        }
    }

    private void onBindBannerType(HolderBanner holder) {
        // Banner rows load the large image name.
        Picasso.get()
                .load(mContext.getString(R.string.url_main_images) + data.get(holder.getAdapterPosition()).getImageLarge())
                .placeholder(R.drawable.img_placeholder_photo)
                .error(R.drawable.img_placeholder_photo)
                .into(holder.bannerIV);
        // The item is looked up by the holder's position at tap time, so the click acts on the
        // plan shown at that moment.
        holder.bannerIV.setOnClickListener(view -> choosePlan(data.get(holder.getAdapterPosition()).getPoint(), data.get(holder.getAdapterPosition())));
    }

    private void onBindMultiViewType(HolderMultiView holder) {
        holder.titleTV.setText(data.get(holder.getAdapterPosition()).getTitle());
        holder.contentTV.setText(data.get(holder.getAdapterPosition()).getContent());
        holder.dateTV.setText(data.get(holder.getAdapterPosition()).getDate());
        // Thumbnail rows load the small image name.
        Picasso.get()
                .load(mContext.getString(R.string.url_main_images) + data.get(holder.getAdapterPosition()).getImageSmall())
                .placeholder(R.drawable.img_placeholder_photo)
                .error(R.drawable.img_placeholder_photo)
                .into(holder.thumbnailIV);
        holder.container.setOnClickListener(view -> choosePlan(data.get(holder.getAdapterPosition()).getPoint(), data.get(holder.getAdapterPosition())));
    }

    private void choosePlan(double pointPlan, ObjectPlan objectPlan) {
        // Equal counts as enough: with myPoint 50, a plan costing 50 goes to the listener and one
        // costing 51 shows the toast.
        if (myPoint >= pointPlan) {
            planClickListener.onPlanClick(objectPlan);
        } else
            Helper.ToastShort(mContext, "امتیاز شما کافی نیست!");
    }

    private void onBindTextType(HolderText holder) {
        holder.titleTV.setText(data.get(holder.getAdapterPosition()).getTitle());
        holder.contentTV.setText(data.get(holder.getAdapterPosition()).getContent());
        holder.dateTV.setText(data.get(holder.getAdapterPosition()).getDate());
        holder.container.setOnClickListener(view -> choosePlan(data.get(holder.getAdapterPosition()).getPoint(), data.get(holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Neither image gives TYPE_TEXT, small only gives TYPE_MULTI_VIEW, large only gives
        // TYPE_BANNER, and both give TYPE_MULTI_VIEW, so the thumbnail layout wins; for example,
        // small "a.jpg" with large "null" gives TYPE_MULTI_VIEW.
        if (!hasValue(data.get(position).getImageSmall()) && !hasValue(data.get(position).getImageLarge()))
            return TYPE_TEXT;
        else if (hasValue(data.get(position).getImageSmall()) && !hasValue(data.get(position).getImageLarge()))
            return TYPE_MULTI_VIEW;
        else if (!hasValue(data.get(position).getImageSmall()) && hasValue(data.get(position).getImageLarge()))
            return TYPE_BANNER;
        else if (hasValue(data.get(position).getImageSmall()) && hasValue(data.get(position).getImageLarge()))
            return TYPE_MULTI_VIEW;
        else return TYPE_TEXT;
    }

    private boolean hasValue(String value) {
        // Treats null, "" and the literal text "null" as missing; matches requires the whole
        // string to equal "null", so "nullx" still counts as a value.
        return value != null && !value.isEmpty() && !value.matches("null");
    }

    /**
     * Holds the title, content, date and clickable container of a text-only row.
     */
    public class HolderText extends RecyclerView.ViewHolder {
        private TextView titleTV, contentTV, dateTV;
        private LinearLayout container;

        public HolderText(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.row_kif_title_tv);
            contentTV = itemView.findViewById(R.id.row_kif_content_tv);
            dateTV = itemView.findViewById(R.id.row_kif_date_tv);
            container = itemView.findViewById(R.id.row_kif_layout);
        }
    }

    /**
     * Holds the same text views as HolderText, plus the small thumbnail image.
     */
    public class HolderMultiView extends RecyclerView.ViewHolder {
        private TextView titleTV, contentTV, dateTV;
        private LinearLayout container;
        private ImageView thumbnailIV;

        public HolderMultiView(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.row_kif_title_tv);
            contentTV = itemView.findViewById(R.id.row_kif_content_tv);
            dateTV = itemView.findViewById(R.id.row_kif_date_tv);
            container = itemView.findViewById(R.id.row_kif_layout);
            thumbnailIV = itemView.findViewById(R.id.row_kif_thumbnail_img);
        }
    }

    /**
     * Holds only the banner image, which is also the click target.
     */
    public class HolderBanner extends RecyclerView.ViewHolder {
        private ImageView bannerIV;

        public HolderBanner(View itemView) {
            super(itemView);
            bannerIV = itemView.findViewById(R.id.row_kif_banner_img);
        }
    }

    /**
     * Called only after choosePlan finds the user's points are enough for the plan.
     */
    public interface PlanClickListener {
        void onPlanClick(ObjectPlan objectPlan);
    }
}
