/*
 * Stand-in for the Android host (a device or emulator): starts the backend stand-in, then opens the
 * app from its manifest under Robolectric the way a launcher tap does, and writes a PNG of each
 * screen that opens to target/screens/. Run it with the README's start command.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melderia.doctoronline.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("doctoronline.port", 8089));
        System.setProperty("doctoronline.api", server.url());
        System.setProperty("doctoronline.update", server.updateUrl());
        System.out.println("backend stand-in at " + server.url());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = open(launch, "splash");
        // the splash hands over after its minimum showing time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity home = open(shadowOf(splash).getNextStartedActivity(), "home_cases");
        int[] tabs = {R.id.tab_some, R.id.tab_knowledge, R.id.tab_activity};
        String[] names = {"home_posts", "home_knowledge", "home_activities"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            settle();
            shot(home, names[i]);
        }
        home.findViewById(R.id.tab_layout_myself).performClick();
        settle();
        shot(home, "home_myself");
        server.stop();
    }

    private Activity open(Intent intent, String name) throws Exception {
        System.out.println("opening " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        shot(activity, name);
        return activity;
    }

    /** Lets the network replies arrive on the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + " -> " + file.getPath());
    }
}
