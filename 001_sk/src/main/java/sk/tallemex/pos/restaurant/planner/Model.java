/*
 * Holds the restaurant plan as an ordered list of rooms and stores it as XML through XStream.
 * Rooms are addressed by their index in that list, which the controllers use for display and for
 * the stored room choice. createDemo fills an empty model with sample rooms. saveToXML writes the
 * model using annotation aliases, and openFromXML reads it back with the same aliases under
 * XStream's type allow-list.
 */
package sk.tallemex.pos.restaurant.planner;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import sk.tallemex.pos.restaurant.planner.bean.Field;
import sk.tallemex.pos.restaurant.planner.bean.Room;
import sk.tallemex.pos.restaurant.planner.bean.Text;

/**
 * Model dat aplikacie.
 * 
 */
@XStreamAlias("Model")
public class Model {
    
    /** zoznam miestnosti */
    @XStreamAlias("Rooms")
    private List<Room> rooms = new ArrayList<>();
    
    
    /**
     * The index starts at 0; an index outside 0 to count-1 throws from the list lookup.
     */
    public Room getRoom(int roomNumber){
        return rooms.get(roomNumber);
    }
    
    public int getRoomsCount(){
        return rooms.size();
    }
    
    /**
     * Appends, so the new room gets the highest index; the same room object can be added twice.
     */
    public void addRoom(Room room){
        rooms.add(room);
    }
    
    
    /**
     * Vytvori ukazkovy model. 
     * 
     */
    public void createDemo(){
    	// A model that already has rooms is left untouched.
    	if (rooms.size() > 0){
    		return;
    	}
        // The first room is 40 wide and 20 high and gets tables 1, 2, 3, 4 and 7, each built from
        // several fields with the same table number. For example, table 1 covers x 2 to 4 and y 3
        // to 4, which is six fields.
        Room room = new Room("Izba 1", 40, 20);
        
        Field f;

	        // For each table, only the first field created has its paragon info visible; all later
	        // fields set it to false.
	        f = new Field();
	        f.setType(Field.LEFT_TOP_ROUNDED_CORNER);
	        f.setTitle("Skuska", 0, 1);
	        f.setTable(1);
	        f.setParagonInfoVisible(true);
	        room.setField(2, 3, f); 
	        
	        f = new Field();
	        f.setType(Field.LEFT_BOTTOM_ROUNDED_CORNER);
	        f.setTable(1);
	        f.setParagonInfoVisible(false);
	        room.setField(2, 4, f); 
	        
	        f = new Field();
	        f.setType(Field.BOTTOM_HORIZONTAL);
	        f.setTable(1);
	        f.setParagonInfoVisible(false);
	        room.setField(3, 3, f); 
	        
	        f = new Field();
	        f.setType(Field.TOP_HORIZONTAL);
	        f.setTitle("AUTOBUS", 2, 2);
	        f.setTable(1);
	        f.setParagonInfoVisible(false);
	        room.setField(3, 4, f);   
	
	        f = new Field();
	        f.setType(Field.RIGHT_TOP_ROUNDED_CORNER);
	        f.setTable(1);
	        f.setParagonInfoVisible(false);
	        room.setField(4, 3, f); 
	
	        f = new Field();
	        f.setType(Field.RIGHT_BOTTOM_ROUNDED_CORNER);
	        f.setTable(1);
	        f.setParagonInfoVisible(false);
	        room.setField(4, 4, f); 
        
	        f = new Field();
	        f.setType(Field.LEFT_TOP_CORNER);
	        f.setTable(2);
	        f.setParagonInfoVisible(true);
	        room.setField(2, 1, f); 

	        f = new Field();
	        f.setType(Field.LEFT_BOTTOM_CORNER);
	        f.setTable(2);
	        f.setParagonInfoVisible(false);
	        room.setField(2, 2, f); 

	        f = new Field();
	        f.setType(Field.BOTTOM_HORIZONTAL);
	        f.setTable(2);
	        f.setParagonInfoVisible(false);
	        room.setField(3, 1, f); 

	        f = new Field();
	        f.setType(Field.TOP_HORIZONTAL);
	        f.setTable(2);
	        f.setParagonInfoVisible(false);
	        room.setField(3, 2, f); 

	        f = new Field();
	        f.setType(Field.RIGHT_TOP_CORNER);
	        f.setTable(2);
	        f.setParagonInfoVisible(false);
	        room.setField(4, 1, f); 
	        
	        f = new Field();
	        f.setType(Field.RIGHT_BOTTOM_CORNER);
	        f.setTable(2);
	        f.setParagonInfoVisible(false);
	        room.setField(4, 2, f); 


	        f = new Field();
	        f.setType(Field.RIGHT_VERTICAL);
	        f.setTable(3);
	        f.setParagonInfoVisible(true);
	        room.setField(2, 6, f); 

	        f = new Field();
	        f.setType(Field.LEFT_VERTICAL);
	        f.setTable(3);
	        f.setParagonInfoVisible(false);
	        room.setField(3, 6, f); 

	        f = new Field();
	        f.setType(Field.LEFT_TOP_CORNER);
	        f.setTable(3);
	        f.setParagonInfoVisible(false);
	        room.setField(2, 5, f); 

	        f = new Field();
	        f.setType(Field.RIGHT_TOP_CORNER);
	        f.setTable(3);
	        f.setParagonInfoVisible(false);
	        room.setField(3, 5, f); 

	        f = new Field();
	        f.setType(Field.LEFT_BOTTOM_CORNER);
	        f.setTable(3);
	        f.setParagonInfoVisible(false);
	        room.setField(2, 7, f); 

	        f = new Field();
	        f.setType(Field.RIGHT_BOTTOM_CORNER);
	        f.setTable(3);
	        f.setParagonInfoVisible(false);
	        room.setField(3, 7, f); 

	        
	        f = new Field();
	        f.setType(Field.RIGHT_VERTICAL);
	        f.setTable(4);
	        f.setParagonInfoVisible(true);
	        room.setField(4, 6, f); 

	        f = new Field();
	        f.setType(Field.LEFT_VERTICAL);
	        f.setTable(4);
	        f.setParagonInfoVisible(false);
	        room.setField(5, 6, f); 

	        f = new Field();
	        f.setType(Field.LEFT_TOP_ROUNDED_CORNER);
	        f.setTable(4);
	        f.setParagonInfoVisible(false);
	        room.setField(4, 5, f); 

	        f = new Field();
	        f.setType(Field.RIGHT_TOP_ROUNDED_CORNER);
	        f.setTable(4);
	        f.setParagonInfoVisible(false);
	        room.setField(5, 5, f); 

	        f = new Field();
	        f.setType(Field.LEFT_BOTTOM_ROUNDED_CORNER);
	        f.setTable(4);
	        f.setParagonInfoVisible(false);
	        room.setField(4, 7, f); 

	        f = new Field();
	        f.setType(Field.RIGHT_BOTTOM_ROUNDED_CORNER);
	        f.setTable(4);
	        f.setParagonInfoVisible(false);
	        room.setField(5, 7, f); 

	        // Table 7 is an irregular shape of 12 fields spread over x 10 to 13 and y 8 to 11.
	        f = new Field();
	        f.setType(Field.LEFT_BOTTOM_CORNER);
	        f.setTable(7);
	        f.setParagonInfoVisible(true);
	        room.setField(10, 11, f); 

	        f = new Field();
	        f.setType(Field.RIGHT_VERTICAL);
	        f.setTable(7);
	        f.setParagonInfoVisible(false);
	        room.setField(10, 10, f); 

	        f = new Field();
	        f.setType(Field.RIGHT_VERTICAL);
	        f.setTable(7);
	        f.setParagonInfoVisible(false);
	        room.setField(10, 9, f); 

	        f = new Field();
	        f.setType(Field.LEFT_TOP_ROUNDED_CORNER);
	        f.setTable(7);
	        f.setParagonInfoVisible(false);
	        room.setField(10, 8, f); 

	        f = new Field();
	        f.setType(Field.RIGHT_TOP_ROUNDED_CORNER);
	        f.setTable(7);
	        f.setParagonInfoVisible(false);
	        room.setField(11, 8, f); 

	        f = new Field();
	        f.setType(Field.LEFT_VERTICAL);
	        f.setTable(7);
	        f.setParagonInfoVisible(false);
	        room.setField(11, 9, f); 

	        f = new Field();
	        f.setType(Field.LEFT_BOTTOM_CORNER_NEGATE);
	        f.setTable(7);
	        f.setParagonInfoVisible(false);
	        room.setField(11, 10, f); 

	        f = new Field();
	        f.setType(Field.BOTTOM_HORIZONTAL);
	        f.setTable(7);
	        f.setParagonInfoVisible(false);
	        room.setField(12, 10, f); 

	        f = new Field();
	        f.setType(Field.TOP_HORIZONTAL);
	        f.setTable(7);
	        f.setParagonInfoVisible(false);
	        room.setField(11, 11, f); 

	        f = new Field();
	        f.setType(Field.TOP_HORIZONTAL);
	        f.setTable(7);
	        f.setParagonInfoVisible(false);
	        room.setField(12, 11, f); 

	        f = new Field();
	        f.setType(Field.RIGHT_TOP_ROUNDED_CORNER);
	        f.setTable(7);
	        f.setParagonInfoVisible(false);
	        room.setField(13, 10, f); 

	        f = new Field();
	        f.setType(Field.RIGHT_BOTTOM_ROUNDED_CORNER);
	        f.setTable(7);
	        f.setParagonInfoVisible(false);
	        room.setField(13, 11, f); 

	        // The first room is added once all its fields are set; the second room is 10 by 10 and
	        // has no fields.
	        rooms.add(room);
	        
	        room = new Room("Izba 2", 10, 10);
	        rooms.add(room);
    }
    
    
    /**
     * Funkcia pre ulozenie modelu do XML suboru.
     * 
     * @param openedFile vystupny subor
     * @throws Exception v pripade nejakej chyby
     */
    public void saveToXML(File openedFile) throws Exception {
        // The file is created or overwritten at once, and the finally block closes it even if
        // serialisation fails.
        FileOutputStream stream = new FileOutputStream(openedFile);
        try {
        
        XStream xstream = new XStream(new DomDriver()); 
        // Registers the same classes that openFromXML registers, so the aliased element names
        // match on load.
        xstream.processAnnotations(new Class[]{Model.class,Room.class,Field.class,Text.class});
        // In NO_REFERENCES mode, every object is written in full instead of as an XStream
        // reference path, so a shared object is written once for each place it is used.
        xstream.setMode(XStream.NO_REFERENCES);

        // The writer encodes in Cp1250 to match the windows-1250 encoding declared in the header
        // written next.
        OutputStreamWriter outStream = new OutputStreamWriter(stream, "Cp1250");
        
        outStream.write("<?xml version=\"1.0\" encoding=\"windows-1250\"?>");
        outStream.write("\n");
        
        xstream.toXML(this, outStream);
        
        stream.flush();
        } finally {
            stream.close();
        }
    }
    
