package com.dalronix.recipes;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start: runs the stand-in server and the app under Robolectric, as Android would (App, then the
 * launcher activity), and lets a person use it from standard input. Run with {@code mvn -B -q -Pstart} (see README).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.MediaScanner.class)
public class AppStart {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // the device that the command line names (-Dqualifiers=sw600dp-land: a tablet)
        if (!System.getProperty("qualifiers", "").isEmpty()) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        Screen screen = new Screen().live().device(System.out).start();
        Device device = screen.device();
        System.out.print(screen.text());
        shot(screen, "screen.png");
        System.out.println("commands: tap ID | type ID TEXT | scroll ID N | drag ID DX DY | swipe ID left|right | touch X Y"
                + " | back | home | screen off|on | boot | offline | online | overlay allow|deny | wait MINUTES | tap notification ID | open URI"
                + " | print | shot FILE | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 4);
            String[] typed = line.trim().split("\\s+", 3);
            boolean notification = w[0].equals("tap") && w.length > 2 && w[1].equals("notification");
            try {
                // a command of the person's own brings the app back from the home screen; the device's do not
                if (!w[0].matches("home|screen|boot|offline|online|overlay|wait|open|quit") && !notification) {
                    screen.comeBack();
                }
                switch (w[0]) {
                    case "tap":
                        if (notification) device.tapNotification(Integer.parseInt(w[2]));
                        else screen.tap(w[1]);
                        break;
                    case "type": screen.type(w[1], typed.length > 2 ? typed[2] : ""); break;
                    case "scroll": screen.scroll(w[1], Integer.parseInt(w[2])); break;
                    case "drag": screen.drag(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3])); break;
                    case "swipe": screen.swipe(w[1], w[2].equals("left")); break;
                    case "touch": screen.touch(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                    case "back": screen.back(); break;
                    case "home": screen.home(); break;
                    case "screen": device.screen(w[1].equals("on")); break;
                    case "boot": device.boot(); break;
                    case "offline": device.network(false); break;
                    case "online": device.network(true); break;
                    case "overlay": device.overlay(w[1].equals("allow")); break;
                    case "wait": device.waitMinutes(Long.parseLong(w[1])); break;
                    case "open": screen.link(w[1]); break;
                    case "print": screen.settle(); break;
                    case "shot": shot(screen, w.length > 1 ? w[1] : "screen.png"); continue;
                    case "quit": return;
                    default: System.out.println("? " + line); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            if (screen.current() == null) return;
            System.out.print(screen.text());
        }
    }

    /**
     * The device's media scanner, which the platform asks when a file's uri goes to the camera: the host has
     * none, so a scanned file keeps its own uri.
     */
    @Implements(MediaStore.class)
    public static class MediaScanner {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    private static void shot(Screen screen, String file) throws Exception {
        screen.shot(file);
        System.out.println("saved " + file);
    }
}
