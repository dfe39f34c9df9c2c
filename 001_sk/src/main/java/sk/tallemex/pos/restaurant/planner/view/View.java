/*
 * Shows a restaurant room as a modal, undecorated dialog holding a grid of Field components, with
 * a TextPanel glass pane drawn over them for titles and bill (paragon) details. showRoom rebuilds
 * the grid from a Room bean. It takes bill data from the ERPSingleton restaurant hash, or from the
 * communication server when one exists. Each cell is zoomRatio*10 pixels, where zoomRatio is the
 * width of 'W' at font size zoomFactor; refresh recomputes it, so it runs when the window opens or
 * is restored. Field events are turned into grid coordinates through fieldsMap and passed to
 * Controller, and the controller calls back by coordinates through fieldsArray.
 */
package sk.tallemex.pos.restaurant.planner.view;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.pos.restaurant.planner.Controller;
import sk.tallemex.pos.restaurant.planner.bean.Room;
import sk.tallemex.utils.WindowUtils;

public class View extends JDialog implements WindowListener{

	private static final int ZOOM = 10;

	private Controller controller;

	private JPanel rightSpace = new JPanel();
	private JPanel bottomSpace = new JPanel();
	
	private JPanel roomPanel = new JPanel();
	private JScrollPane roomScrollPane = new JScrollPane(roomPanel);
	
	private JPanel panel = new JPanel(new BorderLayout());	
	private JPanel roomSuperPanel = new JPanel(new BorderLayout());	

	private Toolbar toolbar;
	private RoomsToolbar roomsToolbar;
	private EditorToolbar editorToolbar;

	/**
	 * Maps each Field component to its (x, y) cell so component events can be forwarded as room
	 * coordinates; fieldsArray is the reverse lookup, indexed [x][y].
	 */
	private Map<Field, Point> fieldsMap = new HashMap<Field, Point>();
	private Field[][] fieldsArray;
	/**
	 * Current room size in cells; both are reset to 0 when no room is shown.
	 */
	int w = 0;
	int h = 0;

	private TextPanel textsPanel;
	
	/**
	 * Font size used to measure zoomRatio; it starts at 10 and setZoomOut keeps it at 1 or above.
	 */
	private int zoomFactor = 10;
	/**
	 * Pixel width of 'W' at zoomFactor; it stays 0 until refresh measures it, so sizes computed
	 * before then are zero.
	 */
	private int zoomRatio;
	
	public View(final JFrame parent, Controller controller) {
		super(parent, true);
		addWindowListener(this);

		setUndecorated(true);
		WindowUtils.setMaximumSize(this);

		this.controller = controller;

		textsPanel = new TextPanel(controller);

		getContentPane().setLayout(new BorderLayout());        
		getContentPane().add(panel, BorderLayout.CENTER);

		// The room sits in the center, with spacer panels east and south that initCornerPanel
		// grows to fill the space the room does not use.
		roomSuperPanel.add(roomScrollPane, BorderLayout.CENTER);
		roomSuperPanel.add(rightSpace, BorderLayout.EAST);
		roomSuperPanel.add(bottomSpace, BorderLayout.SOUTH);
		
		panel.add(roomSuperPanel, BorderLayout.CENTER);

		// Scrollbars are hidden; the view moves only through scroll() and the move methods.
		roomScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		roomScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		roomPanel.setLocation(0, 0);
		// As glass pane, textsPanel paints over every field.
		setGlassPane(textsPanel);
		textsPanel.setVisible(true);

	}

	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	public void addRoomsToolbar(RoomsToolbar toolbar) {
		this.roomsToolbar = toolbar;
		panel.add(roomsToolbar, BorderLayout.WEST); 
	}
	
	public void addEditorToolbar(EditorToolbar toolbar) {
		this.editorToolbar = toolbar;
		panel.add(editorToolbar, BorderLayout.EAST); 
	}
	
	public void addMenu(JMenuBar menu) {
		this.add(menu, BorderLayout.NORTH);
	}

