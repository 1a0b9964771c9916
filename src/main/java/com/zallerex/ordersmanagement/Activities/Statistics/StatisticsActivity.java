package com.zallerex.ordersmanagement.Activities.Statistics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import com.google.android.material.tabs.TabLayout;
import com.jjoe64.graphview.GraphView;

import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;

import app.ui.statistics.AnnualStatisticsTask;
import app.ui.statistics.MonthlyStatisticsTask;
import app.ui.statistics.RangeStatisticsTask;
import app.ui.statistics.DeleteStatisticsTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.sorting.CountComparator;
import app.sorting.DescriptionComparator;
import app.sorting.LabelComparator;

import app.data.BeverageType;
import app.data.CourseType;
import app.data.CountedItem;
import app.data.Dish;
import app.data.Drink;
import app.data.SalesSummary;
import app.data.TakingsSummary;

import fragments.PageChangeCallback;

import app.dao.CourseDao;
import app.dao.CourseTypeDao;
import app.dao.DrinkDao;
import app.dao.DrinkTypeDao;

import app.adapter.StatisticsExpandableAdapter;

import app.print.DateUtils;

import app.async.TaskRunner;

/**
 * Classe che implementa le funzionalità di visualizzazione delle statistiche
 */

public class StatisticsActivity extends AppCompatActivity {

    /**
     * This is passed to every statistics task. It comes from the launching intent and is saved
     * under "IdUtente" so it survives recreation.
     */
    private String userId;

    /**
     * Funzione che popola lo spinner che contiene l'elenco dei giorni al cambiare del mese e dell'anno.
     * @param chosenYear    L'anno scelto dall'utente
     * @param chosenMonth   Il mese scelto dall'utente
     */
    private void populateDaysSpinner(int chosenYear, int chosenMonth) {
        /* Ottengo l'elenco di tutti i giorni contenuti nel mese corrente */
        ArrayList dayList = DateUtils.listDays(chosenYear, chosenMonth);
        // A new adapter replaces the old one on every call. The previously chosen day is therefore
        // not kept when the year or month changes.
        ArrayAdapter dayAdapter = new ArrayAdapter<>(this, LayoutIds.simple_spinner_item, dayList);
        Spinner spDays = (Spinner) findViewById(ViewIds.spGiornoStatistiche);
        if (spDays != null) {
            spDays.setAdapter(dayAdapter);
        }
    }

    /**
     * Funzione che popola gli spinner che contengono l'elenco degli anni e dei mesi e preimposta la selezione in corrispondenza dell'ultimo anno e del mese corrente
     */
    private void populateYearAndMonthSpinners() {
        /* Ottengo l'elenco degli anni */
        ArrayList yearList = DateUtils.listYears();
        ArrayAdapter yearAdapter = new ArrayAdapter<>(this, LayoutIds.simple_spinner_item, yearList);
        Spinner spYears = (Spinner) findViewById(ViewIds.spAnnoStatMensili);
        if (spYears != null) {
            spYears.setAdapter(yearAdapter);
            // The latest year is expected to be the last entry of listYears.
            spYears.setSelection(yearList.size() - 1);
        }

        /* Ottengo l'elenco di tutti i mesi dell'anno mediante la classe DateUtils */
        ArrayList monthList = DateUtils.listMonths();
        ArrayAdapter monthAdapter = new ArrayAdapter<>(this, LayoutIds.simple_spinner_item, monthList);
        Spinner spMonth = (Spinner) findViewById(ViewIds.spMeseStatMensili);
        if (spMonth != null) {
            spMonth.setAdapter(monthAdapter);
            // Calendar.MONTH is zero-based (January is 0), so it is used directly as the list
            // position. For example, March gives 2, the third entry. This holds only while
            // listMonths returns twelve entries starting from January.
            spMonth.setSelection(Calendar.getInstance().get(Calendar.MONTH));
        }
    }

