/*
 * Builds the warehouse screen from two stock lists. onCreate sets the layout, then fills a dish
 * list and a drink list. Each list is a DAO lookup of in-stock items that takes a map of types, is
 * sorted with its own comparator, and is handed to an adapter on a ListView in that layout. Both
 * type maps are loaded on first use and kept for the life of the activity instance.
 */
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
     * drinkTypesMap is filled from DrinkTypeDao and feeds the drink list; dishTypesMap is filled
     * from CourseTypeDao and feeds the dish list.
     */
    private HashMap drinkTypesMap;
    private HashMap dishTypesMap;

    /**
     * Loads the map on the first call only, and later calls return the cached map. If the DAO
     * gives back null, the next call loads it again.
     */
    private HashMap getDrinkTypesMap() {
        if (drinkTypesMap == null) drinkTypesMap = DrinkTypeDao.findAllAsMap(this);
        return drinkTypesMap;
    }

    private HashMap getDishTypesMap() {
        if (dishTypesMap == null) dishTypesMap = CourseTypeDao.findAllAsMap(this);
        return dishTypesMap;
    }

    public void showDrinkStock() {
        ArrayList listValues = DrinkDao.findInStock(WarehouseActivity.this, getDrinkTypesMap());
        Collections.sort(listValues,new ProductNameComparator());
        // An empty result binds nothing, so the ListView keeps whatever adapter it already had
        // instead of being cleared.
        if(listValues.size() > 0) {
            ListView drinkList = findViewById(ViewIds.orderList);
            if (drinkList != null) {
                drinkList.setAdapter(new WarehouseItemAdapter(WarehouseActivity.this, LayoutIds.orderRow, listValues));
            }
        }
    }

    public void showDishStock() {
        ArrayList listValues = CourseDao.findInStock(WarehouseActivity.this, getDishTypesMap());
        Collections.sort(listValues,new DishComparator());
        if(listValues.size() > 0) {
            ListView dishList = findViewById(ViewIds.stockList);
            if(dishList != null) {
                dishList.setAdapter(new WarehouseCourseAdapter(WarehouseActivity.this, LayoutIds.stockRow, listValues));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the show calls, because their findViewById lookups search this layout.
        setContentView(LayoutIds.warehouse);
        this.showDishStock();
        this.showDrinkStock();
    }
}
