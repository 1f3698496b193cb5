/*
 * Saves a screenshot of the app's first screen once its pictures have loaded.
 */
package com.galrozo.imagepuzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone's launcher does, with Robolectric as the host: the activity that the
 * manifest names for MAIN/LAUNCHER, then the main looper runs until the list has shown its
 * pictures, and the window is saved to target/app-start.png. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // First match for the launcher intent; get(0) throws if the manifest declares none.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(context, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start and resume with the launcher intent, as
        // a real launch would.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

        View window = activity.getWindow().getDecorView();
        // Waits at most 200 rounds of 50 ms, about 10 s, while any shown image is empty; the sleep
        // gives background loading threads time, and idle runs what they post back.
        for (int i = 0; i < 200 && countEmptyImages(window) > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more pass runs work queued by the last image load before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        // Sized to the decor view, which at this configuration's xhdpi (2 px per dp) spans 720 px
        // for the 360dp width.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
    }

    private static int countEmptyImages(View view) {
        // An ImageView with a background, or one not shown, counts as filled, so only visible bare
        // images hold up the wait.
        if (view instanceof ImageView && view.isShown() && view.getBackground() == null) {
            return ((ImageView) view).getDrawable() == null ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countEmptyImages(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
