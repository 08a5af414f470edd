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
            convertView = inflater.inflate(R.layout.custom_networklayout, null);
            TextView T1 = convertView.findViewById(R.id.Levels);
            TextView T2 = convertView.findViewById(R.id.Members);

            T1.setText("" + Levels.get(position));
            T2.setText("" + Amount.get(position));

            return convertView;
        }

}
