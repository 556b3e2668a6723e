/*
 * Answers the program's dialogs while a test runs: a message (JOptionPane) is noted and closed, and
 * any other dialog gets the next queued answer: its text fields filled in order, then the button
 * with the answer's last text clicked.
 */
package telbelix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public final class Dialogos {

    public static final List<String> mensajes = new CopyOnWriteArrayList<>();
    private static final Queue<String[]> respuestas = new ConcurrentLinkedQueue<>();

    static {
        SwingUtilities.invokeLater(() -> new Timer(50, e -> atender()).start());
    }

    private Dialogos() {
    }

    /**
     * Queues the answer to the next dialog: the texts of its fields, then the button to click.
     */
    public static void responder(String... respuesta) {
        respuestas.add(respuesta);
    }

    private static void atender() {
        JDialog abierto = null;
        for (Window ventana : Window.getWindows()) {
            if (ventana instanceof JDialog && ventana.isShowing()) {
                abierto = (JDialog) ventana;
                for (Component componente : componentes(ventana, new ArrayList<>())) {
                    if (componente instanceof JOptionPane) {
                        mensajes.add(String.valueOf(((JOptionPane) componente).getMessage()));
                        ventana.dispose();
                        return;
                    }
                }
            }
        }
        String[] respuesta = abierto == null ? null : respuestas.poll();
        if (respuesta != null) {
            int campo = 0;
            for (Component componente : componentes(abierto, new ArrayList<>())) {
                if (componente instanceof JTextComponent && campo < respuesta.length - 1) {
                    ((JTextComponent) componente).setText(respuesta[campo++]);
                } else if (componente instanceof AbstractButton && respuesta[respuesta.length - 1].equals(((AbstractButton) componente).getText())) {
                    // Clicked later, so that a dialog the click opens doesn't hold up this timer.
                    SwingUtilities.invokeLater(((AbstractButton) componente)::doClick);
                    return;
                }
            }
        }
    }

    /**
     * The components of a window of the type asked, in the order they were added.
     */
    public static <T> List<T> de(Container padre, Class<T> clase) {
        List<T> lista = new ArrayList<>();
        for (Component componente : componentes(padre, new ArrayList<>())) {
            if (clase.isInstance(componente)) lista.add(clase.cast(componente));
        }
        return lista;
    }

    /**
     * Clicks the window's button with this text, as a user does.
     */
    public static void pulsar(Container padre, String texto) {
        for (AbstractButton boton : de(padre, AbstractButton.class)) {
            if (texto.equals(boton.getText())) boton.doClick();
        }
    }

    /**
     * The cells of a table's row, as text.
     */
    public static List<String> fila(TableModel modelo, int row) {
        List<String> fila = new ArrayList<>();
        for (int col = 0; col < modelo.getColumnCount(); col++) fila.add(String.valueOf(modelo.getValueAt(row, col)));
        return fila;
    }

    private static List<Component> componentes(Container padre, List<Component> lista) {
        for (Component componente : padre.getComponents()) {
            lista.add(componente);
            if (componente instanceof Container) {
                componentes((Container) componente, lista);
            }
        }
        return lista;
    }
}
