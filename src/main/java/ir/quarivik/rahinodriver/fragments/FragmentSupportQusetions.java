/*
 * Turns a JSON support response, passed in as a fragment argument, into a flat list of
 * ObjectSupportItem rows shown through AdapterRVSupport. getInstance stores the raw string, and
 * onCreateView parses it when the view is built. Each entry of the drivers_support array becomes a
 * header row followed directly by its children as non-header rows. Row clicks go to the host
 * context, which must implement AdapterRVSupport.QuestionClickListener.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.adapters.AdapterRVSupport;
import ir.quarivik.rahinodriver.pojo.ObjectSupportItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSupportQusetions extends Fragment {

    private RecyclerView rv;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The raw response and the int are kept in the arguments Bundle, which the framework restores
     * when it recreates the fragment.
     */
    public static Fragment getInstance(String response, int parent) {
        FragmentSupportQusetions fragmentSupportQusetions = new FragmentSupportQusetions();

        Bundle bundle = new Bundle();

        bundle.putString("response", response);
        bundle.putInt("parent", parent);

        fragmentSupportQusetions.setArguments(bundle);

        return fragmentSupportQusetions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_support_qusetions, container, false);

        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(mContext));

        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing key yields an empty string, so parsing is skipped and the list is left
            // without an adapter.
            String response = bundle.getString("response", "");
            int parent = bundle.getInt("parent", -1);

            if (response != null && !response.isEmpty()) {
                // Malformed JSON throws JSONException from the constructor; it is printed and the
                // list stays without an adapter.
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // optJSONArray returns null when the key is absent; the list is then empty.
                    JSONArray array = jsonObject.optJSONArray("drivers_support");

                    // Headers and their children share one flat list: entries A with children a1,
                    // a2 and B with none give A, a1, a2, B.
                    List<ObjectSupportItem> items = new ArrayList<>();

                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);

                        ObjectSupportItem item = new ObjectSupportItem();

                        // Missing fields fall back to id -1, empty strings and false flags instead
                        // of throwing.
                        item.setId(object.optInt("id", -1));
                        item.setTitle(object.optString("title", ""));
                        item.setSubtitle(object.optString("subtitle", ""));
                        item.setSelectable(object.optBoolean("selectable", false));
                        item.setHasChild(object.optBoolean("hasChilds", false));
                        item.setHeader(true);

                        items.add(item);

                        // An entry without a "childs" array has no child rows.
                        JSONArray childs = object.optJSONArray("childs");

                        for (int j = 0; childs != null && j < childs.length(); j++) {
                            JSONObject childObject = childs.optJSONObject(j);

                            ObjectSupportItem child = new ObjectSupportItem();

                            child.setId(childObject.optInt("id", -1));
                            child.setTitle(childObject.optString("title", ""));
                            child.setSubtitle(childObject.optString("subtitle", ""));
                            child.setSelectable(childObject.optBoolean("selectable", false));
                            child.setHasChild(childObject.optBoolean("hasChilds", false));
                            // The ticket flag is set only on child rows, and it is true only when
                            // isTicket is present and true.
                            child.setTicket(childObject.has("isTicket") && childObject.optBoolean("isTicket", false));
                            child.setHeader(false);

                            items.add(child);
                        }
                    }

                    // The cast throws ClassCastException if the host does not implement
                    // QuestionClickListener.
                    AdapterRVSupport adapterRVSupport =
                            new AdapterRVSupport(items, (AdapterRVSupport.QuestionClickListener) mContext);

                    rv.setAdapter(adapterRVSupport);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return view;
    }
}
