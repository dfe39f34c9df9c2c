/*
 * Drives the graphical table plan on which a POS user picks a table and its paragon, and which can
 * also be edited. The View dialog shows one Room of the Model at a time, with the toolbars
 * attached by setModel or showDemo. runDialog resets the selection, shows the view and then checks
 * isSubmitted. A click on a table (through clicked and selectParagon) or an RFID read fills
 * selectedParagonInfo, clears canceled and hides the view. When an EditorController exists, it
 * receives the clicks instead and changes the plan through setField and showRoom.
 */
package sk.tallemex.pos.restaurant.planner;

import general.ERPSingleton;

import java.sql.Timestamp;

import javax.swing.JDialog;
import javax.swing.JFrame;

import sk.tallemex.pos.data.db.controller.PosSetup;
import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.pos.restaurant.controller.AbstractRestaurantTableSelectionController;
import sk.tallemex.pos.restaurant.planner.bean.Field;
import sk.tallemex.pos.restaurant.planner.bean.Room;
import sk.tallemex.pos.restaurant.planner.view.RoomsToolbar;
import sk.tallemex.pos.restaurant.planner.view.Toolbar;
import sk.tallemex.pos.restaurant.planner.view.View;
import sk.tallemex.rfidreader.RFIDEvent;
import sk.tallemex.utils.MsgUtils;

import ui.controller.ERPSelectParagonOnTableController;

/**
 * Kontroler grafickeho planu stolov POS-u.
 * 
 */
public class Controller extends AbstractRestaurantTableSelectionController {
    
    /** Cislo vybranneho stola */
    private Integer selectedTable = null;
    
    /** Informacie o vybranom paragone. */
    private ParagonInfo selectedParagonInfo = null;
    
    /** Model aplikacie. */
    private Model model = new Model();    
    
    /** View controlera */
    private View view;
    
    /** Controller toolbara */
    private Toolbar toolbar = new Toolbar(this);
    
    /** Controller tollbara s tabmi miestnosti */
    private RoomsToolbar roomsToolbar = new RoomsToolbar(this); 
    
    /** Edtor stolov a miestnosti */
    private EditorController editor = null;
    
    /** Predok dialogu */
    private JFrame parentFrame;

    /** Dialog s vyberom paragonu, ktory sa pouzije vo pripade, ze na stole je viac ako jeden paragon. */
    private ERPSelectParagonOnTableController paragonSelectionController;
    
    
    /**
     * Konstruktur.
     * 
     * @param frame predok dialogu
     * @param editor true v pripade, ze je povoleny editor miestnosti
     */
    public Controller(JFrame frame, ERPSelectParagonOnTableController paragonSelectionController, boolean editor) {
        parentFrame = frame;
        this.paragonSelectionController = paragonSelectionController;
        
        // The view must exist before the editor is built, because the EditorController constructor
        // passes controller.getView() as the owner of its property dialogs.
        view = new View(parentFrame, this);
        if (editor){
            this.editor = new EditorController(this);
        }
    }

    /**
     * Handles a card read with two beeps. The paragon for the card code is then looked up in the
     * restaurant hash when ERPSingleton has no communication server, and through that server
     * otherwise.
     */
    public void rfidReaded(RFIDEvent event) {
        MsgUtils.beep(50000, 100);
        MsgUtils.beep(50000, 100);
        
        if (ERPSingleton.getPegasCommunicationServer()==null){
            selectedParagonInfo=ERPSingleton.getRestaurantHash().getParagonInfo(event.getCode(), 1);
        }else {
            selectedParagonInfo=ERPSingleton.getPegasCommunicationServer().getParagonInfo(event.getCode(), 1);
        }
        
        // Clearing canceled marks the choice as made. selectedTable is not set on this path, so
        // getTable returns null after an RFID selection.
        canceled = false;
        view.setVisible(false);
    }

    /** Aktualna izba, ktora je zobrazena na plane */
    private Room actualRoom = null;
    
    
    /**
     * Nastavi model aplikacie.
     * 
     * @param model model aplikacie
     */
    public void setModel(Model model) {
        this.model = model;
        // roomsToolbar gets the model before it is attached to the view.
        view.addToolbar(toolbar);
        roomsToolbar.setModel(model);
        view.addRoomsToolbar(roomsToolbar);
        if (isEditor()){
            view.addEditorToolbar(editor.getToolbar());
            view.addMenu(editor.getMenu());
        }
        // Restores the room and zoom held by the POS object of ERPSingleton.
        showRoom(ERPSingleton.getPos().getActualRoom());
        setActualZoom(ERPSingleton.getPos().getActualZoom());
    }
    
    /**
     * Obnovi model aplikacie v toolbare miestnosti.
     */
    public void refreshModel(){
        // Called after rooms are added, removed or changed, so that the rooms toolbar is handed
        // the current model again.
        roomsToolbar.setModel(model);
    }

