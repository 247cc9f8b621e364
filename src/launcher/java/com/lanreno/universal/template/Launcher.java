package com.lanreno.universal.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lanreno.universal.template.activities.ParentActivity;

import contenthost.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start (not a test): runs the app under Robolectric, its host here. It starts the content server from
 * stubs/, launches ParentActivity and does the system's part: runs each service a screen starts (created,
 * then its start command), idles the loopers so that broadcasts arrive, and opens each activity a screen
 * starts. It prints every screen it reaches: its class, its title and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(new File("stubs/content"), 80);
        // Background work (image downloads) runs as soon as it is handed over.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent next = new Intent(app, ParentActivity.class);
            while (next != null) {
                if (next.getComponent() == null) {
                    System.out.println("== The system is asked: " + next + "\n");
                } else {
                    Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    print(screen);
                    runStartedServices(app);
                }
                next = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /** Runs each service started so far as Android would, and waits until it stops itself. */
    static void runStartedServices(Application app) throws Exception {
        Intent intent;
        int startId = 0;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, ++startId).get();
            for (int waited = 0; !shadowOf(service).isStoppedBySelf() && waited < 600; waited++) {
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        for (String line : texts(screen.getWindow().getDecorView())) {
            System.out.println("   " + line);
        }
        System.out.println();
    }

    /** What a view shows, once the main looper has laid it out: its texts, and a map's centre and markers. */
    static List<String> texts(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        List<String> lines = new ArrayList<String>();
        collect(view, lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int background = view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
        if (background > 0 && view.getResources().getResourcePackageName(background).equals(view.getContext().getPackageName())) {
            lines.add("[background " + view.getResources().getResourceEntryName(background) + "]");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof MapView) {
            MapView map = (MapView) view;
            lines.add("[map centred on " + map.getMapCenter() + "]");
            for (Overlay overlay : map.getOverlays()) {
                ItemizedOverlay<?> markers = (ItemizedOverlay<?>) overlay;
                for (int i = 0; i < markers.size(); i++) {
                    lines.add("[marker at " + markers.getItem(i).getPoint() + "] " + markers.getItem(i).getTitle() + " - " + markers.getItem(i).getSnippet());
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }
}
