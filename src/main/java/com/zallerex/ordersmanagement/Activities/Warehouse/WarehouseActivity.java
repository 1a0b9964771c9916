package com.zallerex.ordersmanagement.Activities.Warehouse;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.WarehouseCourseAdapter;
import app.adapter.WarehouseItemAdapter;
import app.dao.CourseDao;
import app.dao.CourseTypeDao;
import app.dao.DrinkDao;
import app.dao.DrinkTypeDao;
import app.sorting.DishComparator;
import app.sorting.ProductNameComparator;

import res.LayoutIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class WarehouseActivity extends AppCompatActivity {

    /**
     * orderMap is filled from DrinkTypeDao and feeds the order list; stockMap is filled from
     * CourseTypeDao and feeds the stock list.
     */
    private HashMap orderMap;
    private HashMap stockMap;

    /**
     * Loaded on first use and then reused by this activity. A null result is fetched again on the
     * next call.
     */
    private HashMap getOrderMap() {
        if (orderMap == null) orderMap = DrinkTypeDao.findAllAsMap(this);
        return orderMap;
    }

    private HashMap getStockMap() {
        if (stockMap == null) stockMap = CourseTypeDao.findAllAsMap(this);
        return stockMap;
    }

    public void showOrders() {
        ArrayList listValues = DrinkDao.findInStock(WarehouseActivity.this, getOrderMap());
        Collections.sort(listValues,new ProductNameComparator());
        // An empty result leaves the list as it was rather than clearing it.
        if(listValues.size() > 0) {
            ListView orderList = findViewById(ViewIds.orderList);
            if (orderList != null) {
                orderList.setAdapter(new WarehouseItemAdapter(WarehouseActivity.this, LayoutIds.orderRow, listValues));
            }
        }
    }

    public void showStock() {
        ArrayList listValues = CourseDao.findInStock(WarehouseActivity.this, getStockMap());
        Collections.sort(listValues,new DishComparator());
        if(listValues.size() > 0) {
            ListView stockList = findViewById(ViewIds.stockList);
            if(stockList != null) {
                stockList.setAdapter(new WarehouseCourseAdapter(WarehouseActivity.this, LayoutIds.stockRow, listValues));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.warehouse);
        // Both calls look up views in the layout set just above. Without it, findViewById returns
        // null and neither list is filled.
        this.showStock();
        this.showOrders();
    }
}
