package ir.quarivik.rahinodriver.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import ir.quarivik.rahinodriver.interfaces.RequestUpdate;

/**
 * Pager of the message tabs. Every page must implement RequestUpdate, because getItemPosition
 * passes the latest response to each one.
 */
public class AdapterVPPayams extends AdapterVPMain {

    private String newResponse;

    public AdapterVPPayams(FragmentManager fm) {
        super(fm);
    }

    public void updateResponse(String response) {
        newResponse = response;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (newResponse != null)
            ((RequestUpdate) object).onUpdate(newResponse);
        return POSITION_UNCHANGED;
    }
}
