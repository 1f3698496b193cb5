/*
 * Drives PickerActivity under Robolectric to check how a picture from the gallery or the camera
 * becomes a puzzle round in PlayActivity. Each test starts from the list activity that the Host
 * rule launches with numbering on. The picker is then opened through the Options menu or started
 * directly with an intent. Its outgoing request is read from its shadow and answered with
 * receiveResult or callOnActivityResult, and play follows the hand-off to PlayActivity.
 */
package com.galrozo.imagepuzzle.play;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrozo.imagepuzzle.Host;
import com.galrozo.imagepuzzle.R;
import com.galrozo.imagepuzzle.util.PreferenceLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.galrozo.imagepuzzle.Host.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PickerActivityTest {
    @Rule
    public final Host host = new Host();
    /**
     * Set fresh before each test by launch; the picker is opened from its menu or started with it
     * as the Context.
     */
    private Activity list;

    @Before
    public void launch() {
        // Numbering is turned on before the list launches, because Host.numbers reads an empty
        // string when numbering is off, and the five-by-five test counts the numbers.
        PreferenceLoader.setNumberingOn(RuntimeEnvironment.getApplication(), true);
        list = host.launch();
    }

    private PickerActivity pickFromGallery() {
        host.tap(findByText(list.getWindow().getDecorView(), "Options"));
        host.pass(1000);
        host.tap(findByText(list.getWindow().getDecorView(), list.getString(R.string.with_gallery)));
        // The activity started from the list, which the caller takes as a PickerActivity.
        return host.next(list);
    }

    /**
     * A picture as the gallery or the camera hands it over.
     */
    private static InputStream photo() {
        try {
            // Each call opens a new stream, because both the registered supplier and Files.copy
            // consume the one they are given.
            return RuntimeEnvironment.getApplication().getAssets().open("images/image0007.jpg");
        } catch (IOException e) {
            // Rethrown unchecked so that PickerActivityTest::photo can be passed where a stream
            // supplier is expected.
            throw new UncheckedIOException(e);
        }
    }

    private PlayActivity play(Activity picker) throws Exception {
        // The picker must have finished once it has handed the picture on; both the gallery and
        // the camera tests check this here.
        assertTrue(picker.isFinishing());
        PlayActivity play = host.next(picker);
        // Camera pictures are labelled "from gallery" too, so one wait serves both sources; the
        // 1200 after it matches what PlayActivityTest allows for the loading cover.
        host.waitFor(() -> text(play, R.id.imageLabel).equals("from gallery"));
        host.pass(1200);
        return play;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryPictureIsPlayedAsFiveByFiveWithAFixedGrade() throws Exception {
        PickerActivity picker = pickFromGallery();
        // The picker asks for a picture as soon as it is created, as an ACTION_PICK on the image
        // directory type, so no further tap is needed.
        IntentForResult ask = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ask.intent.getAction());
        assertEquals("vnd.android.cursor.dir/image", ask.intent.getType());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver serves the asset photo for this content URI, so the picker can read
        // bytes from the URI in the result.
        shadowOf(picker.getContentResolver()).registerInputStreamSupplier(picture, PickerActivityTest::photo);
        shadowOf(picker).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(picture));

        PlayActivity play = play(picker);
        // A gallery round shows five minutes and 9999 moves. Its board has 24 numbers for a
        // five-by-five grid, one cell fewer, just as a 2x2 board shows 1,2,3.
        assertEquals("05:00", text(play, R.id.timeView));
        assertEquals("9999", text(play, R.id.moveView));
        View board = play.findViewById(R.id.puzzleView);
        assertEquals(24, Host.numbers(board).split(",").length);

        host.click(play, R.id.touchStartView);
        // 302000 ms is the 05:00 clock plus two seconds, yet the grade is Good, and the dialog
        // offers neither next nor skip.
        host.pass(302000);
        assertEquals("Good", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.label)).getText());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.skipImage).getVisibility());

        // Retry, then back to the quit dialog and skip: skipping out of a gallery round loads the
        // first list puzzle, No.1 - 2x2.
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.retry));
        host.pass(600);
        host.back(play);
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.skipImage));
        host.pass(600);
        host.waitFor(() -> text(play, R.id.imageLabel).equals("No.1 - 2x2"));
    }

    @Test
    public void cancelledPickClosesThePicker() {
        PickerActivity picker = pickFromGallery();
        Intent ask = shadowOf(picker).getNextStartedActivity();
        // A cancel with no data must finish the picker without starting any other activity.
        shadowOf(picker).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void cameraPhotoIsWrittenToTheAppsFolderAndPlayed() throws Exception {
        // The CAMERA extra makes the picker send ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT file
        // URI instead of a gallery pick.
        PickerActivity picker = host.start(new Intent(list, PickerActivity.class).putExtra("CAMERA", true));
        IntentForResult ask = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ask.intent.getAction());
        File file = new File(((Uri) ask.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output file must lie directly in the app's external DCIM files folder.
        assertEquals(picker.getExternalFilesDir(Environment.DIRECTORY_DCIM), file.getParentFile());
        // The test acts as the camera by writing the photo to the promised file, then returns
        // RESULT_OK with no data, so the picker has to read the file rather than the result
        // intent.
        Files.copy(photo(), file.toPath());
        shadowOf(picker).receiveResult(ask.intent, Activity.RESULT_OK, null);

        PlayActivity play = play(picker);
        // The board holds one child before start, which PlayActivityTest treats as the original
        // picture.
        assertEquals(1, ((ViewGroup) play.findViewById(R.id.puzzleView)).getChildCount());
    }

    @Test
    public void cameraPhotoIsPlayedWhenThePickerIsBuiltAnewMeanwhile() throws Exception {
        PickerActivity picker = host.start(new Intent(list, PickerActivity.class).putExtra("CAMERA", true));
        IntentForResult ask = shadowOf(picker).getNextStartedActivityForResult();
        Files.copy(photo(), Paths.get(((Uri) ask.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // A rebuilt picker must not ask the camera again, and a result delivered to the new
        // instance by request code must still reach the file that was written.
        picker = host.recreate(picker);
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
        shadowOf(picker).callOnActivityResult(ask.requestCode, Activity.RESULT_OK, null);
        play(picker);
    }

    @Test
    public void pickerAskedForNothingCannotLaunch() {
        // Started with no extras, the picker shows the toast, finishes and starts nothing.
        PickerActivity picker = host.start(new Intent(list, PickerActivity.class));
        assertEquals("Cannot launch camera.", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
    }
}
