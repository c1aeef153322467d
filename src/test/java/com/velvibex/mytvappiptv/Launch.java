/*
 * Finds the launcher activity by resolving a MAIN/LAUNCHER intent for this package and builds that
 * class by name. It then walks the window's view tree for its text and reports the intent the
 * activity started, if any. It asserts nothing; its output is meant to be read.
 */
package com.velvibex.mytvappiptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, outside the test run: starts the launcher activity under Robolectric and prints
 * what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // setup runs create, start, postCreate, resume and visible, so whatever onCreate shows or
        // starts is in place before printing.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("Started " + name);
        print(activity.getWindow().getDecorView());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Hands on to " + (next == null ? "nothing" : next.getComponent().getClassName()));
    }

    private static void print(View view) {
        // TextView subclasses such as buttons and edit fields are included. The walk is
        // depth-first from the decor view, and checked compound buttons get a prefix.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            boolean checked = view instanceof CompoundButton && ((CompoundButton) view).isChecked();
            System.out.println((checked ? "(checked) " : "") + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
