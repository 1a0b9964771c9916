/*
 * Robolectric tests of the bar screen against the test backend. Each test seeds the menu, writes
 * an open bill whose orders hold drink deliveries, starts BeveragesActivity and waits for its
 * order cards. Helpers read cards, colours and drink rows from the views, and checks against the
 * backend look up saved delivery rows with stored. Every MediaPlayer created is recorded so the
 * tests can count sounds.
 */
package com.zallerex.ordersmanagement.Activities.Beverages;

import static com.zallerex.ordersmanagement.Activities.OpenOrders.COLA;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.PASTA;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.WATER;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.dish;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.drink;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.openBill;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.order;
import static com.zallerex.ordersmanagement.Activities.OpenOrders.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** On a bar tablet's screen, so that a selected order's drinks all show. */
@Config(qualifiers = "w1280dp-h800dp-land")
public class BeveragesActivityTest extends BackendTest {
    /**
     * Fixed ids of the bill, the two orders and their three drink deliveries, so stored rows can
     * be looked up by id after an action.
     */
    private static final String BILL = "a0000000-0000-4000-8000-000000000009";
    private static final String ORDER_A = "1000000a-0000-4000-8000-000000000001";
    private static final String ORDER_B = "1000000b-0000-4000-8000-000000000001";
    private static final String A_WATER = "3000000a-0000-4000-8000-000000000001";
    private static final String A_COLA = "3000000a-0000-4000-8000-000000000002";
    private static final String B_COLA = "3000000b-0000-4000-8000-000000000001";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener set in seed, with one entry per MediaPlayer the screen
     * creates.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void seed() throws Exception {
        OpenOrders.seedMenu(app);
        // Gives every data source a default MediaInfo, so the shadowed players accept their sound
        // and can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    private static ViewGroup cards(BeveragesActivity activity) {
        return activity.findViewById(ViewIds.flexBeverageOrders);
    }

    /**
     * Casts to ColorDrawable, so it works only while the card background is a plain colour.
     */
    private int colour(View card) {
        return ((ColorDrawable) card.findViewById(ViewIds.orderCard).getBackground()).getColor();
    }

    /** The open orders of table 4: A with water and cola, B with cola. */
    private BeveragesActivity twoOrders() throws Exception {
        // The number after each order id sets how many minutes it has been waiting: ORDER_A waits
        // 5 and ORDER_B 3, so A's card comes first.
        openBill(backend, TOKEN, BILL, 4, "Terrace",
                order(ORDER_A, 5, drink(A_WATER, WATER), drink(A_COLA, COLA)),
                order(ORDER_B, 3, drink(B_COLA, COLA)));
        BeveragesActivity activity = startSection(BeveragesActivity.class);
        waitUntil(() -> cards(activity).getChildCount() == 2);
        return activity;
    }

    /** Clicks an order's card and lets its drinks be laid out. */
    private static void select(BeveragesActivity activity, int card) {
        assertTrue(cards(activity).getChildAt(card).findViewById(ViewIds.orderCard).performClick());
        // Runs the work posted to the main looper, so the drink rows exist before a test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drink rows of the selected order, by their text. */
    private static Map<String, View> rows(BeveragesActivity activity) {
        // A LinkedHashMap keeps screen order, which the first delivery test compares; two rows
        // with the same text would collapse into one entry.
        Map<String, View> rows = new LinkedHashMap<>();
        ViewGroup list = activity.findViewById(ViewIds.lstOrderDetails);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(text(list.getChildAt(i), ViewIds.deliveryLabel), list.getChildAt(i));
        }
        return rows;
    }

