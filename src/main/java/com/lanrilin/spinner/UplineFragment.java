/*
 * A fragment that lists the logged-in user's upline, ten levels deep. When its view is created it
 * reads User1 from the "Login" preferences and binds the Levels and Members lists to a
 * NetworkAdapter. If the static EarningsActivity.F4 flag is 0, it posts the user to the Upline
 * endpoint and fills both lists from keys Up1 to Up10. Tapping a row loads a server page for that
 * member and level into a WebView overlay, which the close image hides. The request is tagged with
 * its URL so that onDestroy can cancel it.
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
import android.widget.TextView;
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

public class UplineFragment extends Fragment {
    ListView NetworkList;
    /**
     * Levels and Members are parallel lists: row i shows Levels.get(i) beside Members.get(i).
     * LoadUpline always adds to both together so their sizes match.
     */
    ArrayList<String> Levels=new ArrayList<>();
    ArrayList<String> Members=new ArrayList<>();
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    String Url="https://www.backend.example/MyApps/Asn/Upline";
    String UserId;
    NetworkAdapter networksAdapter;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    WebView myWebView;
    FrameLayout WebFL;
    ImageView WebClose;
    public UplineFragment() {
        // Required empty public constructor
    }

    boolean _areLecturesLoaded = false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_upline, container,false);
        NetworkList=view.findViewById(R.id.NetworkList);
        // Built only once per fragment instance, so the same queue is reused if the view is
        // created again.
        if(requestQueue==null)
            requestQueue= Volley.newRequestQueue(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        WebFL=view.findViewById(R.id.WebFL);
        WebClose=view.findViewById(R.id.WebClose);
        myWebView=view.findViewById(R.id.Web1);
        //Login User Details Storing
        sharedPreferences = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        UserId=sharedPreferences.getString("User1","");
        // The adapter holds these same list objects, so LoadUpline only has to clear and add to
        // them and then call notifyDataSetChanged.
        networksAdapter=new NetworkAdapter(getActivity(),Levels,Members);
        NetworkList.setAdapter(networksAdapter);
        //load the upline only once, and again after a failed load
        if(EarningsActivity.F4==0) {
            // F4 is set before the request goes out and reset only by the network error handler. A
            // "Not Found" reply or a JSON failure therefore leaves it at 1, and the upline is not
            // reloaded.
            EarningsActivity.F4=1;
            LoadUpline();
        }
        NetworkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                WebFL.setVisibility(View.VISIBLE);
                TextView mem=view.findViewById(R.id.Members);
                String Member=mem.getText().toString();
                myWebView.getSettings();
                // The position is zero-based, so the level sent is i+1. For example, the third row
                // sends L=3, matching its "Up Level 3" label. User is the text of that row, which
                // may be "--".
                String postData = "User="+Member +"&L="+(i+1);
                myWebView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                    {
                        // A failed page load hides the overlay again.
                        WebFL.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Some Technical error,Try again", Toast.LENGTH_LONG).show();
                    }
                });
                myWebView.postUrl("https://www.backend.example/MyApps/Asn/UpLevelWeb", postData.getBytes());
            }
        });

        WebClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebFL.setVisibility(View.GONE);
            }
        });


       return view;
    }

    private void LoadUpline() {

        progressDialog.show();
        progressDialog.setMessage("Please wait...");


        // Both lists are emptied before the request so that a reload does not duplicate rows.
        Levels.clear();
        Members.clear();

        StringRequest request=new StringRequest(StringRequest.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The match is exact and not trimmed, and a "Not Found" reply leaves the list
                // empty.
                if(response.equals("Not Found"))
                {
                    progressDialog.dismiss();
                }
                else
                {
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        // Exactly ten levels are read. A missing UpN key throws JSONException part
                        // way through, which leaves the rows added so far in the lists without
                        // notifying the adapter.
                        for(int i=1;i<=10;i++)
                        {
                            String Account=jsonObject.getString("Up"+i);
                            // An empty account is shown as "--" so the row is not blank.
                            if(Account.equals(""))
                            {
                                Account="--";
                            }
                            Members.add(""+Account);
                            Levels.add("Up Level "+i);
                        }
                        networksAdapter.notifyDataSetChanged();
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),""+e,Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Resetting the flag lets the next view creation try the load again.
                EarningsActivity.F4=0;
                Toast.makeText(getActivity(),""+error,Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User", ""+UserId);
                params.put("Key","abcd");


                return params;
            }
        };
        // The URL doubles as the request tag, so cancelAll(Url) in onDestroy can find this
        // request.
        request.setTag(Url);
        requestQueue.add(request);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(requestQueue!=null) {
            // Cancels any pending upline request so its callbacks do not run after the fragment is
            // destroyed, then stops the queue.
            requestQueue.cancelAll(Url);
            requestQueue.stop();
        }
    }
}
