/*
 * Drives the till screen, which shows open tables and takeaways as cards and settled bills in a
 * list, and opens a bill dialog for payments, discounts, deletions and printing. Before each test,
 * seed() puts the menu into the local orders database and the backend held by BackendTest. Each
 * test then builds bills through the app's own APIs, starts the screen, and checks both the views
 * and the JSON the backend stored. Loading is asynchronous, so tests wait on view states with
 * waitUntil and idle the main looper before reading list rows or dialogs.
 */
package com.zallerex.ordersmanagement.Activities.Till;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.flexbox.FlexboxLayout;
import com.zallerex.ordersmanagement.BackendTest;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.BillApi;
import app.api.SettingsApi;
import app.api.TakeawayApi;
import app.data.BeverageType;
import app.data.Bill;
import app.data.CourseDelivery;
import app.data.CourseType;
import app.data.Cover;
import app.data.Dish;
import app.data.Drink;
import app.data.DrinkDelivery;
import app.data.Order;
import app.data.Setting;
import app.data.Table;
import app.data.TakeawayOrder;
import app.orders.db.OrdersDbOps;
import printer.ShadowPdfDocument;
import printer.ShadowPrintManager;
import res.Strings;
import res.ViewIds;

/** The till runs on a tablet: on a phone-sized screen the bill dialog's lists get no room. */
@Config(qualifiers = "w600dp-h960dp")
public class TillActivityTest extends BackendTest {
    /**
     * The fragment tag under which the bill dialog is looked up; a null lookup means the dialog is
     * closed.
     */
    private static final String BILL_DIALOG = "MostraContoDialogFragment";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The menu (pasta 8.00, water 2.50) here and on the backend, table 4 "Terrace" on the backend,
     * covers at 2.00 and 10% service.
     */
    @Before
    public void seed() throws Exception {
        // Course and beverage types go only into the local database, while the dish and drink are
        // stored both locally and on the backend. The table exists only on the backend.
        JSONObject first = record("type-first").put("Descrizione", "First courses");
        OrdersDbOps.insert(app, CourseType.fromJson(first));
        JSONObject soft = record("type-soft").put("Descrizione", "Soft drinks");
        OrdersDbOps.insert(app, BeverageType.fromJson(soft));
        JSONObject pasta = item("dish-pasta", "Pasta", 8.0).put("IdTipoPortata", "type-first");
        backend.kind("portata").put("dish-pasta", pasta);
        OrdersDbOps.insert(app, Dish.fromJson(pasta));
        JSONObject water = item("drink-water", "Water", 2.5).put("IdTipoBevanda", "type-soft");
        backend.kind("bevanda").put("drink-water", water);
        OrdersDbOps.insert(app, Drink.fromJson(water));
        backend.kind("tavolo").put("table-4", record("table-4").put("Nome", "Terrace").put("NumeroTavolo", 4).put("Attivo", true));
        settings("CopertoServizio", "true|true|2,0|10");
    }

    /** Sets the account's settings through the app's settings API: name, value, name, value, ... */
    private static void settings(String... values) {
        // All settings are fetched, the named ones are changed in place, and the whole list is
        // saved back in one call. An odd number of arguments would throw on values[i + 1].
        ArrayList<Setting> settings = SettingsApi.getSettings(TOKEN);
        for (int i = 0; i < values.length; i += 2) {
            Setting.findByName(settings, values[i]).setValue(values[i + 1]);
        }
        SettingsApi.saveSettings(settings);
    }