	public void addToolbar(Toolbar toolbar) {
		if(this.toolbar != null)
			panel.remove(this.toolbar);
		this.toolbar = toolbar;
		panel.add(toolbar, BorderLayout.NORTH);
	}

	public void showRoom(Room room) {
		// Cleared first so fields of a previously shown room no longer resolve to coordinates.
		fieldsMap.clear();
		textsPanel.clearTexts();

		if(room != null) {
			w = room.getWidth();
			h = room.getHeight();

			fieldsArray = new Field[room.getWidth()][room.getHeight()];

			roomPanel.removeAll();
			// GridLayout takes rows (height) then columns (width), and the loop below adds row by
			// row, so components fill left to right and top to bottom, matching their (x, y).
			roomPanel.setLayout(new GridLayout(room.getHeight(), room.getWidth()));

			for(int y = 0; y < room.getHeight(); y++) {
				for(int x = 0; x < room.getWidth(); x++) {

					int type = 0; 	//nepouzit
					TextPanelData txt = new TextPanelData();
					sk.tallemex.pos.restaurant.planner.bean.Field f = room.getField(x, y);
					// A component is created for every cell, even when the bean is null, so empty
					// cells still hold their grid position.
					Field field = new Field(f, this);

					if(f != null) {
						type = f.getType();
						txt.setText(f.getTitle());
						txt.setShowInfo(f.isParagonInfoVisible());
						if(controller.isEditor())
							txt.setTable(""+f.getTable());

						// Without a communication server, counts come from the local restaurant
						// hash; in editor mode, or when the hash is null, paragonCount stays 0 and
						// the field is marked as having no paragon.
						if(ERPSingleton.getPegasCommunicationServer() == null) {
							int paragonCount = 0;

							if(ERPSingleton.getRestaurantHash() != null && !controller.isEditor())
								paragonCount = ERPSingleton.getRestaurantHash().getParagonCount(f.getTable());

							if(paragonCount > 0) {
								field.setParagon(true);
								if(f.isParagonInfoVisible())
									for(int i = 0; i < paragonCount; i++) {
										ParagonInfo info = ERPSingleton.getRestaurantHash().getParagonInfo(f.getTable(), i);
										ParagonInfoData pid = new ParagonInfoData();
										pid.setSubtable(info.getSubTable());
										pid.setTable(info.getTable());
										String teller = ERPSingleton.getUserNames().get(info.getUserId());
										// Unknown user ids are shown as "???".
										if(teller == null)
											teller = "???";
										pid.setTeller(teller);
										pid.setTotalPrice(info.getTotalPrice());
										pid.setCustomer(info.getCustomer());
										// Own by default, foreign when an owner POS is set and
										// differs from this POS's number; an opened bill overrides
										// both as open.
										int t = ParagonInfoData.TYPE_OWN;
										if(info.getOwnerPos() != null && !info.getOwnerPos().equals(ERPSingleton.getPos().getPosNumber()))
											t = ParagonInfoData.TYPE_FOREIGN;
										if(ERPSingleton.getRestaurantHash().isBillOpened(info.getId())) {
											t = ParagonInfoData.TYPE_OPEN;
										}
										pid.setType(t);
										txt.addParagonInfo(pid);
									}
							} else {
								field.setParagon(false);
							}

						} else {
							// With a server, bills are fetched per table; in editor mode the empty
							// array leaves the field without a paragon.
							ParagonInfo[] paragons = new ParagonInfo[0];
							if(!controller.isEditor())
								paragons = ERPSingleton.getPegasCommunicationServer().getParagonsInfo(f.getTable());

							if(paragons.length > 0) {
								field.setParagon(true);
								if(f.isParagonInfoVisible())
									for(int i = 0; i < paragons.length; i++) {
										ParagonInfo info = paragons[i];
										ParagonInfoData pid = new ParagonInfoData();
										pid.setSubtable(info.getSubTable());
										pid.setTable(info.getTable());
										String teller = ERPSingleton.getUserNames().get(info.getUserId());
										if(teller == null)
											teller = "???";
										pid.setTeller(teller);
										pid.setTotalPrice(info.getTotalPrice());
										pid.setCustomer(info.getCustomer());
										int t = ParagonInfoData.TYPE_OWN;
										if(info.getOwnerPos() != null && !info.getOwnerPos().equals(ERPSingleton.getPos().getPosNumber()))
											t = ParagonInfoData.TYPE_FOREIGN;
										if(ERPSingleton.getPegasCommunicationServer().isParagonOpened(info.getId())) {
											t = ParagonInfoData.TYPE_OPEN;
										}
										pid.setType(t);
										txt.addParagonInfo(pid);
									}
							} else {
								field.setParagon(false);
							}
						}
					}        	

					roomPanel.add(field);
					fieldsMap.put(field, new Point(x, y));
					fieldsArray[x][y] = field;

					// Overlay colors and font size come from the room's paragon settings.
					textsPanel.setColorOwn(room.getParagonColorOwn());
					textsPanel.setColorForeign(room.getParagonColorForeign());
					textsPanel.setColorOpen(room.getParagonColorOpen());
					textsPanel.setFontSize(room.getParagonFontSize());
					textsPanel.addText(field, txt);
				}
			}

			// For example, a room 8 cells wide with zoomRatio 7 gets a preferred width of 8*7*10 =
			// 560 pixels.
			roomPanel.setPreferredSize(new Dimension(w * zoomRatio * 10, h * zoomRatio * 10));
			initCornerPanel();
		} else {
			panel.setEnabled(false);

			fieldsArray = null;
			w = 0;
			h = 0;
		}
	}

