/*
 * Drives a payout request screen. On start it posts the stored user ID to a balance endpoint and
 * shows the returned balance and rules text. The user then picks a payout method from a spinner,
 * enters the matching account details and an amount, and submits them to a payout endpoint. The
 * spinner listener records the chosen position and label in Pos and Mode and reshapes the input
 * fields, and the Proceed handler validates by Pos before calling Claim. Bal, set only by a parsed
 * balance response, gates submission; CCP from the country picker decides whether the PAN field is
 * shown and required; both requests share one progress dialog and report through toasts or
 * AlertBox.
 */
package com.lanrilin.spinner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.hbb20.CountryCodePicker;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawActivity extends AppCompatActivity {

    Spinner spin;
    EditText GetMobile,BankName,BankIFSC,BankSwift,BankPAN,WithAmount;
    TextView Proceed,Msg,Rules,RulesText,Balance,Success;
    CountryCodePicker ccp;
    FrameLayout FLRules,FLSuccess;
    ImageView RulesClose;
    /**
     * UserID comes from the "Login" preferences and stays empty if no "User1" entry exists. Mode
     * holds the selected spinner item's text, which Claim sends to the server as the payout mode.
     */
    String UserID="",Mode="";
    /**
     * Pos mirrors the spinner position: 0 is the prompt entry, 1 to 3 are the ten-digit
     * phone-based methods, 4 and 5 are free-text IDs, and 6 is bank transfer.
     */
    int Pos=0;
    ProgressDialog progressDialog;
    /**
     * Two-letter country name code from the picker, such as "IN". Only "IN" makes the PAN field
     * visible and required.
     */
    String CCP="";
    /**
     * Stays zero until a balance response is parsed, so Proceed refuses to submit while the
     * balance is loading or after the balance request failed.
     */
    double Bal=0;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw);

        Msg=findViewById(R.id.Msg);
        Rules=findViewById(R.id.Rules);
        spin=findViewById(R.id.spinner);
        GetMobile=findViewById(R.id.GetMobile);
        Proceed=findViewById(R.id.Procedd);
        BankName=findViewById(R.id.BankName);
        BankIFSC=findViewById(R.id.BankIFSC);
        BankSwift=findViewById(R.id.BankSWIFT);
        BankPAN=findViewById(R.id.BankPAN);
        WithAmount=findViewById(R.id.WithAmount);
        Balance=findViewById(R.id.Balance);
        RulesText=findViewById(R.id.RulesText);
        FLRules=findViewById(R.id.FLRules);
        RulesClose=findViewById(R.id.RulesClose);
        ccp = findViewById(R.id.ccp);
        // CCP is read once here so it holds a value before the user touches the picker. The
        // listener below only fires on later changes, so PAN visibility is not set from it at
        // startup.
        CCP=ccp.getSelectedCountryNameCode();
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                CCP=ccp.getSelectedCountryNameCode();
                Toast.makeText(getApplicationContext(),""+CCP, Toast.LENGTH_SHORT).show();
                if(CCP.equals("IN"))
                    BankPAN.setVisibility(View.VISIBLE);
                else
                    BankPAN.setVisibility(View.GONE);
            }
        });
        FLSuccess=findViewById(R.id.FLSuccess);
        Success=findViewById(R.id.Success);
        // One dialog is reused for both requests. Because it is cancelable, the user can dismiss
        // it with back while a request is still running.
        progressDialog=new ProgressDialog(WithDrawActivity.this);
        progressDialog.setCancelable(true);
        sharedPreferences=getSharedPreferences("Login",Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        UserID=sharedPreferences.getString("User1","");

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // The resets come first. Without clearing the filters, an earlier ten-character
                // limit would cut PayPal or BitCoin IDs, and the bank fields would stay visible
                // after the user leaves the bank option.
                GetMobile.setFilters( new InputFilter[] {});
                GetMobile.setHint("Enter Here");
                GetMobile.setInputType(InputType.TYPE_CLASS_TEXT);
                BankName.setVisibility(View.GONE);
                BankIFSC.setVisibility(View.GONE);
                BankSwift.setVisibility(View.GONE);

                // Mode is the item text, not the index, so the label shown in the spinner is what
                // reaches the server.
                Mode=parent.getItemAtPosition(position).toString();
                Pos=position;

                if(position==0)
                    Msg.setText("Please select Payout");

                // Positions 1 to 3 share the same setup: a numeric keyboard and a hard
                // ten-character limit, which matches the exact-length check in the Proceed
                // handler.
                if(position==1) {
                    Msg.setText("Enter 10 digit PayTm Number");
                    GetMobile.setText("");
                    GetMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
                    GetMobile.setFilters( new InputFilter[] {
                            new InputFilter.LengthFilter(10)
                    });
                }

                else if(position==2) {
                    Msg.setText("Enter 10 digit PhonePe Number");
                    GetMobile.setText("");
                    GetMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
                    GetMobile.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(10)
                    });
                }

                else if(position==3){
                    Msg.setText("Enter 10 digit GooglePay Number");
                    GetMobile.setText("");
                    GetMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
                    GetMobile.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(10)
                    });
                }

                else if(position==4) {
                    // PayPal and BitCoin keep the text input type and the empty filter set from
                    // the reset above.
                    Msg.setText("Enter PayPal ID");
                    GetMobile.setText("");
                }

                else if(position==5) {
                    Msg.setText("Enter BitCoin ID");
                    GetMobile.setText("");
                }

                else if(position==6) {

                    // Bank mode reuses GetMobile for the account number with no length filter and
                    // shows the name, IFSC and SWIFT fields. PAN visibility is left to the country
                    // picker.
                    Msg.setText("Enter Bank Account Details");
                    GetMobile.setText("");
                    GetMobile.setHint("Enter Account Number");
                    GetMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
                    BankName.setText("");
                    BankIFSC.setText("");
                    BankName.setVisibility(View.VISIBLE);
                    BankIFSC.setVisibility(View.VISIBLE);
                    BankSwift.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first hit, so a zero balance is reported
                // before a missing payout method.
                if(Bal==0)
                    Toast.makeText(getApplicationContext(),"Your Balance is Zero", Toast.LENGTH_SHORT).show();

                else if(Pos==0)
                    Toast.makeText(getApplicationContext(),"Select payment mode", Toast.LENGTH_SHORT).show();

                else{

                        String PayID=GetMobile.getText().toString();
                        String FName=BankName.getText().toString();
                        String BIFSC=BankIFSC.getText().toString();
                        String BSWIFT=BankSwift.getText().toString();
                        String Amount=WithAmount.getText().toString();
                        String PAN=BankPAN.getText().toString();

                        // Within each branch the else-if chain marks only the first invalid field
                        // with an error and skips Claim. The amount is only checked for being
                        // non-empty.
                        if(Pos==1 || Pos==2 || Pos==3) {
                            if(PayID.length()!=10) {
                                GetMobile.setError("Enter 10 digit number");
                            }
                            else if(Amount.length()<1){
                                WithAmount.setError("Enter Amount");
                            }
                           
                            else if(PAN.length()<5 && CCP.equals("IN")){
                                BankPAN.setError("Enter Valid PAN ID");
                            }
                            else
                                Claim(UserID,Amount,Mode,PayID);
                        }


                        else if(Pos==4 || Pos==5) {
                            // PayPal and BitCoin IDs need at least 8 characters; no other format
                            // is checked.
                            if (PayID.length() < 8) {
                                GetMobile.setError("Enter Valid ID");
                            }
                            else if(Amount.length()<1){
                                WithAmount.setError("Enter Amount");
                            }
                            
                            else if(PAN.length()<5 && CCP.equals("IN")){
                                BankPAN.setError("Enter Valid PAN ID");
                            }
                            else
                                Claim(UserID, Amount, Mode, PayID);
                        }


                        else if(Pos==6) {
                            if (PayID.length() < 8) {
                                GetMobile.setError("Enter Valid ID");
                            }
                            else if(Amount.length()<1){
                                WithAmount.setError("Enter Amount");
                            }
                            else if(FName.length()<4) {
                                BankName.setError("Enter Valid Full Name");
                            }
                            else if(BIFSC.length()<5) {
                                BankIFSC.setError("Enter Valid IFSC Code");
                            }
                            else if(BSWIFT.length()<5) {
                                BankSwift.setError("Enter Valid SWIFT Code");
                            }
                            else if(PAN.length()<5 && CCP.equals("IN")){
                                BankPAN.setError("Enter Valid PAN ID");
                            }
                            else{
                                // Bank details are sent as one newline-separated payment ID
                                PayID=FName+"\n"+PayID+"\n"+BIFSC+"\n"+BSWIFT+"\n"+PAN;
                                // The order is name, account number, IFSC, SWIFT, PAN. For a
                                // country other than India, PAN may be empty: name "A B", account
                                // "12345678", IFSC "ABCDE", SWIFT "FGHIJ" and no PAN give "A
                                // B\n12345678\nABCDE\nFGHIJ\n", ending in a newline.
                                Claim(UserID, Amount, Mode, PayID);
                            }
                        }

                }
            }
        });

        Rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules overlay is only toggled between visible and gone here; its text is
                // filled in by the balance response.
                FLRules.setVisibility(View.VISIBLE);
            }
        });

        RulesClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FLRules.setVisibility(View.GONE);
            }
        });

        // Both calls start after all listeners are wired. The balance arrives asynchronously, so
        // Bal stays 0 until the response is parsed.
        GetBalance();

        BannerAdd();
    }

    /**
     * Posts the user ID to the balance endpoint and shows the progress dialog until Volley calls
     * back on the main thread. A good response fills the rules text, Bal, the stored "Bal"
     * preference and the balance label; a failure only toasts the error.
     */
    private void GetBalance() {
        progressDialog.show();
        StringRequest balanceRequest = new StringRequest(Request.Method.POST, "https://www.payout-app.example/MyApps/Asn/Balance",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject res=new JSONObject(response);

                            // The rules text is set before the balance is read. A response missing
                            // "Balance" therefore still shows the rules, but leaves Bal at 0 after
                            // the JSONException.
                            RulesText.setText(""+res.getString("Msg"));
                            // The format always gives three decimals: 1.23456 becomes "1.235" and
                            // 5 becomes "5.000". The rounded string is parsed back for the stored
                            // float, while Bal keeps the unrounded double.
                            DecimalFormat dat=new DecimalFormat("0.000");
                            String balance=dat.format(res.getDouble("Balance"));
                            Bal=res.getDouble("Balance");
                            // commit writes synchronously on the main thread before the label is
                            // updated.
                            editor.putFloat("Bal", dat.parse(balance).floatValue());
                            editor.commit();
                            Balance.setText("Bal: $"+balance);

                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Bal: "+e,Toast.LENGTH_LONG).show();
                        }
                        // Dismissed after the try/catch, so the dialog closes whether parsing
                        // worked or not.
                        progressDialog.dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"Bal: "+error,Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("User", ""+UserID);
                parameters.put("Key", "abcd");
                return parameters;
            }
        };
        // A new queue is created for each call rather than shared between requests.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(balanceRequest);
    }

    /**
     * Submits one payout request. The parameters are final so the anonymous getParams can capture
     * them. The response's Status picks the outcome: "fail" shows the server message in a dialog,
     * "success" also updates the balance label and shows the success overlay, and any other status
     * only closes the progress dialog.
     */
    private void Claim(final String User1, final String Amount1, final String Mode1, final String PayID1) {
        progressDialog.show();
        StringRequest claimRequest = new StringRequest(Request.Method.POST, "https://www.payout-app.example/MyApps/Asn/AddPayout",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res=new JSONObject(response);
                            String status=res.getString("Status");

                            if(status.equals("fail")) {
                                String msg=res.getString("Msg");
                                AlertBox("Failed",""+msg);
                            }

                            if (status.equals("success")) {
                                String msg=res.getString("Msg");
                                // Balance is read as a string and shown as is, without the
                                // three-decimal formatting. Bal is not updated, so the zero check
                                // in Proceed keeps the value from GetBalance.
                                String balance=res.getString("Balance");
                                Balance.setText("Bal: $"+balance);
                                AlertBox("Success",""+msg);
                                FLSuccess.setVisibility(View.VISIBLE);
                                Success.setText(""+msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),""+e, Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors only toast the error text. No fields are cleared,
                        // so the user can submit again.
                        Toast.makeText(getApplicationContext(),""+error, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("User", ""+User1);
                parameters.put("Amount", ""+Amount1);
                parameters.put("Mode", ""+Mode1);
                parameters.put("PaymentID", ""+PayID1);
                parameters.put("Key", "abcd");
                return parameters;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(claimRequest);
    }

    /**
     * Shows a one-button dialog with the first argument as title and the second as body. The "" +
     * concatenation turns a null argument into the text "null" rather than failing.
     */
    private void AlertBox(String msg, String text)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WithDrawActivity.this);
        alertDialogBuilder.setTitle(""+msg);
        alertDialogBuilder.setMessage(""+text);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Loads a banner only when the ad_load string resource equals "1". The listed test devices
     * receive test ads instead of live ones.
     */
    private void BannerAdd()
    {
        String ad_show=getResources().getString(R.string.ad_load);
        if(ad_show.equals("1")) {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("0C41DF969505B215011BF75BA522A1F4")
                    .addTestDevice("48CA834729D69B138B72FC81202C8A2A")
                    .build();
            mAdView.loadAd(adRequest);
        }
    }

}
