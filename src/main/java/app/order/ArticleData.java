/*
 * Holds one shop article as plain public fields that other code fills in. The defaults leave an
 * unfilled instance with empty strings, zero prices, zero-length option and part arrays, an empty
 * child list and an allowed count of 0 to 99.
 */
package app.order;

import java.util.ArrayList;

public class ArticleData {
    public int id = 0;
    public int shopId = 0;
    public String name = "";
    public String description = "";
    public String iconUrl = "";
    public String imageUrl = "";
    public float price = 0;
    public float priceL = 0;
    public float priceM = 0;
    public float priceS = 0;
    public boolean saleActive = false;
    public boolean selectPortion = false;
    public boolean portionArticle = false;
    public int portionSize = 0;
    public String unitLabel = "";
    public UnitType unitType = UnitType.Other;
    public int minCount = 0;
    public int maxCount = 99;
    public ArticleOption[] options = new ArticleOption[0];
    public NamedEntity[] parts = new NamedEntity[0];
    /**
     * Unlike the other arrays, these two start as null, so code that reads them must check for
     * null first.
     */
    public String[] iconUrls;
    public String[] imageUrls;

    public ArrayList<ArticleData> children = new ArrayList<>();

}
