/*
 * Holds one entry of a report popup, built from a JSON object or set directly, and maps its
 * numeric icon id to a bundled drawable that ReportPopupAdapter displays.
 */
package app.core;

import com.Ixtadex.SchlossDankern.R;

import org.json.JSONObject;

public class PopupItem {

	public int iconId;
	public int categoryId;
	public String type;
	public String label;

	/**
	 * Defaults keep every field non-null, so list code can read label and type without checks.
	 */
	public PopupItem() {
		iconId = 0;
		categoryId = 0;
		type = "";
		label = "";
	}

	public PopupItem(int iconId, int categoryId, String type, String label) {
		this();
		this.iconId = iconId;
		this.categoryId = categoryId;
		this.type = type;
		this.label = label;
	}

	/**
	 * A null object keeps the defaults from this(); missing iconid, catid, type or label keys also
	 * fall back to 0 or an empty string.
	 */
	public PopupItem(JSONObject o) {
		this();
		if (o == null) return;
		iconId = o.optInt("iconid", 0);
		categoryId = o.optInt("catid", 0);
		type = o.optString("type", "");
		label = o.optString("label", "");
	}

	/**
	 * Only ids with a case below get their own drawable. Any other value, including the default 0
	 * and the gap from 1044 to 1047, falls back to the close drawable, so an unknown id still
	 * shows an icon.
	 */
	public int getIconResource() {
		switch (iconId) {
			case 1005: return R.drawable.afzuigkap;
			case 1006: return R.drawable.alarm;
			case 1007: return R.drawable.algehele_villacheck;
			case 1008: return R.drawable.beglazing;
			case 1009: return R.drawable.centrale_verwarming;
			case 1010: return R.drawable.dakbedekking;
			case 1011: return R.drawable.electriciteit;
			case 1012: return R.drawable.gaskookplaat;
			case 1013: return R.drawable.hang_en_sluitwerk;
			case 1014: return R.drawable.herinrichten_schilder;
			case 1015: return R.drawable.inbrengen_uithalen_allerlei;
			case 1016: return R.drawable.inrichting;
			case 1017: return R.drawable.internet;
			case 1018: return R.drawable.inventaris;
			case 1019: return R.drawable.kindermeubilair;
			case 1020: return R.drawable.kleinhuishoudelijk;
			case 1021: return R.drawable.kluis;
			case 1022: return R.drawable.koelkast;
			case 1023: return R.drawable.legionella_preventie;
			case 1024: return R.drawable.linnen;
			case 1025: return R.drawable.magnetron;
			case 1026: return R.drawable.mechanische_ventilatie;
			case 1027: return R.drawable.meubilair;
			case 1028: return R.drawable.ongedierte_bestrijding;
			case 1029: return R.drawable.ramen_deuren_kozijnen;
			case 1030: return R.drawable.rondom_villa;
			case 1031: return R.drawable.sanitair;
			case 1032: return R.drawable.sauna;
			case 1033: return R.drawable.stoffering;
			case 1034: return R.drawable.stofzuiger;
			case 1035: return R.drawable.telefoon;
			case 1036: return R.drawable.televisie;
			case 1037: return R.drawable.tuin;
			case 1038: return R.drawable.tuinmeubilair;
			case 1039: return R.drawable.vaatwasser;
			case 1040: return R.drawable.verlichting;
			case 1041: return R.drawable.verstopping_lekkage;
			case 1042: return R.drawable.wasdroger;
			case 1043: return R.drawable.wasmachine;
			case 1048: return R.drawable.schoonmaak;
			case 1049: return R.drawable.toiletgebouw;
			case 1050: return R.drawable.terrein_campings;
			case 1051: return R.drawable.terrein_bungalows;
			case 1052: return R.drawable.algemeen;
			case 1053: return R.drawable.electriciteit_algemeen;
			default: return R.drawable.close;
		}
	}

}
