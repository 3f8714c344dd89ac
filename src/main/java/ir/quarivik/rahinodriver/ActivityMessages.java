/*
 * Shows one support conversation and lets the driver reply to it. onCreate reads the conversation
 * id from the intent, then getMessages posts it with the stored credentials to an endpoint chosen
 * by the saved user activity type and fills objChatList from the JSON reply. Sending posts the
 * typed text to the matching send endpoint and, on success, appends it locally instead of fetching
 * again. Both paths share objChatList and redraw through setRVadapter, which builds a new adapter
 * over the current list each time.
 */
package ir.quarivik.rahinodriver;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.adapters.AdapterRvChat;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMessages extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_subject, loading;
    private List<ObjChat> objChatList = new ArrayList<>();
    private RecyclerView fr_message_rv;
    private WebService webService;
    private EditText yourMessage;
    private int conversation_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        initViews();
        webService = new WebService(this);

        // requireNonNull throws if the activity starts with no extras at all; extras without the
        // key give conversation id 0, which is still sent.
        conversation_id = Objects.requireNonNull(getIntent().getExtras()).getInt("conversation_id", 0);

        getMessages();
    }

    private void initViews() {
        tv_subject = findViewById(R.id.fr_message_title_text);
        fr_message_rv = findViewById(R.id.fr_message_rv);
        yourMessage = findViewById(R.id.fr_message_your_text_et);
        ImageButton send = findViewById(R.id.fr_message_send_btn);
        send.setOnClickListener(this);
        loading = findViewById(R.id.fr_message_loading_tv);
    }

    private void getMessages() {
        Helper.popUpProgress(this);
        // matches treats "mass" as a regex that must match the whole string, so any other value,
        // including an empty one, selects the taxi_drivers path.
        String url = getString(R.string.url_main)
                + (DataBase.getUserActivityChoosen(this).matches("mass")
                ? "drivers/support/messages"
                : "taxi_drivers/support/messages");

        HashMap<String, String> pass = DataBase.mobilePassword(this);
        // The credentials are copied into a new map, so the added keys do not change the map that
        // DataBase returns.
        HashMap<String, String> params = new HashMap<>(pass);
        params.put("conversation", conversation_id + "");

        webService.Request(url, params, (condition, response) -> {
            // The popup is dismissed before the result is checked, so it closes on failure too,
            // and the list stays as it was.
            Helper.progress.dismiss();
            if (condition) {
                try {
                    JSONObject res = new JSONObject(response.toString());
                    JSONArray messages = res.optJSONArray("messages");

                    // The subject is taken from the first message only; with no messages the title
                    // keeps its layout text.
                    if (messages != null && messages.length() > 0) {
                        JSONObject messgeInfo = messages.getJSONObject(0);
                        tv_subject.setText(messgeInfo.optString("subject"));
                    }

                    // Rebuilt on every successful fetch; if the fetch fails, a later successful send
                    // adds to the empty list the screen starts with.
                    objChatList = new ArrayList<>();

                    // If the "messages" array is missing, the loop runs zero times and the list
                    // stays empty.
                    for (int i = 0; i < (messages != null ? messages.length() : 0); i++) {
                        JSONObject message = messages.getJSONObject(i);
                        ObjChat chat = new ObjChat();
                        chat.setMessage(message.optString("message"));
                        chat.setDate(message.optString("date"));
                        // sent messages are type 2, received ones type 1
                        chat.setType(message.optString("message_type").matches("send") ? 2 : 1);
                        objChatList.add(chat);
                    }

                    setRVadapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setRVadapter() {
        AdapterRvChat adapterRvChat = new AdapterRvChat(this, objChatList, "");
        fr_message_rv.setAdapter(adapterRvChat);
        // Scrolls to the last item so the newest message is in view.
        fr_message_rv.scrollToPosition(adapterRvChat.getItemCount() - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fr_message_send_btn:

                Helper.hideKeyboard(this);

                // The keyboard is hidden even when nothing is sent; text made only of spaces is
                // not empty and is sent.
                if (!yourMessage.getText().toString().isEmpty()) {
                    // The lambda captures this value, so the echoed bubble shows exactly what was
                    // posted even if the field changes while the request runs.
                    String meassage = yourMessage.getText().toString();

                    String url = getString(R.string.url_main)
                            + (DataBase.getUserActivityChoosen(this).matches("mass")
                            ? "drivers/support/send_message"
                            : "taxi_drivers/support/send_message");
                    HashMap<String, String> pass = DataBase.mobilePassword(this);
                    HashMap<String, String> params = new HashMap<>(pass);
                    params.put("conversation", conversation_id + "");
                    params.put("message", meassage);

                    loading.setVisibility(View.VISIBLE);

                    webService.Request(url, params, (condition, response) -> {
                        loading.setVisibility(View.GONE);
                        if (condition) {
                            ObjChat chat = new ObjChat();
                            chat.setMessage(meassage);
                            chat.setDate(Helper.getCurrentTime());
                            // Type 2 matches the type that fetched "send" messages get, so the
                            // local echo renders like the driver's other messages, with the
                            // device's current time.
                            chat.setType(2);
                            objChatList.add(chat);

                            setRVadapter();
                            // The input is cleared only on success, so text from a failed send
                            // stays for another try.
                            yourMessage.getText().clear();
                        }
                    });
                }

                break;
        }
    }
}
