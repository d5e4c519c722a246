/*
 * Requests the camera permission from the application and fetches the helper activity that the
 * request starts. It then replays a cancelled result on that activity and checks that exactly one
 * refused callback fires and no granted one.
 */
package fr.zalritia.core.utils.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityRequestPermissionsTest {

    @Test
    public void cancelledRequestIsRefused() {
        // Records callbacks in the order they are called, so a duplicate answer or a granted
        // answer would show in the list.
        List<String> answers = new ArrayList<>();
        ActivityRequestPermissions.request(RuntimeEnvironment.getApplication(), new ActivityRequestPermissions.OnPermissionsResult() {
            @Override
            public void onPermissionsGranted() {
                answers.add("granted");
            }

            @Override
            public void onPermissionsRefused() {
                answers.add("refused");
            }
        }, Manifest.permission.CAMERA);
        ActivityRequestPermissions screen = Robolectric.buildActivity(ActivityRequestPermissions.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Empty permission and result arrays are what Android delivers when a permission request
        // is cancelled.
        screen.onRequestPermissionsResult(4321, new String[0], new int[0]);
        assertEquals(Collections.singletonList("refused"), answers);
    }
}
