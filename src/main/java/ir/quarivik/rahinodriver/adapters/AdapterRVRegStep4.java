/*
 * Shows a mixed list of ObjPairs rows: labelled field rows, title rows, a photo row and a button
 * that closes the screen. getItemViewType returns each item's getType() value, and
 * onCreateViewHolder maps that value to one of four holder classes and layouts. onBindViewHolder
 * switches on the same value to cast the holder and call the matching bind helper. The two
 * switches must agree: a type outside 0 to 3 gets a field holder when it is created but no bind
 * step.
 */
package ir.quarivik.rahinodriver.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjPairs;

import java.util.List;

public class AdapterRVRegStep4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Row types as returned by ObjPairs.getType()
    private static final int ARG_FIELD = 0;
    private static final int ARG_PHOTO = 1;
    private static final int ARG_BUTTON = 2;
    private static final int ARG_TITLE = 3;

    private List<ObjPairs> data;

    public AdapterRVRegStep4(List<ObjPairs> list) {
        data = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Photo rows and field rows inflate the same row_info layout but get different holder
        // classes. Any unknown type falls back to a field row, so creation never returns null.
        switch (viewType) {
            case ARG_PHOTO:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_info, parent, false);

                return new HolderPhoto(view);
            case ARG_TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_info_title, parent, false);

                return new HolderTitle(view);
            case ARG_BUTTON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_info_button, parent, false);

                return new HolderButton(view);
            case ARG_FIELD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_info, parent, false);

                return new HolderFields(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_info, parent, false);

                return new HolderFields(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Switches on the item's own type rather than on the holder's class. This must match
        // getItemViewType, or the casts below would throw ClassCastException. Unknown types bind
        // nothing.
        switch (data.get(position).getType()) {
            case ARG_PHOTO:
                photoActions((HolderPhoto) holder, position);
                break;
            case ARG_TITLE:
                titleActions((HolderTitle) holder, position);
                break;
            case ARG_BUTTON:
                buttonActions((HolderButton) holder, position);
                break;
            case ARG_FIELD:
                fieldActions((HolderFields) holder, position);
                break;
        }
    }

    private void photoActions(HolderPhoto holder, int position) {
    }

    private void titleActions(HolderTitle holder, int position) {
        holder.title.setText(data.get(position).getContent());
    }

    private void buttonActions(HolderButton holder, int position) {
        holder.btn.setText(data.get(position).getContent());
        // A tap shows a long toast with a fixed message, then finishes the screen. The cast
        // requires the button's context to be the hosting Activity itself.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.ToastLong(view.getContext(), "اطلاعات شما با موفقیت ثبت شد");
                ((Activity) view.getContext()).finish();
            }
        });
    }

    /**
     * Field rows show a label from getField() and its value from getContent().
     */
    private void fieldActions(HolderFields holder, int position) {
        holder.field.setText(data.get(position).getField());
        holder.content.setText(data.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The item's type value doubles as the RecyclerView view type, so the framework reuses holders
     * only between rows of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType();
    }

    private class HolderFields extends RecyclerView.ViewHolder {

        private TextView field;
        private TextView content;

        public HolderFields(@NonNull View itemView) {
            super(itemView);
            field = itemView.findViewById(R.id.row_info_field_tv);
            content = itemView.findViewById(R.id.row_info_content_tv);
        }
    }

    private class HolderPhoto extends RecyclerView.ViewHolder {
        public HolderPhoto(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class HolderTitle extends RecyclerView.ViewHolder {
        private TextView title;

        public HolderTitle(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_info_title_tv);
        }
    }

    private class HolderButton extends RecyclerView.ViewHolder {
        Button btn;

        public HolderButton(@NonNull View itemView) {
            super(itemView);
            btn = itemView.findViewById(R.id.row_info_btn);
        }
    }

}
