package sk.tallemex.pos.setup.view;

import helper.setup.CameraCWatch;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JPasswordField;

import localization.Localization;

/**
 * Camera setup dialog: whether the POS events go to a CWatch camera server, and its address and
 * login.
 */
public class CameraSetup extends SetupDialog {

    private sk.tallemex.pos.setup.controller.CameraSetup controller;

    public CameraSetup(Frame parent, boolean modal, sk.tallemex.pos.setup.controller.CameraSetup controller) {
        super(parent, modal, Localization.getString("dialog.camera_setup.title"));
        this.controller = controller;
        initComponents();
    }

    private void initComponents() {
        JPanel p = panel();
        p.add(check("enabled", "dialog.camera_setup.enabled"), "span");
        row(p, "dialog.camera_setup.ip", text("ip"));
        row(p, "dialog.camera_setup.port", text("port"));
        row(p, "dialog.camera_setup.login", text("login"));
        JPasswordField password = new JPasswordField();
        bind("password", password, "text");
        row(p, "dialog.camera_setup.password", password);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(p, BorderLayout.CENTER);
        getContentPane().add(buttons(), BorderLayout.SOUTH);

        bindingGroup.bind();

        setSize(360, 220);
        setLocationRelativeTo(getParent());
    }

    public CameraCWatch getSetup() {
        return (CameraCWatch) setupBean();
    }

    /**
     * The dialog edits a copy, so the given camera, which may be the configured one, changes only
     * when the controller stores getCamera on submit.
     */
    public void setSetup(CameraCWatch camera) {
        CameraCWatch copy = new CameraCWatch();
        copy.setEnabled(camera.isEnabled());
        copy.setIp(camera.getIp());
        copy.setPort(camera.getPort());
        copy.setLogin(camera.getLogin());
        copy.setPassword(camera.getPassword());
        changeSetup(copy);
    }

    public CameraCWatch getCamera() {
        return getSetup();
    }
}
