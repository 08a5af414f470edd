/*
 * Fills one earnings row per entry from three parallel lists of amount, date and time strings that
 * the caller passes in. The row count comes from Amount, so Date and Time must be at least as
 * long.
 */
package com.lanrilin.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class EarningAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<String> Amount=new ArrayList<>();
    ArrayList<String> Date=new ArrayList<>();
    ArrayList<String> Time=new ArrayList<>();
    ArrayList<String> SNo=new ArrayList<>();

    public EarningAdapter(Context context, ArrayList<String> Amount, ArrayList<String> Date, ArrayList<String> Time) {

        this.Amount = Amount;
        this.Date = Date;
        this.Time = Time;
        this.context=context;
        inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Sizes the list by Amount alone; Date and Time are indexed with the same position.
        return Amount.size();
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
        // A new row is inflated on every call; convertView is not reused.
        View view =inflater.inflate(R.layout.custom_earningslayout,null);

        TextView SNo1=view.findViewById(R.id.SNo);
        TextView Amount1=view.findViewById(R.id.Amount);
        TextView Date1=view.findViewById(R.id.Date);
        TextView Time1=view.findViewById(R.id.Time);


        Amount1.setText(""+Amount.get(position));
        Date1.setText(""+Date.get(position));

        Time1.setText(""+Time.get(position));

        return view;
    }
}
