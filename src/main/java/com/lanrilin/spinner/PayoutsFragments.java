/*
 * Shows the signed-in user's earnings per level for a period chosen in a spinner. Each of five
 * spinner positions sends its own Inc and Day pair to the server through LoadLevels. The static
 * flags F31 to F35 in EarningsActivity mark which position loaded last, so selecting it again does
 * not reload. LoadLevels clears the two lists shared with PayoutsAdapter, cancels any pending
 * request, posts the parameters, and fills a Self row plus ten level rows, or a single "--" row
 * when the reply is "Not Found".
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PayoutsFragments extends Fragment {

    ArrayList<String> Levels=new ArrayList<>();
    ArrayList<String> Amount=new ArrayList<>();
    PayoutsAdapter payoutsAdapter;
    String UserId;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ListView Payoutlist;
    Spinner Spin;
    String[] Setdate;
    String Url = "https://www.payouts.example/MyApps/Asn/LevelsEarning";

    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    boolean _areLecturesLoaded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payouts_fragments,container,false);

        Payoutlist=view.findViewById(R.id.PayoutsList);
        Spin=view.findViewById(R.id.Spin);

        if(requestQueue==null)
            requestQueue = Volley.newRequestQueue(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);

        sharedPreferences=getActivity().getSharedPreferences("Login",Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();

        UserId=sharedPreferences.getString("User1","");

        Setdate = getResources().getStringArray(R.array.DDmmyy);
        payoutsAdapter = new PayoutsAdapter(getActivity(), Levels, Amount);
        Payoutlist.setAdapter(payoutsAdapter);

        // Android also reports the spinner's first selection, so position 0 loads when the view
        // first appears if F31 is 0.
        Spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Setting the chosen flag to 1 and the other four to 0 marks only the latest
                // position, so going from 0 to 1 and back to 0 reloads position 0. The five
                // positions send (Inc, Day) as (0,2), (-1,2), (0,1), (-1,1) and (0,3).
                if (position == 0 && EarningsActivity.F31 == 0) {
                    EarningsActivity.F31 = 1;
                    EarningsActivity.F32 = 0;
                    EarningsActivity.F33 = 0;
                    EarningsActivity.F34 = 0;
                    EarningsActivity.F35 = 0;
                    LoadLevels(UserId, "abcd", "0", "2");
                }

                if (position == 1 && EarningsActivity.F32 == 0) {
                    EarningsActivity.F31 = 0;
                    EarningsActivity.F32 = 1;
                    EarningsActivity.F33 = 0;
                    EarningsActivity.F34 = 0;
                    EarningsActivity.F35 = 0;
                    LoadLevels(UserId, "abcd", "-1", "2");

                }

                if (position == 2 && EarningsActivity.F33 == 0) {
                    EarningsActivity.F31 = 0;
                    EarningsActivity.F32 = 0;
                    EarningsActivity.F33 = 1;
                    EarningsActivity.F34 = 0;
                    EarningsActivity.F35 = 0;
                    LoadLevels(UserId, "abcd", "0", "1");
                }

                if (position == 3 && EarningsActivity.F34 == 0) {
                    EarningsActivity.F31 = 0;
                    EarningsActivity.F32 = 0;
                    EarningsActivity.F33 = 0;
                    EarningsActivity.F34 = 1;
                    EarningsActivity.F35 = 0;
                    LoadLevels(UserId, "abcd", "-1", "1");

                }

                if (position == 4 && EarningsActivity.F35 == 0) {
                    EarningsActivity.F31 = 0;
                    EarningsActivity.F32 = 0;
                    EarningsActivity.F33 = 0;
                    EarningsActivity.F34 = 0;
                    EarningsActivity.F35 = 1;
                    LoadLevels(UserId, "abcd", "0", "3");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    private void LoadLevels(final String userId, final String key, final String inc, final String day) {
        // The lists are cleared and the adapter is told right away, so old figures disappear while
        // the new request runs.
        Levels.clear();
        Amount.clear();
        payoutsAdapter.notifyDataSetChanged();
        // Cancelling by tag keeps a slower earlier reply from adding its rows to the lists now
        // being filled.
        requestQueue.cancelAll(Url);
        progressDialog.show();
        progressDialog.setMessage("Please wait...");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // This is an exact match, so "Not Found" with surrounding whitespace would go to
                // JSON parsing and fail there.
                if (response.equals("Not Found")) {
                    Amount.add("--");
                    Levels.add("--");
                    payoutsAdapter.notifyDataSetChanged();
                }
                else {

                    try {

                        // The reply must hold numeric keys Self and Lv1 to Lv10. A missing or
                        // non-numeric key throws, which leaves the lists partly filled and skips
                        // notifyDataSetChanged.
                        JSONObject jsonObject = new JSONObject(response);

                        // Concatenating a double always prints a decimal point, so a value of 3
                        // becomes "$ 3.0".
                        Amount.add("$ " + jsonObject.getDouble("Self"));
                        Levels.add("Self");

                        // Adds Lv1 to Lv10 after Self, so a full reply gives eleven rows.
                        for (int i = 1; i <= 10; i++) {
                            Amount.add("$ " + jsonObject.getDouble("Lv" + i));
                            Levels.add("Level" + i);

                        }
                        payoutsAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "" +e, Toast.LENGTH_SHORT).show();

                    }
                }
                // Runs after both branches, including a parse failure, so the dialog always closes
                // once a reply arrives.
                progressDialog.dismiss();
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The flags are not reset here, so after a failure the same position reloads only
                // after another position has been chosen first.
                Toast.makeText(getActivity(), " " + error, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The values come from LoadLevels' final parameters, which the anonymous request
                // captures when it is built.
                params.put("User", userId);
                params.put("Key", key);
                params.put("Inc", inc);
                params.put("Day", day);
                return params;
            }

        };
        // The tag lets a later LoadLevels call and onDestroy cancel this request.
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
