package app.order;

import java.util.ArrayList;

/**
 * Article record from the shop data. Prices are floats and get widened to double when copied into
 * an OrderLine.
 */
public class ArticleData {
    public int id = 0;
    public int groupId = 0;
    public String name = "";
    public String description = "";
    public String code = "";
    public String barcode = "";
    public float price = 0;
    public float deposit = 0;
    public float volume = 0;
    public float weight = 0;
    public boolean inStock = false;
    public boolean active = false;
    public boolean featured = false;
    public int sortOrder = 0;
    public String unitLabel = "";
    public UnitType unitType = UnitType.Other;
    public int minCount = 0;
    public int maxCount = 99;
    public ArticleOption[] options = new ArticleOption[0];
    public NamedEntity[] parts = new NamedEntity[0];
    public String[] labels;
    public String[] tags;

    public ArrayList<ArticleData> children = new ArrayList<>();

}
