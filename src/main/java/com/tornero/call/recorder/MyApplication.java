/*
 * Application subclass that, when the process starts, installs CustomActivityOnCrash with
 * ErrorActivity as the screen shown after an uncaught crash, unless DEBUG is true. It then creates
 * a Google Analytics tracker. setTheme(Context) reads the integer "theme_key" from Prefs and
 * applies the matching app style.
 */
package com.tornero.call.recorder;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.tornero.Prefs;
import com.tornero.crash.ErrorActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

public class MyApplication extends Application {

    /**
     * Debug switch; while false, the crash handler is installed.
     */
    public static final boolean DEBUG = false;


    @Override
    public void onCreate() {
        super.onCreate();
        // DEBUG is a compile-time constant, so with its current value the crash handler is
        // installed on every start.
        if (!DEBUG) {
            CustomActivityOnCrash.setErrorActivityClass(ErrorActivity.class);
            CustomActivityOnCrash.install(getApplicationContext());
        }

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.newTracker("UA-00000000-0");
    }

    /**
     * The style is applied to this Application object; c is used only to build Prefs and reach
     * resources. An unset theme_key reads as 4, which selects MyAppTheme. Any value outside 0–8
     * falls back to the same style.
     */
    protected void setTheme(Context c) {
        Prefs prefs = new Prefs(c);
        int color = prefs.get("theme_key", 4);
        // Example: theme_key 1 gives MyAppTheme2 and 3 gives MyAppTheme4, so from 1 up the style
        // number runs one ahead of the stored value. The exceptions are 0, which uses MyAppTheme0,
        // and 4, which uses the unnumbered MyAppTheme.
        if (color == 0) {
            setTheme(R.style.MyAppTheme0);
            c.getResources().getColor(R.color.primary);
        } else if (color == 1) {
            setTheme(R.style.MyAppTheme2);
            c.getResources().getColor(R.color.primary2);

        } else if (color == 2) {
            setTheme(R.style.MyAppTheme3);
            c.getResources().getColor(R.color.primary3);

        } else if (color == 3) {
            setTheme(R.style.MyAppTheme4);
            c.getResources().getColor(R.color.primary4);

        } else if (color == 4) {
            setTheme(R.style.MyAppTheme);
            c.getResources().getColor(R.color.my_primary);

        } else if (color == 5) {
            setTheme(R.style.MyAppTheme6);
            c.getResources().getColor(R.color.primary6);

        } else if (color == 6) {
            setTheme(R.style.MyAppTheme7);
            c.getResources().getColor(R.color.primary7);

        } else if (color == 7) {
            setTheme(R.style.MyAppTheme8);
            c.getResources().getColor(R.color.primary8);

        } else if (color == 8) {
            setTheme(R.style.MyAppTheme9);
            c.getResources().getColor(R.color.primary9);

        } else {
            setTheme(R.style.MyAppTheme);
            c.getResources().getColor(R.color.my_primary);
        }

    }
}
