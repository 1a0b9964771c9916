/*
 * Shows kitchen course deliveries grouped by order in an expandable list. groupKeys holds order
 * ids in display order, and groups maps each order id to its list of CourseDeliverySelection
 * entries. Each child row has a checkbox tied to its selection flag and a delete button guarded by
 * a confirmation dialog. Each group row has a checkbox that sets or clears every selection in that
 * order. Deletes run a DeleteCallback on a TaskRunner with this adapter as listener, deleteRemote
 * issues the remote call, and onResult removes the matching selection and refreshes.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import com.zallerex.ordersmanagement.Activities.Kitchen.KitchenActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.data.CourseDelivery;
import app.data.CourseDeliverySelection;

import app.model.Record;

import app.net.ApiClient;

import listeners.RefreshListener;

import tasks.DeleteCallback;

import app.async.TaskRunner;

public class KitchenOrderAdapter extends BaseExpandableListAdapter
              implements RefreshListener {
   /**
    * Every id in groupKeys needs a list in groups, or getChild, getChildrenCount and getGroupView
    * dereference null.
    */
   public KitchenOrderAdapter(KitchenActivity kitchenActivity, int orderItemLayout, ArrayList idOrdini, SparseArray deliveriesByOrder) {
      this.layoutResource = orderItemLayout;
      this.activity = kitchenActivity;
      this.groupKeys = idOrdini;
      this.groups = deliveriesByOrder;
   }

   private void deleteDelivery(CourseDelivery consegnaPortata) {
      DeleteCallback callback = new DeleteCallback(this, consegnaPortata);
      new TaskRunner(callback).execute();
   }

   /**
    * The check state is written straight into the selection, so it lives in the data and survives
    * row re-inflation.
    */
   private static void applyItemChecked(CourseDeliverySelection selection, CompoundButton compoundButton, boolean checked) {
      selection.setSelected(checked);
   }

   /**
    * Only the positive button deletes; the negative button does nothing.
    */
   private void onDeleteConfirmed(CourseDeliverySelection selection, DialogInterface dialog, int which) {
      if (which == DialogInterface.BUTTON_POSITIVE)
         deleteDelivery(selection.getDelivery());
   }

   private void showDeleteDialog(CourseDeliverySelection selection, View view) {
      DialogInterface.OnClickListener onClickListener = (dialog, which) -> onDeleteConfirmed(selection, dialog, which);
      (new AlertDialog.Builder(this.activity)).setMessage(activity.getString(Strings.DELETE_DELIVERY_CONFIRM))
      .setPositiveButton(activity.getString(Strings.YES), onClickListener)
      .setNegativeButton(activity.getString(Strings.NO), onClickListener)
      .show();
   }

   private void onGroupCheckChanged(ArrayList selections, CompoundButton compoundButton, boolean checked) {
      this.setGroupChecked(selections, checked);
   }

   /**
    * All selections in the group get the same value, then notifyDataSetChanged redraws the child
    * rows so their checkboxes show it.
    */
   private void setGroupChecked(ArrayList selections, boolean checked) {
      Iterator iterator = selections.iterator();
      while (iterator.hasNext())
         ((CourseDeliverySelection)iterator.next()).setSelected(checked);
      notifyDataSetChanged();
   }

   /**
    * On success, the lists stored under keys 1, 2 and 3 are scanned, and at most the first
    * selection in each whose delivery id equals the record id is removed. The break exits right
    * after that removal, because advancing the iterator after changing its list would throw
    * ConcurrentModificationException. A failed delete changes nothing and shows no message.
    */
   @Override
   public void onResult(boolean deleted, Record record) {
      if (deleted) {
         for(int i = 1; i < 4; ++i) {
            ArrayList consegnePortateSelezione = (ArrayList) this.groups.get(i);
            if (consegnePortateSelezione != null) {
               Iterator consegnePortateSelezioneIterator = consegnePortateSelezione.iterator();

               while(consegnePortateSelezioneIterator.hasNext()) {
                  CourseDeliverySelection selection = (CourseDeliverySelection) consegnePortateSelezioneIterator.next();
                  if (selection.getDelivery().getId().equals(record.getId())) {
                     ((ArrayList)this.groups.get(i)).remove(selection);
                     break;
                  }
               }
            }
         }

         this.notifyDataSetChanged();
      }

   }

   /**
    * Only the remote delete under consegnaportata/ runs here, and no local database row is
    * touched.
    */
   @Override
   public boolean deleteRemote(String path) {
      return ApiClient.delete(path, "consegnaportata/");
   }

   /**
    * The group position is turned into an order id through groupKeys, and that id selects the list
    * in groups, because the lists are keyed by id, not by position.
    */
   @Override
   public Object getChild(int groupPosition, int childPosition) {
      return ((ArrayList)this.groups.get((Integer)this.groupKeys.get(groupPosition))).get(childPosition);
   }

   @Override
   public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
   }

   /**
    * A new row is inflated on every call. The check listener is attached before setChecked, so
    * setChecked fires it and writes back the value the selection already holds.
    */
   @Override
   public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      CourseDeliverySelection consegnaPortataSelezione = (CourseDeliverySelection)this.getChild(groupPosition, childPosition);
      View inflatedView = this.activity.getLayoutInflater().inflate(this.layoutResource, parent, false);
      ViewHolder holder = new ViewHolder();
      holder.textView = inflatedView.findViewById(ViewIds.deliveryLabel);
      holder.checkBox = inflatedView.findViewById(ViewIds.deliveryCheckBox);
      holder.deleteButton = inflatedView.findViewById(ViewIds.deleteButton);
      holder.checkBox.setOnCheckedChangeListener((compoundButton,value) ->
              KitchenOrderAdapter.applyItemChecked(consegnaPortataSelezione, compoundButton, value)
      );
      holder.deleteButton.setOnClickListener(view -> showDeleteDialog(consegnaPortataSelezione, view));
      holder.textView.setText(consegnaPortataSelezione.getDelivery().describe(this.activity, false));
      holder.checkBox.setChecked(consegnaPortataSelezione.isSelected());
      // A delivery with a delivery date, or one marked paid, can no longer be selected or deleted,
      // so its controls are disabled and its row is highlighted yellow.
      if (consegnaPortataSelezione.getDelivery().getDeliveryDate() != null || consegnaPortataSelezione.getDelivery().isPaid()) {
         holder.checkBox.setEnabled(false);
         holder.deleteButton.setEnabled(false);
         inflatedView.setBackgroundColor(Color.YELLOW);
      }

      inflatedView.setTag(holder);
      return inflatedView;
   }

   @Override
   public int getChildrenCount(int groupPosition) {
      return ((ArrayList)this.groups.get((Integer)this.groupKeys.get(groupPosition))).size();
   }

   @Override
   public Object getGroup(int groupPosition) {
      return this.groupKeys.get(groupPosition);
   }

   @Override
   public int getGroupCount() {
      return this.groupKeys.size();
   }

   @Override
   public long getGroupId(int groupPosition) {
      return groupPosition;
   }

   @Override
   public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      // The header title is formatted with the order id, and the checkbox reflects the selection
      // state of the whole group.
      Integer orderId = (Integer)this.getGroup(groupPosition);
      View inflatedview = this.activity.getLayoutInflater().inflate(LayoutIds.GROUP_ITEM, parent, false);
      TextView groupTextView = inflatedview.findViewById(ViewIds.GROUP_TEXT);
      groupTextView.setTypeface(null, Typeface.BOLD);
      groupTextView.setText(this.activity.getString(Strings.ORDER_TITLE, orderId));
      CheckBox checkBox = inflatedview.findViewById(ViewIds.CHECKBOX);
      ArrayList consegnePortataSelezione = (ArrayList)this.groups.get(orderId);
      Iterator courseDeliveryIterator = consegnePortataSelezione.iterator();

      // The group is checked only when every delivery in it is selected
      boolean isChecked = false;
      // For example, with [selected, unselected] the first next() is true and the loop goes on,
      // then the second is false and the loop exits with isChecked false. An empty list reaches
      // the hasNext check at once and counts as checked.
      do {
         if (!courseDeliveryIterator.hasNext()) {
            isChecked = true;
            break;
         }
      } while(((CourseDeliverySelection)courseDeliveryIterator.next()).isSelected());

      // The state is set before the listener is attached, so drawing the header does not push its
      // value onto every child selection.
      checkBox.setChecked(isChecked);
      checkBox.setOnCheckedChangeListener((compoundButton,value) ->
              KitchenOrderAdapter.this.onGroupCheckChanged(consegnePortataSelezione, compoundButton, value)
      );

      return inflatedview;
   }

   /**
    * Ids are plain positions, which shift when a delivery is removed, so they are reported as
    * unstable.
    */
   @Override
   public boolean hasStableIds() {
      return false;
   }

   @Override
   public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
   }

   private static class ViewHolder {
      CheckBox checkBox;
      TextView textView;
      ImageButton deleteButton;

   }
   private final KitchenActivity activity;
   private final ArrayList groupKeys;
   private final SparseArray groups;
   private final int layoutResource;
}
