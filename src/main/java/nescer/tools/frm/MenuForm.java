/*
 * A dialog that offers a list of options, one button each. getOpcion() is the number of the option
 * chosen, or 0 when the dialog was closed without a choice, and getTexto() its label.
 */
package nescer.tools.frm;

import java.awt.Frame;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;

public class MenuForm extends javax.swing.JDialog {

    private int opcion;
    private String texto;

    public MenuForm(Frame parent, boolean modal) {
        super(parent, "Seleccione una opción", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridLayout(0, 1));
    }

    /**
     * Fills the dialog with the options, label to number, in their order, at the given width.
     */
    public void setOpciones(LinkedHashMap<String, Integer> opciones, int width) {
        for (Map.Entry<String, Integer> entry : opciones.entrySet()) {
            JButton boton = new JButton(entry.getKey());
            boton.addActionListener(e -> {
                opcion = entry.getValue();
                texto = entry.getKey();
                setVisible(false);
            });
            getContentPane().add(boton);
        }
        pack();
        setSize(width, getHeight());
        setLocationRelativeTo(getParent());
    }

    public int getOpcion() {
        return opcion;
    }

    public String getTexto() {
        return texto;
    }
}
