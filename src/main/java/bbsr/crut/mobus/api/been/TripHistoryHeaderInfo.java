package bbsr.crut.mobus.api.been;

import java.util.ArrayList;

/**
 * A group of My feedback: the complaint id and its entries (the list starts empty, not null).
 */
public class TripHistoryHeaderInfo {
    private String complainID;
    private ArrayList<TripHistoryItemDetail> productList = new ArrayList<>();

    public String getComplainID() { return complainID; }
    public void setComplainID(String complainID) { this.complainID = complainID; }
    public ArrayList<TripHistoryItemDetail> getProductList() { return productList; }
    public void setProductList(ArrayList<TripHistoryItemDetail> productList) { this.productList = productList; }
}
