/*
 * Launches either the camera or the image picker, chosen by boolean extras on the starting intent,
 * and forwards the resulting image Uri to PlayActivity before finishing. For the camera it creates
 * the target file Uri up front and keeps it in mImageUri, saved across recreation, because the
 * result intent is not read in that case. For the picker the Uri comes from the result intent. A
 * cancelled or unrecognised result just finishes.
 */
package com.galrozo.imagepuzzle.play;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * カメラ / ギャラリーを起動するアクティビティ
 */
public class PickerActivity extends Activity
{
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int CAMERA = 1000;
    private static final int GALLERY = 2000;
    /**
     * Camera output location, or the picked image after a gallery result.
     */
    private Uri mImageUri = null;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A picker built anew while the camera or gallery is in front keeps waiting for its result.
        if(savedInstanceState == null) {
            initialize();
        } else {
            // Restores the camera target, which the capture result itself does not supply.
            mImageUri = savedInstanceState.getParcelable("ImageUri");
        }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ImageUri",mImageUri);
    }

    private void initialize()
    {
        Intent intent = getIntent();
        // CAMERA wins if both extras are true; with neither, the activity shows a toast and
        // closes.
        if(intent.getBooleanExtra("CAMERA",false)) {
            callCamera();
        } else if(intent.getBooleanExtra("GALLERY",false)) {
            callGallery();
        } else {
            Toast.makeText(this,"Cannot launch camera.",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void callCamera()
    {
        // Current milliseconds make each capture file name distinct across calls.
        String tempFile = "puzzle_" + System.currentTimeMillis() + ".jpg";
        // Stored before launching the camera because the capture app writes the photo to this
        // file, and onActivityResult forwards it.
        mImageUri = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_DCIM),tempFile));
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT,mImageUri);
        startActivityForResult(i,CAMERA);
    }

    private void callGallery()
    {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("vnd.android.cursor.dir/image");
        startActivityForResult(i,GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        // Cancel or failure falls through to the final finish without starting play.
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
                case CAMERA:
                case GALLERY: {
                    if (requestCode == GALLERY) {
                        // Only the picker returns its Uri in data; a camera result keeps the Uri
                        // set in callCamera.
                        mImageUri = data.getData();
                    }
                    Intent puzzle = new Intent(this,PlayActivity.class);
                    puzzle.putExtra("ImageUri",mImageUri);
                    startActivity(puzzle);
                    finish();
                    return;
                }
            }
        }
        finish();
    }
}
