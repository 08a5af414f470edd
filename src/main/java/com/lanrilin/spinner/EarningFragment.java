/*
 * Shows the logged-in member's earnings as rows of amount, date and time, fetched from a POST
 * endpoint. onCreateView binds three parallel lists to an EarningAdapter, and LoadEarnings refills
 * those same lists in place so that notifyDataSetChanged redraws them. The static
 * EarningsActivity.F1 flag decides whether creating a view starts a load. The flag is set before
 * the request and cleared by the error listener. onDestroy cancels the request tagged with Url and
 * stops the queue.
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

public class EarningFragment extends Fragment {

    /**
     * Amount, Date and Time are parallel lists, so index i of each belongs to the same row. The
     * adapter holds these exact list objects, which is why they are cleared and refilled rather
     * than replaced.
     */
    ArrayList<String> Amount=new ArrayList<>();
    ArrayList<String> Date=new ArrayList<>();
    ArrayList<String> Time=new ArrayList<>();
    ListView EarnList;
    String UserId;
    EarningAdapter adapter;

    String Url="https://www.payouts.example/MyApps/Asn/EarningList";
    SharedPreferences sharedPreferences;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_list,container,false);
        EarnList=view.findViewById(R.id.List);
        // The queue is kept when the same fragment instance builds its view again, so a later
        // onCreateView reuses it instead of making another.
        if(requestQueue==null)
            requestQueue=Volley.newRequestQueue(getActivity());
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);

        sharedPreferences=getActivity().getSharedPreferences("Login",Context.MODE_PRIVATE);
        // This is an empty string when nobody has logged in, and that empty value is still sent as
        // the User parameter.
        UserId=sharedPreferences.getString("User1","");

        adapter=new EarningAdapter(getActivity(),Amount,Date,Time);
        EarnList.setAdapter(adapter);

        // F1 is static, so it outlives this view. A view built again after a load has started does
        // not fetch again, and the lists it binds still hold the earlier rows.
        if(EarningsActivity.F1==0){
            EarningsActivity.F1=1;
            LoadEarnings();
        }
        return view;
    }

    private void LoadEarnings() {
        // The lists are cleared before the request so that a reload does not append a second copy
        // of the rows.
        Amount.clear();
        Date.clear();
        Time.clear();

        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray arr = new JSONArray(response.trim());
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jsonObject = arr.getJSONObject(i);
                        // A reply item with Amount 2.500 becomes the row text "$ 2.500". A missing
                        // key throws a JSONException, which is caught below.
                        Amount.add("$ "+jsonObject.getString("Amount"));
                        Date.add(""+jsonObject.getString("Date"));
                        Time.add(""+jsonObject.getString("Time"));
                    }
                    adapter.notifyDataSetChanged();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed after a parsed reply and after an unparsable one alike.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing F1 lets the next onCreateView try the load again.
                EarningsActivity.F1=0;
                Toast.makeText(getActivity(), " " + error, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends these entries as form fields in the POST body.
                params.put("User", "" + UserId);
                params.put("Key", "abcd");
                return params;
            }
        };
        // The tag lets onDestroy cancel this pending request by Url.
        stringRequest.setTag(Url);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers onDestroy running before onCreateView has built the queue.
        if(requestQueue!=null) {
            requestQueue.cancelAll(Url);
            requestQueue.stop();
        }
    }
}
