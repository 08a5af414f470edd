/*
 * Shows the signed-in user's profile values from the "Login" preferences and lets the user change
 * name, email or password through one shared edit panel. Each edit icon fills the panel with the
 * stored value and sets Key to the server's name for that field. Update then posts Key and the
 * typed text to the server. On a "success" reply the matching preference and TextView are
 * overwritten. Key starts empty, so pressing Update before any edit icon sends an empty key and,
 * on success, changes no stored value.
 */
package com.lanrilin.spinner;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import java.util.HashMap;
import java.util.Map;

public class AddAccountActivity extends AppCompatActivity {
/**
 * TextViews for the five stored profile values, plus the edit panel's title (TextAll) and its
 * cancel control.
 */
TextView NameValue,EmailValue,RefValue,MobileValue,PassValue,TextAll,Cancel;
    ImageView NameEdit,EmailEdit,PassEdit;
    /**
     * Set to 1, 2 or 3 when the name, email or password panel is opened.
     */
    int I1=0;
    /**
     * Edit panel: shown by each edit icon, hidden by Cancel and after any server reply.
     */
    LinearLayout FLEdit;
    EditText EditAll;
    Button Update,AddBB;
    /**
     * Server-side field name of the value being edited ("FName", "Email" or "Password"); the
     * response callback in ServerUpdate reads it to choose which preference to overwrite.
     */
    String Key="";
    AdRequest adRequest;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        NameValue=findViewById(R.id.NameValue);
        EmailValue=findViewById(R.id.EmailValue);
        RefValue=findViewById(R.id.RefValue);
        MobileValue=findViewById(R.id.MobileValue);
        PassValue=findViewById(R.id.PassValue);
        NameEdit=findViewById(R.id.NameEdit);
        EmailEdit=findViewById(R.id.EmailEdit);
        PassEdit=findViewById(R.id.PassEdit);
        FLEdit=findViewById(R.id.FLEdit);
        EditAll=findViewById(R.id.EditAll);
        Update=findViewById(R.id.Update);
        TextAll=findViewById(R.id.TextAll);
        Cancel=findViewById(R.id.Cancel);
        
        
        // The "Login" file holds the signed-in user's values under the keys Name1, Email, Ref,
        // Mob1, Pass and User1.
        sharedPreferences = getSharedPreferences("Login",MODE_PRIVATE);
        editor=sharedPreferences.edit();
        // Not cancelable, so only the network callbacks in ServerUpdate close it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Runs after the views are found and the preferences opened, because it reads both.
        SetInitialShared();



        NameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FLEdit.setVisibility(View.VISIBLE);
                // Prefills the panel with the stored name, or "" if none is stored.
                EditAll.setText(""+sharedPreferences.getString("Name1",""));
                TextAll.setText("Edit Name");
                // The server calls this field "FName", while it is kept locally under "Name1".
                Key="FName";
                // Moves the cursor to the end of the prefilled text.
                EditAll.setSelection(EditAll.getText().length());
                I1=1;
            }
        });

        EmailEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FLEdit.setVisibility(View.VISIBLE);
                EditAll.setText(""+sharedPreferences.getString("Email",""));
                TextAll.setText("Edit Email");
                Key="Email";
                EditAll.setSelection(EditAll.getText().length());
                I1=2;
            }
        });

        PassEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FLEdit.setVisibility(View.VISIBLE);
                EditAll.setText(""+sharedPreferences.getString("Pass",""));
                TextAll.setText("Edit Password");
                Key="Password";
                EditAll.setSelection(EditAll.getText().length());
                I1=3;
            }
        });


        Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent as typed; an empty value is not rejected here.
                String AllValue=EditAll.getText().toString();
                ServerUpdate(Key,AllValue);
            }
        });

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FLEdit.setVisibility(View.GONE);
            }
        });



        BannerAdd();

    }

    /**
     * Copies five stored values into their TextViews; a missing key shows as empty text because
     * the default is "".
     */
    private void SetInitialShared() {
        NameValue.setText(""+sharedPreferences.getString("Name1",""));
        EmailValue.setText(""+sharedPreferences.getString("Email",""));
        RefValue.setText(""+sharedPreferences.getString("Ref",""));
        MobileValue.setText(""+sharedPreferences.getString("Mob1",""));
        PassValue.setText(""+sharedPreferences.getString("Pass",""));
    }

    /**
     * Builds a dialog from the custom_alertdailoug layout whose two buttons both just dismiss it.
     */
    private void MyAlertMethod() {

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View v= LayoutInflater.from(this).inflate(R.layout.custom_alertdailoug,null);
        builder.setView(v);
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("ADD/UPDATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.show();
    }


    ProgressDialog progressDialog;
    /**
     * POSTs the user id, the field key, the new value and a fixed Key1 parameter to the profile
     * endpoint, showing the progress dialog until a reply or error arrives.
     */
    private void ServerUpdate(String Ky,String Val) {
        progressDialog.show();
        StringRequest request=new StringRequest(Request.Method.POST, "https://www.appserver.example/MyApps/Asn/UpdateProfile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Trimmed so trailing whitespace or a newline from the server does not break the
                // comparison.
                String Res=response.trim();
                if (Res.equals("success")){
                    Toast.makeText(getApplicationContext(),"Succesfully Updated",Toast.LENGTH_LONG).show();
                    // Example: after the email icon, Key is "Email", so a "success" reply stores
                    // Val under "Email" and shows it in EmailValue.
                    if(Key.equals("FName")){
                        editor.putString("Name1",""+Val);
                        // commit writes synchronously, so the preference is saved before the view
                        // changes.
                        editor.commit();
                        NameValue.setText(""+Val);
                    }

                    if (Key.equals("Email")){
                        editor.putString("Email",""+Val);
                        editor.commit();
                        EmailValue.setText(""+Val);
                    }

                    if(Key.equals("Password")){
                        editor.putString("Pass",""+Val);
                        editor.commit();
                        PassValue.setText(""+Val);
                    }
                }
                // A reply other than "success" or "fail" shows no message but still closes the
                // panel and the dialog.
                if (Res.equals("fail")){
                    Toast.makeText(getApplicationContext(),"Some technical error1",Toast.LENGTH_LONG).show();
                }
                FLEdit.setVisibility(View.GONE);
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the panel stays open, so the same text can be sent again.
                Toast.makeText(getApplicationContext(),"Some Technical Error2",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the form body; the user id comes from the
                // "User1" preference.
                Map<String,String> map=new HashMap<>();
                map.put("User",""+sharedPreferences.getString("User1",""));
                map.put("Key",""+Ky);
                map.put("Value",""+Val);
                map.put("Key1","abcd");
                return map;
            }
        };
        // A new RequestQueue is created on each call.
        RequestQueue requestQueue= Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);

    }
    private void BannerAdd(){
        // Ads load only when the ad_load string resource is "1".
        if (getResources().getString(R.string.ad_load).equals("1")){
            mAdView = findViewById(R.id.adView);
            adRequest = new AdRequest.Builder().addTestDevice("0C41DF969505B215011BF75BA522A1F4").addTestDevice("48CA834729D69B138B72FC81202C8A2A").build();
            mAdView.loadAd(adRequest);
        }
    }
}
