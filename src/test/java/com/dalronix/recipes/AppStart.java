package com.dalronix.recipes;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start: runs the stand-in server and the app under Robolectric, as Android would (App, then the
 * launcher activity), and lets a person use it from standard input. Run with {@code mvn -B -q -Pstart} (see README).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Screen screen = Screen.launch().live();
        System.out.print(screen.text());
        shot(screen, "screen.png");
        System.out.println("commands: tap ID | type ID TEXT | scroll ID N | back | print | shot FILE | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "tap": screen.tap(w[1]); break;
                    case "type": screen.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "scroll": screen.scroll(w[1], Integer.parseInt(w[2])); break;
                    case "back": screen.back(); break;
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

    private static void shot(Screen screen, String file) throws Exception {
        screen.shot(file);
        System.out.println("saved " + file);
    }
}
