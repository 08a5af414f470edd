/*
 * Shows the signed-in user's payout history and, when a row is tapped, opens a detail page in an
 * embedded web view. onCreateView reads the user id from the "Login" preferences and binds a
 * Payout2Adapter to this fragment's lists. It calls LoadPayouts only while the static flag
 * EarningsActivity.F5 is 0, and sets the flag to 1 first, so creating the view again does not
 * reload. LoadPayouts posts the user id, fills five parallel lists from the JSON array in the
 * reply, and sets F5 back to 0 on a network error so that a later view creation tries again.
 * idList holds each row's id at the same index as its shown values, and the click handler posts
 * that id to the web page.
 */
package com.lanrilin.spinner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payout2Fragment extends Fragment {

    /**
     * The adapter holds these same list objects, so the request callback only has to add to them
     * and call notifyDataSetChanged to refresh the rows.
     */
    ArrayList<String> Amount=new ArrayList<>();
    ArrayList<String> Date=new ArrayList<>();
    ArrayList<String> Time=new ArrayList<>();
    ArrayList<String> Status=new ArrayList<>();
    /**
     * Never shown on screen, but it is indexed by list position in the click handler, so it must
     * grow in step with the four displayed lists.
     */
    ArrayList<String> idList=new ArrayList<>();
    ListView EarnList;
    String UserId;
    Payout2Adapter adapter;

    String Url="https://www.payouts.example/MyApps/Asn/PayoutList";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    FrameLayout  WebFL;
    Inter2 inter2;
    ImageView WebClose;
    WebView myWebView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_payout2,container,false);
        EarnList=view.findViewById(R.id.EarnList);
        if(requestQueue==null)
            requestQueue=Volley.newRequestQueue(getActivity());
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);

        sharedPreferences=getActivity().getSharedPreferences("Login",Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();

        UserId=sharedPreferences.getString("User1","");

        WebFL=view.findViewById(R.id.WebFL);
        WebClose=view.findViewById(R.id.WebClose);
        myWebView=view.findViewById(R.id.Web1);

        adapter=new Payout2Adapter(getActivity(),Amount,Date,Time,Status);
        EarnList.setAdapter(adapter);

        // F5 is static, so it is shared across fragment instances and view recreations for as long
        // as the process lives.
        if(EarningsActivity.F5==0){
            EarningsActivity.F5=1;
            LoadPayouts();
        }
        EarnList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The web frame is shown before the page loads, and the error callback below hides
                // it again.
                WebFL.setVisibility(View.VISIBLE);

                myWebView.getSettings();

                // Builds a form-encoded body, so an id of 42 becomes "id=42", which postUrl sends
                // as the POST body.
                String WebData = "id=" +idList.get(position);
                myWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                        WebFL.setVisibility(View.GONE);
                        Toast.makeText(getActivity(),"Some Technical error,Try again",Toast.LENGTH_LONG).show();
                    }
                });
                // getBytes() encodes the body with the platform's default charset.
                myWebView.postUrl("https://www.payouts.example/MyApps/Asn/PayoutWeb", WebData.getBytes());

            }
        });
        WebClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebFL.setVisibility(View.GONE);
            }
        });

        return view;
    }

    private void LoadPayouts() {
        // Clearing all five lists first keeps a repeated call from adding duplicate rows.
        Amount.clear();
        Date.clear();
        Time.clear();
        Status.clear();
        idList.clear();

        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // trim strips whitespace around the reply before parsing, and a reply that is
                    // not a JSON array throws JSONException and leaves the lists empty.
                    JSONArray arr = new JSONArray(response.trim());
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jsonObject = arr.getJSONObject(i);
                        // A missing key throws JSONException and ends the loop. Elements read
                        // before it stay in the lists, but notifyDataSetChanged is not reached.
                        String A = jsonObject.getString("Amount");
                        String D = jsonObject.getString("Date");
                        String T = jsonObject.getString("Time");
                        String S = jsonObject.getString("Status");

                        // All five values for an element are read before the first add, so an
                        // element with a missing key adds nothing and the lists stay equal in
                        // length.
                        idList.add(""+jsonObject.getString("id"));
                        // Adds a currency prefix, so "12.50" is shown as "$ 12.50".
                        Amount.add("$ "+A);
                        Date.add(""+D);
                        Time.add(""+T);
                        Status.add(""+S);

                    }
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Resetting the flag lets the next onCreateView call LoadPayouts again.
                EarningsActivity.F5=0;
                Toast.makeText(getActivity(), " " + error, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User", "" + UserId);
                params.put("Key", "abcd");
                return params;
            }


        };
        // The tag lets onDestroy cancel this request by Url.
        stringRequest.setTag(Url);
        requestQueue.add(stringRequest);



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After stop() the queue no longer dispatches requests, and cancelAll keeps a pending
        // reply from reaching the callbacks.
        if(requestQueue!=null) {
            requestQueue.cancelAll(Url);
            requestQueue.stop();
        }
    }
}
