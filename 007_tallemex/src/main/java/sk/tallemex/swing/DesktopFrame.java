/*
 * A main window whose content is a scroll pane wrapping a desktop pane of internal frames; the
 * constructor already opens one "Document #1" frame. createFrame builds titled frames with all
 * window controls. createInternalFrame takes the caller's frame as configured and sizes it to the
 * visible viewport. Each frame is added, selected and given a listener that enlarges the desktop
 * when the frame is moved or resized past its edges, letting the scroll pane scroll to it.
 */
package sk.tallemex.swing;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

/**
 * Class that support basic methods for JFrame with JDesktopPane for
 * managing JInternalFrames.<br>
 * Class creates basic JInternalFrame with default close, max, icon operation.
 * */
public class DesktopFrame extends JFrame {
    private int openFrameCount = 0;
    static final int xOffset = 30, yOffset = 30;

    /**
     * These fields are read by every frame listener below and are reachable from subclasses.
     */
    protected JScrollPane desktopScrollPane;
    protected JDesktopPane desktop;

    public DesktopFrame() {
        desktopScrollPane = new JScrollPane();
        desktop = new JDesktopPane();

        setContentPane(desktopScrollPane);
        desktopScrollPane.setViewportView(desktop);

        // The desktop must already exist, since createFrame adds to it and its listener reads it.
        createFrame();
    }

    /**
     * Method create internal frame with params: resizable, cloasable, maximizable, iconifiable.
     * */
    public JInternalFrame createFrame() {
        // Numbering continues past the constructor's frame, so the first frame a caller creates is
        // titled "Document #2".
        JInternalFrame internalFrame = new JInternalFrame("Document #" + (++openFrameCount),
                                                          true, //resizable
                                                          true, //closable
                                                          true, //maximizable
                                                          true);//iconifiable

        desktop.add(internalFrame);

        try {
            // A vetoed selection is ignored; the frame stays added to the desktop.
            internalFrame.setSelected(true);
        } catch (PropertyVetoException e1) {}

        internalFrame.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    adaptScrollbars(e);
                }
                public void componentMoved(ComponentEvent e) {
                    adaptScrollbars(e);
                    desktopScrollPane.repaint(100);
                }

                void adaptScrollbars(ComponentEvent e) {
                    // For example, a 300x200 frame at (100, 250) on a 500x400 desktop reaches
                    // 400x450, so the width stays 500 and the height grows to 450.
                    Dimension viewExtent = desktop.getSize();
                    Rectangle componentBounds = e.getComponent().getBounds();
                    Dimension componentExtent = componentBounds.getSize();

                    componentExtent.width += componentBounds.x;
                    componentExtent.height += componentBounds.y;

                    if (componentExtent.width > viewExtent.width || componentExtent.height > viewExtent.height) {
                        if (componentExtent.width > viewExtent.width)
                            viewExtent.width = componentExtent.width;

                        if (componentExtent.height > viewExtent.height)
                            viewExtent.height = componentExtent.height;

                        // The preferred size feeds the scroll pane's layout, and the actual size
                        // enlarges the desktop immediately.
                        desktop.setPreferredSize(viewExtent);
                        desktop.setSize(viewExtent);
                    }
                }
            });
        return internalFrame;
    }

    /**
     * Method that get JInternalFrame and add it to class desktop.
     * @param internalFrame JInternalFrame - prepared
     * */
    public JInternalFrame createInternalFrame(JInternalFrame internalFrame) {
        //Panel is added to desktop
        desktop.add(internalFrame);

        try {
            internalFrame.setSelected(true);
            // This runs only if setSelected is not vetoed, because a veto jumps to the catch; the
            // frame then takes the viewport's current size.
            internalFrame.setSize(desktopScrollPane.getViewport().getSize());

        } catch (PropertyVetoException e1) {}

        internalFrame.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    adaptScrollbars(e);
                }

                public void componentMoved(ComponentEvent e) {
                    adaptScrollbars(e);
                    desktopScrollPane.repaint(100);
                }

                void adaptScrollbars(ComponentEvent e) {
                    // Same rule as createFrame's listener: growth only, up to the frame's far
                    // edges.
                    Dimension viewExtent = desktop.getSize();
                    Rectangle componentBounds = e.getComponent().getBounds();
                    Dimension componentExtent = componentBounds.getSize();

                    componentExtent.width += componentBounds.x;
                    componentExtent.height += componentBounds.y;

                    if (componentExtent.width > viewExtent.width || componentExtent.height > viewExtent.height) {
                        if (componentExtent.width > viewExtent.width)
                            viewExtent.width = componentExtent.width;

                        if (componentExtent.height > viewExtent.height)
                            viewExtent.height = componentExtent.height;

                        desktop.setPreferredSize(viewExtent);
                        desktop.setSize(viewExtent);
                    }
                }
            });
        return internalFrame;
    }

    /**
     * Operation that call operation dispose of internalFrame
     * */
    public void closeInternalFrame(JInternalFrame frame) {
        // Disposing removes the frame from the desktop and leaves the desktop at any size it grew
        // to.
        frame.dispose();
    }
}
