/*
 * Runs the program's main in a background thread against a stub device process, then checks the
 * nine-character strings the stub emits, followed by the exit status and printed output once the
 * dialog closes. The tests share static state, since job2 finds the dialog that job3 closes, so
 * they rely on the fixed name order.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.Permission;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The three jobs, in order, in one run of Main against stubs/device.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTest {
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static Process device;
    static Thread program;
    static JDialog dialog;
    static int exitStatus = -1;

    @BeforeClass
    public static void start() throws Exception {
        // Polls until the stub has created the COM8 file, so the program starts only after the
        // file exists.
        device = new ProcessBuilder("stubs/device").start();
        while (!new File("COM8").exists()) Thread.sleep(100);
        System.setOut(new PrintStream(printed, true));
        // catches System.exit, which would end the test JVM
        System.setSecurityManager(new SecurityManager() {
            // Records the status and throws, so the exit aborts Main.main, the thread's catch
            // swallows it, and program.join can return.
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException();
            }
            // Allows every other permission.
            public void checkPermission(Permission perm) {
            }
        });
        program = new Thread(() -> {
            try {
                Main.main(null);
            } catch (Exception e) {
            }
        });
        program.start();
    }

    @AfterClass
    public static void stop() {
        System.setSecurityManager(null);
        device.destroy();
    }

    static void expect(String sent) throws Exception {
        // Blocks until nine bytes arrive or the stream ends. Each channel is three zero-padded
        // digits, so (255, 0, 7) gives "255000007".
        assertEquals(sent, new String(device.getInputStream().readNBytes(9)));
    }

    @Test(timeout = 20000)
    public void job1StartSendsBlue() throws Exception {
        expect("000000255");
    }

    @Test(timeout = 20000)
    public void job2PickedColoursAreSent() throws Exception {
        // Polls until some window is showing and takes it as the dialog. Component 0 of its
        // content pane is taken to be the chooser.
        while (dialog == null) {
            for (Window w : Window.getWindows())
                if (w.isShowing()) dialog = (JDialog) w;
            Thread.sleep(100);
        }
        JColorChooser chooser = (JColorChooser) dialog.getContentPane().getComponent(0);
        SwingUtilities.invokeAndWait(() -> chooser.setColor(new Color(255, 0, 7)));
        expect("255000007");
        SwingUtilities.invokeAndWait(() -> chooser.setColor(new Color(12, 34, 56)));
        expect("012034056");
    }

    @Test(timeout = 20000)
    public void job3ClosingClosesPortAndExits() throws Exception {
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(
                new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        program.join();
        // Stays -1 if no exit was seen.
        assertEquals(0, exitStatus);
        assertEquals("true\ntrue\n", printed.toString());
    }
}