    private void assertDeliveredNow(String delivery) {
        Date time = DateUtils.parseDateTime(stored(backend, BILL, "ConsegneBevanda", delivery).optString("DataConsegna"));
        // The delivery time must lie within 60000 ms, one minute, of the test clock.
        assertTrue(Math.abs(time.getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void openOrdersShowByWaitingTimeAndTheTimerAddsNewOnes() throws Exception {
        OpenOrders.setting(TOKEN, "AbilitaSuoniComandeBevande", "true");
        OpenOrders.setting(TOKEN, "VisualizzaNomiTavoli", "true");
        // Three orders hold a drink, waiting 2, 7 and 12 minutes; the 30-minute one holds only a
        // dish and gets no card.
        openBill(backend, TOKEN, "a0000000-0000-4000-8000-000000000001", 4, "Terrace",
                order("10000000-0000-4000-8000-000000000001", 2, drink("30000000-0000-4000-8000-000000000001", COLA)),
                order("10000000-0000-4000-8000-000000000002", 7, drink("30000000-0000-4000-8000-000000000002", WATER)),
                order("10000000-0000-4000-8000-000000000003", 12, drink("30000000-0000-4000-8000-000000000003", COLA)),
                order("10000000-0000-4000-8000-000000000005", 30, dish("20000000-0000-4000-8000-000000000005", PASTA, 1)));
        BeveragesActivity activity = startSection(BeveragesActivity.class);
        waitUntil(() -> cards(activity).getChildCount() == 3);

        // Longest waiting comes first: the 12-minute order is card 0 and gets the late colour, 7
        // minutes the waiting colour and 2 minutes the recent one.
        View late = cards(activity).getChildAt(0);
        // With VisualizzaNomiTavoli set, the label is the number, a dash and the table name.
        assertEquals("4 - Terrace", text(late, ViewIds.txtNumTable));
        assertEquals("12 min", text(late, ViewIds.txtElapsedTime));
        assertEquals(app.getColor(AppColors.lateCard), colour(late));
        assertEquals(app.getColor(AppColors.waitingCard), colour(cards(activity).getChildAt(1)));
        assertEquals(app.getColor(AppColors.recentCard), colour(cards(activity).getChildAt(2)));
        // The sound setting is on, so each of the three cards shown came with one player.
        assertEquals(3, sounds.size());

        openBill(backend, TOKEN, "a0000000-0000-4000-8000-000000000002", 5, "",
                order("10000000-0000-4000-8000-000000000004", 0, drink("30000000-0000-4000-8000-000000000004", WATER)));
        // Advancing the clock 35 seconds lets the refresh timer run and pick up the new bill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        waitUntil(() -> cards(activity).getChildCount() == 4);
        // Waiting 0 minutes, the new order comes last; with an empty table name the label is just
        // the number.
        assertEquals("5", text(cards(activity).getChildAt(3), ViewIds.txtNumTable));
        assertEquals(4, sounds.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one more second every player has reached END, so none is left running.
        sounds.forEach(sound -> assertEquals(ShadowMediaPlayer.State.END, sound.getState()));
    }

    @Test
    public void wholeOrderOrSelectedDrinksAreMarkedDelivered() throws Exception {
        BeveragesActivity activity = twoOrders();
        select(activity, 0);
        // The rows list Cola before Water, though the order was written with Water first.
        assertEquals(Arrays.asList("Cola", "Water"), new ArrayList<>(rows(activity).keySet()));
        ((CheckBox) rows(activity).get("Water").findViewById(ViewIds.deliveryCheckBox)).performClick();
        // The btnEvadiParziale click delivers only the checked Water row and clears the detail
        // list at once.
        assertTrue(activity.findViewById(ViewIds.btnEvadiParziale).performClick());
        assertTrue(rows(activity).isEmpty());
        // Both orders keep their cards; the first card now shows the processed indicator.
        waitUntil(() -> !stored(backend, BILL, "ConsegneBevanda", A_WATER).isNull("DataConsegna") && cards(activity).getChildCount() == 2
                && cards(activity).getChildAt(0).findViewById(ViewIds.processedIndicator).getVisibility() == View.VISIBLE);
        assertDeliveredNow(A_WATER);
        assertTrue(stored(backend, BILL, "ConsegneBevanda", A_COLA).isNull("DataConsegna"));

        select(activity, 0);
        View water = rows(activity).get("Water");
        // A delivered drink can no longer be checked or deleted.
        assertFalse(water.findViewById(ViewIds.deliveryCheckBox).isEnabled());
        assertFalse(water.findViewById(ViewIds.deleteButton).isEnabled());
        // The btnEvadiComanda click delivers the remaining Cola, removes A's card and leaves
        // ORDER_B untouched.
        assertTrue(activity.findViewById(ViewIds.btnEvadiComanda).performClick());
        waitUntil(() -> cards(activity).getChildCount() == 1);
        assertDeliveredNow(A_COLA);
        assertTrue(stored(backend, BILL, "ConsegneBevanda", B_COLA).isNull("DataConsegna"));
        // The one card left is ORDER_B, still at 3 minutes.
        assertEquals("3 min", text(cards(activity).getChildAt(0), ViewIds.txtElapsedTime));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOrderPrintsThroughThePrintService() throws Exception {
        BeveragesActivity activity = twoOrders();
        select(activity, 0);
        assertTrue(activity.findViewById(ViewIds.btnStampaComanda).performClick());
        // The texts of the last printed page must include the table label and both drinks.
        List<String> texts = ShadowPdfDocument.printedPages().get(ShadowPdfDocument.printedPages().size() - 1).texts;
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Table 4", "Water", "Cola")));

        // A preview writes the page again without a new layout; a cancelled write stops cleanly.
        assertEquals("finished", ShadowPrintManager.write(ShadowPrintManager.lastAdapter(), false));
        assertEquals(texts, ShadowPdfDocument.printedPages().get(ShadowPdfDocument.printedPages().size() - 1).texts);
        assertEquals("cancelled", ShadowPrintManager.write(ShadowPrintManager.lastAdapter(), true));
    }

    @Test
    public void aDrinkIsDeletedAfterTheConfirmation() throws Exception {
        BeveragesActivity activity = twoOrders();
        select(activity, 0);
        assertTrue(rows(activity).get("Cola").findViewById(ViewIds.deleteButton).performClick());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The delete waits on a confirmation dialog that shows the confirmDeleteBeverage message.
        assertEquals(app.getString(Strings.confirmDeleteBeverage), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !rows(activity).containsKey("Cola"));
        // Confirming removes the delivery row from the backend, so stored returns null.
        assertNull(stored(backend, BILL, "ConsegneBevanda", A_COLA));
        assertTrue(rows(activity).containsKey("Water"));
    }

    @Test
    public void theKitchenSoundSettingLeavesTheBarSilent() throws Exception {
        // Only AbilitaSuoniComandePortate is turned on, and the screen creates no player for its
        // orders.
        OpenOrders.setting(TOKEN, "AbilitaSuoniComandePortate", "true");
        twoOrders();
        assertTrue(sounds.isEmpty());
    }
}
