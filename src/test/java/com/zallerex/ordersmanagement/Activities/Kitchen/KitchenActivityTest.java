/*
 * Drives the kitchen screen against the test backend from BackendTest. Each test opens bills with
 * dishes through the OpenOrders helpers, starts KitchenActivity, and then checks the order cards,
 * the dish rows of a selected card, the stored ConsegnePortata records and the sounds played.
 * Cards load asynchronously, so tests poll with waitUntil before reading them. select must run
 * before rows, because rows reads the dish list of whichever card was clicked last. Every
 * MediaPlayer the activity creates is caught by the listener set in seed, so the size of sounds
 * counts the alert sounds of one test, and each test gets a fresh instance and list.
 */
package com.zallerex.ordersmanagement.Activities.Kitchen;

import static com.zallerex.ordersmanagement.Activities.OpenOrders.PASTA;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.STEAK;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.addCovers;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.dish;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.openBill;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.openTakeaway;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.order;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallerex.ordersmanagement.Activities.OpenOrders;
import com.zallerex.ordersmanagement.BackendTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.print.DateUtils;
import printer.ShadowPdfDocument;
import printer.ShadowPrintManager;
import res.AppColors;
import res.Strings;
import res.ViewIds;

/** On a kitchen tablet's screen, so that a selected order's dishes all show. */
@Config(qualifiers = "w1280dp-h800dp-land")
public class KitchenActivityTest extends BackendTest {
    /**
     * Ids shared by twoOrders and by the tests that look up its stored records; the A_ and B_ ids
     * are the dishes of ORDER_A and ORDER_B.
     */
    private static final String BILL = "a0000000-0000-4000-8000-000000000009";
    private static final String ORDER_A = "1000000a-0000-4000-8000-000000000001";
    private static final String ORDER_B = "1000000b-0000-4000-8000-000000000001";
    private static final String A_PASTA = "2000000a-0000-4000-8000-000000000001";
    private static final String A_STEAK = "2000000a-0000-4000-8000-000000000002";
    private static final String B_STEAK = "2000000b-0000-4000-8000-000000000001";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only by the create listener in seed, with one entry per MediaPlayer the activity
     * builds.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void seed() throws Exception {
        OpenOrders.seedMenu(app);
        // Robolectric's MediaPlayer shadow needs media info for any data source it is given;
        // answering every source with an empty MediaInfo lets the activity's players be created
        // and prepared without registering each sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    /**
     * The order of children in this container is the order the screen shows the cards in, which
     * the tests index by position.
     */
    private static ViewGroup cards(KitchenActivity activity) {
        return activity.findViewById(ViewIds.flexKitchenOrders);
    }

    /**
     * Assumes the card's background is a plain ColorDrawable; any other drawable makes the cast
     * throw and fails the test.
     */
    private int colour(View card) {
        return ((ColorDrawable) card.findViewById(ViewIds.orderCard).getBackground()).getColor();
    }

    /** The open orders of table 4: A with pasta (course 1) and steak (course 2), B with steak. */
    private KitchenActivity twoOrders() throws Exception {
        // The second argument of order is how many minutes the order has waited: ORDER_B's 3 later
        // shows as "3 min".
        openBill(backend, TOKEN, BILL, 4, "Terrace",
                order(ORDER_A, 5, dish(A_PASTA, PASTA, 1), dish(A_STEAK, STEAK, 2)),
                order(ORDER_B, 3, dish(B_STEAK, STEAK, 1)));
        KitchenActivity activity = startSection(KitchenActivity.class);
        // Polled because the cards arrive from the backend asynchronously; reading the count right
        // after start could see none.
        waitUntil(() -> cards(activity).getChildCount() == 2);
        return activity;
    }

    /** Clicks an order's card and lets its dishes be laid out. */
    private static void select(KitchenActivity activity, int card) {
        // performClick returns true only when a click listener is attached, so this also fails for
        // a card that cannot be selected, such as a paid one.
        assertTrue(cards(activity).getChildAt(card).findViewById(ViewIds.orderCard).performClick());
        // The dish list is filled through the main looper; without draining it, rows would still
        // see the previous selection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dish rows of the selected order, by their text. */
    private static Map<String, View> rows(KitchenActivity activity) {
        // Insertion order keeps the on-screen order, so keySet can be compared with an ordered
        // list; two rows with the same text collapse into the last one.
        Map<String, View> rows = new LinkedHashMap<>();
        ViewGroup list = activity.findViewById(ViewIds.lstCourseDetails);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(ViewIds.deliveryLabel);
            // Children without a delivery label are skipped rather than stored under a null key.
            if (label != null) {
                rows.put(label.getText().toString(), list.getChildAt(i));
            }
        }
        return rows;
    }

    private void assertDeliveredNow(String delivery) throws Exception {
        Date time = DateUtils.parseDateTime(stored(backend, BILL, "ConsegnePortata", delivery).getString("DataConsegna"));
        // Accepts a delivery time within a minute either side of now: a stamp 12 s old passes, one
        // from 61 s ago fails.
        assertTrue(Math.abs(time.getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void openOrdersShowByWaitingTimeAndTheTimerAddsNewOnes() throws Exception {
        // With both settings on, each new card plays a sound and the card shows the table's name
        // beside its number.
        OpenOrders.setting(TOKEN, "AbilitaSuoniComandePortate", "true");
        OpenOrders.setting(TOKEN, "VisualizzaNomiTavoli", "true");
        openBill(backend, TOKEN, "a0000000-0000-4000-8000-000000000001", 4, "Terrace",
                order("10000000-0000-4000-8000-000000000001", 2, dish("20000000-0000-4000-8000-000000000001", PASTA, 1)),
                order("10000000-0000-4000-8000-000000000002", 12, dish("20000000-0000-4000-8000-000000000002", STEAK, 2)),
                order("10000000-0000-4000-8000-000000000003", 20, dish("20000000-0000-4000-8000-000000000003", PASTA, 1)));
        KitchenActivity activity = startSection(KitchenActivity.class);
        waitUntil(() -> cards(activity).getChildCount() == 3);

        // Created last but waiting longest (20 min, against 12 and 2), this order comes first:
        // cards are sorted longest wait first and coloured late, waiting and recent in that order.
        View late = cards(activity).getChildAt(0);
        assertEquals("4 - Terrace", text(late, ViewIds.txtNumTable));
        assertEquals("20 min", text(late, ViewIds.txtElapsedTime));
        assertEquals(app.getColor(AppColors.lateCard), colour(late));
        assertEquals(app.getColor(AppColors.waitingCard), colour(cards(activity).getChildAt(1)));
        assertEquals(app.getColor(AppColors.recentCard), colour(cards(activity).getChildAt(2)));
        // One sound for each card shown when the screen first loads.
        assertEquals(3, sounds.size());

        // Opened after the screen started, so it can only appear through the periodic refresh; the
        // empty table name leaves the number alone on the card.
        openBill(backend, TOKEN, "a0000000-0000-4000-8000-000000000002", 5, "",
                order("10000000-0000-4000-8000-000000000004", 0, dish("20000000-0000-4000-8000-000000000004", STEAK, 1)));
        // Advancing the main looper's clock by 35 s runs any refresh scheduled within that span,
        // and the test expects one to fall inside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        waitUntil(() -> cards(activity).getChildCount() == 4);
        assertEquals("5", text(cards(activity).getChildAt(3), ViewIds.txtNumTable));
        // Only the new card sounds; the three already shown do not play again, giving 4 rather
        // than 7.
        assertEquals(4, sounds.size());
    }

    @Test
    public void wholeOrderOrSelectedDishesAreMarkedDelivered() throws Exception {
        KitchenActivity activity = twoOrders();
        select(activity, 0);
        // Rows come in course order, so pasta (course 1) comes before steak (course 2).
        assertEquals(Arrays.asList("Pasta", "Steak"), new ArrayList<>(rows(activity).keySet()));
        ((CheckBox) rows(activity).get("Pasta").findViewById(ViewIds.deliveryCheckBox)).performClick();
        assertTrue(activity.findViewById(ViewIds.btnEvadiParziale).performClick());
        // The partial delivery clears the dish rows at once, before the backend has answered.
        assertTrue(rows(activity).isEmpty());
        // Order A stays on screen because its steak is still open, and its processed indicator is
        // what marks it as partly delivered.
        waitUntil(() -> !stored(backend, BILL, "ConsegnePortata", A_PASTA).isNull("DataConsegna") && cards(activity).getChildCount() == 2
                && cards(activity).getChildAt(0).findViewById(ViewIds.processedIndicator).getVisibility() == View.VISIBLE);
        assertDeliveredNow(A_PASTA);
        assertTrue(stored(backend, BILL, "ConsegnePortata", A_STEAK).isNull("DataConsegna"));

        select(activity, 0);
        View pasta = rows(activity).get("Pasta");
        // An already delivered dish can neither be ticked nor deleted again.
        assertFalse(pasta.findViewById(ViewIds.deliveryCheckBox).isEnabled());
        assertFalse(pasta.findViewById(ViewIds.deleteButton).isEnabled());
        // Delivering the whole order stamps its remaining steak and removes card A, leaving only
        // B.
        assertTrue(activity.findViewById(ViewIds.btnEvadiComanda).performClick());
        waitUntil(() -> cards(activity).getChildCount() == 1);
        assertDeliveredNow(A_STEAK);
        assertTrue(stored(backend, BILL, "ConsegnePortata", B_STEAK).isNull("DataConsegna"));
        assertEquals("3 min", text(cards(activity).getChildAt(0), ViewIds.txtElapsedTime));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOrderPrintsThroughThePrintService() throws Exception {
        // Native graphics mode lets the print path actually draw the page into the PDF shadow.
        KitchenActivity activity = twoOrders();
        select(activity, 0);
        assertTrue(activity.findViewById(ViewIds.btnStampaComanda).performClick());
        // The latest page written is the one for this order; the texts list is also passed as the
        // failure message, so a mismatch shows what was printed.
        List<String> texts = ShadowPdfDocument.printedPages().get(ShadowPdfDocument.printedPages().size() - 1).texts;
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Table 4", "Exit 1", "Pasta", "Exit 2", "Steak")));

        // A preview writes the page again without a new layout; a cancelled write stops cleanly.
        assertEquals("finished", ShadowPrintManager.write(ShadowPrintManager.lastAdapter(), false));
        assertEquals(texts, ShadowPdfDocument.printedPages().get(ShadowPdfDocument.printedPages().size() - 1).texts);
        assertEquals("cancelled", ShadowPrintManager.write(ShadowPrintManager.lastAdapter(), true));
    }

    @Test
    public void aDishIsDeletedAfterTheConfirmation() throws Exception {
        KitchenActivity activity = twoOrders();
        select(activity, 0);
        assertTrue(rows(activity).get("Steak").findViewById(ViewIds.deleteButton).performClick());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(Strings.DELETE_DELIVERY_CONFIRM), shadowOf(confirm).getMessage().toString());
        // Declining the dialog must leave the steak's delivery record in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(stored(backend, BILL, "ConsegnePortata", A_STEAK));

        assertTrue(rows(activity).get("Steak").findViewById(ViewIds.deleteButton).performClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is asynchronous, so polling the rows waits until the list is rebuilt without
        // the steak.
        waitUntil(() -> !rows(activity).containsKey("Steak"));
        assertNull(stored(backend, BILL, "ConsegnePortata", A_STEAK));
        assertTrue(rows(activity).containsKey("Pasta"));
    }

    @Test
    public void cardsAndNotesTellTablesTakeawaysAndPaidOrdersApart() throws Exception {
        openBill(backend, TOKEN, BILL, 4, "Terrace", order(ORDER_A, 5, dish(A_PASTA, PASTA, 1)));
        // Two covers on the bill show in the notes once its order is selected.
        addCovers(backend, BILL, 2);
        openBill(backend, TOKEN, "a0000000-0000-4000-8000-000000000008", 6, "",
                order(ORDER_B, 4, dish(B_STEAK, STEAK, 1).put("Pagata", true)));
        // Waiting 3 min, the takeaway sorts last, after the 5-min table order and the 4-min paid
        // one, hence index 2.
        openTakeaway(backend, TOKEN, "a0000000-0000-4000-8000-000000000007", "Rossi", "Via Roma 1", "555 1234",
                order("1000000c-0000-4000-8000-000000000001", 3, dish("2000000c-0000-4000-8000-000000000001", STEAK, 1)));
        KitchenActivity activity = startSection(KitchenActivity.class);
        waitUntil(() -> cards(activity).getChildCount() == 3);
        TextView notes = activity.findViewById(ViewIds.txtOrderNotes);

        select(activity, 0);
        assertEquals(View.VISIBLE, notes.getVisibility());
        assertEquals("Covers: 2", notes.getText().toString());

        View takeaway = cards(activity).getChildAt(2);
        assertEquals("Takeaway", text(takeaway, ViewIds.txtNumTable));
        assertEquals("Rossi\nVia Roma 1", text(takeaway, ViewIds.txtTableName));
        select(activity, 2);
        assertEquals("Customer: Rossi\nAddress: Via Roma 1\nPhone: 555 1234", notes.getText().toString());
        // Selecting the takeaway gives it the selected colour and returns the first card, selected
        // before, to its waiting-time colour.
        assertEquals(app.getColor(AppColors.selectedCard), colour(takeaway));
        assertEquals(app.getColor(AppColors.recentCard), colour(cards(activity).getChildAt(0)));

        View paid = cards(activity).getChildAt(1);
        assertEquals(app.getColor(AppColors.paidCard), colour(paid));
        // A paid card hides its elapsed time and has no click listener, so it cannot be selected.
        assertEquals(View.GONE, paid.findViewById(ViewIds.txtElapsedTime).getVisibility());
        assertFalse(paid.findViewById(ViewIds.orderCard).hasOnClickListeners());
    }

    @Test
    public void theBarSoundSettingLeavesTheKitchenSilent() throws Exception {
        // Only the drinks sound setting is enabled; the dish setting stays off, so no player is
        // created on the kitchen screen.
        OpenOrders.setting(TOKEN, "AbilitaSuoniComandeBevande", "true");
        twoOrders();
        assertTrue(sounds.isEmpty());
    }
}
