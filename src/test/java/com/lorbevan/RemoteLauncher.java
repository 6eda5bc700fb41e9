/*
 * Walks through the app once and prints what the screen shows, as a manual run rather than an
 * assertion. It launches with the splash dialog and prints the dialog's texts. After dismissing
 * the dialog, it prints the scanning screen. It then announces one player, so the app connects.
 * The player page is fetched over real HTTP, since Robolectric's WebView loads nothing, and the
 * page-finished callback is fired by hand. Last come the drawer texts and the playback
 * notification's title and action titles.
 */
package com.lorbevan;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.res.ViewIds;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: MainActivity in Robolectric, the host, with the stand-in player of stubs/ on
 * 127.0.0.1. The launcher does the phone's part only (Wi-Fi, the player's NSD announcement, the
 * WebView engine's page load) and prints what the screen shows. Not a test: run it with
 * mvn -q test -Dtest=RemoteLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLauncher extends AppTestSupport {

    /**
     * Prints a heading, then every visible non-empty text under root.
     */
    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root, root);
    }

    private static void printTexts(View view, View root) {
        // Skips hidden subtrees, but always prints the root, even when the root itself is not
        // visible.
        if (view != root && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), root);
            }
        }
    }

    @Test
    public void run() throws Exception {
        System.out.println("Stand-in player on http://127.0.0.1:" + player.getPort());
        // launch() keeps the startup info enabled, so the splash dialog is shown.
        MainActivity activity = launch();
        DialogFragment splash = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SplashScreenInfoDialogFragment");
        print("Splash dialog", splash.getDialog().getWindow().getDecorView());
        splash.dismiss();
        // Idling after dismiss lets the fragment transaction run, so the main content is in place
        // before it is printed.
        idle();
        print("Main screen: " + content(activity).getClass().getSimpleName() + " (scanning)",
                content(activity).getView());

        announce("Player [Kitchen] [stand-in]");
        WebView webView = content(activity).getView().findViewById(ViewIds.spinnerView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Reads the URL the WebView was told to load, so the printed page is the one the app asked
        // for.
        try (InputStream page = new URL(url).openStream()) {
            System.out.println("== Player UI (" + content(activity).getClass().getSimpleName() + ") loads " + url + ":");
            System.out.println("   " + new String(page.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Plays the engine's finished callback, so the fragment shows content rather than the
        // loading child.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        print("Drawer", activity.findViewById(ViewIds.errorView));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // Prints the title, then each action's title on the same line.
        System.out.print("== Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " |");
        for (Notification.Action action : notification.actions) {
            System.out.print(" [" + action.title + "]");
        }
        System.out.println();
    }
}
