/*
 * Edits the restaurant table plan held by a Controller. Clicks on cells set fields or open their
 * properties, other actions add, remove or change rooms, and the model is created, loaded from or
 * saved to an XML file. Each change goes to the Controller's model and current room, which is then
 * redrawn, or the rooms toolbar is refreshed. The edited flag tracks unsaved changes: new, open
 * and exit ask before discarding them, and a successful save or load clears the flag. openedFile
 * holds the current model's file for a plain save.
 */
package sk.tallemex.pos.restaurant.planner;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import localization.Localization;

import sk.tallemex.pos.restaurant.planner.bean.Field;
import sk.tallemex.pos.restaurant.planner.bean.FieldPropertyBean;
import sk.tallemex.pos.restaurant.planner.bean.Room;
import sk.tallemex.pos.restaurant.planner.bean.RoomPropertyBean;
import sk.tallemex.pos.restaurant.planner.bean.Text;
import sk.tallemex.pos.restaurant.planner.view.EditorMenu;
import sk.tallemex.pos.restaurant.planner.view.EditorToolbar;
import sk.tallemex.pos.restaurant.planner.view.FieldProperty;
import sk.tallemex.pos.restaurant.planner.view.RoomProperty;
import sk.tallemex.utils.MsgUtils;

/**
 * Controller pre editor miestnosti.
 * 
 */
public class EditorController {
    /** Kontroller tohto editora */
    private Controller controller;
    
    /** Toolbar editoru */
    private EditorToolbar toolbar = new EditorToolbar(this);
    
    /** Menu editoru */
    private JMenuBar menu = new EditorMenu(this);
    
    /** True v pripade, ze plan bol editovany a este nebol ulozeny na disk */
    private boolean edited = false;
    
    /** Subor s otvorenym modelom */    
    private File openedFile = null;
    
    /** Aktualne vybrany typ policka */
    int selectedType = 0;
    
    /** Dialog pre editovanie vlastnosti miestnosti. */
    RoomProperty roomPropertyDialog;

    /** Dialog pre editovanie vlastnosti policka*/
    FieldProperty fieldPropertyDialog;
    
    /**
     * Konstruktur.
     * 
     * @param controller parent controller
     */
    public EditorController(Controller controller){
        // controller.getView() must already exist; the Controller constructor ensures this by
        // building its view before this editor.
        this.controller = controller;
        
        // Both property dialogs are created once and reused for every edit, each time with a fresh
        // bean.
        roomPropertyDialog = new RoomProperty(controller.getView(), true);
        fieldPropertyDialog = new FieldProperty(controller.getView(), true);
    }
    
    /**
     * Nastavy, upravy policko, ktore je kliknute.
     * 
     * @param x
     * @param y
     * @param type
     * @param button
     */
    public void clicked(int x, int y, int type, int button){
        // A left click writes the selected type into the cell through Controller.setField and
        // redraws the whole room. A right click opens the field properties. Other buttons do
        // nothing.
        if (button == MouseEvent.BUTTON1){
            controller.setField(x, y, selectedType);
            edited = true;
            controller.showRoom(controller.getActualRoom());
        } else
        if (button == MouseEvent.BUTTON3){
            fieldProperties(x, y);
        }
    }
    
    /**
     * Nastavi aktulne vybrany typ policka
     * @param type
     */
    public void setSelectedType(int type){
        this.selectedType = type;
    }
    
    /**
     * Vrati toolbar editora
     * @return Toolbar editora
     */
    public EditorToolbar getToolbar(){
        return toolbar;
    }
    
    public JMenuBar getMenu(){
        return menu;
    }
    
    public void newModel(){
        // Only an explicit No in the confirmation cancels; any other answer goes on and discards
        // the unsaved edits.
        if (edited){
            if (MsgUtils.showYesNoDialog(Localization.getString("dialog.restaurant_editor.restaurant_edited_data_will_be_lost"),controller.getView()) == JOptionPane.NO_OPTION){
                return;
            }
        }
        
        // An empty model replaces the current one and openedFile is cleared, so the next save asks
        // for a file.
        Model model = new Model();
        openedFile = null;
        controller.setModel(model);
        
        edited = false;
    }
    
