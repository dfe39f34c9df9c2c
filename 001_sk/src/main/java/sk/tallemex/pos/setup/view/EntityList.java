/*
 * Provides an abstract Swing internal frame that lists rows from an SQL-backed table model and
 * lets the user add, edit, delete, mark and search rows through keyboard shortcuts, a toolbar and
 * a context menu. Subclasses supply the column ids, titles, classes and SQL names plus the add,
 * edit and delete operations. The constructor calls initColumnsDefinition before initComponent, so
 * those columns exist when the model, status bar and find shortcuts are built. Marked rows are
 * kept as model indices in selectedIndex, which the highlighter paints and the remove action
 * deletes in bulk, while edit and single delete convert the current view selection. Closing, by
 * the frame button or by Escape, goes through the controller.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import localization.Localization;

import mySwing.table.SQLTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.ConditionalHighlighter;
import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.CompoundHighlighter;
import org.jdesktop.swingx.decorator.PatternFilter;

import sk.tallemex.pos.setup.controller.MainController;

public abstract class EntityList extends JInternalFrame implements
        InternalFrameListener {

    /**
     * Focus traversal key sets: the first two are the manager's defaults saved at construction,
     * and the last two are enlarged copies that registerFocusKey installs and unregisterFocusKey
     * swaps back out.
     */
    private Set<AWTKeyStroke> forwardKeys = null;
    private Set<AWTKeyStroke> backwardKeys = null;
    private Set<AWTKeyStroke> newForwardKeys = null;
    private Set<AWTKeyStroke> newBackwardKeys = null;
    private String title;

    /**
     * Cree une nouvelle liste d'entites
     */
    protected EntityList(String aTitle, MainController controller) {
        // The title passed here is also kept in the title field, because setTitle() later rebuilds
        // the shown title from it plus the row count.
        super( aTitle );

        // Le @#%$ de gestion des focus
        forwardKeys = FocusManager.getCurrentKeyboardFocusManager().
                getDefaultFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS );
        backwardKeys = FocusManager.getCurrentKeyboardFocusManager().
                getDefaultFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS );

        // Copies are made so the defaults are left untouched; forward traversal gains Enter and
        // Down, and backward traversal gains Up.
        newForwardKeys = new HashSet<AWTKeyStroke>( forwardKeys );
        newForwardKeys.add( KeyStroke.getKeyStroke(
                KeyEvent.VK_ENTER, 0 ) );
        newForwardKeys.add( KeyStroke.getKeyStroke(
                KeyEvent.VK_DOWN, 0 ) );

        newBackwardKeys = new HashSet<AWTKeyStroke>( backwardKeys );
        newBackwardKeys.add( KeyStroke.getKeyStroke(
                KeyEvent.VK_UP, 0 ) );

        // titre
        title = aTitle;

        // Attributs de la fenetre
        setResizable( true );
        // The frame can be resized, iconified, maximized and closed, but initComponent sets
        // DO_NOTHING_ON_CLOSE, so the close button only raises internalFrameClosing.
        setIconifiable( true );
        setMaximizable( true );
        setClosable( true );

        // Field initializers such as the actions and panels have already run at this point.
        // initColumnsDefinition is called from this constructor, so a subclass's own field
        // initializers have not run yet when it executes.
        mainController = controller;
        // Must come before initComponent: building the model, the status bar text and the F5..F12
        // bindings all read the column ids and titles.
        initColumnsDefinition();
        initComponent();
    }

    /**
     * Initialisation des composants graphiques de la fenetre
     */
    @SuppressWarnings("serial")
    protected void initComponent() {
        // surcharge de l'affichage de la croix
        setDefaultCloseOperation( JInternalFrame.DO_NOTHING_ON_CLOSE );
        // ecouteurs d'evenements de la fenetre
        addInternalFrameListener( this );

        // Raccourcis clavier de la liste
        getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put(
                KeyStroke.getKeyStroke( KeyEvent.VK_INSERT, 0 ), "ADD" );
        // Each shortcut is bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it fires whenever the
        // table or the search box inside this frame has focus.
        getActionMap().put( "ADD", actionAdd );
        getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put(
                KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, InputEvent.CTRL_MASK ), "EDIT" );
        getActionMap().put( "EDIT", actionEdit );
        getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put(
                KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ), "REMOVE" );
        getActionMap().put( "REMOVE", actionRemove );
        getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put(
                KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, 0 ), "SELECT" );
        getActionMap().put( "SELECT", actionSelect );
        getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put(
                KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "ESCAPE" );
        getActionMap().put( "ESCAPE", actionEscape );

        // creation de la table
        table = new JXTable( new Object[][]{}, new Object[]{} ) {

            // The table grows to fill the viewport while its preferred height is smaller, so the
            // empty area below the rows belongs to the table and still shows its popup menu; once
            // it is taller, the scroll pane scrolls it.
            public boolean getScrollableTracksViewportHeight() {
                if ( getPreferredSize().height < getParent().getHeight() ) {
                    return true;
                }
                return false;
            }

            // Same rule for width: with AUTO_RESIZE_OFF, narrow tables stretch to the viewport,
            // and wider ones get a horizontal scroll bar.
            public boolean getScrollableTracksViewportWidth() {
                if ( getPreferredSize().width < getParent().getWidth() ) {
                    return true;
                }
                return false;
            }
        };

        // 0 is ListSelectionModel.SINGLE_SELECTION; multi-row work goes through the marks in
        // selectedIndex instead of the selection.
        table.setSelectionMode( 0 );
        // Paints marked rows with an orange and red colour pair, so a row toggled with Space stays
        // visible as marked while the selection moves on.
        table.setHighlighters( new CompoundHighlighter( new Highlighter[]{
                    new ConditionalHighlighter( Color.ORANGE, Color.RED, -1, -1 ) {

                        // The row is converted to a model index before the lookup, because
                        // selectedIndex stores model indices and sorting or filtering changes view
                        // positions.
                        protected boolean test( ComponentAdapter adapter ) {
                            if ( selectedIndex.contains( table.convertRowIndexToModel( adapter.row ) ) ) {
                                return true;
                            }
                            return false;
                        }
                    }
                } ) );
        // The central panel holds the scrolling table with the hidden search panel under it; the
        // toolbar goes north and the status bar south of the frame.
        setLayout( new BorderLayout() );
        centralPanel.setLayout( new BorderLayout() );
        centralPanel.add( new JScrollPane( table ), BorderLayout.CENTER );
        centralPanel.add( searchPanel, BorderLayout.SOUTH );
        searchPanel.setVisible( false );
        add( centralPanel, BorderLayout.CENTER );

        JButton button;

        // creation de la barre d'outils
        button = new JButton( actionAdd );
        toolbar.add( button );
        button = new JButton( actionEdit );
        toolbar.add( button );
        button = new JButton( actionRemove );
        toolbar.add( button );

        this.add( toolbar, BorderLayout.NORTH );

        // generation du menu contextuel
        JMenuItem menuItem;

        menuItem = new JMenuItem( actionAdd );
        menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_INSERT, 0 ) );
        contextMenu.add( menuItem );

        menuItem = new JMenuItem( actionEdit );
        menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, InputEvent.CTRL_MASK ) );
        contextMenu.add( menuItem );

        menuItem = new JMenuItem( actionRemove );
        menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ) );
        contextMenu.add( menuItem );

        contextMenu.addSeparator();

        // Subclass menu items are placed between the add/edit/remove group and the select item,
        // followed by their own separator; a null or empty array adds nothing.
        JMenuItem[] userDefinedMenuItems = createUserDefinedMenuItem();
        if ( (userDefinedMenuItems != null) && (userDefinedMenuItems.length > 0) ) {
            for ( int i = 0; i < userDefinedMenuItems.length; i++ ) {
                contextMenu.add( userDefinedMenuItems[i] );
            }
            contextMenu.addSeparator();
        }
        // fin du menu utilisateur

        menuItem = new JMenuItem( actionSelect );
        menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, 0 ) );
        contextMenu.add( menuItem );

        contextMenu.addSeparator();

        // Ctrl+F and the item open the search on the first column.
        getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put(
                KeyStroke.getKeyStroke( KeyEvent.VK_F, InputEvent.CTRL_MASK ), "find" );
        // The same actionFind[0] is reused here, so Ctrl+F and F5 both open the search on column
        // 0; only the menu text differs.
        getActionMap().put( "find", actionFind[0] );
        menuItem = new JMenuItem( getActionMap().get("find") );
        menuItem.setText(Localization.getString(
                "dialog.setup.entity_list.popup_menu.find" ));
        menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, InputEvent.CTRL_MASK ) );
        contextMenu.add( menuItem );

        // creation du model
        sqlModel = new SQLTableModel( ERPSingleton.getJdbcDatabase().getConnection() ) {

            // Each column method maps a position to an id through getTableColumnId and asks the
            // subclass about that id. The id array therefore fixes both column order and count,
            // and a null title or SQL name fails on toString().
            public String getColumnName( int column ) {
                return getTableColumnTitle( getColumnId( column ) ).toString();
            }

            public int getColumnCount() {
                return getTableColumnId().length;
            }

            public Object getColumnId( int column ) {
                return getTableColumnId()[column];
            }

            public String getColumnSQLName( int column ) {
                return getTableColumnSQLName( getColumnId( column ) ).toString();
            }

            public Class<?> getColumnClass( int columnIndex ) {
                return getTableColumnClass( getColumnId( columnIndex ) );
            }
        };
        // Any model change, whether reload, row delete or row update, refreshes the record count
        // in the title.
        sqlModel.addTableModelListener( new TableModelListener() {

            public void tableChanged( TableModelEvent e ) {
                setTitle();
            }
        } );

        // With AUTO_RESIZE_OFF, columns keep their widths and the frame scrolls sideways instead
        // of squeezing them.
        table.setModel( sqlModel );
        table.setAutoResizeMode( JXTable.AUTO_RESIZE_OFF );
        table.setComponentPopupMenu( contextMenu );

        final int[] keys = {KeyEvent.VK_F5, KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8,
            KeyEvent.VK_F9, KeyEvent.VK_F10, KeyEvent.VK_F11, KeyEvent.VK_F12};
        // rafraichissement de la status bar
        StringBuilder statusBarText = new StringBuilder();
        // At most eight columns get a key, because keys and actionFind both have eight entries (i
        // from 0 to 7 maps to F5..F12). For three columns A, B, C the status bar reads "F5-A,
        // F6-B, F7-C", and F8 onward stay unbound.
        for ( int i = 0; (i < sqlModel.getColumnCount() ) && (i <= 7); i++ ) {
            if ( i > 0 ) {
                statusBarText.append( ", " );
            }
            statusBarText.append( "F" + (5 + i) + "-" + sqlModel.getColumnName( i ) );
            getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put(
                    KeyStroke.getKeyStroke( keys[i], 0 ), "FIND_AT_COLUMN_" + i );
            // Action keys include the column index, so each F key runs a different actionFind
            // entry and opens the search panel on its own column.
            getActionMap().put( "FIND_AT_COLUMN_" + i, actionFind[i] );

            // aporter la liaison entre le msenu Rechercher et la touche associe F<N>-<columnName> du JXtable
            JMenuItem findMenuItem = new JMenuItem( actionFind[i] );
            findMenuItem.setText( "   ... " + sqlModel.getColumnName( i ) );
            findMenuItem.setAccelerator( KeyStroke.getKeyStroke( keys[i], 0 ) );
            contextMenu.add( findMenuItem );

        }

        // The joined text is built once here, so column titles shown in the status bar do not
        // follow later changes to the model.
        statusbar.add(new javax.swing.JLabel(statusBarText.toString()), new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FILL));
        add( statusbar, BorderLayout.SOUTH );

        // panneau de recherche
        GroupLayout layout = new GroupLayout( searchPanel );
        searchPanel.setLayout( layout );

        // One row laid out left to right: the column name, the search box at a fixed width of 123,
        // the greyed help text, then a stretching gap.
        layout.setHorizontalGroup( layout.createParallelGroup( GroupLayout.LEADING ).add(
                layout.createSequentialGroup().add( searchLabel ).addPreferredGap( LayoutStyle.RELATED ).add( searchBox,
                GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE ).addPreferredGap( LayoutStyle.RELATED ).add(
                searchLabelHelp ).addContainerGap( GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE ) ) );

        layout.setVerticalGroup(
                layout.createParallelGroup( GroupLayout.LEADING ).add(
                layout.createParallelGroup( GroupLayout.BASELINE ).add( searchLabel ).add( searchBox,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ).add( searchLabelHelp ) ) );

        // Disabled so the label renders greyed, marking it as a hint rather than a control.
        searchLabelHelp.setEnabled( false );

        // filtrage de la table sur la colonne recherchee
        searchBox.addActionListener( new ActionListener() {

            // Runs when Enter is pressed in the search box.
            public void actionPerformed( ActionEvent e ) {
                // A negative index means no search column is chosen; Escape sets this when it
                // hides the panel, so Enter does nothing until a find action opens the panel
                // again.
                if ( searchSQLColumnIndex >= 0 ) {
                    // Empty text removes every filter and shows all rows again.
                    if ( searchBox.getText().equals( "" ) ) {
                        table.setFilters( null );
                        setTitle();
                    } else {
                        try {
                            // The typed text is inserted into a regular expression wrapped in
                            // ".*", so "ab" keeps rows whose value in that column contains "ab",
                            // and characters such as "." or "(" act as regex syntax.
                            table.setFilters( new FilterPipeline(
                                    new Filter[]{
                                        new PatternFilter(
                                        ".*" + searchBox.getText() + ".*",
                                        0,
                                        searchSQLColumnIndex )
                                    } ) );
                        } catch ( PatternSyntaxException ex ) {
                            // not a valid expression, the current filter stays applied
                        }
                        // The title is refreshed even when the pattern was rejected;
                        // table.getRowCount() counts visible rows, so after filtering it shows how
                        // many rows matched.
                        setTitle();
                    }
                }
            }
        } );

    }

    /**
     * Hook for subclasses to add their own context menu entries; it is called once, during
     * initComponent.
     */
    protected JMenuItem[] createUserDefinedMenuItem() {
        return null;
    }

    /**
     * Definition du titre de la liste
     */
    public void setTitle() {
        // Builds "<title> - [<localized label>: <n>]", where n is the number of rows the table
        // currently shows, after filtering.
        setTitle( title + " - [" + Localization.getString(
                "dialog.setup.entity_list.record_count" ) + ": " + table.getRowCount() + "]" );
    }

    /**
     * Rechargement des donnees
     */
    public void reload( String request ) {
        // Replaces the model's query and reloads it, which fires a model change and so updates the
        // title.
        sqlModel.setQuery( request );
        sqlModel.reload();
        // Marks are cleared because they are model row indices, and after a reload they would
        // point at unrelated rows.
        selectedIndex.clear();
    }

    /**
     * Fermeture du frame (passe par le controleur)
     */
    protected void closeFrame() {
        // With DO_NOTHING_ON_CLOSE, only the controller closes this frame; without a controller,
        // both the close button and Escape leave it open.
        if ( mainController != null ) {
            mainController.closeFrame( this );
        }
    }

    /**
     * Model column the search filter runs on; -1 while no search is active.
     */
    private int searchSQLColumnIndex = -1;
    /**
     * Model indices of rows marked with Space. It is kept in marking order, with no duplicates,
     * because select toggles an index off when it is already present.
     */
    protected List<Integer> selectedIndex = new ArrayList<Integer>();
    protected SQLTableModel sqlModel;
    /**
     * Column descriptions keyed by column id, meant to be filled during initColumnsDefinition.
     */
    protected Map<Object, ColumnDefinition> columnDefinition = new HashMap<Object, ColumnDefinition>();
    /**
     * Reference to this frame for anonymous inner classes, where plain "this" means the inner
     * object.
     */
    protected EntityList me = this;
    protected JXTable table;
    private JToolBar toolbar = new JToolBar();
    private JXStatusBar statusbar = new JXStatusBar();
    private JPopupMenu contextMenu = new JPopupMenu();
    private JPanel searchPanel = new JPanel();
    private JPanel centralPanel = new JPanel();
    private JLabel searchLabel = new JLabel();
    private JLabel searchLabelHelp = new JLabel( "F1 - " + Localization.getString(
            "dialog.setup.entity_list.helpe" ) );
    private JTextField searchBox = new JTextField( 20 );

    protected MainController mainController;

    private AbstractAction actionAdd = new AbstractAction(
            Localization.getString( "dialog.setup.entity_list.popup_menu.add_item" ) ) {

        public void actionPerformed( ActionEvent e ) {
            if ( addItem() ) {
            }
        }
    };
    private AbstractAction actionEdit = new AbstractAction(
            Localization.getString( "dialog.setup.entity_list.popup_menu.edit_item" ) ) {

        public void actionPerformed( ActionEvent e ) {
            // Editing works on the single selected row, converted to its model index, and does
            // nothing when no row is selected.
            if ( (table.getSelectedRow() >= 0) && editItem( table.convertRowIndexToModel( table.getSelectedRow() ) ) ) {
            }
        }
    };
    private AbstractAction actionRemove = new AbstractAction(
            Localization.getString( "dialog.setup.entity_list.popup_menu.remove_item" ) ) {

        public void actionPerformed( ActionEvent e ) {

            // Marked rows are deleted one at a time, in mark order. After each
            // successful delete, every higher marked index is shifted down by one so it still
            // points at the same row, and then that entry is dropped. For example, marks [2,
            // 5] become [4] once row 2 is gone. The i-- keeps the loop on the same position; a
            // mark whose delete fails is kept and the loop moves on to the next one.
            if ( selectedIndex.size() != 0 ) {
                for ( int i = 0; i < selectedIndex.size(); i++ ) {
                    if ( deleteItem( selectedIndex.get( i ) ) ) {
                        sqlModel.fireTableRowsDeleted(
                                selectedIndex.get( i ),
                                selectedIndex.get( i ) );
                        for ( int j = 0; j < selectedIndex.size(); j++ ) {
                            if ( selectedIndex.get( j ) > selectedIndex.get( i ) ) {
                                selectedIndex.set( j, selectedIndex.get( j ) - 1 );
                            }
                        }
                        selectedIndex.remove( i );
                        i--;
                    }
                }
            } else {
                // With no marked rows, delete falls back to the currently selected row, converted
                // to its model index.
                if ( (table.getSelectedRow() >= 0) && deleteItem( table.convertRowIndexToModel( table.getSelectedRow() ) ) ) {
                    sqlModel.fireTableRowsDeleted(
                            table.convertRowIndexToModel( table.getSelectedRow() ),
                            table.convertRowIndexToModel( table.getSelectedRow() ) );
                }
            }
        }
    };
    private AbstractAction actionSelect = new AbstractAction(
            Localization.getString( "dialog.setup.entity_list.popup_menu.select_item" ) ) {

        public void actionPerformed( ActionEvent e ) {
            // Ignored while the search box has focus, so Space can be typed in a search term.
            if ( table.getSelectedRow() < 0 || searchBox.isFocusOwner() ) {
                return;
            }
            // Boxed as Integer on purpose: selectedIndex.remove(index) then removes that value
            // from the list, whereas an int would be taken as a list position.
            Integer index = table.convertRowIndexToModel( table.getSelectedRow() );
            if ( selectedIndex.contains( index ) ) {
                selectedIndex.remove( index );
            } else {
                selectedIndex.add( index );
            }
            // Repaints only the toggled row so the highlighter shows or clears its colours.
            sqlModel.fireTableRowsUpdated( index, index );
            // Moves the selection down one row after each toggle, so repeated Space presses mark
            // consecutive rows; on the last row the selection stays put.
            if ( table.getRowCount() > (table.getSelectedRow() + 1) ) {
                table.setRowSelectionInterval( table.getSelectedRow() + 1, table.getSelectedRow() + 1 );
            }
        }
    };
    private AbstractAction actionEscape = new AbstractAction(
            Localization.getString( "dialog.setup.entity_list.popup_menu.exit" ) ) {

        public void actionPerformed( ActionEvent e ) {
            keyEscapePressed();
        }
    };

    /**
     * Opens the search on one model column: it records the column, shows its name, empties the box
     * and focuses it. A filter already on the table stays until Enter is pressed.
     */
    protected void showSearchPanel( final int column ) {
        searchSQLColumnIndex = column;

        searchLabel.setText( sqlModel.getColumnName( column ) );
        searchBox.setText( "" );
        searchPanel.setVisible( true );
        searchBox.requestFocusInWindow();
    }

    /**
     * Eight find actions, entry i calling showSearchPanel(i). They are bound to F5 through F12,
     * and entry 0 also to Ctrl+F.
     */
    private AbstractAction[] actionFind = {new AbstractAction() {

            public void actionPerformed( ActionEvent e ) {
                showSearchPanel( 0 );
            }
        }, new AbstractAction() {

            public void actionPerformed( ActionEvent e ) {
                showSearchPanel( 1 );
            }
        }, new AbstractAction() {

            public void actionPerformed( ActionEvent e ) {
                showSearchPanel( 2 );
            }
        }, new AbstractAction() {

            public void actionPerformed( ActionEvent e ) {
                showSearchPanel( 3 );
            }
        }, new AbstractAction() {

            public void actionPerformed( ActionEvent e ) {
                showSearchPanel( 4 );
            }
        }, new AbstractAction() {

            public void actionPerformed( ActionEvent e ) {
                showSearchPanel( 5 );
            }
        }, new AbstractAction() {

            public void actionPerformed( ActionEvent e ) {
                showSearchPanel( 6 );
            }
        }, new AbstractAction() {

            public void actionPerformed( ActionEvent e ) {
                showSearchPanel( 7 );
            }
        }};

    /**
     * Implementation specifique en cas de fermeture
     */
    protected void keyEscapePressed() {
        // Escape first closes an open search panel and clears the search column; only a second
        // press, with the panel hidden, closes the frame. Hiding the panel leaves any applied
        // filter on the table.
        if ( searchPanel.isVisible() ) {
            searchPanel.setVisible( false );
            searchSQLColumnIndex = -1;
        } else {
            closeFrame();
        }
    }

    /**
     * Selectionne une ligne a partir de son modelIndex
     */
    public void setRowSelected( int index ) {
        // Takes a model index and converts it to the row's current view position before selecting
        // it, since sorting and filtering reorder what is shown.
        int viewIndex = table.convertRowIndexToView( index );

        table.setRowSelectionInterval( viewIndex, viewIndex );
    }

    /**
     * Enregistre les nouvelles touches de bascules du focus
     */
    protected void registerFocusKey() {
        // These are the keyboard focus manager's global defaults, so Enter, Down and Up then move
        // focus in every window of the application until unregisterFocusKey restores the saved
        // sets.
        FocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(
                KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                newForwardKeys );
        FocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(
                KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                newBackwardKeys );
    }

    /**
     * Remet les touches de bascules du focus
     */
    protected void unregisterFocusKey() {
        // Restores the sets saved in the constructor, undoing registerFocusKey.
        FocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(
                KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                forwardKeys );

        FocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(
                KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                backwardKeys );
    }

    //
    // Methodes abstraites
    // ===================
    //
    /**
     * Retourne la liste des id des colonnes de la table. L'id permet
     * l'identification de la colonne
     */
    protected abstract Object[] getTableColumnId();

    /**
     * Retourne le titre a afficher pour l'id <code>column</code>
     */
    protected abstract String getTableColumnTitle( Object column );

    /**
     * Retourne la classe de l'id <code>column</code>
     */
    protected abstract Class<?> getTableColumnClass( Object column );

    /**
     * Retourne le nom SQL de la colonne <code>column</code>
     */
    protected abstract Object getTableColumnSQLName( Object column );

    /**
     * Lancer l'initialisation de la definition des colonnes
     */
    protected abstract
    void initColumnsDefinition();

    /**
     * Ajoute un element a la liste
     */
    protected abstract boolean addItem();

    /**
     * Edite un element de la liste
     */
    protected abstract boolean editItem( int modelRowNumber );

    /**
     * Supprime un element de la liste
     */
    protected abstract boolean deleteItem( int modelRowNumber );

    /**
     * Classe representant une colonne de la table
     */
    protected class ColumnDefinition {

        /**
         * Holds one column's display title, SQL name and Java type, the same three facts the
         * abstract column getters return for an id.
         */
        private String title;
        private String sqlName;
        private Class<?> columnDataType;

        public ColumnDefinition( String aTitle, String aSqlName, Class<?> aColumnDataType ) {
            title = aTitle;
            sqlName = aSqlName;
            columnDataType = aColumnDataType;
        }

        public Class<?> getColumnDataType() {
            return columnDataType;
        }

        public void setColumnDataType( Class<?> columnDataType ) {
            this.columnDataType = columnDataType;
        }

        public String getSqlName() {
            return sqlName;
        }

        public void setSqlName( String sqlName ) {
            this.sqlName = sqlName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle( String title ) {
            this.title = title;
        }
    }

    //
    // Ecouteur de la fenetre interne
    // ==============================
    //
    public void internalFrameActivated( InternalFrameEvent e ) {
    }

    public void internalFrameClosed( InternalFrameEvent e ) {
    }

    /**
     * Clicking the frame's close button arrives here, because the default close operation is
     * disabled, and is routed through the controller like Escape.
     */
    public void internalFrameClosing( InternalFrameEvent e ) {
        closeFrame();
    }

    public void internalFrameDeactivated( InternalFrameEvent e ) {
    }

    public void internalFrameDeiconified( InternalFrameEvent e ) {
    }

    public void internalFrameIconified( InternalFrameEvent e ) {
    }

    public void internalFrameOpened( InternalFrameEvent e ) {
    }
}
