package com.lanrilin.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NetworkAdapter extends BaseAdapter {

        Context context;

        ArrayList<String> Levels=new ArrayList<>();
        ArrayList<String> Members=new ArrayList<>();
        LayoutInflater inflater;

        public NetworkAdapter(Context applicationContext, ArrayList<String> levels, ArrayList<String> members) {
            this.Levels = levels;
            this.Members = members;
            this.context = applicationContext;

            inflater = (LayoutInflater.from(applicationContext));
        }

        @Override
        public int getCount() {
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
            convertView = inflater.inflate(R.layout.custom_networklayout, null);
            TextView T1 = (TextView) convertView.findViewById(R.id.Levels);
            TextView T2 = (TextView) convertView.findViewById(R.id.Members);

            T1.setText("" + Levels.get(position));
            T2.setText("" + Members.get(position));

            return convertView;
        }

}
