package sk.tallemex.pos.restaurant.planner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.pos.restaurant.planner.bean.Field;
import sk.tallemex.pos.restaurant.planner.bean.Room;

class ModelTest {

	/**
	 * The table plan editor saves its model and the POS opens it again: room sizes, field types,
	 * tables and the field titles with their position, color and size come back.
	 */
	@Test
	void savedPlanOpensWithItsTablesAndTitles(@TempDir File dir) throws Exception {
		Model model = new Model();
		model.createDemo();
		Field bus = model.getRoom(0).getField(3, 4);
		bus.getTitle().setColor(Color.YELLOW);
		bus.getTitle().setFontSize(14);

		File file = new File(dir, "plan.xml");
		model.saveToXML(file);
		Model opened = Model.openFromXML(file);

		assertEquals(2, opened.getRoomsCount());
		Room room = opened.getRoom(0);
		assertEquals(40, room.getWidth());
		assertEquals(20, room.getHeight());
		Field f = room.getField(3, 4);
		assertEquals(Field.TOP_HORIZONTAL, f.getType());
		assertEquals(1, f.getTable());
		assertEquals("AUTOBUS", f.getTitle().getText());
		assertEquals(2, f.getTitle().getRelativeTextPositionX());
		assertEquals(2, f.getTitle().getRelativeTextPositionY());
		assertEquals(Color.YELLOW, f.getTitle().getColor());
		assertEquals(14, f.getTitle().getFontSize());
		assertNull(room.getField(0, 0));
		assertEquals(10, opened.getRoom(1).getWidth());
	}
}
