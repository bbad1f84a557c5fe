package com.belmelia.comunidade;

import com.belmelia.comunidade.activities.settings.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): the stand-in server, then the launcher as a user opens it; prints the screen it
 * settles on and draws it to target/start.png. Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCommand {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        try {
            host.launch(StartupActivity.class);
            host.settle();
            System.out.println("Screen: " + host.describe());
            host.png(new File("target/start.png"));
            System.out.println("Drawn to target/start.png");
        } finally {
            host.stop();
        }
    }
}
