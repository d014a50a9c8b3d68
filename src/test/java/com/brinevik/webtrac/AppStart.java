/*
 * Launches the manifest's launcher activity through the shared test support, then prints its
 * class, the application class and every visible text of its window, one per line.
 */
package com.brinevik.webtrac;

import org.junit.Test;

/**
 * The app's start on its host, Robolectric: opens the launcher screen from the manifest, as Android
 * would, and prints it. Not a test; run it as the README says.
 */
public class AppStart extends AppTestSupport {

    @Test
    public void start() {
        MainActivity main = launch();
        System.out.println("Started " + main.getComponentName().getClassName() + " in "
                + main.getApplication().getClass().getName() + "; the screen shows:");
        System.out.print(text(main.getWindow().getDecorView()));
    }
}
