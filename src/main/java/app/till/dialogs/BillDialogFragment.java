/*
 * Shows one bill in a full-screen dialog: its drink and course deliveries; its grand, paid,
 * selected and remaining totals; and buttons to print, pay everything, pay a selection of items
 * and covers, or add and remove a discount. onCreateDialog restores settings from the saved bundle
 * and the bill from BillViewModel, inflates the layout, wires the buttons and calls refreshTotals,
 * which fills the labels and then the lists. The cover buttons, addToSelection and computeTotal
 * share coversSelected, coverResidue and selectionTotal, and computeTotal derives the remaining
 * amount shown after each change. Discounts and payments run as tasks through TaskRunner with this
 * fragment passed in, and onPaymentUpdated and onPaymentDone refresh or close the dialog.
 */
package app.till.dialogs;

import app.adapter.BeverageDeliveryAdapter;
import app.adapter.CourseDeliveryAdapter;
import app.async.TaskRunner;
import app.data.Bill;
import app.data.Cover;
import app.data.Order;
import app.print.FormViews;
import app.print.PrintHelper;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;
import app.sorting.ItemNameComparator;
import app.sorting.RowComparator;
import app.tasks.SettleBillTask;
import app.tasks.SetDiscountTask;
import app.tasks.UpdateOrderTotalTask;
import app.viewmodel.BillViewModel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.zallerex.ordersmanagement.Activities.Till.TillActivity;

import java.util.ArrayList;
import java.util.Collections;

public class BillDialogFragment extends DialogFragment {
    BillViewModel viewModel;
    public Bill bill;
    /**
     * The boxed settings start as null and are filled only from a saved bundle, so on first
     * creation the code that creates this fragment must assign them. computeTotal, refreshTotals
     * and onSaveInstanceState unbox them and would throw NullPointerException on null.
     */
    public Boolean coverActive = null;
    public Double coverCost = null;
    public Boolean serviceActive = null;
    public Integer servicePercent = null;
    public String businessName;
    public String businessAddress;
    public String businessPhone;
    /**
     * Passed to every bill total call, to printing and to the payment task, and set as withTax on
     * the course adapter.
     */
    public boolean ingredientCostScale;
    public boolean showTableNames;
    View rootView;
    public Integer textSize = null;
    /**
     * Recounted from the bill's covers in each refreshTotals; coversPaid is recounted only in the
     * branch for active, present covers.
     */
    private int coversCount = 0;
    private int coversPaid = 0;
    /**
     * Unpaid covers picked for partial payment; the cover buttons keep it between 0 and
     * coversCount - coversPaid.
     */
    private int coversSelected = 0;
    /**
     * Value of the unpaid covers not selected; recomputed in refreshTotals and moved by coverCost
     * on each cover click.
     */
    private double coverResidue;
    /**
     * Amount picked for partial payment: covers from the cover buttons plus items, with service,
     * from addToSelection.
     */
    private double selectionTotal;

