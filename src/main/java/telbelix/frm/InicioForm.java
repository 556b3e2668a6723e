/*
 * The login dialog: a user name and password checked against the enabled users. An empty field or
 * a wrong password is told to the user and the dialog stays open. At start-up the user who logs in
 * becomes the session's user; in mode 2 (a supervisor's approval) the dialog only checks and hands
 * the user back.
 */
package telbelix.frm;

import java.awt.Frame;
import java.awt.GridLayout;
import java.util.List;

import javax.persistence.Query;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Usuarios;
import telbelix.enu.TipoEstado;

/**
 * The caller shows the dialog and then reads isDone and getUsuario. Cancelar or closing the window
 * leaves done false and usuario null.
 */
public class InicioForm extends JDialog {

    /**
     * 1 for start-up, the default of the two-argument constructor; 2 for a supervisor's approval.
     */
    private final int modo;
    private final JTextField txtUsuario = new JTextField(15);
    private final JPasswordField txtClave = new JPasswordField(15);
    private boolean done;
    private Usuarios usuario;

    public InicioForm(Frame parent, boolean modal) {
        this(parent, modal, 1);
    }

    public InicioForm(Frame parent, boolean modal, int modo) {
        super(parent, "Inicio de Sesión", modal);
        this.modo = modo;
        // Closing only hides the dialog, so the caller can still read isDone and getUsuario after
        // setVisible returns for a modal dialog.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        JButton btnAceptar = new JButton("Aceptar");
        btnAceptar.addActionListener(e -> aceptar());
        JButton btnCancelar = new JButton("Cancelar");
        btnCancelar.addActionListener(e -> setVisible(false));
        getContentPane().setLayout(new GridLayout(3, 2, 5, 5));
        getContentPane().add(new JLabel("Usuario"));
        getContentPane().add(txtUsuario);
        getContentPane().add(new JLabel("Contraseña"));
        getContentPane().add(txtClave);
        getContentPane().add(btnAceptar);
        getContentPane().add(btnCancelar);
        // Pressing Enter in either field acts as Aceptar.
        getRootPane().setDefaultButton(btnAceptar);
        pack();
    }

    private void aceptar() {
        // The user name is trimmed and the password is not, so a password of only spaces passes
        // the empty check.
        String clave = new String(txtClave.getPassword());
        if (txtUsuario.getText().trim().isEmpty() || clave.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Ingrese el usuario y la contraseña", "Inicio de Sesión", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Clearing the shared entity manager makes the query return users built from the database,
        // not instances it already held with older state, so a user whose password or state was
        // just changed is matched correctly. Clearing also detaches every other entity that this
        // entity manager managed.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery("SELECT u FROM Usuarios u WHERE u.usuario = :usuario "
                + "AND u.clave = :clave AND u.estado = :estado", Usuarios.class);
        qr.setParameter("usuario", txtUsuario.getText().trim());
        qr.setParameter("clave", clave);
        // Only users whose estado equals HABILITADO (1) can match.
        qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
        List<Usuarios> usuarios = qr.getResultList();
        if (usuarios.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Usuario o contraseña incorrectos", "Inicio de Sesión", JOptionPane.ERROR_MESSAGE);
            txtClave.setText("");
            return;
        }
        // If more than one row matches, the first one returned is used.
        usuario = usuarios.get(0);
        done = true;
        // In mode 2 the session's user stays as it was; the approving user is only handed back
        // through getUsuario.
        if (modo != 2) {
            Sesion.getInstance().setUsuario(usuario);
        }
        setVisible(false);
    }

    public boolean isDone() {
        return done;
    }

    public Usuarios getUsuario() {
        return usuario;
    }
}
