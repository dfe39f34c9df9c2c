package sk.tallemex.pos.restaurant.planner.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import sk.tallemex.pos.restaurant.planner.Controller;
import sk.tallemex.pos.restaurant.planner.bean.Text;

/**
 * Glass pane of the plan. It draws the field titles, the table numbers in the editor and the
 * paragons of each table over the fields. It has no mouse listener, so clicks pass through to the
 * fields.
 */
public class TextPanel extends JComponent {

    /** Zoom factor at which the font sizes are used as they are. */
    private static final int ZOOM = 10;

    /** Texts by the field over which they are drawn, in the order they were added. */
    private Map<Field, TextPanelData> texts = new LinkedHashMap<Field, TextPanelData>();

    private Color colorOwn = new Color(0, 255, 0);
    private Color colorForeign = new Color(0, 0, 255);
    private Color colorOpen = new Color(255, 0, 0);
    /** Font size of the paragon texts. */
    private int fontSize = 10;
    /** Pixels of one tenth of a field, the unit of the title positions. */
    private int zoomRatio = 0;
    private int zoomFactor = ZOOM;

    /**
     * @param controller controller of the plan; the panel only draws, so it keeps no reference
     */
    public TextPanel(Controller controller) {
        setOpaque(false);
    }

    public void addText(Field field, TextPanelData data) {
        texts.put(field, data);
        repaint();
    }

    public void removeText(Field field) {
        texts.remove(field);
        repaint();
    }

    public void clearTexts() {
        texts.clear();
        repaint();
    }

    public void setColorOwn(Color colorOwn) {
        this.colorOwn = colorOwn;
    }

    public void setColorForeign(Color colorForeign) {
        this.colorForeign = colorForeign;
    }

    public void setColorOpen(Color colorOpen) {
        this.colorOpen = colorOpen;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setZoomRatio(int zoomRatio) {
        this.zoomRatio = zoomRatio;
        repaint();
    }

    public void setZoomFactor(int zoomFactor) {
        this.zoomFactor = zoomFactor;
        repaint();
    }

    /**
     * Font of the given size, scaled by the zoom.
     */
    private Font getZoomedFont(int size) {
        float s = (float) size * zoomFactor / ZOOM;
        if (s < 1) {
            s = 1;
        }
        return getFont().deriveFont(s);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        for (Map.Entry<Field, TextPanelData> e : texts.entrySet()) {
            Field field = e.getKey();
            TextPanelData data = e.getValue();

            if (!field.isShowing()) {
                continue;
            }

            // The texts are cut at the visible part of the room, so they do not cover the
            // toolbars.
            Component viewport = field.getParent().getParent();
            Rectangle clip = SwingUtilities.convertRectangle(viewport.getParent(), viewport.getBounds(), this);
            Graphics2D fg = (Graphics2D) g2.create();
            fg.clip(clip);

            Point p = SwingUtilities.convertPoint(field, 0, 0, this);
            int y = p.y;

            Text title = data.getText();
            if (title != null && title.getText() != null && !title.getText().equals("")) {
                fg.setFont(getZoomedFont(title.getFontSize()));
                FontMetrics fm = fg.getFontMetrics();
                fg.setColor(title.getColor());
                int ty = p.y + title.getRelativeTextPositionY() * zoomRatio + fm.getAscent();
                fg.drawString(title.getText(), p.x + title.getRelativeTextPositionX() * zoomRatio, ty);
                y = ty + fm.getDescent();
            }

            // The table number is set only in the editor. It is drawn in the middle of the field.
            if (data.getTable() != null) {
                fg.setFont(getZoomedFont(fontSize));
                FontMetrics fm = fg.getFontMetrics();
                fg.setColor(Color.WHITE);
                fg.drawString(data.getTable(),
                        p.x + (field.getWidth() - fm.stringWidth(data.getTable())) / 2,
                        p.y + (field.getHeight() + fm.getAscent() - fm.getDescent()) / 2);
            }

            if (data.isShowInfo()) {
                fg.setFont(getZoomedFont(fontSize));
                FontMetrics fm = fg.getFontMetrics();
                for (ParagonInfoData info : data.getParagonInfo()) {
                    if (info.getType() == ParagonInfoData.TYPE_OPEN) {
                        fg.setColor(colorOpen);
                    } else if (info.getType() == ParagonInfoData.TYPE_FOREIGN) {
                        fg.setColor(colorForeign);
                    } else {
                        fg.setColor(colorOwn);
                    }

                    StringBuilder sb = new StringBuilder();
                    if (info.getSubtable() != null && !info.getSubtable().equals("")) {
                        sb.append(info.getSubtable()).append(' ');
                    }
                    sb.append(info.getTeller());
                    if (info.getTotalPrice() != null) {
                        sb.append(' ').append(info.getTotalPrice().toString(2));
                    }
                    y += fm.getHeight();
                    fg.drawString(sb.toString(), p.x, y);

                    if (info.getCustomer() != null && !info.getCustomer().equals("")) {
                        y += fm.getHeight();
                        fg.drawString(info.getCustomer(), p.x, y);
                    }
                }
            }
            fg.dispose();
        }
        g2.dispose();
    }
}
