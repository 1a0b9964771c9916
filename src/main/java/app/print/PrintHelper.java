/*
 * Each summary except summarizeDrinksById makes two passes. Deliveries that need no detail are
 * merged into one Tariff row per item id through Tariff.findByItemId, and the remaining deliveries
 * are reduced to distinct ones, each getting a row with the quantities of its matches summed. Rows
 * come back with the merged rows first, in the order their items first appear, followed by the
 * detailed rows. summarizeCoursesByCharge uses hasCharge to decide which courses need detail by
 * cost. Every print method only queues a job when the system PrintManager is available.
 */
package app.print;

import android.content.Context;
import android.print.PrintManager;

import java.util.ArrayList;
import java.util.Collections;

import app.data.Bill;
import app.data.CourseDelivery;
import app.data.DrinkDelivery;
import app.data.Ingredient;
import app.data.Order;
import app.data.Tariff;
import res.Strings;

/**
 * Summary helpers that collapse deliveries into Tariff rows for printing, plus the entry points
 * that start Android print jobs. Each summary row carries the summed quantity in quantity, the
 * printed text in description and the line total in price.
 */
public abstract class PrintHelper {

    /**
     * Splits drinks by note: a note that is null or empty counts as none. A null list gives an
     * empty result.
     */
    static ArrayList summarizeDrinks(ArrayList drinks){
        if(drinks == null)
            return new ArrayList();

        ArrayList orderItems = new ArrayList();

        ArrayList withoutNotes = new ArrayList();
        ArrayList withNotes = new ArrayList();

        for(DrinkDelivery drinkDelivery : (ArrayList<DrinkDelivery>)drinks){

            if(drinkDelivery.getNote() == null || drinkDelivery.getNote().isEmpty()){
                withoutNotes.add(drinkDelivery);
            } else {
                withNotes.add(drinkDelivery);
            }
        }

        for(DrinkDelivery dd : (ArrayList<DrinkDelivery>)withoutNotes){

            // Example: two deliveries of the same drink without notes, with quantities 2 and 3 and
            // a cost of 1.5, become one row with quantity 5 and price 3.0 + 4.5 = 7.5.
            Tariff existingOrderItem = Tariff.findByItemId(orderItems, dd.getDrinkId());

            if(existingOrderItem == null){
                existingOrderItem = new Tariff();

                existingOrderItem.setItemId(dd.getDrinkId());
                existingOrderItem.setQuantity(dd.getQuantity());
                existingOrderItem.setDescription(dd.getDrink().getName());
                existingOrderItem.setPrice(dd.getDrink().getCost() * dd.getQuantity());
                orderItems.add(existingOrderItem);
            } else {
                existingOrderItem.setQuantity(existingOrderItem.getQuantity() + dd.getQuantity());
                existingOrderItem.setPrice(existingOrderItem.getPrice() + dd.getDrink().getCost() * dd.getQuantity());
            }
        }

        // Items with a note are merged only with equal items and described individually
        ArrayList distinctItems = new ArrayList();
        boolean found = false;

        // Keeps the first delivery of each equals-group in its original order. found is reset for
        // every delivery so that one match cannot carry over to the next.
        for(DrinkDelivery w : (ArrayList<DrinkDelivery>)withNotes){

            found = false;
            for(DrinkDelivery d : (ArrayList<DrinkDelivery>)distinctItems){

                if(d.equals(w)){
                    found = true;
                    break;
                }
            }

            if(!found){
                distinctItems.add(w);
            }
        }

        for(DrinkDelivery w : (ArrayList<DrinkDelivery>)distinctItems){

            Tariff newItem = new Tariff();

            newItem.setDescription(w.getDescription(false));

            // A copy of withNotes, filtered by retainAll against a singleton, keeps every delivery
            // that equals w, because retainAll tests membership through equals. Example: A with
            // quantity 1 and B equal to A with quantity 2 give a count of 3.
            ArrayList matches = new ArrayList(withNotes);

            matches.retainAll(Collections.singletonList(w));

            int matchCount = 0;
            for(DrinkDelivery m : (ArrayList<DrinkDelivery>)matches){
                matchCount += m.getQuantity();
            }

            newItem.setQuantity(matchCount);

            // The price is w's drink cost times the summed count. These rows get no item id, so
            // findByItemId cannot merge later rows into them.
            newItem.setPrice(w.getDrink().getCost() * matchCount);

            orderItems.add(newItem);
        }

        return orderItems;
    }