    public void openModel(){
        if (edited){
            if (MsgUtils.showYesNoDialog(Localization.getString("dialog.restaurant_editor.restaurant_edited_data_will_be_lost"),controller.getView()) == JOptionPane.NO_OPTION){
                return;
            }
        }
        
        // Any failure while choosing or loading is shown as an error, and the current model stays
        // in place.
        try {
            JFileChooser fch = new JFileChooser();
            fch.setDialogType(JFileChooser.OPEN_DIALOG);
            fch.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fch.setSelectedFile(openedFile);
            
            // Cancelling the chooser leaves the model, file and edited flag unchanged.
            if (fch.showOpenDialog(controller.getView()) != JFileChooser.APPROVE_OPTION){
                return;
            }
            
            // The file is recorded only after a successful load, so a failed load keeps the old
            // model and its file name.
            File selected = fch.getSelectedFile();
            
            Model model = Model.openFromXML(selected);
            
            // setModel attaches the toolbars and shows the POS's stored room from the loaded
            // model.
            controller.setModel(model);
            openedFile = selected;
            
            edited = false;
        } catch (Exception e){
            MsgUtils.error(e.getMessage(), controller.getView());
            e.printStackTrace();
        }
    }
    
    public void saveModel(boolean saveAs){
        // Asks for a file when the model has none yet, or for save-as. Cancelling the chooser
        // saves nothing.
        if ( (openedFile == null) || saveAs ){          
            JFileChooser fch = new JFileChooser();
            fch.setDialogType(JFileChooser.OPEN_DIALOG);
            fch.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fch.setSelectedFile(openedFile);

            if (fch.showSaveDialog(controller.getView()) != JFileChooser.APPROVE_OPTION){
                return;
            }
            
            // The chosen file becomes openedFile before the write, so it stays the target even if
            // this save fails.
            openedFile = fch.getSelectedFile();                
        }
        
        try {
            controller.getModel().saveToXML(openedFile);
            // edited is cleared only after the write succeeds.
            edited = false;
        } catch (Exception e){
            MsgUtils.error(e.getMessage(), controller.getView());
            e.printStackTrace();
        }
    }
    
    public void exit(){
        // Same confirmation as newModel. controller.exit then stores the room and zoom and
        // disposes the dialog.
        if (edited){
            if (MsgUtils.showYesNoDialog(Localization.getString("dialog.restaurant_editor.restaurant_edited_data_will_be_lost"),controller.getView()) == JOptionPane.NO_OPTION){
                return;
            }
        }
            
        controller.exit();
       
    }
    
    /**
     * Prida novu miestnost do modelu.
     */
    public void roomAdd(){
        // A fresh bean gives the dialog its default values; nothing changes unless the dialog is
        // submitted.
        RoomPropertyBean bean = new RoomPropertyBean();
        roomPropertyDialog.setBean(bean);
        roomPropertyDialog.setVisible(true);
        
        if (!roomPropertyDialog.isSubmitted()){
            return;
        }
        
        // The dialog's width and height size the new room; the font size and the three paragon
        // colours are set after construction.
        Room room = new Room(bean.getName(), bean.getWidth(), bean.getHeight());
        
        room.setParagonFontSize(bean.getFontSize());
        room.setParagonColorForeign(bean.getParagonColorForeign());
        room.setParagonColorOpen(bean.getParagonColorOpen());
        room.setParagonColorOwn(bean.getParagonColorOwn());
        
        Model model = controller.getModel();
        model.addRoom(room);
        edited = true;
        
        // The rooms toolbar gets the model with the new room before showRoom selects that room in
        // it.
        controller.refreshModel();
        controller.showRoom(room);
    }
    
