/*
 * For the logged-in member, shows how many members sit on each of ten network levels, fetched by
 * POST. onCreateView binds the Levels and Members lists to a NetworkAdapter and calls LoadNetwork
 * when the static EarningsActivity.F2 flag allows it. A reply fills both lists in place and tells
 * the adapter to redraw. The error listener clears F2 so that a later view creation tries again.
 * onDestroy cancels the tagged request and stops the queue.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkFragment extends Fragment {
    ListView NetworkList;
    /**
     * Levels and Members are parallel lists: entry i of each describes level i+1. The adapter
     * keeps these same list objects.
     */
    ArrayList<String> Levels=new ArrayList<>();
    ArrayList<String> Members=new ArrayList<>();
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    String Url="https://www.backend.example/MyApps/Asn/Network";
    String UserId;
    NetworkAdapter networksAdapter;
    SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_list, container,false);
        NetworkList=view.findViewById(R.id.List);
        // The queue is kept when the same fragment instance builds its view again.
        if(requestQueue==null)
            requestQueue= Volley.newRequestQueue(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        sharedPreferences = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        UserId=sharedPreferences.getString("User1","");
        networksAdapter=new NetworkAdapter(getActivity(),Levels,Members);
        NetworkList.setAdapter(networksAdapter);
        //load the network only once, and again after a failed load
        if(EarningsActivity.F2==0) {
            // F2 is set before the request, so views built while the request is in flight do not
            // start a second one.
            EarningsActivity.F2=1;
            LoadNetwork();
        }
        return view;
    }

    private void LoadNetwork() {
        progressDialog.show();
        progressDialog.setMessage("Please wait...");
        // The lists are emptied first so that a retry replaces the rows instead of adding ten
        // more.
        Levels.clear();
        Members.clear();

        StringRequest request=new StringRequest(StringRequest.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A trimmed reply of Not Found adds no rows, leaving the list empty, and only
                // closes the dialog.
                if(!response.trim().equals("Not Found"))
                {
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        // Reads keys Lv1 to Lv10 with getInt. With Lv1 = 2 and Lv2 = 1, the first
                        // rows read Level 1 / 2 and Level 2 / 1. A missing or non-numeric key
                        // throws, and the toast then shows the exception.
                        for(int i=1;i<=10;i++)
                        {
                            Members.add(""+jsonObject.getInt("Lv"+i));
                            Levels.add("Level "+i);
                        }
                        networksAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),""+e,Toast.LENGTH_SHORT).show();
                    }
                }
                // The dialog is closed whether the reply was Not Found, parsed or unparsable.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing F2 here lets the next onCreateView load again after a transport or HTTP
                // error.
                EarningsActivity.F2=0;
                Toast.makeText(getActivity(),""+error,Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            // Volley sends these as form fields in the POST body. An empty UserId is sent as an
            // empty User value.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User", ""+UserId);
                params.put("Key","abcd");
                return params;
            }
        };
        request.setTag(Url);
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This guards against onDestroy running before onCreateView made the queue.
        if(requestQueue!=null) {
            requestQueue.cancelAll(Url);
            requestQueue.stop();
        }
    }
}
