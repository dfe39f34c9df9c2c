/*
 * Maps registered classes to tab-separated text lines and back through reflection, so a class must
 * be passed to register before exportCsv or importCsv will handle it. register records each
 * class's @Csv command in two opposite maps and builds an array of its @Column fields ordered by
 * column index. exportCsv writes the command and then each field's getter value, and importCsv
 * reads the command to choose a class, creates it with its no-argument constructor and fills it
 * through setters. parse turns each text cell into a value of the field's type.
 */
package sk.tallemex.csv;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import sk.tallemex.csv.annotation.Column;
import sk.tallemex.csv.annotation.Csv;

public class CsvManager {

	/**
	 * Per class, an array whose index is the column index; indices no field claims hold null.
	 */
	private Map<Class, Field[]> columns;
	private Map<Class, String> dataType;
	private Map<String, Class> dataType1;
	
	public CsvManager() {
		columns = new HashMap<Class, Field[]>();
		dataType = new HashMap<Class, String>();
		dataType1 = new HashMap<String, Class>();
	}

	/**
	 * Registering the same class again replaces its earlier entries in all three maps.
	 */
	public void register(Class<?> obj) {
		Csv annotation = obj.getAnnotation(Csv.class);
		if (annotation == null) {
			dataType.put(obj, null);
		}else {
			dataType.put(obj, annotation.Command());
			dataType1.put(annotation.Command(), obj);
		}

		Map<Field, Integer> c = new HashMap<Field, Integer>();
		int maxColumn = 0;
		Field[] fields = obj.getDeclaredFields();
		for (Field field : fields) {
			Column columnAnnotation = field.getAnnotation(Column.class);
			if (columnAnnotation != null) {
				int index = columnAnnotation.ColumnIndex();
				// Fields with a negative column index are left out of the array.
				if(index>=0){
					c.put(field, index);
					if(maxColumn<index)
						maxColumn=index;
				}
				
			}
		}
		// The array has one slot per index up to the highest, so fields at 0 and 2 give length 3
		// with slot 1 null; if two fields share an index, only one keeps the slot.
		Field[] f = new Field[maxColumn+1];
		for(Field key: c.keySet()){
			f[c.get(key)]=key;
		}
		columns.put(obj, f);

	}
	

	/**
	 * A class without a command has a null value in dataType, so removing it from dataType1
	 * changes nothing.
	 */
	public void unregister(Class obj) {
		columns.remove(obj);
		String d=dataType.remove(obj);
		dataType1.remove(d);
	}

	public void exportCsv(Object obj,FileOutputStream fos) {
		Class c = obj.getClass();
		// Objects of unregistered classes write nothing; the class must match exactly, so
		// subclasses are not matched.
		if (!columns.containsKey(c))
			return;
		try {
			if(dataType.get(c)!=null)
				fos.write((dataType.get(c)+"\t").getBytes());
			Field[] column = columns.get(c);
			for(int i=0;i<column.length;i++){
				// Stays "null" when the getter fails, and a getter returning null also prints
				// "null", which parse turns back into null.
				String cell = "null";
				try {
					// An empty slot writes a lone tab so later cells keep their positions, e.g.
					// command ITEM with columns 0 and 2 gives "ITEM\tfoo\t\t12.5\t\n".
					if(column[i]==null){
						fos.write("\t".getBytes());
					}else{
						Method m = obj.getClass().getMethod(getGetterName(column[i]));
						cell = m.invoke(obj)+"";
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				if(column[i]!=null)
					fos.write((cell+"\t").getBytes());
			}
			fos.write("\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns null when the command is unknown or any reflective step fails; a cell that will not
	 * parse throws NumberFormatException, which is an IllegalArgumentException and so is caught
	 * too.
	 */
	public Object importCsv(String data) {
		try {
			// The limit -1 keeps trailing empty cells, so the token positions match what exportCsv
			// wrote.
			String[] d=data.split("\t", -1);
			// Token 0 is the command and the field in slot i reads token i+1, so only lines
			// written for classes with @Csv can be read back.
			Class c=dataType1.get(d[0]);
			if(c==null)
				return null;
			Object obj = c.newInstance();
			Field[] fields=columns.get(c);
			for (int i=0;i<fields.length;i++) {
				// Empty slots still use up a token, matching the lone tab exportCsv writes for
				// them.
				if(fields[i]==null)continue;
				Class[] param={fields[i].getType()};
				Method m = obj.getClass().getMethod(getSetterName(fields[i]),param );
				if(m!=null)
					m.invoke(obj, parse(fields[i].getType(),d[i+1]) );
			}
			return obj;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * "null" becomes null for any type; handing that null to a primitive setter makes invoke throw
	 * IllegalArgumentException, so importCsv returns null.
	 */
	private Object parse(Class<?> type,String value){
		if(value.equals("null")){
			return null;
		}else if(type==Integer.class||type==Integer.TYPE ){
			return Integer.parseInt(value);
		}else if(type==Long.class||type==Long.TYPE ){
			return Long.parseLong(value);
		}else if(type==Double.class||type==Double.TYPE ){
			return Double.parseDouble(value);
		}else if(type==Float.class||type==Float.TYPE ){
			return Float.parseFloat(value);
		}else if(type==Boolean.class||type==Boolean.TYPE ){
			return Boolean.parseBoolean(value);
		}else if(type==sk.tallemex.math.Number.class){
			return new sk.tallemex.math.Number(value);
		}else if(type==String.class){
			return value;
		}else{
			System.out.println("unsupported data type: "+type);
			return null;
		}
	}

	/**
	 * Only primitive boolean takes "is": a field named active gives isActive, while a Boolean
	 * field named active gives getActive.
	 */
	private String getGetterName(Field field) {
		StringBuilder sb = new StringBuilder();
		if (field.getType() == Boolean.TYPE) {
			sb.append("is");
		} else {
			sb.append("get");
		}
		sb.append(field.getName().substring(0, 1).toUpperCase());
		sb.append(field.getName().substring(1));
		return sb.toString();
	}
	
	/**
	 * A field named price gives setPrice; importCsv looks it up with the field's exact type as its
	 * parameter type.
	 */
	private String getSetterName(Field field) {
		StringBuilder sb = new StringBuilder();
		sb.append("set");
		sb.append(field.getName().substring(0, 1).toUpperCase());
		sb.append(field.getName().substring(1));
		return sb.toString();
	}
}