    /**
     * Odstrani aktualnu miestnost z modelu.
     * 
     */
    public void roomRemove(){
        Model model = controller.getModel();
        // At least one room must remain; with only one room, an error is shown instead.
        if (model.getRoomsCount() > 1){
        
            Room room = controller.getActualRoom();
            
            // Switches to another room before removing: removing room 0 shows room 1, and removing
            // any other room shows room 0. For example, with 3 rooms and room 2 shown, room 0 is
            // shown and then room 2 is removed.
            if (model.getRoom(0) == room){
                controller.showRoom(1);
            } else {
                controller.showRoom(0);
            }
            
            model.removeRoom(room);
            edited = true;
            controller.refreshModel();
        } else {
            MsgUtils.error(Localization.getString("errorMessage.restaurant_editor.cannot_remove_last_room"), controller.getView());
        }
    }
    
    /**
     * Vykona editovanie vlastnosti aktualnej miestnosti.
     * 
     */
    public void roomProperties(){
        // Edits the shown room through a bean copy, so cancelling leaves the room as it was.
        RoomPropertyBean bean = new RoomPropertyBean();
        
        Room room = controller.getActualRoom();
        
        bean.setHeight(room.getHeight());
        bean.setName(room.getName());
        bean.setWidth(room.getWidth());
        bean.setFontSize(room.getParagonFontSize());
        bean.setParagonColorForeign(room.getParagonColorForeign());
        bean.setParagonColorOpen(room.getParagonColorOpen());
        bean.setParagonColorOwn(room.getParagonColorOwn());            

        roomPropertyDialog.setBean(bean);
        roomPropertyDialog.setVisible(true);

        if (!roomPropertyDialog.isSubmitted()){
            return;
        }
        
        room.setName(bean.getName());
        // Width and height are applied together through setSize.
        room.setSize(bean.getWidth(), bean.getHeight());
        room.setParagonFontSize(bean.getFontSize());
        room.setParagonColorForeign(bean.getParagonColorForeign());
        room.setParagonColorOpen(bean.getParagonColorOpen());
        room.setParagonColorOwn(bean.getParagonColorOwn());
        
        edited = true;
        // refreshModel hands the rooms toolbar the model again, and showRoom redraws the room with
        // its new size and settings.
        controller.refreshModel();
        controller.showRoom(controller.getActualRoom());
    }
    
    /**
     * Vykona editaciu vlastnosti stola. 
     * 
     * @param x
     * @param y
     */
    public void fieldProperties(int x, int y){
        Field f = controller.getActualRoom().getField(x, y);
        
        // An empty cell has no field, so it has no properties to edit.
        if (f == null){
            return;
        }
        
        FieldPropertyBean bean = new FieldPropertyBean();

        // Title values are loaded only when the field has a title; otherwise the bean keeps its
        // defaults.
        if (f.getTitle()!=null){
            bean.setColor(f.getTitle().getColor());
            bean.setFontSize(f.getTitle().getFontSize());
            bean.setRelativeTextPositionX(f.getTitle().getRelativeTextPositionX());
            bean.setRelativeTextPositionY(f.getTitle().getRelativeTextPositionY());
            bean.setText(f.getTitle().getText());
        }

            bean.setEmptyTableColor(f.getEmptyTableColor());
            bean.setTableColorContainParagon(f.getTableColorContainParagon());

        bean.setShowParagonInfo(f.isParagonInfoVisible());
        bean.setTableNumber(f.getTable());

        
        fieldPropertyDialog.setBean(bean);
        fieldPropertyDialog.setVisible(true);

        if (!fieldPropertyDialog.isSubmitted()){
            return;
        }        

        // The submitted title values are written into the field's existing title object, if any.
        Text title = f.getTitle();
        if (title != null){
            title.setColor(bean.getColor());
            title.setFontSize(bean.getFontSize());
            title.setRelativeTextPositionX(bean.getRelativeTextPositionX());
            title.setRelativeTextPositionY(bean.getRelativeTextPositionY());
            title.setText(bean.getText());
        }

        // Colours, paragon-info visibility and table number are always written back. Changing the
        // number here changes only this one field, not the other fields of the same table.
        f.setEmptyTableColor(bean.getEmptyTableColor());
        f.setTableColorContainParagon(bean.getTableColorContainParagon());
        f.setParagonInfoVisible(bean.isShowParagonInfo());
        f.setTable(bean.getTableNumber());
        edited = true;
        
        controller.showRoom(controller.getActualRoom());        
    }
}
