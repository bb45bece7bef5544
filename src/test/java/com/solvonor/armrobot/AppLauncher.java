/*
 * Resolves the launcher intent through the package manager and runs that activity through
 * Robolectric's full lifecycle. It then walks the activity's view tree depth-first and prints
 * every visible text and button, noting which ones are disabled.
 */
package com.solvonor.armrobot;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import recipeapi.RecipeServer;

/**
 * The app's start with Robolectric as its host: it starts the stand-in recipe server, launches the
 * manifest's launcher activity as Android's launcher would, and prints what its screen shows. The
 * README's start command runs it; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        RecipeServer.start();
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the launcher intent's component, so whichever activity the
        // manifest marks as launcher is started; asSubclass throws ClassCastException if that
        // class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, start).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + ", which shows:");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Recurses into each ViewGroup's children in order and prints only leaves that are shown
     * TextViews, so images and hidden views produce nothing; Button extends TextView, so it gets
     * its own label.
     */
    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown()) {
            System.out.println((view instanceof Button ? "  button " : "  text ") + "\""
                    + ((TextView) view).getText() + "\"" + (view.isEnabled() ? "" : " (disabled)"));
        }
    }
}