	public void refresh() {
		if(this.isVisible()) {
			// Measures with the dialog's graphics when it is visible, otherwise with the parent's;
			// if neither is visible, zoomRatio keeps its previous value.
			Font curFont = getGraphics().getFont().deriveFont((float) zoomFactor);
			FontMetrics fm = getGraphics().getFontMetrics(curFont);
			zoomRatio = fm.charWidth('W');
			textsPanel.setZoomRatio(zoomRatio);
		} else if(getParent().isVisible()) {
			Font curFont = getParent().getGraphics().getFont().deriveFont((float) zoomFactor);
			FontMetrics fm = getParent().getGraphics().getFontMetrics(curFont);
			zoomRatio = fm.charWidth('W');
			textsPanel.setZoomRatio(zoomRatio);
		}
		roomPanel.setPreferredSize(new Dimension(w * zoomRatio * 10, h * zoomRatio * 10));
		// Kept the same size as the room panel so the overlay texts line up with their fields.
		textsPanel.setPreferredSize(roomPanel.getPreferredSize());
		roomPanel.revalidate();
		textsPanel.setZoomFactor(zoomFactor);
		initCornerPanel();
	}

	public void setActualZoom(int zoomFactor) {
		this.zoomFactor = zoomFactor;
		refresh();
	}
	
	public int getActualZoom() {
		return this.zoomFactor;
	}
	
	public void setZoomIn() {
		// There is no upper limit on zooming in.
		zoomFactor ++;
		refresh();
	}

	public void setZoomOut() {
		if(zoomFactor > 1)
			zoomFactor--;
		refresh();
	}

	public void scroll(int dX, int dY) {
		Point p = roomScrollPane.getViewport().getViewPosition();

		// The target is clamped against the room's preferred size minus the visible rect. For
		// example, width 560, view 400, x 150 and dX +70 gives 220, which is lowered to 160.
		int nX = p.x + dX;
		int nY = p.y + dY;
		if(nX < 0)
			nX = 0;
		if(nX > roomPanel.getPreferredSize().width - roomScrollPane.getViewport().getViewRect().width)
			nX = roomPanel.getPreferredSize().width - roomScrollPane.getViewport().getViewRect().width;

		if(nY < 0)
			nY = 0;
		if(nY > roomPanel.getPreferredSize().height - roomScrollPane.getViewport().getViewRect().height)
			nY = roomPanel.getPreferredSize().height - roomScrollPane.getViewport().getViewRect().height;

		roomScrollPane.getViewport().setViewPosition(new Point(nX, nY));
	}

