/*
 * getBill returns null until saveBill is first called; saveBill simply overwrites the field, null
 * included.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import app.data.Bill;

/**
 * Keeps the bill shown by the bill dialog across a configuration change. The getter returns the
 * stored reference, not a copy.
 */
public class BillViewModel extends ViewModel {
    private Bill bill;

    public Bill getBill() {
        return bill;
    }

    public void saveBill(Bill bill) {
        this.bill = bill;
    }
}
