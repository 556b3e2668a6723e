/*
 * An undecorated window with an image and a version text, shown while a piece of work runs:
 * start() runs the work and closes the window when it ends.
 */
package nescer.tools.frm;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class SplashForm extends JWindow {

    private final Thread work;
    private final JLabel imagen = new JLabel();
    private final JLabel version = new JLabel(" ", SwingConstants.RIGHT);

    public SplashForm(Thread work) {
        this.work = work;
        getContentPane().add(imagen, BorderLayout.CENTER);
        getContentPane().add(version, BorderLayout.SOUTH);
    }

    public void setImage(Image image) {
        imagen.setIcon(new ImageIcon(image));
        pack();
        setLocationRelativeTo(null);
    }

    public void setVersion(String text) {
        version.setText(text);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Runs the work, waits for it to end and closes the splash.
     */
    public void start() {
        work.start();
        try {
            work.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        dispose();
    }
}
