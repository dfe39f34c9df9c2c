/*
 * A modal dialog whose content is a scroll pane wrapping a desktop pane of internal frames. Frames
 * are either built here with a running "Document #n" title or supplied by the caller and given
 * resize, close, maximize and iconify controls. Each frame is added to the desktop, selected, and
 * given a listener that grows the desktop whenever the frame is moved or resized past its edge, so
 * the scroll pane can scroll to it. These listeners never shrink the desktop.
 */
package sk.tallemex.swing;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

/**
 * Class that support basic methods for JDialog with JDesktopPane for
 * managing JInternalFrames.<br>
 * Class creates basic JInternalFrame with default close, max, icon operation.
 * */
public class DesktopDialog extends JDialog {
    /**
     * Counts frames made by createFrame for their titles; it only increases, so closing a frame
     * never frees its number.
     */
    private int openFrameCount = 0;
    static final int xOffset = 30, yOffset = 30;

    JScrollPane desktopScrollPane;
    JDesktopPane desktop;

    public DesktopDialog() {
        desktopScrollPane = new JScrollPane();
        desktop = new JDesktopPane();

        setContentPane(desktopScrollPane);
        // The desktop is the scroll pane's view, so its preferred size decides when scrollbars
        // appear.
        desktopScrollPane.setViewportView(desktop);
        this.setModal(true);
    }

    /**
     * Method create internal frame with params: resizable, cloasable, maximizable, iconifiable.
     * */
    public JInternalFrame createFrame() {
        // The pre-increment makes the first title "Document #1".
        JInternalFrame internalFrame = new JInternalFrame("Document #" + (++openFrameCount),
                                                          true, //resizable
                                                          true, //closable
                                                          true, //maximizable
                                                          true);//iconifiable

        desktop.add(internalFrame);

        try {
            // Selection can be vetoed by a listener; the veto is ignored and the frame stays on
            // the desktop unselected.
            internalFrame.setSelected(true);
        } catch (PropertyVetoException e1) {}

        internalFrame.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    adaptScrollbars(e);
                }
                public void componentMoved(ComponentEvent e) {
                    adaptScrollbars(e);
                    // Asks for a repaint of the scroll pane within 100 ms after the desktop may
                    // have grown.
                    desktopScrollPane.repaint(100);
                }

                void adaptScrollbars(ComponentEvent e) {
                    // The frame's far edges are its size plus its position; for example, a 200x100
                    // frame at (450, 80) on a 600x400 desktop reaches 650x180, so the width grows
                    // to 650 and the height stays 400.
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

                        // The preferred size drives the scroll pane's layout, and setting the
                        // actual size enlarges the desktop at once.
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
        //Set that can be resiable
        internalFrame.setResizable(true);
        //The frame is closeble
        internalFrame.setClosable(true);
        //That frame can be maximize
        internalFrame.setMaximizable(true);
        //That frame can be minimize
        internalFrame.setIconifiable(true);
        //Panel is added to desktop
        desktop.add(internalFrame);

        try {
            // A vetoed selection is ignored here as well; the frame is already on the desktop.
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
                    // Same growth rule as createFrame's listener: only a dimension the frame goes
                    // beyond is enlarged.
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
        // Disposing removes the frame from the desktop, but the desktop keeps any size it grew to.
        frame.dispose();
    }
}