	public void setTableSelect(boolean select, Field field) {
		// The field must belong to the currently shown room for the lookup to find its cell.
		Point p = fieldsMap.get(field);
		controller.setTableSelect(select, p.x, p.y);
	}

	public void repaintField(int x, int y) {
		// x and y must lie inside the current room, since fieldsArray is indexed by them and is
		// null after showRoom(null).
		fieldsArray[x][y].repaint();
	}

	public void setFieldSelected(boolean select, int x, int y) {
		fieldsArray[x][y].setSelected(select);
		fieldsArray[x][y].repaint();
	}

	public void clicked(Field field, int type, int button) {
		Point p = fieldsMap.get(field);
		controller.clicked(p.x, p.y, type, button);
	}

	/**
	 * Swaps the bean of an existing cell and rebuilds its overlay text; unlike showRoom, no
	 * paragon info or paragon flag is set here.
	 */
	public void setField(int x, int y, sk.tallemex.pos.restaurant.planner.bean.Field bean) {
		Field f = fieldsArray[x][y];
		f.setBean(bean);
		if(bean == null) {
			textsPanel.removeText(f);
		} else {
			TextPanelData tpd = new TextPanelData();
			tpd.setText(bean.getTitle());
			tpd.setShowInfo(bean.isParagonInfoVisible());
			if(controller.isEditor())
				tpd.setTable(""+bean.getTable());
			textsPanel.addText(f, tpd);
		}
		f.repaint();
	}

	public void moveLeft() {
		// Each move steps by one cell, zoomRatio*10 pixels.
		scroll(-(zoomRatio * 10), 0);
	}

	public void moveUp() {
		scroll(0, -(zoomRatio * 10));
	}

	public void moveDown() {
		scroll(0, (zoomRatio * 10));
	}

	public void moveRight() {
		scroll((zoomRatio * 10), 0);
	}

	private void initCornerPanel() {
		// Skipped until roomPanel has been laid out, because a 0x0 size means no real dimensions
		// exist yet.
		if(!(roomPanel.getSize().width == 0 && roomPanel.getSize().height == 0)) {
			int w = this.w * zoomRatio * 10;
			int h = this.h * zoomRatio * 10;

			// Leftover space is the scroll pane size minus the room's pixel size. It is added to
			// the spacers' current size and floored at 0. For example, a pane of 800x600, a room
			// of 560x400 and spacers at 0 give sw 240 and sh 200. Both spacers receive the same
			// dimension.
			int dw = roomScrollPane.getSize().width - w;
			int dh = roomScrollPane.getSize().height - h;
			
			int sw = rightSpace.getPreferredSize().width;
			int sh = bottomSpace.getPreferredSize().height;
			
			sw += dw;
			sh += dh;
			
			if(sw < 0)
				sw = 0;
			if(sh < 0)
				sh = 0;
		
			rightSpace.setPreferredSize(new Dimension(sw, sh));
			rightSpace.setSize(new Dimension(sw, sh));
			rightSpace.setMinimumSize(new Dimension(sw, sh));
			rightSpace.validate();
			
			bottomSpace.setPreferredSize(new Dimension(sw, sh));
			bottomSpace.setSize(new Dimension(sw, sh));
			bottomSpace.setMinimumSize(new Dimension(sw, sh));
			bottomSpace.validate();
			
			roomSuperPanel.validate();
		}
	}

	@Override
	public void windowActivated(WindowEvent arg0) {}
	@Override
	public void windowClosed(WindowEvent arg0) {}
	@Override
	public void windowClosing(WindowEvent arg0) {}
	@Override
	public void windowDeactivated(WindowEvent arg0) {}
	/**
	 * Restoring the window re-measures zoomRatio, which needs live graphics.
	 */
	@Override
	public void windowDeiconified(WindowEvent arg0) {
		refresh();
	}
	@Override
	public void windowIconified(WindowEvent arg0) {}
	@Override
	public void windowOpened(WindowEvent arg0) {
		refresh();
	}

	/**
	 * Editor mode here means only that an editor toolbar was added; it is separate from
	 * controller.isEditor().
	 */
	public boolean isEditor() {
		if(editorToolbar == null)
			return false;
		return true;
	}

}
