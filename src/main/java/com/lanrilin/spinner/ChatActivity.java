/*
 * Shows a chat between the user and an admin: it loads the history from a server and appends
 * messages the user sends. Three parallel lists, Msg, MsgType and DateInfo, hold one message per
 * index. They are handed by reference to ChatAdapter, so changing them and calling
 * notifyDataSetChanged refreshes the ListView. LoadChat rebuilds the lists from the server.
 * ChatEnter checks that the input is not empty and calls InsertChat, which appends the message
 * locally only after the server answers "success".
 */
package com.lanrilin.spinner;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {

    ListView Lst;
    ImageView Send;
    /**
     * Parallel lists that must stay the same length, since ChatAdapter takes its count from
     * MsgType and indexes the other two with the same position.
     */
    ArrayList<String> Msg=new ArrayList<>();
    ArrayList<Integer> MsgType=new ArrayList<>();
    ArrayList<String> DateInfo=new ArrayList<>();
    EditText ChatMsg;
    AdRequest adRequest;
    ChatAdapter adapter;
    ProgressDialog progressDialog;
    AdView mAdView;
    LinearLayout LL;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);


        Lst=findViewById(R.id.Lst);
        Send=findViewById(R.id.Send);
        ChatMsg=findViewById(R.id.EnterChat);
        progressDialog=new ProgressDialog(this);
        // Not cancelable, so only the request callbacks close it.
        progressDialog.setCancelable(false);
        sharedPreferences = getSharedPreferences("Login",MODE_PRIVATE);
        editor=sharedPreferences.edit();

        // The adapter keeps these same list objects, so later changes reach it without being
        // passed again.
        adapter=new ChatAdapter(getApplicationContext(),Msg,MsgType,DateInfo);
        Lst.setAdapter(adapter);

        LoadChat();

        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatEnter();
            }
        });

        BannerAdd();

    }



    /**
     * Clears all three lists before requesting, so the history is rebuilt rather than appended to.
     */
    public void LoadChat(){
        MsgType.clear();
        Msg.clear();
        DateInfo.clear();



        progressDialog.show();
        StringRequest request=new StringRequest(Request.Method.POST, "https://www.appserver.example/MyApps/Asn/ChatList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // "not found" means there is no history; the lists stay empty.
                if (response.trim().equals("not found")){
                    Toast.makeText(getApplicationContext(),"No Chat History",Toast.LENGTH_LONG).show();
                }else {
                    try {
                        // Expects a JSON array of objects with a string Msg, an integer MsgType
                        // and a TS timestamp string.
                        JSONArray Array=new JSONArray(response);
                        for (int i=0;i<Array.length();i++){
                            JSONObject object=Array.getJSONObject(i);
                            Msg.add(""+object.getString("Msg"));
                            MsgType.add(object.getInt("MsgType"));
                            DateInfo.add(""+object.getString("TS"));
                        }
                        adapter.notifyDataSetChanged();

                        // Scrolls to the newest message, the last row.
                        Lst.setSelection(adapter.getCount()-1);
                    } catch (JSONException e) {
                        // Entries parsed before the failing one remain in the lists.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),"technical error , wait for soime time",Toast.LENGTH_LONG).show();
                    }
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),"technical error 2 , wait for soime time",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                // Identifies the user by the "User1" preference, plus a fixed Key parameter.
                map.put("User",""+sharedPreferences.getString("User1",""));
                map.put("Key","abcd");
                return map;
            }
        };
        RequestQueue requestQueue= Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);

    }



    /**
     * Msg1 is final because the anonymous listener and getParams capture it.
     */
    public void InsertChat(final String Msg1){
        progressDialog.show();
        StringRequest request=new StringRequest(Request.Method.POST, "https://www.appserver.example/MyApps/Asn/Chat", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("success")){
                    // Type 1 matches the MsgType "1" sent below; ChatAdapter draws type 1 on the
                    // left. The time "Now" becomes "Now000" there, fails to parse, and is shown as
                    // "now".
                    MsgType.add(1);
                    Msg.add(""+Msg1);
                    DateInfo.add("Now");
                    adapter.notifyDataSetChanged();
                    Lst.setSelection(adapter.getCount()-1);
                    // The input is cleared only on success, so text that failed to send can be
                    // sent again.
                    ChatMsg.setText("");
                    AlertBox();
                }else if (response.trim().equals("fail")){
                    Toast.makeText(getApplicationContext(),"try again, server error",Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getApplicationContext(),"technical error 1 , wait for some time",Toast.LENGTH_LONG).show();
                }

                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(),"technical error 2 , wait for some time",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("User",""+sharedPreferences.getString("User1",""));
                map.put("MsgType","1");
                map.put("Msg",""+Msg1);
                map.put("Key","abcd");
                return map;
            }
        };
        // A new RequestQueue is created for each message.
        RequestQueue requestQueue= Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);

    }

    private void ChatEnter() {
        String Message=ChatMsg.getText().toString();
        // Only an empty field is rejected; text made only of spaces is still sent.
        if (ChatMsg.getText().length()<1){
            Toast.makeText(getApplicationContext(),"Enter some message",Toast.LENGTH_SHORT).show();
        }else {
            InsertChat(Message);
        }
    }

    private void AlertBox() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatActivity.this);
        alertDialog.setTitle("Message Sent");
        // Not cancelable, so only the OK button closes it.
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Your message sent successfully,\nplease get back here after sometime to see your reply from Admin");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog1 =alertDialog.create();
        alertDialog1.show();
    }
    private void BannerAdd(){
        if (getResources().getString(R.string.ad_load).equals("1")){
            mAdView = findViewById(R.id.adView);
            // Unlike the other screens' banners, this request adds no test devices.
            adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }





    }


}
