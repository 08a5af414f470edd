/*
 * Shows payout records as list rows, drawing each row from four parallel string lists (amount,
 * date, time, status) that the constructor takes by reference from its caller. The row count comes
 * from the amount list, and each row reads the entry at the same index from all four lists. The
 * caller must keep the lists the same length and call notifyDataSetChanged after changing them.
 */
package com.lanrilin.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Payout2Adapter extends BaseAdapter {

    Context context;

    /**
     * These empty initial lists are replaced in the constructor, so the adapter reads the caller's
     * own lists and not copies.
     */
    ArrayList<String> Amount=new ArrayList<>();
    ArrayList<String> Date=new ArrayList<>();
    ArrayList<String> Time=new ArrayList<>();
    ArrayList<String> Status=new ArrayList<>();
    LayoutInflater inflater;

    public Payout2Adapter(Context applicationContext, ArrayList<String> amount,ArrayList<String> date,ArrayList<String> time,ArrayList<String> status) {
        this.Amount = amount;
        this.Date = date;
        this.Time = time;
        this.Status = status;
        this.context = applicationContext;

        inflater = LayoutInflater.from(applicationContext);


    }

    @Override
    public int getCount() {
        // Only the amount list sets the count, so a shorter date, time or status list makes
        // getView throw IndexOutOfBoundsException at the missing index.
        return Amount.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the record, and getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and any recycled convertView passed in is not
        // reused.
        convertView = inflater.inflate(R.layout.payout2_custom, null);
        TextView Status1 = convertView.findViewById(R.id.Status);
        TextView Amount1 = convertView.findViewById(R.id.Amount);
        TextView Date1 = convertView.findViewById(R.id.Date);
        TextView Time1 = convertView.findViewById(R.id.Time);

        // Concatenating with "" turns a null entry into the text "null" instead of throwing.
        Status1.setText("" + Status.get(position));
        Amount1.setText("" + Amount.get(position));
        Date1.setText("" + Date.get(position));
        Time1.setText("" + Time.get(position));
        return convertView;
    }

}
