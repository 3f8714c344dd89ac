/*
 * Shows a chat as a list of ObjChat messages, drawing each one as a sent or received bubble
 * according to its getType() value. Sent bubbles carry the image of the user stored by
 * DataBase.loadUser, read once in the constructor. Received bubbles carry the passenger avatar
 * name passed in. Both avatars load through Picasso from a base-URL string resource with that name
 * appended. addMessage puts each new message at index 0 and notifies that insertion, so the most
 * recently added message is the list's first element.
 */
package ir.quarivik.rahinodriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjChat;

import java.util.List;

public class AdapterRvChat extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Message types as returned by ObjChat.getType()
    private static final int TYPE_RECEIVED = 1;
    private static final int TYPE_SENT = 2;

    private Context context;
    private List<ObjChat> data;
    private String passengerAvatarUrl;
    private String driverAvatar;

    public AdapterRvChat(Context context, List<ObjChat> data, String passengerAvatarUrl) {
        this.context = context;
        this.data = data;
        this.passengerAvatarUrl = passengerAvatarUrl;

        // Read once here, so a later change to the stored user image is not seen by this adapter.
        driverAvatar = DataBase.loadUser(context).getImage();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        // Unknown type codes fall through to the sent layout below, so creation always returns a
        // holder.
        switch (viewType) {
            case TYPE_SENT:
                // Inflates with the context given to the constructor rather than the parent's
                // context.
                view = LayoutInflater.from(context).inflate(R.layout.item_sent_chat, parent, false);

                return new ViewHolderSent(view);
            case TYPE_RECEIVED:
                view = LayoutInflater.from(context).inflate(R.layout.item_received_chat, parent, false);

                return new ViewHolderReceived(view);
        }

        view = LayoutInflater.from(context).inflate(R.layout.item_sent_chat, parent, false);
        return new ViewHolderSent(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Types other than 1 and 2 get a sent-layout holder at creation but no binding here.
        switch (getItemViewType(position)) {
            case TYPE_SENT:
                ViewHolderSent vh = (ViewHolderSent) holder;
                vh.tvMessage.setText(data.get(position).getMessage());
                vh.tvDate.setText(data.get(position).getDate());


                // The URL is the url_driver_images string followed by the stored image name.
                // img_profile shows while the image loads and replaces it if loading fails.
                Picasso.get()
                        .load(holder.itemView.getContext().getString(R.string.url_driver_images) + driverAvatar)
                        .placeholder(R.drawable.img_profile)
                        .error(R.drawable.img_profile).into(vh.avatar);
                break;

            case TYPE_RECEIVED:
                ViewHolderReceived vhr = (ViewHolderReceived) holder;
                vhr.tvMessage.setText(data.get(position).getMessage());
                vhr.tvDate.setText(data.get(position).getDate());


                // The passenger avatar is built the same way from url_passenger_avatar and the
                // name passed to the constructor, with the same fallback image.
                Picasso.get()
                        .load(holder.itemView.getContext().getString(R.string.url_passenger_avatar) + passengerAvatarUrl)
                        .placeholder(R.drawable.img_profile)
                        .error(R.drawable.img_profile)
                        .into(vhr.avatar);
                break;

        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message's type doubles as the view type, so sent and received holders are never
        // swapped during recycling.
        return data.get(position).getType();
    }

    /**
     * Inserts at the front and notifies only that slot, so existing rows shift down by one without
     * a full rebind. The list is shared with the owner, so the owner sees the new message too.
     */
    public void addMessage(ObjChat chat) {
        data.add(0, chat);
        notifyItemInserted(0);
    }

    public class ViewHolderSent extends RecyclerView.ViewHolder {

        private TextView tvMessage;
        private TextView tvDate;
        private CircleImageView avatar;

        public ViewHolderSent(@NonNull View itemView) {
            super(itemView);

            tvMessage = itemView.findViewById(R.id.text_message_body);
            tvDate = itemView.findViewById(R.id.text_message_time);
            avatar = itemView.findViewById(R.id.avatar);
        }
    }

    public class ViewHolderReceived extends RecyclerView.ViewHolder {

        private TextView tvMessage;
        private TextView tvDate;
        private CircleImageView avatar;

        public ViewHolderReceived(@NonNull View itemView) {
            super(itemView);

            tvMessage = itemView.findViewById(R.id.text_message_body);
            tvDate = itemView.findViewById(R.id.text_message_time);
            avatar = itemView.findViewById(R.id.avatar);

        }
    }
}