    /** An open bill with one order (a pasta per course Id, a water per drink Id) and its covers. */
    private static Bill bill(String id, String tableId, String[] courses, String[] drinks, int covers) {
        // Every course Id becomes a delivery of the pasta and every drink Id a delivery of the
        // water, all in one order whose account Id is the bill's Id. Covers get Ids built from the
        // bill Id and an index, such as bill-4-cover-0.
        Bill bill = new Bill();
        bill.setId(id);
        bill.setTableId(tableId);
        bill.setUserId(TOKEN);
        Order order = new Order();
        order.setId(id + "-order");
        order.setAccountId(id);
        order.setUserId(TOKEN);
        for (String course : courses) {
            CourseDelivery delivery = new CourseDelivery();
            delivery.setId(course);
            delivery.setCourseId("dish-pasta");
            order.getCourseDeliveries().add(delivery);
        }
        for (String drink : drinks) {
            DrinkDelivery delivery = new DrinkDelivery();
            delivery.setId(drink);
            delivery.setDrinkId("drink-water");
            order.getDrinkDeliveries().add(delivery);
        }
        bill.getOrders().add(order);
        for (int i = 0; i < covers; i++) {
            Cover cover = new Cover();
            cover.setId(id + "-cover-" + i);
            bill.getCovers().add(cover);
        }
        return bill;
    }

    /** The usual open bill of table 4: a pasta, a water and two covers (15.55 with service and covers). */
    private static void tableBill() {
        // 15.55 is 8.00 + 2.50 = 10.50 for the items, plus 1.05 of 10% service on them, plus 2 ×
        // 2.00 for the covers.
        assertNotNull(BillApi.addBillTables(bill("bill-4", "table-4", new String[] { "c1" }, new String[] { "w1" }, 2)));
    }

    /** A takeaway for 20:30 with a pasta; its bill's Id is the takeaway's with "-bill". */
    private static void takeaway(String id, String name) {
        // The bill has no table, no drinks and no covers, so its total is the pasta alone, 8.00.
        // Its course delivery Id is the takeaway Id plus "-c".
        TakeawayOrder takeaway = new TakeawayOrder();
        takeaway.setId(id);
        takeaway.setUserId(TOKEN);
        takeaway.setRecipientName(name);
        takeaway.setTime("20:30");
        takeaway.setPhone("555 0101");
        takeaway.setAddress("Via Roma 1");
        takeaway.setAccount(bill(id + "-bill", null, new String[] { id + "-c" }, new String[0], 0));
        assertNotNull(TakeawayApi.addTakeawayTables(takeaway));
    }

    /**
     * The bill as the backend stored it, under the "conto" kind.
     */
    private JSONObject stored(String billId) {
        return backend.kind("conto").get(billId);
    }

