/*
 * Shows the "title" and "body" strings passed as intent extras in two text views; the back button
 * just finishes the activity.
 */
package ir.quarivik.rahinodriver;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityNotification extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // getExtras returns null when no extras were passed, so this line throws; a missing key
        // gives null, which setText shows as empty text.
        String title = getIntent().getExtras().getString("title");
        String body = getIntent().getExtras().getString("body");

        TextView title_tv = findViewById(R.id.notif_title);
        TextView body_tv = findViewById(R.id.notif_body);

        title_tv.setText(title);
        body_tv.setText(body);

        ImageButton back = findViewById(R.id.back_imgb);
        back.setOnClickListener(view -> finish());
    }
}