    /**
     * Merges every drink by id alone, whatever its note, so a noted and a plain delivery of the
     * same drink share one row under the drink's name.
     */
    static ArrayList summarizeDrinksById(ArrayList items){

        if(items == null)
            return new ArrayList();

        ArrayList distinctItems = new ArrayList();

        for(DrinkDelivery drinkDelivery : (ArrayList<DrinkDelivery>)items){

            Tariff existingItem = Tariff.findByItemId(distinctItems, drinkDelivery.getDrinkId());

            if(existingItem == null){
                existingItem = new Tariff();

                existingItem.setItemId(drinkDelivery.getDrinkId());
                existingItem.setQuantity(drinkDelivery.getQuantity());
                existingItem.setDescription(drinkDelivery.getDrink().getName());
                existingItem.setPrice(drinkDelivery.getDrink().getCost() * drinkDelivery.getQuantity());
                distinctItems.add(existingItem);
            } else {

                existingItem.setQuantity(existingItem.getQuantity() + drinkDelivery.getQuantity());
                existingItem.setPrice(existingItem.getPrice() + drinkDelivery.getDrink().getCost() * drinkDelivery.getQuantity());
            }
        }

        return distinctItems;
    }

    /**
     * Groups course deliveries like summarizeDrinks. A course counts as plain only with no note, no
     * added and no removed ingredients. includeRemoved is passed to getTotalPrice for every row. A
     * null context or list gives an empty result.
     */
    static ArrayList summarizeCourses(Context context, ArrayList items, boolean includeRemoved){

        if(context == null || items == null)
            return new ArrayList();

        ArrayList orderItems = new ArrayList();

        ArrayList sameItems = new ArrayList();
        ArrayList differentItems = new ArrayList();

        for(CourseDelivery courseDelivery : (ArrayList<CourseDelivery>)items){

            if((courseDelivery.getNote() == null || courseDelivery.getNote().isEmpty())
                && courseDelivery.getIngredients().size() == 0
                && courseDelivery.getRemovedIngredients().size() == 0
            ){
                sameItems.add(courseDelivery);
            } else {
                differentItems.add(courseDelivery);
            }
        }

        // Example: one plain course with a total price of 8.0 ordered twice, in quantities 1 and
        // 2, becomes a row with quantity 3 and price 8.0 + 16.0 = 24.0.
        for(CourseDelivery cd : (ArrayList<CourseDelivery>)sameItems){

            Tariff existingOrderItem = Tariff.findByItemId(orderItems, cd.getCourseId());

            if(existingOrderItem == null){
                existingOrderItem = new Tariff();

                existingOrderItem.setItemId(cd.getCourseId());
                existingOrderItem.setQuantity(cd.getQuantity());
                existingOrderItem.setDescription(cd.getCourse().getName());
                existingOrderItem.setPrice(cd.getTotalPrice(includeRemoved) * cd.getQuantity());
                orderItems.add(existingOrderItem);
            } else {
                existingOrderItem.setQuantity(existingOrderItem.getQuantity() + cd.getQuantity());
                existingOrderItem.setPrice(existingOrderItem.getPrice() + cd.getTotalPrice(includeRemoved) * cd.getQuantity());
            }
        }

        ArrayList distinctItems = new ArrayList();
        boolean found = false;

        // Detailed courses are made distinct through equals, keeping the first of each group.
        for(CourseDelivery dc : (ArrayList<CourseDelivery>)differentItems){

            found = false;
            for(CourseDelivery d : (ArrayList<CourseDelivery>)distinctItems){

                if(d.equals(dc)){
                    found = true;
                    break;
                }
            }

            if(!found){
                distinctItems.add(dc);
            }
        }

        for(CourseDelivery dc : (ArrayList<CourseDelivery>)distinctItems){

            Tariff newItem = new Tariff();

            // The description comes from describe(context, false), while plain rows use only the
            // course name.
            newItem.setDescription(dc.describe(context, false));

            ArrayList matches = new ArrayList(differentItems);

            matches.retainAll(Collections.singletonList(dc));

            int matchCount = 0;
            for(CourseDelivery m : (ArrayList<CourseDelivery>)matches){
                matchCount += m.getQuantity();
            }

            newItem.setQuantity(matchCount);

            // The price uses the representative's total price for every match, times the summed
            // count.
            newItem.setPrice(dc.getTotalPrice(includeRemoved) * matchCount);

            orderItems.add(newItem);
        }

        return orderItems;
    }