    /**
     * Nacita model aplikacie zo suboru <code>openedFile</code>
     * 
     * @param openedFile meno suboru zo ktoreho sa nacita model
     * @return Nacitany model aplikacie.
     * @throws Exception v pripade akejkolvek chyby pri nacitani modelu
     */
    public static Model openFromXML(String openedFile) throws Exception {
        // Wraps the path in a File; a missing file fails in the FileInputStream constructor.
        return openFromXML(new File(openedFile));
    }
    
    /**
     * Nacita model aplikacie zo suboru <code>openedFile</code>
     * 
     * @param openedFile subor zo ktoreho sa nacita model
     * @return Nacitany model aplikacie.
     * @throws Exception v pripade akejkolvek chyby pri nacitani modelu
     */
    public static Model openFromXML(File openedFile) throws Exception {
        // The stream is opened before the try, so a missing or unreadable file throws
        // FileNotFoundException before anything needs closing.
        FileInputStream stream = new FileInputStream(openedFile);
        Model model;
        try {
        
        XStream xstream = new XStream(new DomDriver()); 
        // Default security plus the two allow rules limit the types that can be built from the XML
        // to XStream's defaults, classes in this package and its subpackages, and java.awt.Color.
        // Any other type makes fromXML throw.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[]{"sk.tallemex.pos.restaurant.planner.**"});
        xstream.allowTypes(new Class[]{java.awt.Color.class});
        xstream.processAnnotations(new Class[]{Model.class,Room.class,Field.class, Text.class});
        
        // The cast throws if the root element does not decode to a Model.
        model = (Model) xstream.fromXML(stream);
        } finally {
            stream.close();
        }
        
        return model;
    }

    /**
     * Removes the first entry equal to room; if the room is absent, the list stays as it is.
     */
    public void removeRoom(Room room) {
        rooms.remove(room);        
    }
    
}
