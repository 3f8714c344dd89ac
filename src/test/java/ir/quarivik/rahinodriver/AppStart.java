package ir.quarivik.rahinodriver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: `mvn -B test -Dtest=AppStart [-Ddriver=MOBILE:PASSWORD]` starts the stand-in backend, launches the app
 * by its launcher activity under Robolectric, lets it settle, prints the screen it reached and leaves a screenshot
 * in target/start-screen.png. -Ddriver stores a driver as an earlier login would have. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Jobs.freshServer();
        String driver = System.getProperty("driver");
        if (driver != null) Jobs.storeDriver(driver.split(":")[0], driver.split(":")[1]);
        Activity screen = Jobs.launch();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; screenshot: " + png.getAbsolutePath());
    }
}