    /**
     * Like summarizeCourses, but a course is set apart only when hasCharge finds a priced
     * ingredient. Changes without a cost are merged with the plain course under its name.
     */
    static ArrayList summarizeCoursesByCharge(Context context, ArrayList items, boolean includesRemovedIngredients){

        if(context == null || items == null)
            return new ArrayList();

        ArrayList orderItems = new ArrayList();

        ArrayList withoutChanges = new ArrayList();
        ArrayList withChanges = new ArrayList();

        boolean hasCharge;

        for(CourseDelivery cd : (ArrayList<CourseDelivery>)items){

            // Example: an added ingredient costing 0 and a removed ingredient costing 1.0 send the
            // course to withChanges only when includesRemovedIngredients is true.
            hasCharge = hasCharge(cd, includesRemovedIngredients);

            if(!hasCharge){
                withoutChanges.add(cd);
            } else {
                withChanges.add(cd);
            }
        }

        for(CourseDelivery cd : (ArrayList<CourseDelivery>)withoutChanges){

            Tariff existingOrderItem = Tariff.findByItemId(orderItems, cd.getCourseId());

            if(existingOrderItem == null){
                existingOrderItem = new Tariff();

                existingOrderItem.setItemId(cd.getCourseId());
                existingOrderItem.setQuantity(cd.getQuantity());
                existingOrderItem.setDescription(cd.getCourse().getName());
                existingOrderItem.setPrice(cd.getTotalPrice(includesRemovedIngredients) * cd.getQuantity());
                orderItems.add(existingOrderItem);
            } else {
                existingOrderItem.setQuantity(existingOrderItem.getQuantity() + cd.getQuantity());
                existingOrderItem.setPrice(existingOrderItem.getPrice() + cd.getTotalPrice(includesRemovedIngredients) * cd.getQuantity());
            }
        }

        ArrayList distinctItems = new ArrayList();

        boolean found = false;

        for(CourseDelivery cd : (ArrayList<CourseDelivery>)withChanges){

            found = false;
            for(CourseDelivery d : (ArrayList<CourseDelivery>)distinctItems){

                // Distinct courses here are chosen with hasSameContentAs. The count below still
                // gathers matches through retainAll, which relies on equals.
                if(d.hasSameContentAs(cd)){
                    found = true;
                    break;
                }
            }

            if(!found){
                distinctItems.add(cd);
            }
        }

        for(CourseDelivery cd : (ArrayList<CourseDelivery>)distinctItems){

            Tariff newItem = new Tariff();

            // Described with the flag set to true, unlike summarizeCourses, which passes
            // false.
            newItem.setDescription(cd.describe(context, true));

            ArrayList matches = new ArrayList(withChanges);

            matches.retainAll(Collections.singletonList(cd));

            int matchCount = 0;
            for(CourseDelivery m : (ArrayList<CourseDelivery>)matches){
                matchCount += m.getQuantity();
            }

            newItem.setQuantity(matchCount);

            newItem.setPrice(cd.getTotalPrice(includesRemovedIngredients) * matchCount);

            orderItems.add(newItem);
        }

        return orderItems;
    }

    // True if any added ingredient (or, optionally, removed ingredient) has a cost
    static boolean hasCharge(CourseDelivery cd, boolean includesRemovedIngredients){

        // A cost must be strictly positive to count, so ingredients costing 0 never make a charge.
        // Removed ingredients are checked only when the flag is set and no added ingredient
        // already has a charge.
        boolean hasCharge = false;

        for(Ingredient ai : (ArrayList<Ingredient>)cd.getIngredients()){
            if(ai.getCost() > 0){
                hasCharge = true;
                break;
            }
        }

        if(!hasCharge && includesRemovedIngredients){

            for(Ingredient ai : (ArrayList<Ingredient>)cd.getRemovedIngredients()){
                if(ai.getCost() > 0){
                    hasCharge = true;
                    break;
                }
            }
        }

        return hasCharge;
    }

    public static void printInvoice(Context context, Bill account, Order order, int textSize, boolean showTableName, boolean includeRemoved, int covers){

        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        if(printManager != null){

            // Before printing, this changes the caller's order: its account id is set to the
            // bill's table id and the bill is attached to it, so the adapter receives an order
            // already linked to that bill.
            order.setAccountId(account.getTableId());
            order.setAccount(account);

            // Passing null print attributes lets the system print dialog start from its defaults.
            // When getSystemService returns null, no job is queued and no error is reported.
            printManager.print(context.getString(Strings.printJobTitle), new InvoicePrintAdapter(context, order, textSize, showTableName, includeRemoved, covers), null);
        }
    }

    public static void printReceipt(Context context, Order order, int textSize, boolean showTableName){

        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        if(printManager != null){

            // Queues a job built by TicketPrintAdapter from the order, text size and table-name
            // flag, under the same job title as printInvoice.
            printManager.print(context.getString(Strings.printJobTitle), new TicketPrintAdapter(context, order, textSize, showTableName), null);
        }
    }

    public static void printReport(Context context, Order order, int textSize, boolean showTableName, boolean includeRemoved){

        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        if(printManager != null){

            // Queues a job built by ReportPrintAdapter, which also receives includeRemoved.
            printManager.print(context.getString(Strings.printJobTitle), new ReportPrintAdapter(context, order, textSize, showTableName, includeRemoved), null);
        }
    }

    public static void printOrder(Context context, Bill account, boolean coverEnabled, double coverPrice, boolean serviceEnabled, int servicePercent, int fontSize, String title, String subtitle, String phone, boolean showTableName, boolean includeRemoved){

        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        if(printManager != null){

            // Uses its own job title and gives OrderPrintAdapter the bill along with the cover and
            // service settings and the header texts, with no separate order object.
            printManager.print(context.getString(Strings.orderPrintJobTitle), new OrderPrintAdapter(context, account, coverEnabled, coverPrice, serviceEnabled, servicePercent, fontSize, title, subtitle, phone, showTableName, includeRemoved), null);
        }
    }
}
