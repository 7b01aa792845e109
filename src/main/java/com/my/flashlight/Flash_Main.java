/*
 * Turns the camera flash into a torch that one image button switches on and off, with a click
 * sound and a matching button image for each state. onCreate loads the banner ad and wires the
 * button; each tap asks switchFlash for the opposite of isFlashOn. switchFlash opens the camera on
 * first use, sets torch or off mode, starts or stops the preview, and then records the new state.
 * onStop turns a lit torch off before it releases the camera, so the next tap opens the camera
 * again.
 */
package com.my.flashlight;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Flash_Main extends Activity {

    private ImageButton btnSwitch;
    private Camera camera;
    /**
     * Starts false, so the first tap asks switchFlash for true.
     */
    private boolean isFlashOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash__main);

        AdView adView = (AdView) findViewById(R.id.main_adView);
        adView.loadAd(new AdRequest.Builder().build());

        btnSwitch = (ImageButton) findViewById(R.id.btnSwitch);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFlash(!isFlashOn);
            }
        });
    }

    private void switchFlash(boolean on) {
        // The camera is null before the first tap and again after onStop, which is when it gets
        // opened here.
        if (camera == null) {
            camera = Camera.open();
        }
        Parameters params = camera.getParameters();
        params.setFlashMode(on ? Parameters.FLASH_MODE_TORCH : Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
        if (on) {
            camera.startPreview();
        } else {
            camera.stopPreview();
        }
        // Set only after the camera calls return, so if one of them throws, the previous state is
        // kept.
        isFlashOn = on;
        // A new MediaPlayer is created for each switch and plays the on or off sound.
        MediaPlayer.create(this, on ? R.raw.light_switch_on : R.raw.light_switch_off).start();
        btnSwitch.setImageResource(on ? R.drawable.btn_switch_on : R.drawable.btn_switch_off);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFlashOn) {
            // This has to run before release, because switchFlash still uses the camera; it also
            // plays the off sound and resets the image.
            switchFlash(false);
        }
        if (camera != null) {
            camera.release();
            // Clearing the field makes the next switchFlash open a fresh camera after the activity
            // restarts.
            camera = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.flash__main, menu);
        return true;
    }
}
