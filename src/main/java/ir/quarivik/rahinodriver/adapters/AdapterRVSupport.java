/*
 * Renders ObjectSupportItem entries as header rows and question rows, and reports taps on
 * selectable questions to a QuestionClickListener supplied by the owner. getItemViewType maps
 * isHeader() to code 21 or 22, onCreateViewHolder picks the layout from that code, and
 * onBindViewHolder dispatches to the header binder or the item binder. Both binders look items up
 * through the holder's adapter position rather than the bind position argument.
 */
package ir.quarivik.rahinodriver.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjectSupportItem;

import java.util.List;

public class AdapterRVSupport extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TITLE = 21;
    private static final int TYPE_ITEM = 22;
    private List<ObjectSupportItem> data;
    private @NonNull
    QuestionClickListener questionClickListener;

    public AdapterRVSupport(List<ObjectSupportItem> list, @NonNull QuestionClickListener questionClickListener) {
        data = list;
        this.questionClickListener = questionClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any code other than TYPE_ITEM builds a header holder. getItemViewType only ever produces
        // these two codes.
        if (viewType == TYPE_ITEM)
            return new HolderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support_question, parent, false));
        else
            return new HolderTitle(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                onBindTitle((HolderTitle) holder);
                break;
            case TYPE_ITEM:
                onBindItem((HolderItem) holder);
                break;
        }
    }

    private void onBindTitle(HolderTitle holder) {
        holder.text.setText(data.get(holder.getAdapterPosition()).getTitle());
    }

    private void onBindItem(HolderItem holder) {

        holder.text.setText(data.get(holder.getAdapterPosition()).getTitle());

        // A left chevron marks items that have children. Otherwise the drawable is cleared, so a
        // recycled row does not keep the chevron from an earlier item.
        if (data.get(holder.getAdapterPosition()).isHasChild())
            holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_left_black_24dp, 0, 0, 0);
        else
            holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Only selectable items get a click listener. Others have it set to null, so a reused row
        // stops firing for its old item. The click reads the adapter position at tap time and
        // reports whatever item is then in that row.
        if (data.get(holder.getAdapterPosition()).isSelectable())
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    questionClickListener.onQuestionClick(data.get(holder.getAdapterPosition()));
                }
            });
        else
            holder.text.setOnClickListener(null);
    }

    @Override
    public int getItemViewType(int position) {
        // The header flag alone decides the code: true gives 21 and false gives 22.
        if (data.get(position).isHeader()) return TYPE_TITLE;
        else return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class HolderItem extends RecyclerView.ViewHolder {

        private TextView text;

        public HolderItem(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.item_support_question_text);
        }
    }

    /**
     * Header rows look up the same text view id as question rows, although they are inflated from
     * item_support_title.
     */
    public class HolderTitle extends RecyclerView.ViewHolder {

        private TextView text;

        public HolderTitle(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.item_support_question_text);
        }
    }

    /**
     * Implemented by the owner to react when a selectable question is tapped. It receives the
     * tapped item itself, not its position.
     */
    public interface QuestionClickListener {

        void onQuestionClick(ObjectSupportItem question);
    }
}
