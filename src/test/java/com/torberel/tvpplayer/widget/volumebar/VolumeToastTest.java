/*
 * Shows the volume toast for 35 of 100 and checks that its dialog shows the number, then waits on
 * real time for the dialog to close.
 */
package com.torberel.tvpplayer.widget.volumebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.torberel.tvpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The volume toast shows the percentage and hides itself 2 s later. */
@RunWith(RobolectricTestRunner.class)
public class VolumeToastTest {

    @Test
    public void volumeToastShowsThePercentageThenHides() throws Exception {
        // 35 out of a maximum of 100 is shown as the plain number 35.
        VolumeToast.show(RuntimeEnvironment.getApplication(), 35, 100);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("35", ((TextView) dialog.findViewById(R.id.tvVolume)).getText().toString());

        // the timer and the show time run on the wall clock
        for (int i = 0; i < 40 && dialog.isShowing(); i++) {
            // Up to 40 sleeps of 100 ms, 4 s of real time in all, leave room for the 2 s hide.
            // Each idle runs whatever the timer posted to the main looper.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }
}
