/*
 * Shows per-level earnings as rows that pair a label with an amount, taken at the same index from
 * two lists shared by reference with the caller. The count follows the label list, and a new row
 * is inflated for every position. The caller fills the lists and then calls notifyDataSetChanged.
 */
package com.lanrilin.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PayoutsAdapter extends BaseAdapter {

        Context context;

        ArrayList<String> Levels=new ArrayList<>();
        ArrayList<String> Amount=new ArrayList<>();
        LayoutInflater inflater;

        public PayoutsAdapter(Context applicationContext, ArrayList<String> levels, ArrayList<String> amount) {
            this.Levels = levels;
            this.Amount = amount;
            this.context = applicationContext;

            inflater = LayoutInflater.from(applicationContext);
        }

        @Override
        public int getCount() {
            // The label list sets the count, so the amount list must be at least as long or
            // getView throws IndexOutOfBoundsException.
            return Levels.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and the passed convertView is not reused.
            convertView = inflater.inflate(R.layout.custom_payoutslayout, null);
            // The label is written into the view with id Date in this layout.
            TextView Levels1 = convertView.findViewById(R.id.Date);
            TextView Amount1 = convertView.findViewById(R.id.Amount);

            Levels1.setText("" + Levels.get(position));
            Amount1.setText("" + Amount.get(position));

            return convertView;
        }

}
