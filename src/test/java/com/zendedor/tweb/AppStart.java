/*
 * main runs the single start method through JUnitCore and turns the outcome into an exit code.
 * start drives the app step by step, using the Harness helpers it inherits: it launches
 * SplashActivity, reads out the agreement dialog and taps its right button, then waits for the
 * activity the splash starts and launches MainActivity from that intent. It then waits for the
 * page and the open-screen ad, marks the page finished, taps the ad and waits for the loaded URL
 * to change.
 */
package com.zendedor.tweb;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.zendedor.tweb.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app as Android would, SplashActivity under
 * Robolectric with the API server stand-in running, and prints what the user sees at each step.
 * Not a test of the suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends Harness {

    public static void main(String[] args) {
        // JUnitCore honours @RunWith, so the Robolectric environment is set up before start runs,
        // which calling the method directly would not do.
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(f -> System.out.println("[app] FAILED: " + f.getTrace()));
        // The exit code lets a shell detect a failed run: it is 0 only when the run had no
        // failures.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        say("API server stand-in at " + server.baseUrl());
        say("launching SplashActivity");
        SplashActivity splash = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        Dialog agreement = latestDialog();
        say("dialog: " + dialogText(agreement, R.id.title_tv));
        say("  " + dialogText(agreement, R.id.content_tv));
        say("  buttons: [" + dialogText(agreement, R.id.left_tv) + "] [" + dialogText(agreement, R.id.right_tv) + "]");
        say("tapping [" + dialogText(agreement, R.id.right_tv) + "]");
        click(agreement, R.id.right_tv);
        // The splash starts MainActivity only after its delay, so the run waits for a started
        // activity rather than reading it at once.
        waitFor("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        say("server received: " + String.join(", ", server.requests));
        Intent main = nextStarted(splash);
        say("after the 1.5 s splash delay: " + main.getComponent().getShortClassName() + " opens, splash finished: " + splash.isFinishing());
        // Robolectric only records the started intent, so MainActivity is launched explicitly from
        // it.
        MainActivity activity = launch(MainActivity.class, main);
        waitFor("the page", () -> loadedUrl(activity.mWebView) != null);
        say("MainActivity shows the page " + loadedUrl(activity.mWebView));
        Dialog dialog = latestDialog();
        // Only a dialog that is still showing and is not the agreement dialog is reported.
        if (dialog != null && dialog.isShowing() && dialog != agreement) {
            say("dialog: " + dialogText(dialog, R.id.content_tv));
        }
        android.view.View ad = activity.findViewById(R.id.imv_splash);
        waitFor("the open-screen ad", () -> ad.getVisibility() == android.view.View.VISIBLE);
        say("open-screen ad shown, countdown " + ((android.widget.TextView) activity.findViewById(R.id.tv_timer)).getText());
        // The page finish is simulated by calling the WebViewClient's onPageFinished directly, and
        // the ad is tapped only after that.
        shadowOf(activity.mWebView).getWebViewClient().onPageFinished(activity.mWebView, loadedUrl(activity.mWebView));
        say("the page has loaded; tapping the ad");
        // The current URL is kept so the next wait can detect the move to the ad's page.
        String home = loadedUrl(activity.mWebView);
        click(ad);
        waitFor("the ad's page", () -> !home.equals(loadedUrl(activity.mWebView)));
        say("MainActivity shows the ad's page " + loadedUrl(activity.mWebView));
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }
}