    /** The delivery with that Id on the stored bill, or null. */
    private JSONObject delivery(String billId, String list, String id) throws Exception {
        // Looks only at the first order of the bill, the single one bill() creates, and compares
        // Ids one by one.
        JSONArray deliveries = stored(billId).getJSONArray("Comande").getJSONObject(0).getJSONArray(list);
        for (int i = 0; i < deliveries.length(); i++) {
            if (id.equals(deliveries.getJSONObject(i).getString("Id"))) {
                return deliveries.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Counts the covers flagged Pagato on the stored bill.
     */
    private int paidCovers(String billId) throws Exception {
        JSONArray covers = stored(billId).getJSONArray("Coperti");
        int paid = 0;
        for (int i = 0; i < covers.length(); i++) {
            paid += covers.getJSONObject(i).getBoolean("Pagato") ? 1 : 0;
        }
        return paid;
    }

    private static FlexboxLayout cards(TillActivity activity) {
        return activity.findViewById(ViewIds.tableSummaryFlexbox);
    }

    /** A row of a list as shown. */
    private static View row(View root, int list, int position) {
        // Idling first lets the list lay out its rows. getChildAt counts shown children, so
        // positions are those on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) root.findViewById(list)).getChildAt(position);
    }

    /** The settled list's row of the bill with that name (after the date and a tab), or null. */
    private static View settledRow(TillActivity activity, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(ViewIds.tillItemsList);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The label begins with the date and ends with a tab and the bill's name, so matching
            // the end finds the bill whatever its date.
            if (text(list.getChildAt(i), ViewIds.tillRowLabel).endsWith("\t" + name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int settledCount(TillActivity activity) {
        ListView list = activity.findViewById(ViewIds.tillItemsList);
        // Answers -1 while the list has no adapter, so waiting for 0 tells a loaded empty list
        // from one not loaded yet.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static DialogFragment billDialog(TillActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BILL_DIALOG);
    }

    /** Taps the card at that index and waits for the bill dialog; answers the dialog's view. */
    private static View openBill(TillActivity activity, int card) {
        // The cards load asynchronously, so this waits for enough of them first. The returned
        // decor view lets findViewById search the dialog's own views.
        waitUntil(() -> cards(activity).getChildCount() > card);
        assertTrue(cards(activity).getChildAt(card).performClick());
        waitUntil(() -> billDialog(activity) != null);
        return billDialog(activity).getDialog().getWindow().getDecorView();
    }

    /**
     * bill-paid is settled, so it shows only in the settled list, as Table 4. The open table and
     * Rossi's takeaway get the two cards.
     */
    @Test
    public void tillShowsSettledBillsAndOpenTablesAndTakeawaysRefreshedOnItsTimer() throws Exception {
        tableBill();
        takeaway("ticket-rossi", "Rossi");
        // A takeaway with the all-zero placeholder Id is no takeaway: it gets no card.
        takeaway("00000000-0000-0000-0000-000000000000", "Nobody");
        assertNotNull(BillApi.addBillTables(bill("bill-paid", "table-4", new String[0], new String[] { "w2" }, 0)));
        BillApi.settleBillAmount("bill-paid", 2.5, new Date());

        TillActivity activity = startSection(TillActivity.class);
        waitUntil(() -> cards(activity).getChildCount() == 2);
        View table = cards(activity).getChildAt(0);
        assertEquals("4", text(table, ViewIds.tableLabel));
        assertEquals("15.55 €", text(table, ViewIds.billLabel));
        assertEquals("2 covers", text(table, ViewIds.coversLabel));
        View ticket = cards(activity).getChildAt(1);
        assertEquals(app.getString(Strings.takeawayLabel), text(ticket, ViewIds.tableLabel));
        assertEquals("Rossi", text(ticket, ViewIds.billLabel));
        assertTrue(shown(activity, ViewIds.tillOrdersLayout));
        assertEquals(1, settledCount(activity));
        // The date part of the till's format is the text before its first space, which is how the
        // settled row's label begins.
        String today = new SimpleDateFormat(app.getString(Strings.tillDateFormat).split(" ")[0]).format(new Date());
        assertTrue(text(settledRow(activity, "Table 4"), ViewIds.tillRowLabel).startsWith(today + " "));

        takeaway("ticket-bianchi", "Bianchi");
        // 34 seconds of idle time bring no new card, but one more second does, so the refresh
        // timer fires after 34 and by 35 seconds. The third card still waits on the asynchronous
        // fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(34));
        assertEquals(2, cards(activity).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> cards(activity).getChildCount() == 3);
    }

    @Test
    public void billDialogShowsATablesAndATakeawaysBill() throws Exception {
        // Covers at 2.20: 10.50 + 1.05 + 4.40 adds up to 15.950000000000001 in doubles.
        settings("CopertoServizio", "true|true|2,2|10");
        tableBill();
        takeaway("ticket-rossi", "Rossi");
        TillActivity activity = startSection(TillActivity.class);

        View bill = openBill(activity, 0);
        assertEquals("Table 4", text(bill, ViewIds.titleText));
        assertTrue(text(row(bill, ViewIds.coursesList, 0), ViewIds.deliveryLabel).contains("Pasta"));
        assertTrue(text(row(bill, ViewIds.drinksList, 0), ViewIds.deliveryLabel).contains("Water"));
        // Service is 10% of the 10.50 of items only; the covers carry none. The shown total prints
        // the double sum to two decimals.
        assertEquals("Service 1.05 €", text(bill, ViewIds.serviceChargeText));
        assertEquals("Covers: 2", text(bill, ViewIds.coversCountText));
        assertEquals("Paid covers: x0 0.0 €", text(bill, ViewIds.paidCoversText));
        assertFalse(shown(bill, ViewIds.discountText));
        assertEquals("Total: 15.95 €", text(bill, ViewIds.grandTotalText));
        assertEquals("Remaining: 15.95 €", text(bill, ViewIds.remainingTotalText));
        // The fragment is removed only once the main looper runs.
        click(bill, ViewIds.closeButton);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(billDialog(activity));

        // A takeaway's dialog has no selection boxes, no cover or service sections and no partial
        // payment. Its total is the pasta's 8.0, with no service.
        View ticket = openBill(activity, 1);
        assertEquals("Takeaway Rossi", text(ticket, ViewIds.titleText));
        assertTrue(text(row(ticket, ViewIds.coursesList, 0), ViewIds.deliveryLabel).contains("Pasta"));
        assertFalse(shown(row(ticket, ViewIds.coursesList, 0), ViewIds.deliveryCheckBox));
        assertFalse(shown(ticket, ViewIds.coverSection));
        assertFalse(shown(ticket, ViewIds.serviceSection));
        assertFalse(shown(ticket, ViewIds.payPartialButton));
        assertEquals("Total: 8.0 €", text(ticket, ViewIds.grandTotalText));
        assertEquals("Remaining: 8.0 €", text(ticket, ViewIds.remainingTotalText));
    }

    @Test
    public void payAllSettlesTheBillWhichLeavesTheOpenCardsForTheSettledList() throws Exception {
        tableBill();
        takeaway("ticket-rossi", "Rossi");
        TillActivity activity = startSection(TillActivity.class);
        View bill = openBill(activity, 0);
        assertEquals(0, settledCount(activity));

        // Paying all stamps DataSaldato and records the full 15.55 as Incasso. It also closes the
        // dialog and moves the bill from the cards to the settled list.
        click(bill, ViewIds.payAllButton);
        waitUntil(() -> cards(activity).getChildCount() == 1);
        assertFalse(stored("bill-4").isNull("DataSaldato"));
        assertEquals(15.55, stored("bill-4").getDouble("Incasso"), 0.001);
        assertEquals(1, settledCount(activity));
        assertNull(billDialog(activity));

        // A takeaway is settled without service.
        click(openBill(activity, 0), ViewIds.payAllButton);
        // With the table settled the takeaway is card 0, and paying it leaves no cards; its 8.0 is
        // the pasta alone.
        waitUntil(() -> cards(activity).getChildCount() == 0);
        assertEquals(8.0, stored("ticket-rossi-bill").getDouble("Incasso"), 0.001);
    }

    @Test
    public void payPartMarksTheSelectedItemsAndCoversPaidAndLeavesTheRestOpen() throws Exception {
        tableBill();
        TillActivity activity = startSection(TillActivity.class);
        View bill = openBill(activity, 0);

        // Ticking the pasta selects 8.00 plus its 10% service, 8.8, leaving 15.55 − 8.8 = 6.75.
        // One cover adds 2.00 without service, leaving 4.75.
        row(bill, ViewIds.coursesList, 0).findViewById(ViewIds.deliveryCheckBox).performClick();
        assertEquals("Selected: 8.8 €", text(bill, ViewIds.selectionText));
        assertEquals("Remaining: 6.75 €", text(bill, ViewIds.remainingTotalText));
        click(bill, ViewIds.coverIncrementButton);
        assertEquals("1", text(bill, ViewIds.selectedCoversText));
        assertEquals("Remaining: 4.75 €", text(bill, ViewIds.remainingTotalText));

        // A partial payment marks only the ticked delivery and the chosen number of covers as paid
        // and leaves DataSaldato null. The card then shows the remaining 4.75.
        click(bill, ViewIds.payPartialButton);
        waitUntil(() -> billDialog(activity) == null);
        assertTrue(delivery("bill-4", "ConsegnePortata", "c1").getBoolean("Pagata"));
        assertFalse(delivery("bill-4", "ConsegneBevanda", "w1").getBoolean("Pagata"));
        assertEquals(1, paidCovers("bill-4"));
        assertTrue(stored("bill-4").isNull("DataSaldato"));
        waitUntil(() -> "4.75 €".equals(text(cards(activity).getChildAt(0), ViewIds.billLabel)));
    }

    /** Opens the discount dialog from the bill dialog, types the amount and confirms. */
    private static void discount(TillActivity activity, View bill, String amount, boolean percentage) {
        // The percentage box is ticked before typing, and its label appearing confirms that the
        // tick took effect.
        click(bill, ViewIds.discountButton);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ScontoDialogFragment")).getDialog();
        View view = dialog.getWindow().getDecorView();
        if (percentage) {
            click(view, ViewIds.percentageCheckBox);
            assertTrue(shown(view, ViewIds.percentageLabel));
        }
        type(view, ViewIds.discountInput, amount);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void discountByAmountOrPercentageIsAddedAndRemoved() throws Exception {
        tableBill();
        TillActivity activity = startSection(TillActivity.class);
        View bill = openBill(activity, 0);
        String remove = app.getString(Strings.removeDiscount);

        // A fixed 5 is stored as Sconto and cuts the remaining 15.55 to 10.55. The button
        // switching to the remove label marks the save as done.
        discount(activity, bill, "5", false);
        waitUntil(() -> text(bill, ViewIds.discountButton).equals(remove));
        assertEquals("Discount -5.0 €", text(bill, ViewIds.discountText));
        assertEquals("Remaining: 10.55 €", text(bill, ViewIds.remainingTotalText));
        assertEquals(5.0, stored("bill-4").getDouble("Sconto"), 0.001);

        // While a discount exists the same button removes it, and the stored bill then lacks the
        // Sconto key entirely.
        click(bill, ViewIds.discountButton);
        waitUntil(() -> text(bill, ViewIds.discountButton).equals(app.getString(Strings.addDiscount)));
        assertFalse(shown(bill, ViewIds.discountText));
        assertFalse(stored("bill-4").has("Sconto"));

        // 150% is refused with a toast and the button stays enabled, so nothing is pending.
        discount(activity, bill, "150", true);
        assertEquals(app.getString(Strings.invalidPercentage), ShadowToast.getTextOfLatestToast());
        assertTrue(bill.findViewById(ViewIds.discountButton).isEnabled());

        // 10% of the items (10.50) and covers (4.00) with the service on them: 15.95.
        discount(activity, bill, "10", true);
        // 10% of 15.95 is 1.595, stored as 1.6, and the remaining 15.55 − 1.6 is 13.95.
        waitUntil(() -> text(bill, ViewIds.discountButton).equals(remove));
        assertEquals(1.6, stored("bill-4").getDouble("Sconto"), 0.001);
        assertEquals("Remaining: 13.95 €", text(bill, ViewIds.remainingTotalText));
    }

    @Test
    public void anItemIsDeletedFromTheBillAfterTheConfirmation() throws Exception {
        tableBill();
        TillActivity activity = startSection(TillActivity.class);
        View bill = openBill(activity, 0);

        // Deleting asks for confirmation first, and the negative button leaves the water on the
        // stored bill.
        click(row(bill, ViewIds.drinksList, 0), ViewIds.deleteButton);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(Strings.confirmDeleteBeverage), shadowOf(confirm).getMessage().toString());
        assertTrue(confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(delivery("bill-4", "ConsegneBevanda", "w1"));

        click(row(bill, ViewIds.drinksList, 0), ViewIds.deleteButton);
        assertTrue(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // Removing the water takes off 2.50 and its 0.25 of service, so the total drops from 15.55
        // to 12.8. The now-empty drinks list is hidden.
        waitUntil(() -> text(bill, ViewIds.grandTotalText).equals("Total: 12.8 €"));
        assertNull(delivery("bill-4", "ConsegneBevanda", "w1"));
        assertNotNull(delivery("bill-4", "ConsegnePortata", "c1"));
        assertFalse(shown(bill, ViewIds.drinksList));
    }

    @Test
    public void whatTheBackendFailsToRecordIsNotShownAsDone() throws Exception {
        tableBill();
        TillActivity activity = startSection(TillActivity.class);
        View bill = openBill(activity, 0);
        // From here on every request fails, while the dialog is already open.
        backend.stop();

        for (int list : new int[] { ViewIds.drinksList, ViewIds.coursesList }) {
            click(row(bill, list, 0), ViewIds.deleteButton);
            assertTrue(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        }
        discount(activity, bill, "5", false);
        // The button comes back enabled once the failed discount request ends, and no discount
        // text is shown.
        waitUntil(() -> bill.findViewById(ViewIds.discountButton).isEnabled());
        assertFalse(shown(bill, ViewIds.discountText));

        // The failed deletions and discount showed no toast, so the first toast counted is
        // payAll's and the second is payPartial's.
        click(bill, ViewIds.payAllButton);
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        click(bill, ViewIds.payPartialButton);
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(Strings.paymentNotSaved), ShadowToast.getTextOfLatestToast());
        // The dialog stays open and the totals still count both items, 15.55, since nothing was
        // removed or paid.
        assertNotNull(billDialog(activity));
        assertEquals("Total: 15.55 €", text(bill, ViewIds.grandTotalText));
        assertEquals("Remaining: 15.55 €", text(bill, ViewIds.remainingTotalText));
    }

    /**
     * The selected cover count survives recreateSection, and the bill dialog comes back without
     * being reopened.
     */
    @Test
    public void theSelectedCoversOutliveTurningTheDeviceAndArePaid() throws Exception {
        tableBill();
        click(openBill(startSection(TillActivity.class), 0), ViewIds.coverIncrementButton);

        TillActivity activity = recreateSection();
        waitUntil(() -> billDialog(activity) != null);
        View bill = billDialog(activity).getDialog().getWindow().getDecorView();
        assertEquals("1", text(bill, ViewIds.selectedCoversText));
        click(bill, ViewIds.payPartialButton);
        waitUntil(() -> billDialog(activity) == null);
        assertEquals(1, paidCovers("bill-4"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBillIsPrinted() throws Exception {
        settings("NomeAttivita", "Trattoria", "IndirizzoAttivita", "Via Verdi 2", "TelefonoAttivita", "555 0100",
                "CopertoServizio", "true|true|2,2|10");
        tableBill();
        takeaway("ticket-rossi", "Rossi");
        TillActivity activity = startSection(TillActivity.class);
        int before = ShadowPdfDocument.printedPages().size();

        // The confirm button prints one page through the PDF shadow, which records the job title,
        // a PNG file of the page and its texts.
        click(openBill(activity, 0), ViewIds.confirmButton);
        List<ShadowPdfDocument.PrintedPage> pages = ShadowPdfDocument.printedPages();
        assertEquals(before + 1, pages.size());
        ShadowPdfDocument.PrintedPage page = pages.get(before);
        assertEquals(app.getString(Strings.orderPrintJobTitle), page.job);
        assertTrue(page.png.isFile());
        // Label and amount are separated by tabs; service 1.05 and two covers at 4.40 bring the
        // total to 15.95.
        assertTrue(page.texts.containsAll(List.of("Trattoria", "Via Verdi 2", "Table 4", "Pasta", "8.00 €", "Water", "2.50 €",
                "Service\t\t\t\t1.05 €", "Covers\t\tx2\t\t4.40 €", "Total: 15.95 €")));
        click(billDialog(activity).getDialog().getWindow().getDecorView(), ViewIds.closeButton);
        shadowOf(Looper.getMainLooper()).idle();

        // A takeaway's page shows the time, name, phone and address in place of a table.
        click(openBill(activity, 1), ViewIds.confirmButton);
        List<String> ticket = ShadowPdfDocument.printedPages().get(before + 1).texts;
        assertTrue(ticket.containsAll(List.of("Takeaway at 20:30", "Name: Rossi", "Phone: 555 0101", "Address: Via Roma 1",
                "Pasta", "Total: 8.00 €")));
        // A preview writes the bill again without a new layout: the same items and total.
        assertEquals("finished", ShadowPrintManager.write(ShadowPrintManager.lastAdapter(), false));
        // Writing again adds a further page with the same items and total. With the flag true, the
        // shadow reports the write as cancelled.
        assertTrue(ShadowPdfDocument.printedPages().get(before + 2).texts.containsAll(List.of("Pasta", "Total: 8.00 €")));
        assertEquals("cancelled", ShadowPrintManager.write(ShadowPrintManager.lastAdapter(), true));
    }

    @Test
    public void aSettledBillIsRestored() throws Exception {
        // bill-paid is settled at 8.8, its pasta with service, so both bills start in the settled
        // list and no card shows.
        assertNotNull(BillApi.addBillTables(bill("bill-paid", "table-4", new String[] { "c1" }, new String[0], 0)));
        BillApi.settleBillAmount("bill-paid", 8.8, new Date());
        takeaway("ticket-rossi", "Rossi");
        BillApi.settleBillAmount("ticket-rossi-bill", 8.0, new Date());
        TillActivity activity = startSection(TillActivity.class);
        waitUntil(() -> settledCount(activity) == 2);
        assertEquals(0, cards(activity).getChildCount());

        // Restoring clears DataSaldato, brings back the table's card at 8.8 and removes its
        // settled row.
        click(settledRow(activity, "Table 4"), ViewIds.tillRowButton);
        waitUntil(() -> cards(activity).getChildCount() == 1);
        assertTrue(stored("bill-paid").isNull("DataSaldato"));
        assertEquals("8.8 €", text(cards(activity).getChildAt(0), ViewIds.billLabel));
        assertEquals(1, settledCount(activity));

        // A takeaway's bill has no table: the row restores the bill itself.
        click(settledRow(activity, "Takeaway Rossi"), ViewIds.tillRowButton);
        // With no settled bills left, the settled section is hidden.
        waitUntil(() -> cards(activity).getChildCount() == 2);
        assertTrue(stored("ticket-rossi-bill").isNull("DataSaldato"));
        assertEquals(0, settledCount(activity));
        assertFalse(shown(activity, ViewIds.tillOrdersLayout));
    }

    @Test
    public void payPartWithEverythingSelectedSettlesTheWholeBill() throws Exception {
        tableBill();
        TillActivity activity = startSection(TillActivity.class);
        View bill = openBill(activity, 0);

        // Ticking both items and both covers leaves 0.0, so the partial payment settles the bill
        // like payAll, with the full 15.55 as Incasso.
        row(bill, ViewIds.coursesList, 0).findViewById(ViewIds.deliveryCheckBox).performClick();
        row(bill, ViewIds.drinksList, 0).findViewById(ViewIds.deliveryCheckBox).performClick();
        click(bill, ViewIds.coverIncrementButton);
        click(bill, ViewIds.coverIncrementButton);
        assertEquals("Remaining: 0.0 €", text(bill, ViewIds.remainingTotalText));

        click(bill, ViewIds.payPartialButton);
        waitUntil(() -> cards(activity).getChildCount() == 0);
        assertFalse(stored("bill-4").isNull("DataSaldato"));
        assertEquals(15.55, stored("bill-4").getDouble("Incasso"), 0.001);
    }

    @Test
    public void aPartPaidBillLocksItsPaidItemsAndOffersOnlyItsUnpaidCovers() throws Exception {
        tableBill();
        // The stored JSON is changed directly on the backend, marking the pasta and the first
        // cover paid before the screen loads.
        delivery("bill-4", "ConsegnePortata", "c1").put("Pagata", true);
        stored("bill-4").getJSONArray("Coperti").getJSONObject(0).put("Pagato", true);
        TillActivity activity = startSection(TillActivity.class);
        View bill = openBill(activity, 0);

        View paid = row(bill, ViewIds.coursesList, 0);
        // Paid rows can be neither unticked nor deleted, while unpaid rows stay selectable.
        assertFalse(paid.findViewById(ViewIds.deliveryCheckBox).isEnabled());
        assertFalse(paid.findViewById(ViewIds.deleteButton).isEnabled());
        assertTrue(row(bill, ViewIds.drinksList, 0).findViewById(ViewIds.deliveryCheckBox).isEnabled());
        // Paid is the pasta with service, 8.8, plus one cover, 2.0, giving 10.8. Remaining is
        // 15.55 − 10.8 = 4.75.
        assertEquals("Paid covers: x1 2.0 €", text(bill, ViewIds.paidCoversText));
        assertEquals("Paid: 10.8 €", text(bill, ViewIds.paidTotalText));
        assertEquals("Remaining: 4.75 €", text(bill, ViewIds.remainingTotalText));

        // Only one cover is unpaid, so two increments stop at 1 and remaining falls by 2.00 to
        // 2.75. Two decrements stop at 0.
        click(bill, ViewIds.coverIncrementButton);
        click(bill, ViewIds.coverIncrementButton);
        assertEquals("1", text(bill, ViewIds.selectedCoversText));
        assertEquals("Remaining: 2.75 €", text(bill, ViewIds.remainingTotalText));
        click(bill, ViewIds.coverDecrementButton);
        click(bill, ViewIds.coverDecrementButton);
        assertEquals("0", text(bill, ViewIds.selectedCoversText));
        assertEquals("Remaining: 4.75 €", text(bill, ViewIds.remainingTotalText));
    }

    @Test
    public void settingsShowTableNamesAndLeaveOutCoversAndService() throws Exception {
        // Covers and service are turned off and table names on. With the table also stored
        // locally, its name follows the number on the card and in the title.
        settings("CopertoServizio", "false|false|0,0|0", "VisualizzaNomiTavoli", "true");
        OrdersDbOps.insert(app, Table.fromJson(backend.kind("tavolo").get("table-4")));
        tableBill();
        TillActivity activity = startSection(TillActivity.class);
        waitUntil(() -> cards(activity).getChildCount() == 1);
        assertEquals("4 - Terrace", text(cards(activity).getChildAt(0), ViewIds.tableLabel));
        // Without service or covers, the bill is just the items, 10.5.
        assertEquals("10.5 €", text(cards(activity).getChildAt(0), ViewIds.billLabel));

        View bill = openBill(activity, 0);
        assertEquals("Table 4 - Terrace", text(bill, ViewIds.titleText));
        assertFalse(shown(bill, ViewIds.coverSection));
        assertFalse(shown(bill, ViewIds.serviceSection));
        assertEquals("Total: 10.5 €", text(bill, ViewIds.grandTotalText));
        assertEquals("Remaining: 10.5 €", text(bill, ViewIds.remainingTotalText));
    }

    @Test
    public void theRefreshStopsWhileTheTillIsPausedAndStartsAgainOnResume() throws Exception {
        TillActivity activity = startSection(TillActivity.class);
        waitUntil(() -> settledCount(activity) == 0);
        assertFalse(shown(activity, ViewIds.tillOrdersLayout));
        assertEquals(0, cards(activity).getChildCount());

        // While paused, 70 seconds of timer time pass without a card. The real half-second sleep
        // and the extra idle give any load already begun time to land, so zero cards means no
        // refresh ran.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        tableBill();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cards(activity).getChildCount());

        // Resuming starts the refresh again, and the card of the bill added while paused appears.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        waitUntil(() -> cards(activity).getChildCount() == 1);
    }
}
