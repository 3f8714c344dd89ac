/*
 * Shows the chat history of one order and lets the driver send new messages or call the passenger.
 * The order arrives as a Serializable argument under "order", and onAttach reads it back.
 * onCreateView builds the list and calls getChats, which posts credentials plus order and
 * passenger ids to a server endpoint. It then replaces the list adapter with the parsed messages.
 * The endpoint prefix depends on whether the stored activity choice is "mass". The static isInChat
 * flag is true only while the fragment is resumed.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.adapters.AdapterRvChat;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjChat;
import ir.quarivik.rahinodriver.pojo.ObjectOrder;
import ir.quarivik.rahinodriver.pojo.ObjectUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChat extends Fragment implements View.OnClickListener {

    private AppCompatActivity activity;
    private EditText etMessage;
    private ImageButton btnSend;
    private List<ObjChat> chats;
    private WebService webService;
    private Context context;
    private AdapterRvChat adapterChats;
    private RecyclerView chat_rv;
    private ObjectUser user;
    /**
     * Starts empty and is filled from the "passenger_avatar" field of the chat response.
     */
    private String passengerAvatarUrl = "";
    private boolean isRahinoSchool;
    private ObjectOrder currentOrder;
    /**
     * Static, so it is shared by every instance and readable without a reference to the fragment;
     * onResume sets it and onPause clears it.
     */
    public static boolean isInChat;

    /**
     * Used when the system rebuilds the fragment; the order then comes back with its arguments.
     */
    public FragmentChat() {
    }

    /**
     * Stores the order in the arguments Bundle instead of a field, so the system keeps it when it
     * recreates the fragment through the empty constructor.
     */
    public FragmentChat(ObjectOrder currentOrder) {
        Bundle args = new Bundle();
        args.putSerializable("order", currentOrder);
        setArguments(args);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (AppCompatActivity) context;
        webService = new WebService(context);
        // Reading the order here sets currentOrder before onCreateView calls getChats, which needs
        // its ids.
        currentOrder = (ObjectOrder) getArguments().getSerializable("order");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        initViews(view);
        // A placeholder with an empty list and no avatar, so adapterChats is non-null if a message
        // is sent before the history arrives; it is not set on chat_rv.
        adapterChats = new AdapterRvChat(context, new ArrayList<>(), "");

        getChats();
        return view;
    }

    public void getChats() {

        // matches tests the whole string, so only the exact value "mass" selects the drivers/
        // path; any other value uses taxi_drivers/.
        String url = getString(R.string.url_main) + (DataBase.getUserActivityChoosen(context).matches("mass") ? "drivers/orders/get_chat" : "taxi_drivers/orders/get_chat");
        // The credentials are copied into a new map, so adding the order fields leaves the map
        // returned by DataBase.mobilePassword unchanged.
        Map<String, String> map = new HashMap<>(DataBase.mobilePassword(context));
        map.put("order", String.valueOf(currentOrder.getId()));
        map.put("passenger", String.valueOf(currentOrder.getPassengerId()));

        webService.Request(url, map, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean success, Object response) {
                if (success) {
                    try {
                        JSONObject object = new JSONObject(response.toString());
                        JSONArray array = object.optJSONArray("chat");
                        passengerAvatarUrl = object.optString("passenger_avatar", "");
                        // The phone is saved on the order so the call button can use it; until
                        // this response arrives it holds whatever the order already carried.
                        currentOrder.setPassengerPhone(object.optString("passenger_mobile", ""));
                        chats = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            ObjChat chat = new ObjChat();
                            chat.setMessage(json.optString("message"));
                            // Sender "D" becomes type 2, the same type used for messages sent from
                            // this screen; "P" becomes type 1; any other sender keeps ObjChat's
                            // default type.
                            switch (json.optString("sender", "")) {
                                case "D":
                                    chat.setType(2);
                                    break;
                                case "P":
                                    chat.setType(1);
                                    break;
                            }
                            chat.setDate(json.optString("date"));
                            chats.add(chat);
                        }
                        // The list manager uses reverse layout, so position 0 is drawn at the
                        // bottom. After reversing, the last element of the server array is at
                        // position 0. For example, [a, b, c] becomes [c, b, a], with c at the
                        // bottom.
                        Collections.reverse(chats);

                        // A new adapter replaces the placeholder, so later addMessage calls go to
                        // the list that is actually shown.
                        adapterChats = new AdapterRvChat(context, chats, passengerAvatarUrl);
                        chat_rv.setAdapter(adapterChats);
                        chat_rv.scrollToPosition(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void initViews(View view) {

        chat_rv = view.findViewById(R.id.chat_rv);
        // The third argument, true, turns on reverse layout: item 0 sits at the bottom and
        // scrolling to position 0 shows the newest end.
        chat_rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, true));
        btnSend = view.findViewById(R.id.btn_send);
        etMessage = view.findViewById(R.id.et_chatbox);
        btnSend.setOnClickListener(this);
        Button btnCall = view.findViewById(R.id.fr_1_chat_call);
        btnCall.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_send:
                String message = etMessage.getText().toString();
                // An empty box sends no request; whitespace-only text is not empty and is sent.
                if (!message.isEmpty()) {
                    String url = getString(R.string.url_main) + (DataBase.getUserActivityChoosen(context).matches("mass") ? "drivers/orders/register_chat" : "taxi_drivers/orders/register_chat");
                    Map<String, String> map = new HashMap<>(DataBase.mobilePassword(context));
                    map.put("order", String.valueOf(currentOrder.getId()));
                    map.put("passenger", String.valueOf(currentOrder.getPassengerId()));
                    map.put("message", message);
                    // Both controls stay disabled while the request is in flight, which blocks a
                    // second send of the same text. The callback re-enables them whether or not
                    // the request succeeded.
                    btnSend.setEnabled(false);
                    etMessage.setEnabled(false);
                    webService.Request(url, map, new WebService.SuccessResponse() {
                        @Override
                        public void onSuccessResponse(boolean success, Object response) {
                            btnSend.setEnabled(true);
                            etMessage.setEnabled(true);
                            if (success) {

                                // The text is read from etMessage again here. The box was disabled
                                // during the request, so it still holds the sent text. Type 2
                                // matches messages the server marks "D".
                                ObjChat chat = new ObjChat(currentOrder.getId(), currentOrder.getPassengerId(), Helper.getCurrentTime(), 2, Calendar.getInstance().getTimeInMillis(), etMessage.getText().toString(), Helper.getCurrentTime());
                                adapterChats.addMessage(chat);
                                // The box is cleared only after a successful send, so on failure
                                // the text stays for another try.
                                etMessage.getText().clear();
                                chat_rv.scrollToPosition(0);

                            }
                        }
                    });
                }
                break;

            case R.id.fr_1_chat_call:
                // Uses the phone taken from the chat response; before getChats succeeds it is
                // whatever the order was created with.
                context.startActivity(Helper.call(currentOrder.getPassengerPhone()));


        }

    }

    @Override
    public void onResume() {
        super.onResume();
        isInChat = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isInChat = false;
    }
}
