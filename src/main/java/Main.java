/*
 * Sends a serial device nine-digit rrrgggbbb color strings from a Swing color picker: first the
 * initial blue, then one string for each change of selection. The listener shares the chooser and
 * the writer with main, and the port is closed after the modal dialog returns.
 */
import com.fazecast.jSerialComm.SerialPort;

import java.awt.Color;
import java.io.PrintWriter;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Main {

    public static void main(String[] args) throws Exception {
        JColorChooser colorChooser = new JColorChooser();
        colorChooser.setColor(Color.BLUE);

        SerialPort comPort = SerialPort.getCommPort("COM8");
        comPort.setBaudRate(2000000);
        comPort.setComPortTimeouts(SerialPort.TIMEOUT_NONBLOCKING,0,0);
        System.out.println(comPort.openPort());
        // Autoflush covers only println, so each print is flushed explicitly.
        PrintWriter out = new PrintWriter(comPort.getOutputStream(), true);
        Thread.sleep(3000);

        //send the initial color (blue) as zero-padded rrrgggbbb
        out.print("000000255");
        out.flush();


        colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
            void delayus(long x){
                long z = System.nanoTime();
                while(System.nanoTime() - z < x);
            }
            @Override
            public void stateChanged(ChangeEvent event) {
                //parse r, g, b out of Color.toString() and zero-pad each to three digits
                String[] padding = {"00", "0", ""};
                // Dropping the 14-character class name leaves, for example, "[r=5,g=128,b=255]".
                String s = colorChooser.getColor().toString().substring(14);
                int firstComma = s.indexOf(',');
                int lastComma = s.lastIndexOf(',');
                String r = s.substring(s.indexOf('=')+1, firstComma);
                // The +3 skips the comma, the letter and the equals sign.
                String g = s.substring(firstComma+3, lastComma);
                String b = s.substring(lastComma+3, s.length()-1);
                // The padding index is length minus one, so r=5, g=128, b=255 sends "005128255".
                r=padding[r.length()-1].concat(r);
                g=padding[g.length()-1].concat(g);
                b=padding[b.length()-1].concat(b);
                out.print(r.concat(g).concat(b));
                out.flush();
            }
        });

        JDialog dialog = JColorChooser.createDialog(null, "Color Chooser",
                true, colorChooser, null, null);

        // This modal call blocks until the dialog closes, and only then is the port closed and the
        // program exited.
        dialog.setVisible(true);

        System.out.println(comPort.closePort());
        System.exit(0);
    }
}
