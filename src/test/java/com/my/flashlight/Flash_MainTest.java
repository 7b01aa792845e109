/*
 * Robolectric tests drive Flash_Main through button taps and lifecycle changes. setUp registers
 * media for both sounds and installs a create listener that collects every shadow player in
 * creation order, then builds the activity. The tests read the private camera field by reflection
 * after a tap, because it stays null until then. assertLight checks four things together: the
 * flash mode, the data source of the last sound, that the sound was started, and the button image.
 */
package com.my.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Flash_MainTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty and its last entry is
     * always the most recent sound.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
    private ActivityController<Flash_Main> controller;
    private Flash_Main activity;
    private ImageButton btnSwitch;

    @Before
    public void setUp() {
        // The phone's part: it can play both sounds.
        for (int resId : new int[] { R.raw.light_switch_on, R.raw.light_switch_off }) {
            // Each sound's data source gets media info under the same key that sound() builds and
            // the assertions compare.
            ShadowMediaPlayer.addMediaInfo(sound(resId), new ShadowMediaPlayer.MediaInfo());
        }
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                sounds.add(shadow);
            }
        });
        // setup() runs the activity through create, start and resume before any test code touches
        // it.
        controller = Robolectric.buildActivity(Flash_Main.class).setup();
        activity = controller.get();
        btnSwitch = (ImageButton) activity.findViewById(R.id.btnSwitch);
    }

    @Test
    public void startShowsSwitchOffMenuAndAdBanner() {
        // No tap has happened yet, so this image comes from the layout rather than from
        // switchFlash.
        assertEquals(R.drawable.btn_switch_off, shadowOf(btnSwitch.getDrawable()).getCreatedFromResId());
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertTrue(activity.findViewById(R.id.main_adView) instanceof AdView);
    }

    @Test
    public void tapsTurnTheTorchOnThenOff() {
        btnSwitch.performClick();
        // Read after the click, because switchFlash opens the camera lazily.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertLight(camera, Parameters.FLASH_MODE_TORCH, R.raw.light_switch_on, R.drawable.btn_switch_on);
        assertTrue(shadowOf(camera).isPreviewing());

        btnSwitch.performClick();
        assertLight(camera, Parameters.FLASH_MODE_OFF, R.raw.light_switch_off, R.drawable.btn_switch_off);
        assertFalse(shadowOf(camera).isPreviewing());
        // Two taps make two players, one for each switch.
        assertEquals(2, sounds.size());
    }

    @Test
    public void leavingTheScreenTurnsTheLightOffAndFreesTheCamera() {
        btnSwitch.performClick();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        // Pausing and then stopping reaches onStop, which turns the lit torch off, plays the off
        // sound and releases the camera.
        controller.pause().stop();
        assertLight(camera, Parameters.FLASH_MODE_OFF, R.raw.light_switch_off, R.drawable.btn_switch_off);
        assertTrue(shadowOf(camera).isReleased());

        // onStop nulled the field, so the tap after restart and resume opens a new Camera, which
        // assertNotSame checks.
        controller.restart().resume();
        btnSwitch.performClick();
        Camera reopened = ReflectionHelpers.getField(activity, "camera");
        assertNotSame(camera, reopened);
        assertLight(reopened, Parameters.FLASH_MODE_TORCH, R.raw.light_switch_on, R.drawable.btn_switch_on);
    }

    private void assertLight(Camera camera, String flashMode, int soundId, int imageId) {
        assertEquals(flashMode, camera.getParameters().getFlashMode());
        // Only the newest player is checked, so this holds only right after a switch.
        ShadowMediaPlayer lastSound = sounds.get(sounds.size() - 1);
        assertEquals(sound(soundId), lastSound.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastSound.getState());
        assertEquals(imageId, shadowOf(btnSwitch.getDrawable()).getCreatedFromResId());
    }

    private static DataSource sound(int resId) {
        // The URI is built from the package name and the resource id.
        return DataSource.toDataSource("android.resource://com.my.flashlight/" + resId);
    }
}
