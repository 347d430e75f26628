/*
 * Plain id, type and label record built directly or from a JSON object; a null object or missing
 * keys leave 0 and empty strings.
 */
package app.core;

import org.json.JSONObject;

public class TypeItem {

	public int id;
	public String type;
	public String label;

	public TypeItem() {
		id = 0;
		type = "";
		label = "";
	}

	public TypeItem(int id, String type, String label) {
		this();
		this.id = id;
		this.type = type;
		this.label = label;
	}

	public TypeItem(JSONObject o) {
		this();
		if (o == null) return;
		id = o.optInt("id", 0);
		type = o.optString("type", "");
		label = o.optString("label", "");
	}

}
