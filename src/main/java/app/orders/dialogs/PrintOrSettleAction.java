/*
 * Chooses what SelectItemDialog does with the chosen takeaway order when it is confirmed.
 */
package app.orders.dialogs;

public enum PrintOrSettleAction {
    STAMPACONTO, STAMPACOMANDA, SALDA
}
