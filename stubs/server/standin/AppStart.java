// The start (run only by the README's start command): runs the app in its host, Robolectric. It starts the
// stand-in server on a folder that holds the feature link, points the app at it, launches MainActivity through
// the launcher intent and prints the main screen (each shown view's id and text) and the link the start fetched.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvenor.sdhandsome.MainActivity;
import com.pelvenor.sdhandsome.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        File folder = Files.createTempDirectory("standin").toFile();
        Files.writeString(new File(folder, "feature.txt").toPath(),
                "https://play.google.com/store/apps/details?id=com.pelvenor.sdhandsome\n");
        StandInServer server = new StandInServer(folder);
        System.out.println("Stand-in server: " + server.start());
        server.pointApp();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        server.pointApp();
        for (int i = 0; i < 50 && Utils.backupLink.isEmpty() && Utils.webLink.isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("Main screen:");
        print(activity.getWindow().getDecorView());
        System.out.println("Fetched link: backupLink=" + Utils.backupLink + " webLink=" + Utils.webLink);
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + " ["
                    + view.getClass().getSimpleName() + "]" + (text != null ? ": " + text : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
