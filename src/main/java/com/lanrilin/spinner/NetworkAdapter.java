/*
 * Row adapter for the network list. It reuses PayoutsAdapter's constructor and lists and draws
 * each row as a level label beside a member count.
 */
package com.lanrilin.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class NetworkAdapter extends PayoutsAdapter {

        public NetworkAdapter(Context applicationContext, ArrayList<String> levels, ArrayList<String> members) {
            super(applicationContext, levels, members);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, whatever convertView holds.
            convertView = inflater.inflate(R.layout.custom_networklayout, null);
            TextView Levels1 = convertView.findViewById(R.id.Levels);
            TextView Members1 = convertView.findViewById(R.id.Members);

            Levels1.setText("" + Levels.get(position));
            // The member count comes from the inherited Amount list, at the same position as the
            // level label.
            Members1.setText("" + Amount.get(position));

            return convertView;
        }

}
