package ir.quarivik.rahinodriver;

import android.app.Application;
import android.content.ContentProviderClient;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import io.realm.Realm;

// Sets up what the merged library manifests would have: Realm, WorkManager for its no-arg getInstance(), and
// Picasso's context (its PicassoProvider is created only when first asked for under Robolectric).
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        if (WorkManagerImpl.getInstance() == null) {
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
        ContentProviderClient picasso = getContentResolver().acquireContentProviderClient(getPackageName() + ".com.squareup.picasso");
        if (picasso != null) picasso.release();
    }
}
