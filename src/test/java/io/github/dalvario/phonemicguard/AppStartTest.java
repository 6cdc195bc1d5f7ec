/*
 * Opens each of the four ui screens through Robolectric's full activity setup, walks the window's
 * view tree depth-first and prints the text of every visible TextView. It asserts that each chosen
 * screen shows at least some text.
 */
package io.github.dalvario.phonemicguard;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's screens with the real manifest and resources and prints their visible text;
 * -Dscreen=Main|AdvancedSettings|Diagnostics|AudioMonitor picks one, default all four.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void screensStartAndShowText() throws Exception {
        String only = System.getProperty("screen", "");
        for (String screen : new String[]{"Main", "AdvancedSettings", "Diagnostics", "AudioMonitor"}) {
            // An empty property, or one starting with '$' such as "${screen}", runs all four
            // screens. Any other value must equal a name exactly, so "main" matches none.
            if (!only.isEmpty() && !only.startsWith("$") && !only.equals(screen)) continue;
            // The screen name picks the class, e.g. Diagnostics gives
            // io.github.dalvario.phonemicguard.ui.DiagnosticsActivity; asSubclass throws
            // ClassCastException if that class is not an Activity.
            Class<? extends Activity> cls = Class.forName("io.github.dalvario.phonemicguard.ui." + screen + "Activity").asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            StringBuilder text = new StringBuilder();
            collect(activity.getWindow().getDecorView(), text);
            System.out.println("=== " + screen + "Activity ===\n" + text);
            assertTrue(text.length() > 0);
        }
    }

    private static void collect(View view, StringBuilder out) {
        // Returning here skips the whole subtree, so text under an INVISIBLE or GONE parent is
        // never collected, even when the child itself is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
