/*
 * Draws one chat row per message: the text, a formatted time, and a bubble placed by message type.
 * It reads the caller's three lists directly, so it shows whatever they hold when
 * notifyDataSetChanged is called. The row count comes from MsgType, so the other two lists must be
 * at least as long.
 */
package com.lanrilin.spinner;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatAdapter extends BaseAdapter{

    ArrayList<String> Msg=new ArrayList<>();
    ArrayList<Integer> MsgType=new ArrayList<>();
    ArrayList<String> DateInfo=new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    public ChatAdapter(Context context,ArrayList<String>Msg, ArrayList<Integer>MsgType,ArrayList<String>DateInfo) {

        this.Msg=Msg;
        this.MsgType=MsgType;
        this.DateInfo=DateInfo;
        this.context=context;
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return MsgType.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a message.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.chat_layout, null);
        TextView Msg1=view.findViewById(R.id.Msg);
        TextView Date=view.findViewById(R.id.date);
        LinearLayout LL=view.findViewById(R.id.LL1);
        // timestamps arrive in seconds; append "000" for milliseconds
        String Millis=DateInfo.get(position)+"000";
        // A value that is not numeric, such as "Now", makes getDate return "now".
        String FormattedDate=getDate(Millis);
        Msg1.setText(""+Msg.get(position));
        Date.setText(""+FormattedDate);
        LinearLayout.LayoutParams LLP=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 80dp and 10dp converted to pixels for the current screen density.
        int Left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics()));
        int Top = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
        // Type 1: left-aligned with 80dp free on the right and the default background. Type 2
        // below: right-aligned with 80dp free on the left and the chat_right background. Any other
        // type gets neither gravity nor margins.
        if (MsgType.get(position)==1){
            LLP.gravity= Gravity.LEFT;
            LLP.setMargins(0,Top,Left,0);
        }
        if (MsgType.get(position)==2){
            LLP.gravity=Gravity.RIGHT;
            LLP.setMargins(Left,Top,0,0);
            LL.setBackgroundResource(R.drawable.chat_right);
        }
        LL.setLayoutParams(LLP);
        return view;
    }
    /**
     * Parses milliseconds and formats them as day-month-year and 12-hour time with AM/PM, in the
     * device's default locale and time zone; any parse error yields "now".
     */
    private String getDate(String Time) {
        try{
            long timestamp = Long.parseLong(Time);
            Date date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy -- hh:mm aa");
            return sdf.format(date);
        }catch (Exception e){
            return "now";
        }

    }

}
