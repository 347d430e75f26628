/*
 * Same id, type and label record as TypeItem without JSON parsing; fields default to 0 and empty
 * strings.
 */
package app.core;

public class TypedEntry {

	public int id;
	public String type;
	public String label;

	public TypedEntry() {
		id = 0;
		type = "";
		label = "";
	}

	public TypedEntry(int id, String type, String label) {
		this();
		this.id = id;
		this.type = type;
		this.label = label;
	}

}
