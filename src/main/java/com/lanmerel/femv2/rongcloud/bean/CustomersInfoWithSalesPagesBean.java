package com.lanmerel.femv2.rongcloud.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a seller's customers: the page number (from 1), the number of pages and the
 * customers on this page.
 */
public class CustomersInfoWithSalesPagesBean {
    private int pageNum;
    private int pages;
    private List<CustomersInfoWithSales> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }

    /**
     * Never null: a page without customers gives an empty list.
     */
    public List<CustomersInfoWithSales> getList() {
        return list == null ? new ArrayList<CustomersInfoWithSales>() : list;
    }
}
