package ir.quarivik.rahinodriver;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import io.realm.Realm;

// Sets up what the merged library manifests would have: Realm, and WorkManager for its no-arg getInstance().
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        if (WorkManagerImpl.getInstance() == null) {
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
    }
}