    /** Amount still due: unpaid items with service and unselected covers, minus the discount, never below zero. */
    private double computeTotal() {
        // Example: unpaid 50 with 10% service is 55; 4 covers at 2 with 1 paid and 1 selected add
        // 4, making 59; a discount of 5 leaves 54.
        double total = bill.getUnpaidTotal(ingredientCostScale);

        if (serviceActive) {
            double serviceAmount = total * servicePercent / 100;
            total += serviceAmount;
        }

        if (coverActive) {
            int remainingCovers = coversCount - coversPaid - coversSelected;
            total += remainingCovers * coverCost;
        }

        double discount = (bill.getDiscount() != null) ? bill.getDiscount() : 0.0;
        total -= discount;

        if (total < 0) {
            total = 0.0;
        }

        // Rounding to cents, together with the clamp above, makes an exact 0.0 possible, and
        // onPayPartialClicked tests for that value.
        total = Math.round(total * 100) / 100.0;
        return total;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onConfirmClicked(View view) {
        // Prints with the current settings and changes no dialog state.
        PrintHelper.printOrder(getContext(), bill, coverActive, coverCost, serviceActive, servicePercent, textSize, businessName, businessAddress, businessPhone, showTableNames, ingredientCostScale);
    }

    private void onDiscountClicked(Button button, View view) {
        // An existing discount is removed at once by sending null. The button stays disabled until
        // onPaymentUpdated enables it again, so no second request can start meanwhile.
        if (bill.getDiscount() != null) {
            button.setEnabled(false);
            SetDiscountTask task = new SetDiscountTask(this, bill.getId(), null);
            new TaskRunner(task).execute();
        } else {
            // Without a discount the entry dialog opens and keeps this fragment so that it can
            // call applyDiscount on confirm.
            DiscountDialogFragment discountDialog = new DiscountDialogFragment();
            discountDialog.billDialog = this;
            discountDialog.show(getActivity().getSupportFragmentManager(), "ScontoDialogFragment");
        }
    }

    private void onCoverDecrement(View view, View v) {
        TextView selectedLabel = view.findViewById(ViewIds.selectedCoversText);
        // The guard keeps the count at zero or above. One cover moves from the selection back to
        // the residue, so the selection falls by coverCost and the residue and remaining total
        // rise by it; for example, 2 selected at 2.50 become 1, with 2.50 more remaining.
        if (coversSelected > 0) {
            coversSelected--;
            coverResidue += coverCost;
            FormViews.setLabelText(
                    view.findViewById(ViewIds.coverResidueText),
                    getString(Strings.remainingLabel) + coverResidue + getString(Strings.currencySuffix)
            );
            FormViews.setLabelText(selectedLabel, String.valueOf(coversSelected));
            selectionTotal -= coverCost;
            FormViews.setLabelText(
                    view.findViewById(ViewIds.selectionText),
                    getString(Strings.selectionLabel) + selectionTotal + getString(Strings.currencySuffix)
            );
            FormViews.setLabelText(
                    view.findViewById(ViewIds.remainingTotalText),
                    getString(Strings.remainingLabel) + computeTotal() + getString(Strings.currencySuffix)
            );
        }
    }

    private void onCoverIncrement(View view, View v) {
        TextView selectedLabel = view.findViewById(ViewIds.selectedCoversText);
        // Capped at the unpaid covers. Each step mirrors onCoverDecrement, and computeTotal drops
        // by coverCost because the selected cover no longer counts as remaining.
        if (coversSelected < coversCount - coversPaid) {
            coversSelected++;
            coverResidue -= coverCost;
            FormViews.setLabelText(
                    view.findViewById(ViewIds.coverResidueText),
                    getString(Strings.remainingLabel) + coverResidue + getString(Strings.currencySuffix)
            );
            FormViews.setLabelText(selectedLabel, String.valueOf(coversSelected));
            selectionTotal += coverCost;
            FormViews.setLabelText(
                    view.findViewById(ViewIds.selectionText),
                    getString(Strings.selectionLabel) + selectionTotal + getString(Strings.currencySuffix)
            );
            FormViews.setLabelText(
                    view.findViewById(ViewIds.remainingTotalText),
                    getString(Strings.remainingLabel) + computeTotal() + getString(Strings.currencySuffix)
            );
        }
    }

    private void onPayAllClicked(View view) {
        // Pays the whole bill, passing the same pricing settings that the dialog's totals use.
        UpdateOrderTotalTask task = new UpdateOrderTotalTask(
                this,
                bill,
                coverActive,
                coverCost,
                serviceActive,
                servicePercent,
                ingredientCostScale
        );
        new TaskRunner(task).execute();
    }

    private void onPayPartialClicked(View view, View v) {
        // When nothing remains to pay after the rounding and clamp in computeTotal, the whole-bill
        // task runs instead of a partial settlement.
        if (computeTotal() == 0.0) {
            UpdateOrderTotalTask task = new UpdateOrderTotalTask(
                    this,
                    bill,
                    coverActive,
                    coverCost,
                    serviceActive,
                    servicePercent,
                    ingredientCostScale
            );
            new TaskRunner(task).execute();
        } else {
            // The label always shows coversSelected, because both cover handlers and refreshTotals
            // write it.
            int selectedCount = Integer.parseInt(((TextView) view.findViewById(ViewIds.selectedCoversText)).getText().toString());
            // SettleBillTask receives only the bill and the selected cover count.
            SettleBillTask task = new SettleBillTask(this, bill, selectedCount);
            new TaskRunner(task).execute();
        }
    }

    private void refreshLists() {
        ArrayList allDrinks = new ArrayList();
        ArrayList allCourses = new ArrayList();

        // Deliveries from all orders are merged, so each list shows the whole bill, not one order.
        for (Order o : bill.getOrders()) {
            allDrinks.addAll(o.getDrinkDeliveries());
            allCourses.addAll(o.getCourseDeliveries());
        }

        Collections.sort(allDrinks, new ItemNameComparator());
        Collections.sort(allCourses, new RowComparator());

        ListView drinksList = rootView.findViewById(ViewIds.drinksList);
        // Each adapter gets this fragment and the bill; an empty list is hidden instead of getting
        // an adapter.
        if (allDrinks.size() > 0) {
            BeverageDeliveryAdapter adapter = new BeverageDeliveryAdapter(this, LayoutIds.deliveryRow, allDrinks);
            adapter.bill = bill;
            drinksList.setAdapter(adapter);
        } else {
            drinksList.setVisibility(View.GONE);
        }

        ListView coursesList = rootView.findViewById(ViewIds.coursesList);
        if (allCourses.size() > 0) {
            CourseDeliveryAdapter adapter = new CourseDeliveryAdapter(this, LayoutIds.deliveryRow, allCourses);
            adapter.bill = bill;
            adapter.withTax = ingredientCostScale;
            coursesList.setAdapter(adapter);
        } else {
            coursesList.setVisibility(View.GONE);
        }
    }

    private void bindButtons(View view) {
        Button closeBtn = view.findViewById(ViewIds.closeButton);
        // The cover and partial-pay handlers get the root view rather than the clicked button,
        // because they read and write labels elsewhere in the layout.
        closeBtn.setOnClickListener(v -> onCloseClicked(v));

        Button confirmBtn = view.findViewById(ViewIds.confirmButton);
        confirmBtn.setOnClickListener(v -> onConfirmClicked(v));

        Button discountBtn = view.findViewById(ViewIds.discountButton);
        // The discount handler also gets its own button so that it can disable it while a request
        // runs.
        discountBtn.setOnClickListener(v -> onDiscountClicked(discountBtn, v));

        Button coverDecrementBtn = view.findViewById(ViewIds.coverDecrementButton);
        coverDecrementBtn.setOnClickListener(v -> onCoverDecrement(view, v));

        Button coverIncrementBtn = view.findViewById(ViewIds.coverIncrementButton);
        coverIncrementBtn.setOnClickListener(v -> onCoverIncrement(view, v));

        Button payAllBtn = view.findViewById(ViewIds.payAllButton);
        payAllBtn.setOnClickListener(v -> onPayAllClicked(v));

        Button payPartialBtn = view.findViewById(ViewIds.payPartialButton);
        payPartialBtn.setOnClickListener(v -> onPayPartialClicked(view, v));
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Each key written here is read back in onCreateDialog. The bill goes to BillViewModel
        // instead, which outlives a configuration change. The put calls unbox the boxed settings,
        // so those must not be null.
        super.onSaveInstanceState(state);
        state.putInt("dimensioneCaratteri", textSize);
        state.putBoolean("copertoAttivo", coverActive);
        state.putDouble("costoCoperto", coverCost);
        state.putBoolean("servizioAttivo", serviceActive);
        state.putInt("percentualeServizio", servicePercent);
        state.putString("nomeAttivita", businessName);
        state.putString("indirizzoAttivita", businessAddress);
        state.putString("telefonoAttivita", businessPhone);
        state.putBoolean("visualizzaNomiTavoli", showTableNames);
        state.putBoolean("scalaCostoIngrediente", ingredientCostScale);
        state.putInt("numeroCoperti", coversCount);
        state.putInt("copertiPagati", coversPaid);
        state.putInt("numeroCopertiSelezionati", coversSelected);
        state.putDouble("residuoCoperto", coverResidue);
        state.putDouble("selezione", selectionTotal);
        viewModel.saveBill(bill);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Stretches the dialog to fill the screen once it has a window; a missing dialog
                // or window is skipped.
                window.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(BillViewModel.class);

        // A saved bundle means the dialog is being recreated, so the bill comes from the ViewModel
        // and the rest from the keys written in onSaveInstanceState. On first creation the public
        // fields set by the creator are used as they are.
        if (savedInstanceState != null) {
            bill = viewModel.getBill();
            textSize = Integer.valueOf(savedInstanceState.getInt("dimensioneCaratteri"));
            coverActive = Boolean.valueOf(savedInstanceState.getBoolean("copertoAttivo"));
            coverCost = Double.valueOf(savedInstanceState.getDouble("costoCoperto"));
            serviceActive = Boolean.valueOf(savedInstanceState.getBoolean("servizioAttivo"));
            servicePercent = Integer.valueOf(savedInstanceState.getInt("percentualeServizio"));
            businessName = savedInstanceState.getString("nomeAttivita");
            businessAddress = savedInstanceState.getString("indirizzoAttivita");
            businessPhone = savedInstanceState.getString("telefonoAttivita");
            showTableNames = savedInstanceState.getBoolean("visualizzaNomiTavoli");
            ingredientCostScale = savedInstanceState.getBoolean("scalaCostoIngrediente");
            coversCount = savedInstanceState.getInt("numeroCoperti");
            coversPaid = savedInstanceState.getInt("copertiPagati");
            coversSelected = savedInstanceState.getInt("numeroCopertiSelezionati");
            coverResidue = savedInstanceState.getDouble("residuoCoperto");
            selectionTotal = savedInstanceState.getDouble("selezione");
        }

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Without an activity nothing is inflated, rootView stays null and an empty dialog is
        // returned; rootView must be set before refreshTotals reads it.
        if (activity != null) {
            rootView = View.inflate(activity, LayoutIds.billDialog, null);
            builder.setView(rootView);
            bindButtons(rootView);
            refreshTotals();
        }

        return builder.create();
    }

    public void addToSelection(double amount) {
        // Adds service on top of the item amount, so 10.00 at 10% adds 11.00, and then the running
        // selection is rounded to cents.
        if (serviceActive) {
            amount += servicePercent * amount / 100;
        }
        selectionTotal += amount;
        selectionTotal = Math.round(selectionTotal * 100) / 100.0;

        FormViews.setLabelText(
                rootView.findViewById(ViewIds.selectionText),
                getString(Strings.selectionLabel) + selectionTotal + getString(Strings.currencySuffix)
        );
        FormViews.setLabelText(
                rootView.findViewById(ViewIds.remainingTotalText),
                getString(Strings.remainingLabel) + computeTotal() + getString(Strings.currencySuffix)
        );
    }

    public void onPaymentUpdated(Double discount) {
        // Takes the new discount, with null for none: it re-enables the button that
        // onDiscountClicked or applyDiscount disabled, stores the discount on the bill, and
        // switches the button text and the discount label.
        Button discountBtn = rootView.findViewById(ViewIds.discountButton);
        discountBtn.setEnabled(true);
        bill.setDiscount(discount);

        if (bill.getDiscount() != null) {
            discountBtn.setText(getString(Strings.removeDiscount));
            TextView discountLabel = rootView.findViewById(ViewIds.discountText);
            discountLabel.setVisibility(View.VISIBLE);
            FormViews.setLabelText(
                    discountLabel,
                    getString(Strings.discountLabel) + " -" + bill.getDiscount() + getString(Strings.currencySuffix)
            );
        } else {
            discountBtn.setText(getString(Strings.addDiscount));
            rootView.findViewById(ViewIds.discountText).setVisibility(View.GONE);
        }

        FormViews.setLabelText(
                rootView.findViewById(ViewIds.remainingTotalText),
                getString(Strings.remainingLabel) + computeTotal() + getString(Strings.currencySuffix)
        );
    }

    public void refreshTotals() {
        // Does nothing without a bill. coversCount is refreshed first because the cover labels and
        // computeTotal use it.
        if (bill != null) {
            TextView identifierLabel = rootView.findViewById(ViewIds.titleText);
            coversCount = bill.getCovers().size();
            double grandTotal = bill.getTotal(ingredientCostScale);

            // For a takeaway the cover, paid, selection, partial-pay and service views are hidden,
            // and neither service nor covers are added to the grand total.
            if (bill.getTakeaway() != null) {
                identifierLabel.setText(getString(Strings.takeawayTitle, bill.getTakeaway().getRecipientName()));
                rootView.findViewById(ViewIds.coverSection).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.paidTotalText).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.selectionText).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.payPartialButton).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.serviceSection).setVisibility(View.GONE);
            } else {
                // The table name is appended only when names are enabled and the name is not
                // empty.
                if (showTableNames && !bill.getTable().getName().isEmpty()) {
                    identifierLabel.setText(getString(Strings.tableTitle, String.valueOf(bill.getTable().getTableNumber()))
                            + " - " + bill.getTable().getName());
                } else {
                    identifierLabel.setText(getString(Strings.tableTitle, String.valueOf(bill.getTable().getTableNumber())));
                }

                if (serviceActive && servicePercent != 0) {
                    // Service is rounded to cents from the item total: 10% of 45.50 is
                    // round(455.0)/100 = 4.55. A percent of 0 hides the section.
                    double serviceCharge = Math.round(servicePercent * grandTotal) / 100.0;
                    grandTotal += serviceCharge;
                    FormViews.setLabelText(
                            rootView.findViewById(ViewIds.serviceChargeText),
                            getString(Strings.serviceLabel) + " " + serviceCharge + getString(Strings.currencySuffix)
                    );
                } else {
                    rootView.findViewById(ViewIds.serviceSection).setVisibility(View.GONE);
                }

                if (coverActive && coversCount != 0) {
                    final TextView coverCountLabel = rootView.findViewById(ViewIds.coversCountText);
                    coverCountLabel.setText(getString(Strings.coversCountFormat, coversCount));

                    // Paid covers are recounted from the bill on each refresh rather than carried
                    // over from earlier clicks.
                    coversPaid = 0;
                    for (Cover c : (ArrayList<Cover>) bill.getCovers()) {
                        if (c.isPaid()) {
                            coversPaid++;
                        }
                    }

                    FormViews.setLabelText(
                            rootView.findViewById(ViewIds.paidCoversText),
                            getString(Strings.paidCoversLabel) + "x" + coversPaid + " " + coversPaid * coverCost + getString(Strings.currencySuffix)
                    );
                    // The residue covers only unpaid covers not selected. The grand total below adds
                    // every cover, paid or not.
                    coverResidue = (coversCount - coversPaid - coversSelected) * coverCost;
                    FormViews.setLabelText(rootView.findViewById(ViewIds.selectedCoversText), String.valueOf(coversSelected));
                    FormViews.setLabelText(
                            rootView.findViewById(ViewIds.coverResidueText),
                            getString(Strings.remainingLabel) + coverResidue + getString(Strings.currencySuffix)
                    );
                    grandTotal += coversCount * coverCost;
                } else {
                    rootView.findViewById(ViewIds.coverSection).setVisibility(View.GONE);
                }
            }

            if (bill.getDiscount() != null) {
                Button discountBtn = rootView.findViewById(ViewIds.discountButton);
                discountBtn.setText(getString(Strings.removeDiscount));
                TextView discountLabel = rootView.findViewById(ViewIds.discountText);
                discountLabel.setVisibility(View.VISIBLE);
                FormViews.setLabelText(
                        discountLabel,
                        getString(Strings.discountLabel) + " -" + bill.getDiscount() + getString(Strings.currencySuffix)
                );
            }

            // Rounded to cents for display; paidTotal below is not rounded as a whole.
            grandTotal = Math.round(grandTotal * 100) / 100.0;
            FormViews.setLabelText(
                    rootView.findViewById(ViewIds.grandTotalText),
                    getString(Strings.totalLabel) + grandTotal + getString(Strings.currencySuffix)
            );

            // The paid amount follows the same build-up as the grand total: paid items, then
            // service on them rounded to cents, then paid covers. coversPaid keeps its last value
            // when the cover branch above was skipped.
            double paidTotal = bill.getPaidTotal(ingredientCostScale);
            if (serviceActive) {
                paidTotal += Math.round(servicePercent * paidTotal) / 100.0;
            }
            if (coverActive) {
                paidTotal += coversPaid * coverCost;
            }

            FormViews.setLabelText(
                    rootView.findViewById(ViewIds.paidTotalText),
                    getString(Strings.paidLabel) + paidTotal + getString(Strings.currencySuffix)
            );
            FormViews.setLabelText(
                    rootView.findViewById(ViewIds.selectionText),
                    getString(Strings.selectionLabel) + selectionTotal + getString(Strings.currencySuffix)
            );
            FormViews.setLabelText(
                    rootView.findViewById(ViewIds.remainingTotalText),
                    getString(Strings.remainingLabel) + computeTotal() + getString(Strings.currencySuffix)
            );
            // The lists are rebuilt with new adapters on each refresh.
            refreshLists();
        }
    }

    /** A payment the server did not record leaves the dialog open, as it was, and says so. */
    public void onPaymentDone(boolean settled) {
        if (!settled) {
            Toast.makeText(getContext(), getString(Strings.paymentNotSaved), Toast.LENGTH_LONG).show();
            return;
        }
        ((TillActivity) getActivity()).loadData();
        dismiss();
    }

    void applyDiscount(String input, boolean isPercentage) {
        // Empty input is ignored. Other text goes to Double.parseDouble, which throws
        // NumberFormatException if it is not a number.
        if (!input.isEmpty()) {
            double discountValue = Double.parseDouble(input);
            boolean valid = true;

            if (isPercentage) {
                if (discountValue < 0 || discountValue > 100) {
                    Toast.makeText(getContext(), getString(Strings.invalidPercentage), Toast.LENGTH_LONG).show();
                    valid = false;
                } else {
                    // A percentage applies to the full bill: the item total plus all covers, then
                    // service on both. For example, items of 80 and 4 covers at 2.50 make 90, 10%
                    // service makes 99, and 15% gives round(1485.0)/100 = 14.85.
                    double baseTotal = bill.getTotal(ingredientCostScale);
                    if (coverActive) {
                        baseTotal += coversCount * coverCost;
                    }
                    if (serviceActive) {
                        baseTotal += servicePercent * baseTotal / 100;
                    }
                    discountValue = Math.round(baseTotal * discountValue) / 100.0;
                }
            }

            // A zero result or an out-of-range percentage sends nothing; otherwise the button
            // stays disabled until onPaymentUpdated.
            if (valid && discountValue != 0.0) {
                Button discountBtn = rootView.findViewById(ViewIds.discountButton);
                discountBtn.setEnabled(false);
                SetDiscountTask task = new SetDiscountTask(this, bill.getId(), discountValue);
                new TaskRunner(task).execute();
            }
        }
    }
}
