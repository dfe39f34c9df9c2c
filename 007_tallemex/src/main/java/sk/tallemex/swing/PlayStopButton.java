/*
 * A two-state button that shows the play icon while stopped and the stop icon while playing;
 * changeState flips between the two states. Setting either icon changes the display only when that
 * icon belongs to the current state. The built-in icons are drawn in the button's foreground
 * colour, or gray when it is disabled, as a 10x10 triangle and a filled 10x10 square.
 */
package sk.tallemex.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class PlayStopButton extends JButton {
    public static final int STOP = 1;
    public static final int PLAY = 2;

    private int state = STOP;
    private Icon playIcon;
    private Icon stopIcon;

    public PlayStopButton(){
        playIcon = new PlayIcon();
        stopIcon = new StopIcon();

        // Applies the icon for the initial STOP state, which is the play icon.
        setState(state);
    }
    public PlayStopButton(Action action){
        super(action);
        playIcon = new PlayIcon();
        stopIcon = new StopIcon();

        setState(state);
    }
    public PlayStopButton(Icon play, Icon stop){
        // Because the state starts as STOP, only the play icon is shown here; the stop icon is
        // stored for later.
        setPlayIcon(play);
        setStopIcon(stop);
    }

    public Icon getPlayIcon(){
        return playIcon;
    }

    public void setPlayIcon(Icon icon){
        playIcon = icon;

        if(state==STOP)
            setIcon(playIcon);
    }

    public Icon getStopIcon(){
        return stopIcon;
    }

    public void setStopIcon(Icon icon){
        stopIcon = icon;

        if(state==PLAY)
            setIcon(stopIcon);
    }

    public int getState(){
        return state;
    }

    /**
     * Values other than PLAY and STOP are ignored, leaving the state and icon unchanged.
     */
    public void setState(int i){
        if(i==PLAY){
            state = PLAY;
            setIcon(stopIcon);
        }else if(i==STOP){
            state = STOP;
            setIcon(playIcon);
        }
    }

    public void changeState(){
        if(state==PLAY)
            setState(STOP);
        else
            setState(PLAY);
    }

    /**
     * Vlastna implementacia ikonky
     */
    private class PlayIcon implements Icon, SwingConstants {
        private static final int WIDTH = 10;
        private static final int HEIGHT = 10;

        private int[] xPoints;
        private int[] yPoints;

        public PlayIcon() {
            xPoints = new int[4];
            yPoints = new int[4];

            // The four vertices run from (0, -1) down to (0, 10), then to (10, 5) and (10, 4) at
            // the right, forming a right-pointing triangle.
            xPoints[0] = 0;
            yPoints[0] = -1;

            xPoints[1] = 0;
            yPoints[1] = WIDTH;

            xPoints[2] = WIDTH;
            yPoints[2] = HEIGHT / 2;

            xPoints[3] = WIDTH;
            yPoints[3] = HEIGHT / 2 - 1;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (c.isEnabled()) {
                g.setColor(c.getForeground());
            } else {
                g.setColor(Color.gray);
            }

            // Translating lets the polygon use coordinates relative to the icon's corner;
            // translating back restores the Graphics for the rest of the button's painting.
            g.translate(x, y);

                g.fillPolygon(xPoints, yPoints, xPoints.length);

            g.translate(-x, -y);
        }

        public int getIconHeight() {
            return HEIGHT;
        }

        public int getIconWidth() {
            return WIDTH;
        }
    }

    /**
     * Vlastny icon tlacidla
     */
    private class StopIcon implements Icon, SwingConstants {
        private static final int WIDTH = 10;
        private static final int HEIGHT = 10;

        public StopIcon() {
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (c.isEnabled()) {
                g.setColor(c.getForeground());
            } else {
                g.setColor(Color.gray);
            }

            g.translate(x, y);

                // Fills the whole 10x10 icon area at the translated origin.
                g.fillRect(0, 0, WIDTH, HEIGHT);

            g.translate(-x, -y);
        }

        public int getIconHeight() {
            return HEIGHT;
        }
        public int getIconWidth() {
            return WIDTH;
        }
    }
}
