/*
 * Lists the normal messages from a JSON response in a RecyclerView. newInstance stores the
 * response in the arguments, and onCreateView parses it. onUpdate, from RequestUpdate, runs the
 * same parsing on a new response and replaces the adapter. setData uses rv, which onCreateView
 * sets, so updates depend on the view already existing.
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
import ir.quarivik.rahinodriver.adapters.AdapterRVPayamsOmumi;
import ir.quarivik.rahinodriver.interfaces.RequestUpdate;
import ir.quarivik.rahinodriver.pojo.ObjectNews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment31Omumi extends Fragment implements RequestUpdate {

    private RecyclerView rv;
    private Context mContext;

    public static Fragment newInstance(String response) {
        Fragment31Omumi fr = new Fragment31Omumi();
        Bundle bundle = new Bundle();
        bundle.putString("messages", response);
        fr.setArguments(bundle);
        return fr;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment3_1_omumi, container, false);

        // Turns the whole inflated layout 180 degrees, so the list is drawn rotated along with it.
        view.setRotation(180);
        rv =  view.findViewById(R.id.fr_3_omumi_rv);
        rv.setLayoutManager(new LinearLayoutManager(mContext));

        parseData();

        return view;
    }

    private void parseData() {
        Bundle bundle = getArguments();
        if (bundle != null){
            // A missing key yields an empty string. new JSONObject then throws JSONException,
            // which setData catches, so no adapter is set.
            String response = bundle.getString("messages","");
            setData(response);
        }
    }

    private void setData(String response) {
        try {
            JSONObject all = new JSONObject(response);
            // Reads messages.normal. An empty array still produces an adapter, with an empty list.
            JSONArray array = all.optJSONObject("messages").optJSONArray("normal");
            List<ObjectNews> list = new ArrayList<>();
            for (int i = 0; i <array.length() ; i++) {
                JSONObject obj = array.optJSONObject(i);
                ObjectNews objectNews = new ObjectNews();
                // Missing fields fall back to id -1 and empty strings, so every array entry
                // becomes a list item.
                objectNews.setId(obj.optInt("id",-1));
                objectNews.setTitle(obj.optString("title",""));
                objectNews.setMessage(obj.optString("message",""));
                objectNews.setDate(obj.optString("date",""));
                objectNews.setType(obj.optString("system_type",""));
                objectNews.setLink(obj.optString("link",""));
                list.add(objectNews);
            }

            // Each call builds a new adapter instead of changing the old list in place.
            rv.setAdapter(new AdapterRVPayamsOmumi(mContext, list));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(String response) {
        setData(response);
    }
}