    @Override
    public boolean runDialog() {
        // Each run starts cancelled and with no selection, so getParagonInfo and getTable return
        // null afterwards unless a click or an RFID read sets them.
        canceled = true;
        selectedParagonInfo = null;
        selectedTable = null;
        
        // With no rooms there is nothing to pick from, so the dialog is not shown at all.
        if (model.getRoomsCount() == 0){
            return false;
        }
        
        // Shows again the room that was current when the view was last hidden.
        showRoom(actualRoom);
        
        view.setVisible(true);
        
        // isSubmitted is inherited; both selection paths in this class set canceled to false
        // before they hide the view.
        if (isSubmitted()){
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * Spusti editovanie planu stolov a miestnosti.
     * 
     * @return true v pripade, ze editor stolov bol zavrety pozitivnou odpovedou
     */
    public boolean runEditor(){
        // Same reset as runDialog but without the room-count check, so the editor opens even for
        // an empty model.
        canceled = true;
        selectedParagonInfo = null;
        selectedTable = null;
        
        showRoom(actualRoom);
        view.setVisible(true);

        if (isSubmitted()){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Spusti ukazkovy plan stolov.
     * 
     */
    public void showDemo(){
        // createDemo fills only an empty model, so a model that already has rooms keeps them.
        model.createDemo();
        view.addToolbar(toolbar);
        roomsToolbar.setModel(model);
        view.addRoomsToolbar(roomsToolbar);
        if (isEditor()){
            view.addEditorToolbar(editor.getToolbar());
        }
        // Unlike setModel, this makes the view visible before the stored room and zoom are
        // applied.
        view.setVisible(true);
        
        showRoom(ERPSingleton.getPos().getActualRoom());
        setActualZoom(ERPSingleton.getPos().getActualZoom());
    }
    
    /**
     * Keeps actualRoom, the displayed room and the selected rooms-toolbar tab in step; room may be
     * null.
     */
    public void showRoom(Room room){
        actualRoom = room;
        view.showRoom(actualRoom);
        roomsToolbar.selectRoom(room);
    }
    
    public void showRoom(int roomNumber){
        // An index that is too high shows no room: with 2 rooms, showRoom(1) shows the second room
        // and showRoom(2) passes null. A negative index reaches Model.getRoom, whose list lookup
        // throws.
        if (roomNumber < model.getRoomsCount()){
            showRoom(model.getRoom(roomNumber));
        } else {
            showRoom(null);
        }
    }
    
    public void setActualZoom(int zoom){
        view.setActualZoom(zoom);
    }
    
    public void setZoomIn(){
        view.setZoomIn();
    }
    
    public void setZoomOut(){
        view.setZoomOut();
    }
    
    /**
     * Selects or deselects a whole table made of several fields. It spreads from (x, y) to each
     * neighbour that the field type marks as joined, within the room bounds.
     */
    public void setTableSelect(boolean select, int x, int y){
        Field f = actualRoom.getField(x, y);
        
        // Empty cells, meaning no field or type NONE, stop the spread.
        if (f == null || f.getType() == Field.NONE){
            return;
        }
        
        // Stopping at fields already in the requested state ends the recursion; without this
        // check, two joined fields would keep calling each other.
        if (f.isSelected() == select){
            return;
        }
        
        f.setSelected(select);
        
        view.setFieldSelected(select, x, y);

        if ( x > 0 && Field.hasLeftNeighbour(f.getType())){
            setTableSelect(select, x-1, y);
        }

        if ( y > 0 && Field.hasTopNeighbour(f.getType())){
            setTableSelect(select, x, y-1);
        }

        if ( x+1 < actualRoom.getWidth() && Field.hasRightNeighbour(f.getType())){
            setTableSelect(select, x+1, y);
        }

        if ( y+1 < actualRoom.getHeight() && Field.hasBottomNeighbour(f.getType())){
            setTableSelect(select, x, y+1);
        }
    }
    
    /**
     * Spracuje kliknutie na policko; mimo editora ulozi vybrany paragon.
     * @param x
     * @param y
     * @param type
     * @param button
     */
    public void clicked(int x, int y, int type, int button){
        // With an editor present, every click changes the plan and never selects a paragon.
        if (editor != null){
            editor.clicked(x, y, type, button);
        } else {
            if (type != Field.NONE) {
                Field f = actualRoom.getField(x, y);
                
                // Only the time stamp is set here. selectParagon fills in the rest from the chosen
                // paragon, or sets just a null id.
                ParagonInfo paragonInfo = new ParagonInfo(null, null, null, null, null, null, null, new Timestamp(System.currentTimeMillis()));
                
                // The table number is passed as text, so table 7 becomes "7". When the choice is
                // cancelled, the view stays open.
                if (selectParagon(f.getTable()+"", paragonInfo)){
                    selectedParagonInfo = paragonInfo;
                    selectedTable = f.getTable();
                    canceled = false;
                    view.setVisible(false);
                }
            }
        }
    }

    /**
     * Type NONE removes the field from the room. Any other type either reuses the existing field,
     * keeping its table number and title and changing only the type, or creates a new field.
     */
    public void setField(int x, int y, int type) {
        Field f = actualRoom.getField(x, y);
        
        if (type == Field.NONE){
            f = null;
        } else {
            if (f == null){
                f = new Field();
            }
            
            f.setType(type);
        }
        
        actualRoom.setField(x, y, f);

        view.setField(x, y, f);        
    }
    
    /**
     * Stores the given field unchanged, so f may also be null to clear the cell.
     */
    public void setField(int x, int y, Field f) {
        actualRoom.setField(x, y, f);

        view.setField(x, y, f);        
    }

    public void moveLeft(){
        view.moveLeft();
    }

    public void moveUp(){
        view.moveUp();
    }

    public void moveDown(){
        view.moveDown();
    }

    public void moveRight(){
        view.moveRight();
    }
    
    
    /**
     * @return true v pripade, ze bol zapnuty editor planu stolov
     */
    public boolean isEditor(){
        // The editor exists only when the constructor was given editor = true.
        if (editor == null){
            return false;
        }
        
        return true;
    }

    @Override
    public ParagonInfo getParagonInfo() {
        return selectedParagonInfo;
    }

    @Override
    public String getTable() {
        // Null until a table is clicked; after that, the number as text, so 12 gives "12".
        if (selectedTable == null){
            return null;
        }
        
        return selectedTable+"";
    }

    /**
     * Overi ci na vybranom stole je jedne alebo viac paragonov a nasledne 
     * nastavy paragonInfo.
     * 
     * @param table stol, na ktorom sa vybera paragon
     * @param paragonInfo info paragonu, ktore sa nastavuju
     * @return true pokial bol paragon zvoleny, false v pripade, ze operacia bola prerusena 
     */
    public boolean selectParagon(String table, ParagonInfo paragonInfo){
        // Counts the table's paragons in the restaurant hash, or through the communication server
        // when ERPSingleton has one.
        int paragonCount = 0;
        
        if (ERPSingleton.getPegasCommunicationServer()==null){
            paragonCount = ERPSingleton.getRestaurantHash().getParagonCount(table);
        }else {
            paragonCount = ERPSingleton.getPegasCommunicationServer().getParagonCount(table);
        }
        
        if (paragonCount > 0){
            ParagonInfo info = null;
            
            // Without a selection dialog, an occupied table is handled like a free one: the id is
            // set to null and the result is true.
            if (paragonSelectionController == null){
                paragonInfo.setId(null);
                return true;
            }
            
            // A cancelled selection dialog makes the whole pick fail and leaves paragonInfo
            // unchanged.
            if (!paragonSelectionController.runDialog(table, true, null)){
                return false;
            }
            
            info = paragonSelectionController.getParagonInfo();
            
            // Copies the chosen paragon's data into the caller's object field by field. The time
            // stamp is not copied, so the caller's value stays.
            paragonInfo.setCustomer(info.getCustomer());
            paragonInfo.setId(info.getId());
            paragonInfo.setOwnerPos(info.getOwnerPos());
            paragonInfo.setSubTable(info.getSubTable());
            paragonInfo.setTable(info.getTable());
            paragonInfo.setTotalPrice(info.getTotalPrice());
            paragonInfo.setUserId(info.getUserId());
        } else {
            // A table with no paragons gives a null id and true.
            paragonInfo.setId(null);
            return true;
        }
        
        return true;
    }
    
    /**
     * @return predok dialogu
     */
    public JFrame getFrame(){
        return parentFrame;
    }

    /**
     * @return View, ktore patri tomuto controlleru.
     */
    public JDialog getView() {
        return view;
    }


    /**
     * Vykona ukoncenie editora.
     */
    public void exit(){
        // Finds the index of the shown room by identity. If the room is not in the model, for
        // example when it is null, index 0 is stored together with the zoom.
        int actualZoom = view.getActualZoom();
        int actualRoom = 0;
        
        for (int i = 0; i < model.getRoomsCount(); i++){
            if (model.getRoom(i) == this.actualRoom){
                actualRoom = i;
                break;
            }
        }
        
        // The zoom and room index are stored through PosSetup before the dialog is disposed.
        PosSetup.updateRestaurantRoomSetup(actualZoom, actualRoom);
        view.dispose();
    }


    public Model getModel() {
        return model;
    }


    public Room getActualRoom() {
        return actualRoom;
    }
        

   
}
