/*
 * The program's start (stubs/start.sh runs it): the app under Robolectric on the stand-in phone,
 * driven from the terminal. It prints the screen (ids and texts of the visible views, dialogs too),
 * writes target/phone/screen.png, and reads commands from standard input until its end:
 *   tap <id or text>   type <id> <text>   pick <list id> <row> [<id in the row>]   back   quit
 */
package stubs.phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        Phone phone = new Phone().launch();
        show(phone);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            System.out.println("> " + line.trim());
            try {
                switch (w[0]) {
                    case "tap": phone.tap(w[1]); break;
                    case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "pick": String[] r = w[2].split("\\s+"); phone.pick(w[1], Integer.parseInt(r[0]), r.length > 1 ? r[1] : null); break;
                    case "back": phone.back(); break;
                    case "quit": return;
                    case "": continue;
                    default: System.out.println("commands: tap <id|text>, type <id> <text>, pick <list id> <row> [<id in the row>], back, quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            show(phone);
            if (phone.top() == null) return;
        }
    }

    private static void show(Phone phone) throws Exception {
        System.out.print(phone.screen());
        if (phone.top() != null) System.out.println("screenshot: " + phone.screenshot(new File(Phone.TARGET, "phone/screen.png")));
        System.out.flush();
    }
}