    /**
     * Funzione che imposta il ViewPager e le schede corrispondenti ai diversi tipi di statistiche
     */
    private void setupViewPager() {
        /* Imposto l'adattatore che popolerà i fragment del ViewPager */
        StatisticsPagerAdapter statisticsPagerAdapter = new StatisticsPagerAdapter(StatisticsActivity.this);

        /* Imposto il ViewPager */
        ViewPager2 viewPager = findViewById(ViewIds.vpStatistics);
        if (viewPager != null) {
            // A limit of 2 with three pages keeps all three fragments alive at once. That lets the
            // activity's findViewById reach the spinners, lists and graphs of every tab, whichever
            // tab is shown.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(statisticsPagerAdapter);

            /* Imposto le schede che verranno visualizzate nel TabLayout */
            TabLayout statisticsTabs = (TabLayout) findViewById(ViewIds.tlStatistics);
            if (statisticsTabs != null) {
                /* Registro la callback del cambio pagina e collego il layout delle schede con il relativo ViewPager */
                viewPager.registerOnPageChangeCallback(new PageChangeCallback(this));
                // Titles come from setTabTitle by position, so that method must use the same order
                // as the pager.
                new com.google.android.material.tabs.TabLayoutMediator(statisticsTabs, viewPager,
                        (tab, position) -> setTabTitle(tab, position)
                ).attach();

                /* Quando si seleziona una scheda vengono abilitati i relativi strumenti */
                statisticsTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        /* Nessun comportamento necessario */
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Positions 0, 1 and 2 must follow the page order in
                        // StatisticsPagerAdapter: daily, monthly, annual. Each case rebuilds that
                        // tab's spinners, which discards the selections made before.
                        switch (tab.getPosition()) {
                            case 0:
                                /* Ho in questo caso selezionato la scheda delle statistiche giornaliere */
                                initSpinners();

                                break;
                            case 1:
                                /* Ho in questo caso selezionato la scheda delle statistiche mensili */
                                populateYearAndMonthSpinners();

                                break;
                            case 2:
                                /* Ho in questo caso selezionato la scheda delle statistiche annuali */
                                populateYearSpinner();

                                break;
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        /* Nessun comportamento necessario */
                    }
                });
            }
        }
    }

    /**
     * Funzione che implementa il DialogInterface.OnClickListener che attende la risposta dell'utente per eliminare le statistiche
     * @param dialog    Istanza del DialogInterface
     * @param which     L'opzione scelta dall'utente
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Only the positive button acts. The negative button shares this listener and does
        // nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                /* Eliminazione asincrona delle statistiche */
                DeleteStatisticsTask deleteStatisticsTask = new DeleteStatisticsTask(this, userId);
                // Deletion runs asynchronously for userId. Nothing on screen is refreshed here.
                new TaskRunner(deleteStatisticsTask).execute();

                break;
        }
    }

    /**
     * Funzione che imposta i titoli per tutte le schede nel TabLayout
     * @param tab       Scheda a cui assegnare il titolo
     * @param position  Numero della scheda corrente
     */
    private void setTabTitle(TabLayout.Tab tab, int position) {
        // The value -1 marks an unknown position. Resource ids are positive, so positions outside
        // 0..2 leave the title unset.
        int resourceId = -1;

        switch (position) {
            case 0:
                resourceId = Strings.dailyTabTitle;

                break;
            case 1:
                resourceId = Strings.monthlyTabTitle;

                break;
            case 2:
                resourceId = Strings.annualTabTitle;

                break;
        }

        if (resourceId > -1) {
            tab.setText(getString(resourceId));
        }
    }

    /**
     * Funzione che imposta l'altezza di una lista all'altezza totale dei suoi elementi
     * @param listView La lista di cui si vuole cambiare l'altezza
     */
    private static void setListViewHeightToContent(ListView listView) {
        // For an ExpandableListView this adapter is the flattened list of visible rows: group
        // headers plus the children of expanded groups only. Expand the groups before calling
        // this, or their children are left out of the height.
        Adapter adapter = listView.getAdapter();

        // With no adapter set, the list keeps its current height.
        if (adapter == null) {
            return;
        }

        int listViewWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View listViewItem = null;

        for (int entry = 0; entry < adapter.getCount(); entry++) {
            // The previous row view is passed back as convertView, so the adapter may reuse one
            // view. Only its measured height is kept on each pass.
            listViewItem = adapter.getView(entry, listViewItem, listView);
            listViewItem.setLayoutParams(new ViewGroup.LayoutParams(listViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            listViewItem.measure(listViewWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // n rows have n-1 dividers between them. For example, 5 rows of 40 px with a 2 px divider
        // give 200 + 8 = 208.
        lp.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        // Fixing the height to the content makes the list show every row at full size instead of
        // scrolling on its own.
        listView.setLayoutParams(lp);
    }

    /**
     * Funzione che popola la lista ad albero delle categorie di bevande
     * @param elements  HashMap degli elementi da mostrare nella lista
     * @param list      La lista che conterrà gli elementi
     */
    private void populateCategoryList(HashMap elements, ExpandableListView list) {
        /* Trasformo gli identificativi e le quantità in Drink */
        HashMap drinkHash = DrinkDao.findByIds(this, elements.keySet(), getCategoryCache());

        if (list != null) {
            /* Elenco delle bevande comprate */
            ArrayList<CountedItem> drinkList = new ArrayList<>();

            /* Inserimento dell'elenco delle bevande con le rispettive quantità */
            for (Map.Entry drinkItem : (Set<Map.Entry>) elements.entrySet()) {
                /* Estraggo l'oggetto dalla HashMap mediante l'identificativo */
                Drink actualDrink = (Drink) drinkHash.get(drinkItem.getKey().toString());
                if (actualDrink != null) {
                    // The count must be an Integer object. The cast fails with ClassCastException
                    // on any other numeric type. Ids with no matching drink in the lookup are
                    // dropped without notice.
                    drinkList.add(new CountedItem(actualDrink.getType().getDescription(), actualDrink.getName(), (int) drinkItem.getValue()));
                }
            }

            /* Uso un Comparator per ordinare l'elenco dei prodotti */
            Collections.sort(drinkList, new CountComparator());

            /* Raggruppamento per categorie */
            ArrayList<String> drinkCategoryList = new ArrayList<>();
            HashMap<String, ArrayList<CountedItem>> drinkCategoryHash = new HashMap<>();

            /* Ordino l'elenco delle categorie di bevande */
            ArrayList<BeverageType> allDrinkCategories = new ArrayList<>(getCategoryCache().values());
            // Groups follow LabelComparator over all known categories, not the order in which
            // drinks appear.
            Collections.sort(allDrinkCategories, new LabelComparator());

            /* Inserisco una categoria solo lì dove vi sono delle bevande corrispondenti */
            for (BeverageType drinkCategory : allDrinkCategories) {
                // filterItemsByKey keeps input order, so each group's items stay in the
                // CountComparator order from the sort above.
                ArrayList<CountedItem> filteredList = filterItemsByKey(drinkCategory.getDescription(), drinkList);

                // Empty categories are left out. The group positions are the positions in
                // drinkCategoryList, which the expand loop below relies on.
                if (filteredList.size() > 0) {
                    /* Aggiungo l'elemento solo se possiede dei prodotti corrispondenti */
                    drinkCategoryList.add(drinkCategory.getDescription());
                    // The map is keyed by description, and items are matched by the same string.
                    // Two categories sharing a description would add the name twice but keep only
                    // the last item list.
                    drinkCategoryHash.put(drinkCategory.getDescription(), filteredList);
                }
            }

            /* Creo l'elenco delle categorie e le assegno alla lista espandibile */
            StatisticsExpandableAdapter drinkCategoryAdapter = new StatisticsExpandableAdapter(this, LayoutIds.statistics_item, drinkCategoryList, drinkCategoryHash);
            list.setAdapter(drinkCategoryAdapter);

            /* Espando tutte le categorie per impostazione predefinita */
            for (int entry = 0; entry < drinkCategoryList.size(); entry++) {
                // Groups are expanded before setListViewHeightToContent, so their child rows count
                // toward the measured height. This has to come after setAdapter, because the group
                // indices refer to the new adapter.
                list.expandGroup(entry);
            }

            /* Imposto l'altezza della lista */
            setListViewHeightToContent(list);
        }
    }

    /**
     * Funzione che popola la lista ad albero delle sottocategorie di piatti
     * @param elements  HashMap degli elementi da mostrare nella lista
     * @param list      La lista che conterrà gli elementi
     */
    private void populateSubcategoryList(HashMap elements, ExpandableListView list) {
        /* Converto gli identificativi e le quantità in Dish */
        HashMap dishHash = CourseDao.findByIds(this, elements.keySet(), getSubcategoryCache());

        if (list != null) {
            /* Elenco dei piatti scelti */
            ArrayList<CountedItem> dishList = new ArrayList<>();

            /* Inserimento dell'elenco dei piatti con le rispettive quantità */
            for (Map.Entry dishItem : (Set<Map.Entry>) elements.entrySet()) {
                /* Estraggo l'oggetto dalla HashMap mediante l'identificativo */
                Dish actualDish = (Dish) dishHash.get(dishItem.getKey().toString());
                if (actualDish != null) {
                    // The count must be an Integer object, otherwise the cast throws. Ids with no
                    // matching dish are skipped.
                    dishList.add(new CountedItem(actualDish.getCourseType().getDescription(), actualDish.getName(), (int) dishItem.getValue()));
                }
            }

            /* Uso un Comparator per ordinare l'elenco dei prodotti */
            Collections.sort(dishList, new CountComparator());

            /* Raggruppamento per categorie */
            ArrayList<String> dishSubcategoryList = new ArrayList<>();
            HashMap<String, ArrayList<CountedItem>> dishSubcategoryHash = new HashMap<>();

            /* Ordino l'elenco delle sottocategorie di piatti */
            ArrayList<CourseType> allDishCategories = new ArrayList<>(getSubcategoryCache().values());
            // Groups follow DescriptionComparator over all known subcategories.
            Collections.sort(allDishCategories, new DescriptionComparator());

            /* Inserisco una sottocategoria solo lì dove vi sono dei piatti corrispondenti */
            for (CourseType dishCategory : allDishCategories) {
                // Input order is preserved, so children stay sorted by CountComparator within each
                // subcategory.
                ArrayList<CountedItem> filteredList = filterItemsByKey(dishCategory.getDescription(), dishList);

                if (filteredList.size() > 0) {
                    /* Aggiungo l'elemento solo se possiede dei prodotti corrispondenti */
                    dishSubcategoryList.add(dishCategory.getDescription());
                    // The key is the description, which is also the match key in filterItemsByKey.
                    // Descriptions must therefore be unique across subcategories.
                    dishSubcategoryHash.put(dishCategory.getDescription(), filteredList);
                }
            }

            /* Creo l'elenco delle categorie e le assegno alla lista espandibile */
            StatisticsExpandableAdapter dishSubcategoryAdapter = new StatisticsExpandableAdapter(this, LayoutIds.statistics_item, dishSubcategoryList, dishSubcategoryHash);
            list.setAdapter(dishSubcategoryAdapter);

            /* Espando tutte le categorie per impostazione predefinita */
            for (int entry = 0; entry < dishSubcategoryList.size(); entry++) {
                // Groups are expanded before the height is measured, so child rows are included.
                // The indices refer to the adapter set just above.
                list.expandGroup(entry);
            }

            /* Imposto l'altezza della lista */
            setListViewHeightToContent(list);
        }
    }

    /**
     * Metodo che carica e visualizza tutte le statistiche annuali
     */
    private void loadAnnualStatistics() {
        /* Ottengo il valore dello spinner */
        Spinner spYears = (Spinner) findViewById(ViewIds.spAnnoStatAnnuali);
        if (spYears != null) {
            /* Carico le statistiche sull'anno selezionato in maniera asincrona */
            AnnualStatisticsTask annualStatisticsTask = new AnnualStatisticsTask(this, userId, (Integer) spYears.getSelectedItem());
            new TaskRunner(annualStatisticsTask).execute();
        }
    }

    /**
     * Metodo che carica e visualizza tutte le statistiche giornaliere
     */
    private void loadDailyStatistics() {
        /* L'anno, il mese e il giorno selezionati dall'utente */
        Spinner spDay = (Spinner) findViewById(ViewIds.spGiornoStatistiche);
        Spinner spMonth = (Spinner) findViewById(ViewIds.spMeseStatistiche);
        Spinner spYear = (Spinner) findViewById(ViewIds.spAnnoStatistiche);

        /* Controllo che i riferimenti siano corretti */
        if (spDay != null && spMonth != null && spYear != null) {
            /* Carico le statistiche sul giorno selezionato in maniera asincrona */
            RangeStatisticsTask rangeStatisticsTask = new RangeStatisticsTask(this, userId, (Integer) spYear.getSelectedItem(), (Integer) spMonth.getSelectedItem(), (Integer) spDay.getSelectedItem());
            new TaskRunner(rangeStatisticsTask).execute();
        }
    }

    /**
     * Metodo che carica e visualizza tutte le statistiche mensili
     */
    private void loadMonthlyStatistics() {
        /* L'anno e il mese selezionati dall'utente */
        Spinner spYears = (Spinner) findViewById(ViewIds.spAnnoStatMensili);
        Spinner spMonths = (Spinner) findViewById(ViewIds.spMeseStatMensili);

        /* Controllo che i riferimenti siano corretti */
        if (spMonths != null && spYears != null) {
            /* Carico le statistiche sul mese selezionato in maniera asincrona */
            MonthlyStatisticsTask monthlyStatisticsTask = new MonthlyStatisticsTask(this, userId, (Integer) spYears.getSelectedItem(), (Integer) spMonths.getSelectedItem());
            new TaskRunner(monthlyStatisticsTask).execute();
        }
    }

    /**
     * Metodo che imposta tutti i dati per mostrare l'andamento del fatturato
     * @param graph         Grafico a cui assegnare i valori
     * @param salesSummary  Riepilogo dati con le statistiche impostate
     * @param isAnnual      Determina quale didascalia usare per l'asse orizzontale
     */
    private void drawSalesGraph(GraphView graph, SalesSummary salesSummary, boolean isAnnual) {
        /* Rimozione di tutte le serie dal grafico */
        graph.removeAllSeries();
        /* Imposto la didascalia del grafico */
        graph.setTitle(getString(Strings.salesGraphLegend));
        graph.setTitleTextSize(24);
        /* Imposto la didascalia dell'asse orizzontale e verticale */
        graph.getGridLabelRenderer().setTextSize(24);
        graph.getGridLabelRenderer().setVerticalAxisTitle(getString(Strings.salesGraphVerticalLabel));
        graph.getGridLabelRenderer().setVerticalAxisTitleTextSize(24);

        if (isAnnual) {
            graph.getGridLabelRenderer().setHorizontalAxisTitle(getString(Strings.annualCaption));
        } else {
            graph.getGridLabelRenderer().setHorizontalAxisTitle(getString(Strings.monthlyCaption));
        }

        graph.getGridLabelRenderer().setHorizontalAxisTitleTextSize(24);

        /* Impostazione del margine del grafico */
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setYAxisBoundsManual(true);

        /* Valore minimo e massimo del primo asse */
        graph.getViewport().setMinX(0);
        // The horizontal range runs one unit past the point count. For example, 12 points give a
        // range of 0 to 13.
        graph.getViewport().setMaxX(salesSummary.getMonthlyTakingsPoints().size() + 1);

        /* Valore minimo e massimo del secondo asse */
        graph.getViewport().setMinY(0);
        // The top of the vertical axis is the highest y value. It is 0 for an empty series.
        graph.getViewport().setMaxY(maxValueOf(salesSummary.getMonthlyTakingsPoints()));

        /* Serie con l'andamento del fatturato */
        DataPoint[] salesResults = new DataPoint[salesSummary.getMonthlyTakingsPoints().size()];
        // The array is sized exactly, so toArray fills it in place.
        salesSummary.getMonthlyTakingsPoints().toArray(salesResults);
        BarGraphSeries<DataPoint> salesResultSeries = new BarGraphSeries<>(salesResults);
        salesResultSeries.setSpacing(30);
        salesResultSeries.setAnimated(true);
        salesResultSeries.setColor(Color.BLUE);
        salesResultSeries.setDrawValuesOnTop(true);
        salesResultSeries.setValuesOnTopColor(Color.RED);
        salesResultSeries.setValuesOnTopSize(24);

        /* Aggiungo la serie al grafico */
        graph.addSeries(salesResultSeries);
    }

    /**
     * Metodo che imposta tutti i dati per mostrare il confronto tra gli incassi
     * @param graph         Grafico a cui assegnare i valori
     * @param salesSummary  Riepilogo dati con le statistiche impostate
     * @param isAnnual      Determina quale didascalia usare per l'asse orizzontale
     */
    private void drawComparisonGraph(GraphView graph, SalesSummary salesSummary, boolean isAnnual) {
        /* Rimozione di tutte le serie dal grafico */
        graph.removeAllSeries();
        /* Imposto la didascalia del grafico */
        graph.setTitle(getString(Strings.comparisonGraphLegend));
        graph.setTitleTextSize(24);
        /* Imposto la didascalia dell'asse orizzontale e verticale */
        graph.getGridLabelRenderer().setTextSize(24);
        graph.getGridLabelRenderer().setVerticalAxisTitle(getString(Strings.comparisonGraphVerticalLabel));
        graph.getGridLabelRenderer().setVerticalAxisTitleTextSize(24);

        if (isAnnual) {
            graph.getGridLabelRenderer().setHorizontalAxisTitle(getString(Strings.comparisonAnnualCaption));
        } else {
            graph.getGridLabelRenderer().setHorizontalAxisTitle(getString(Strings.comparisonMonthlyCaption));
        }

        graph.getGridLabelRenderer().setHorizontalAxisTitleTextSize(24);

        /* Abilito la leggenda del grafico */
        graph.getLegendRenderer().setVisible(true);
        /* La leggenda viene disposta in alto */
        graph.getLegendRenderer().setAlign(com.jjoe64.graphview.LegendRenderer.LegendAlign.TOP);
        graph.getLegendRenderer().setBackgroundColor(Color.TRANSPARENT);
        graph.getLegendRenderer().setTextSize(24);

        /* Impostazione del margine del grafico */
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setYAxisBoundsManual(true);

        /* Valore minimo e massimo del primo asse */
        graph.getViewport().setMinX(0);
        // Both axes are bounded by the total series only. The table, takeaway and bank series are
        // expected to be no longer and no higher than it, or they overflow the viewport.
        graph.getViewport().setMaxX(salesSummary.getMonthlyTakingsPoints().size() + 1);

        /* Valore minimo e massimo del secondo asse */
        graph.getViewport().setMinY(0);
        // The top of the vertical axis is the highest total.
        graph.getViewport().setMaxY(maxValueOf(salesSummary.getMonthlyTakingsPoints()));

        /* Serie con l'andamento degli incassi ai tavoli */
        DataPoint[] tableResults = new DataPoint[salesSummary.getTablePoints().size()];
        salesSummary.getTablePoints().toArray(tableResults);
        BarGraphSeries<DataPoint> tableResultSeries = new BarGraphSeries<>(tableResults);
        tableResultSeries.setSpacing(30);
        tableResultSeries.setAnimated(true);
        tableResultSeries.setColor(Color.GREEN);
        tableResultSeries.setTitle(getString(Strings.tableResultSeries));

        /* Aggiungo la serie al grafico */
        graph.addSeries(tableResultSeries);

        /* Serie con l'andamento degli incassi da asporto */
        DataPoint[] takeawayResults = new DataPoint[salesSummary.getTakeawayPoints().size()];
        salesSummary.getTakeawayPoints().toArray(takeawayResults);
        BarGraphSeries<DataPoint> takeawayResultSeries = new BarGraphSeries<>(takeawayResults);
        takeawayResultSeries.setSpacing(30);
        takeawayResultSeries.setAnimated(true);
        takeawayResultSeries.setColor(Color.BLUE);
        takeawayResultSeries.setTitle(getString(Strings.takeawayResultSeries));

        /* Aggiungo la serie al grafico */
        graph.addSeries(takeawayResultSeries);

        /* Serie con l'andamento degli incassi da banca */
        DataPoint[] bankResults = new DataPoint[salesSummary.getBankPoints().size()];
        salesSummary.getBankPoints().toArray(bankResults);
        BarGraphSeries<DataPoint> bankResultSeries = new BarGraphSeries<>(bankResults);
        bankResultSeries.setSpacing(30);
        bankResultSeries.setAnimated(true);
        bankResultSeries.setColor(Color.YELLOW);
        bankResultSeries.setTitle(getString(Strings.bankResultSeries));

        /* Aggiungo la serie al grafico */
        graph.addSeries(bankResultSeries);

        /* Serie con l'andamento complessivo degli incassi */
        DataPoint[] totalResults = new DataPoint[salesSummary.getMonthlyTakingsPoints().size()];
        salesSummary.getMonthlyTakingsPoints().toArray(totalResults);
        BarGraphSeries<DataPoint> totalResultSeries = new BarGraphSeries<>(totalResults);
        totalResultSeries.setSpacing(30);
        totalResultSeries.setAnimated(true);
        totalResultSeries.setColor(Color.RED);
        totalResultSeries.setTitle(getString(Strings.totalResultSeries));
        totalResultSeries.setDrawValuesOnTop(true);
        totalResultSeries.setValuesOnTopSize(24);
        totalResultSeries.setValuesOnTopColor(Color.BLACK);

        /* Aggiungo la serie al grafico */
        graph.addSeries(totalResultSeries);
    }

    /**
     * Funzione che restituisce il valore massimo di una lista di Point
     * @param pointList  Lista dei punti di cui cercare il valore massimo
     * @return          Il valore massimo nella lista
     */
    private double maxValueOf(ArrayList pointList) {
        // Starting at 0 means the result is never negative. An empty list, or one with only
        // negative values, returns 0.
        double maxValue = 0;

        // This is an unchecked cast: any element that is not a Point throws ClassCastException
        // here.
        for (DataPoint point : (ArrayList<DataPoint>) pointList) {
            if (point.getY() > maxValue) {
                maxValue = point.getY();
            }
        }

        return maxValue;
    }

    /**
     * Funzione che filtra un elenco di oggetti in base al loro tipo di categoria/sottocategoria
     * @param categoryKey   La chiave della categoria o della sottocategoria corrente
     * @param items         L'elenco degli elementi da cui estrarre quelli corrispondenti alla categoria/sottocategoria
     * @return              L'elenco di elementi corrispondenti alla categoria/sottocategoria corrente
     */
    private ArrayList filterItemsByKey(String categoryKey, ArrayList items) {
        ArrayList filteredList = new ArrayList();

        /* Filtro l'elenco prodotti mediante la chiave della categoria corrente */
        for (CountedItem item : (ArrayList<CountedItem>) items) {
            // The match is exact and case-sensitive, comparing against the description stored in
            // CountedItem. Each item's category must be non-null.
            if (item.getCategory().equals(categoryKey)) {
                filteredList.add(item);
            }
        }

        return filteredList;
    }

    /**
     * Funzione che restituisce la HashMap contenente le categorie di bevande
     * @return HashMap delle categorie di bevande
     */
    private HashMap getCategoryCache() {
        // The map is loaded once per activity instance and then reused, including as the cache
        // passed to DrinkDao.findByIds. Changes made later to categories are not seen until the
        // activity is recreated.
        if (categoryCache == null) {
            /* Carico le categorie di bevande solo al primo utilizzo */
            categoryCache = DrinkTypeDao.findAllAsMap(this);
        }

        return categoryCache;
    }

    /**
     * Funzione che restituisce la HashMap contenente le sottocategorie di piatti
     * @return HashMap delle sottocategorie di piatti
     */
    private HashMap getSubcategoryCache() {
        // The map is loaded once per activity instance and also passed to CourseDao.findByIds.
        // Later changes are not picked up while this instance lives.
        if (subcategoryCache == null) {
            /* Carico le sottocategorie di piatti solo al primo utilizzo */
            subcategoryCache = CourseTypeDao.findAllAsMap(this);
        }

        return subcategoryCache;
    }

    /**
     * Funzione che popola lo spinner delle statistiche annuali
     */
    private void populateYearSpinner() {
        /* Ottengo l'elenco degli anni */
        ArrayList yearList = DateUtils.listYears();
        ArrayAdapter yearAdapter = new ArrayAdapter<>(this, LayoutIds.simple_spinner_item, yearList);
        Spinner spYears = (Spinner) findViewById(ViewIds.spAnnoStatAnnuali);
        if (spYears != null) {
            /* Imposto il valore predefinito in corrispondenza dell'ultimo anno dell'elenco */
            spYears.setAdapter(yearAdapter);
            // The last entry of listYears is taken as the latest year.
            spYears.setSelection(yearList.size() - 1);
        }
    }

    /**
     * Funzione che mostra le statistiche annuali di tutto il locale
     * @param statistics Oggetto SalesSummary con le statistiche annuali
     */
    public void showAnnualStatistics(SalesSummary statistics) {
        // With a null result nothing is touched, the load button included.
        if (statistics != null) {
            /* Riabilito il bottone di caricamento */
            View viewGraficoData = findViewById(ViewIds.btnGraficoStatistiche);
            if (viewGraficoData != null) {
                // This button is disabled by btnCaricaStatisticheAnnualiClick and is enabled again
                // only when a result arrives here.
                viewGraficoData.setEnabled(true);
            }

            /* Carico l'elenco delle sottocategorie di piatti */
            populateSubcategoryList(statistics.getCourses(), (ExpandableListView) findViewById(ViewIds.listElencoSottocategoriePiatti));
            /* Carico l'elenco delle categorie di bevande */
            populateCategoryList(statistics.getDrinks(), (ExpandableListView) findViewById(ViewIds.listElencoCategorieBevande));

            TextView caption1 = (TextView) findViewById(ViewIds.txtInc2);
            TextView caption2 = (TextView) findViewById(ViewIds.txtInc5);
            TextView caption3 = (TextView) findViewById(ViewIds.txtInc3);
            TextView caption4 = (TextView) findViewById(ViewIds.txtInc4);
            TextView caption12 = (TextView) findViewById(ViewIds.txtFatt2);
            TextView caption5 = (TextView) findViewById(ViewIds.txtNumOrd);
            TextView caption6 = (TextView) findViewById(ViewIds.txtNumCop);
            TextView caption7 = (TextView) findViewById(ViewIds.txtNumTav);

            // The check is all-or-nothing: if any one view is missing, none of the captions is
            // set.
            if (caption1 != null && caption2 != null && caption3 != null && caption4 != null && caption5 != null && caption6 != null && caption7 != null && caption12 != null) {
                caption1.setText(getString(Strings.currencyFormat, statistics.getTakings()));
                caption2.setText(getString(Strings.currencyFormat, statistics.getTableTotal()));
                caption3.setText(getString(Strings.currencyFormat, statistics.getTakeawayTotal()));
                caption4.setText(getString(Strings.currencyFormat, statistics.getBankTotal()));
                caption12.setText(getString(Strings.currencyFormat, statistics.getDiscounts()));

                caption5.setText(String.valueOf(statistics.getOrders()));
                caption6.setText(String.valueOf(statistics.getCovers()));
                caption7.setText(String.valueOf(statistics.getSettledBills()));
            }

            /* Impostazione del grafico del rapporto */
            GraphView reportGraph = (GraphView) findViewById(ViewIds.graphicReport);
            if (reportGraph != null) {
                // true selects the annual captions for the horizontal axis.
                drawComparisonGraph(reportGraph, statistics, true);
            }

            /* Impostazione del grafico del fatturato */
            GraphView salesGraph = (GraphView) findViewById(ViewIds.graphicSales);
            if (salesGraph != null) {
                drawSalesGraph(salesGraph, statistics, true);
            }
        }
    }

    /**
     * Funzione che mostra le statistiche giornaliere di tutto il locale
     * @param statistics Oggetto TakingsSummary con le statistiche giornaliere
     */
    public void showDailyStatistics(TakingsSummary statistics) {
        // With a null result nothing is updated, the load button included.
        if (statistics != null) {
            /* Riabilito il bottone di caricamento */
            View viewGraficoData = findViewById(ViewIds.btnGraficoMese);
            if (viewGraficoData != null) {
                // This pairs with btnCaricaStatisticheGiornaliereClick, which disabled the button.
                viewGraficoData.setEnabled(true);
            }

            /* Carico l'elenco delle sottocategorie di piatti */
            populateSubcategoryList(statistics.getCourses(), (ExpandableListView) findViewById(ViewIds.listElencoSottocategoriePiattiMese));
            /* Carico l'elenco delle categorie di bevande */
            populateCategoryList(statistics.getDrinks(), (ExpandableListView) findViewById(ViewIds.listElencoCategorieBevandeMese));

            TextView caption1 = (TextView) findViewById(ViewIds.txtTabMensile);
            TextView caption2 = (TextView) findViewById(ViewIds.txtAspMensile);
            TextView caption3 = (TextView) findViewById(ViewIds.txtBankMensile);
            TextView caption4 = (TextView) findViewById(ViewIds.txtTotaMensile);
            TextView caption12 = (TextView) findViewById(ViewIds.txtFatt2ins);

            // If any takings view is missing, none of the five values is written.
            if (caption1 != null && caption2 != null && caption3 != null && caption4 != null && caption12 != null) {
                caption1.setText(getString(Strings.currencyFormat, statistics.getTableTakings()));
                caption2.setText(getString(Strings.currencyFormat, statistics.getTakeawayTakings()));
                caption3.setText(getString(Strings.currencyFormat, statistics.getBankTakings()));
                // The total is the sum of the three takings, not a separate field. For example,
                // 100 + 40 + 10 gives 150.
                caption4.setText(getString(Strings.currencyFormat, statistics.getTableTakings() + statistics.getTakeawayTakings() + statistics.getBankTakings()));
                caption12.setText(getString(Strings.currencyFormat, statistics.getDiscounts()));
            }

            TextView caption5 = (TextView) findViewById(ViewIds.txtNumSco);
            TextView caption6 = (TextView) findViewById(ViewIds.txtNumTavIns);
            TextView caption7 = (TextView) findViewById(ViewIds.txtNumCoperti);

            // This is checked apart from the takings captions, so the counts are written even if
            // some takings views are missing.
            if (caption5 != null && caption6 != null && caption7 != null) {
                caption5.setText(String.valueOf(statistics.getOrders()));
                caption6.setText(String.valueOf(statistics.getBills()));
                caption7.setText(String.valueOf(statistics.getCovers()));
            }
        }
    }

    /**
     * Funzione che mostra le statistiche mensili di tutto il locale
     * @param statistics Oggetto SalesSummary con le statistiche mensili
     */
    public void showMonthlyStatistics(SalesSummary statistics) {
        // With a null result no view changes, the load button included.
        if (statistics != null) {
            /* Riabilito il bottone di caricamento */
            View viewGraficoData = findViewById(ViewIds.btnGraficoData);
            if (viewGraficoData != null) {
                // This pairs with btnCaricaStatisticheMensiliClick, which disabled the button.
                viewGraficoData.setEnabled(true);
            }

            /* Carico l'elenco delle sottocategorie di piatti */
            populateSubcategoryList(statistics.getCourses(), (ExpandableListView) findViewById(ViewIds.listElencoSottocategoriePiattiData));
            /* Carico l'elenco delle categorie di bevande */
            populateCategoryList(statistics.getDrinks(), (ExpandableListView) findViewById(ViewIds.listElencoCategorieBevandeData));

            TextView caption1 = (TextView) findViewById(ViewIds.txtInc);
            TextView caption2 = (TextView) findViewById(ViewIds.txtTab);
            TextView caption3 = (TextView) findViewById(ViewIds.txtAsp);
            TextView caption4 = (TextView) findViewById(ViewIds.txtBank);
            TextView caption12 = (TextView) findViewById(ViewIds.txtFatt2dir);
            TextView caption5 = (TextView) findViewById(ViewIds.txtNumOrdStat);
            TextView caption6 = (TextView) findViewById(ViewIds.txtNumCopStat);
            TextView caption7 = (TextView) findViewById(ViewIds.txtNumTavStat);

            // The check is all-or-nothing: if any view is absent, no caption is filled.
            if (caption1 != null && caption2 != null && caption3 != null && caption4 != null && caption5 != null && caption6 != null && caption7 != null && caption12 != null) {
                caption1.setText(getString(Strings.currencyFormat, statistics.getTakings()));
                caption2.setText(getString(Strings.currencyFormat, statistics.getTableTotal()));
                caption3.setText(getString(Strings.currencyFormat, statistics.getTakeawayTotal()));
                caption4.setText(getString(Strings.currencyFormat, statistics.getBankTotal()));
                caption12.setText(getString(Strings.currencyFormat, statistics.getDiscounts()));

                caption5.setText(String.valueOf(statistics.getOrders()));
                caption6.setText(String.valueOf(statistics.getCovers()));
                caption7.setText(String.valueOf(statistics.getSettledBills()));
            }

            /* Impostazione del grafico del rapporto */
            GraphView reportGraph = (GraphView) findViewById(ViewIds.graphicReportDay);
            if (reportGraph != null) {
                // false selects the monthly captions for the horizontal axis.
                drawComparisonGraph(reportGraph, statistics, false);
            }

            /* Impostazione del grafico del fatturato */
            GraphView salesGraph = (GraphView) findViewById(ViewIds.graphicSalesDay);
            if (salesGraph != null) {
                drawSalesGraph(salesGraph, statistics, false);
            }
        }
    }

    /**
     * Funzione che carica le statistiche della scheda correntemente visualizzata
     */
    public void loadSelectedTabStatistics() {
        TabLayout statisticsTabs = (TabLayout) findViewById(ViewIds.tlStatistics);

        if (statisticsTabs != null) {
            // Positions must match StatisticsPagerAdapter: 0 daily, 1 monthly, 2 annual. Any other
            // value loads nothing.
            switch (statisticsTabs.getSelectedTabPosition()) {
                case 0:
                    /* Carico e visualizzo le statistiche giornaliere */
                    loadDailyStatistics();

                    break;
                case 1:
                    /* Carico e visualizzo le statistiche mensili */
                    loadMonthlyStatistics();

                    break;
                case 2:
                    /* Carico e visualizzo le statistiche annuali */
                    loadAnnualStatistics();

                    break;
            }
        }
    }

    /**
     * Metodo che popola gli spinner dell'anno e del mese
     */
    public void initSpinners() {
        /* Ottengo l'elenco degli anni */
        ArrayList yearList = DateUtils.listYears();
        ArrayAdapter yearAdapter = new ArrayAdapter<>(this, LayoutIds.simple_spinner_item, yearList);
        final Spinner spYears = (Spinner) findViewById(ViewIds.spAnnoStatistiche);
        /* Imposto la selezione sull'ultimo anno */
        final int lastYear = yearList.size() - 1;
        if (spYears != null) {
            spYears.setAdapter(yearAdapter);
            spYears.setSelection(lastYear);

            // A spinner reports its selection after layout, including the initial one. So the day
            // list is rebuilt from both spinners' actual values once they settle, and again on
            // every year change.
            spYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The spinners hold Integer values, and getSelectedItem returns the value
                    // itself, not its position.
                    Integer selectedYear = (Integer) spYears.getSelectedItem();
                    Spinner spMonths = (Spinner) findViewById(ViewIds.spMeseStatistiche);
                    if (spMonths != null) {
                        Integer selectedMonth = (Integer) spMonths.getSelectedItem();
                        /* Popolo la lista dei giorni del mese e dell'anno selezionati */
                        populateDaysSpinner(selectedYear, selectedMonth);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    /* Nulla da fare se non ho prima selezionato qualcosa */
                }
            });
        }

        /* Ottengo l'elenco di tutti i mesi dell'anno mediante la classe DateUtils */
        ArrayList monthList = DateUtils.listMonths();
        ArrayAdapter monthAdapter = new ArrayAdapter<>(this, LayoutIds.simple_spinner_item, monthList);
        final Spinner spMonth = (Spinner) findViewById(ViewIds.spMeseStatistiche);
        /* Imposto la selezione sul mese corrente */
        final int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        if (spMonth != null) {
            spMonth.setAdapter(monthAdapter);
            spMonth.setSelection(currentMonth);

            spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // This reads the month value held by the spinner, paired with the year
                    // spinner's current value. Both are needed to compute the days of the month.
                    Integer selectedMonth = (Integer) spMonth.getSelectedItem();
                    Spinner spYears = (Spinner) findViewById(ViewIds.spAnnoStatistiche);
                    if (spYears != null) {
                        Integer selectedYear = (Integer) spYears.getSelectedItem();
                        /* Popolo la lista dei giorni del mese e dell'anno selezionati */
                        populateDaysSpinner(selectedYear, selectedMonth);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    /* Nulla da fare se non ho prima selezionato qualcosa */
                }
            });
        }

        /* Popolo la lista dei giorni */
        populateDaysSpinner((Integer) yearList.get(lastYear), currentMonth + 1);
    }

    /**
     * Gestisce il tocco sul bottone che carica le statistiche annuali
     * @param view Riferimento alla view che ha ricevuto il tocco
     */
    public void btnCaricaStatisticheAnnualiClick(View view) {
        /* Disabilito il bottone temporaneamente */
        view.setEnabled(false);
        /* Carico le statistiche di tutto il locale */
        loadAnnualStatistics();
    }

    /**
     * Gestisce il tocco sul bottone che carica le statistiche giornaliere
     * @param view Riferimento alla view che ha ricevuto il tocco
     */
    public void btnCaricaStatisticheGiornaliereClick(View view) {
        /* Disabilito il bottone temporaneamente */
        view.setEnabled(false);
        /* Carico le statistiche di tutto il locale */
        loadDailyStatistics();
    }

    /**
     * Gestisce il tocco sul bottone che carica le statistiche mensili
     * @param view Riferimento alla view che ha ricevuto il tocco
     */
    public void btnCaricaStatisticheMensiliClick(View view) {
        /* Disabilito il bottone temporaneamente */
        view.setEnabled(false);
        /* Carico le statistiche di tutto il locale */
        loadMonthlyStatistics();
    }

    /**
     * Gestisce il tocco sul bottone che elimina le statistiche
     * @param view Riferimento alla view che ha ricevuto il tocco
     */
    public void btnEliminaStatisticheClick(View view) {
        // The same listener is given to both buttons. onDeleteConfirmed tells them apart by which.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onDeleteConfirmed(dialog, which);

        /* Mostro una finestra di dialogo per chiedere conferma all'utente */
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Nothing is deleted until the user picks the positive button.
        builder.setMessage(getString(Strings.confirmDeleteStatisticsMessage)).setPositiveButton(getString(Strings.yesCaption), dialogClickListener).setNegativeButton(getString(Strings.noCaption), dialogClickListener).show();
    }

    /**
     * setContentView must run before setupViewPager, which looks up the pager and tab views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* Richiamo onCreate di AppCompatActivity */
        super.onCreate(savedInstanceState);
        /* Associo alla classe Java il leyout con le impostazioni grafiche */
        setContentView(LayoutIds.activity_statistics);

        /* Associo l'identificativo dell'utente */
        userId = getIntent().getStringExtra(getString(Strings.userId));

        /* Imposto in ViewPager delle statistiche con i relativi tabs */
        setupViewPager();
    }

    /**
     * This runs after onCreate and only with a saved state, so the saved id overrides the one from
     * the intent.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        /* Richiamo onRestoreInstanceState di AppCompatActivity */
        super.onRestoreInstanceState(savedInstanceState);

        /* Se il bundle contiene l'identificativo dell'utente */
        if (savedInstanceState.containsKey("IdUtente")) {
            /* Recupero l'identificativo */
            userId = savedInstanceState.getString("IdUtente");
        }
    }

    /**
     * The key "IdUtente" must match the one read in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        /* Richiamo il metodo della classe base */
        super.onSaveInstanceState(outState);

        /* Scrivo in memoria l'identificativo dell'utente */
        outState.putString("IdUtente", userId);
    }

    /**
     * This is null until getCategoryCache first runs. Read it only through that getter.
     */
    private HashMap categoryCache;
    /**
     * This is null until getSubcategoryCache first runs. Read it only through that getter.
     */
    private HashMap subcategoryCache;
}
