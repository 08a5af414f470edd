/*
 * Registration screen that collects a first and second name, email, mobile number, password and
 * optional referral ID, checks them locally and posts them with Volley to the backend register
 * endpoint. On each start it reads the "Login" preferences: if LOGIN is 1 it goes straight to
 * HomeActivity, otherwise (when the Direct extra is 0) it asks the backend whether this device ID
 * already has an account and, if so, copies that account into the same preferences. The email box
 * cannot be typed into; tapping it fills it from the last Google sign-in account or launches
 * Google sign-in, whose result returns through onActivityResult with request code 10. A Firebase
 * dynamic link carrying a referid parameter fills the referral box and is saved under "RRR" so
 * onStart can restore it. Successful registration and the device lookup write the same preference
 * keys, which the LOGIN check reads on later starts.
 */
package com.lanrilin.spinner;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    CountryCodePicker ccp;
    EditText FName, SName, Email, Mobile1, Password1, ConfirmPassword1, ReferID;

    Button SignUp;
    /**
     * The S-prefixed strings are a snapshot of the input boxes taken when Sign Up is pressed and
     * read again by getParams; Country, CountryID and Sccp instead track the country picker.
     */
    String SFName, SSName, SEmail, SMobile1, SPassword1, SConfirmPassword1, SReferID, Country, CountryID, Sccp;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    String Url="https://www.backend.example/MyApps/Asn/Register";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    GoogleSignInOptions googleSignInOptions;
    GoogleSignInClient signInClient;

    /**
     * Both are sent with the register request and with the device lookup in Info, which is how the
     * backend finds an account already tied to this device.
     */
    String DeviceID="",DeviceName="";
    SignInButton signInButton;
    int Running=0;

    /**
     * Taken from the "Direct" intent extra. At 0 the device lookup runs in onStart, and a
     * successful registration opens HomeActivity. Any other value skips the lookup, and a
     * successful registration only finishes, which returns to whichever screen started this one.
     */
    int Direct=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ccp = findViewById(R.id.ccp);

        FName =findViewById(R.id.FirstName);
        SName  =findViewById(R.id.SecondName);

        Email =findViewById(R.id.editText3);
        Mobile1 =findViewById(R.id.editText4);
        Password1 =findViewById(R.id.Password);
        ConfirmPassword1 =findViewById(R.id.ConfirmPassword);
        ReferID =findViewById(R.id.referenceId);
        SignUp =findViewById(R.id.Register_SignUP);

        requestQueue= Volley.newRequestQueue(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        // The "Login" preference file is shared with other screens; UplineFragment, for example,
        // reads User1 from it.
        sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        DeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Joins device, manufacturer, brand, model, SDK level, release name and the app's version
        // string, each separated by " : ".
        DeviceName= Build.DEVICE+" : " + Build.MANUFACTURER
                +" : " + Build.BRAND
                +" : " + Build.MODEL
                +" : " + Build.VERSION.SDK_INT
                +" : " + Build.VERSION.RELEASE
                +" : " + getResources().getString(R.string.version);

        // Seeds the country values so a user who never touches the picker still sends them. Until
        // a country is picked, CountryID holds the picker's default name code.
        Sccp=ccp.getSelectedCountryCodeWithPlus();
        Country=ccp.getSelectedCountryName();
        CountryID=ccp.getDefaultCountryNameCode();
        // Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // The client built from these options supplies the sign-in intent that CheckStatus
        // launches.
        signInClient= GoogleSignIn.getClient(this, googleSignInOptions);
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                Sccp=ccp.getSelectedCountryCodeWithPlus();
                Country=ccp.getSelectedCountryName();
                CountryID=ccp.getSelectedCountryNameCode();
            }
        });
        SignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyRegMethod();
            }
        });

        // The email notice appears every time the activity is created.
        MyAlertMethod();
        // Checks the launch intent for a referral link as soon as the activity is created.
        FireLink();


        Direct=getIntent().getIntExtra("Direct",0);
        // With focus disabled the keyboard cannot edit the email; the click listener below fills
        // it from Google sign-in instead.
        Email.setFocusable(false);
        // Pre-fills the email from an existing Google account without ever opening the sign-in
        // screen.
        CheckStatusCreate();
        Email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckStatus();
            }
        });
    }

    /**
     * If a Google account is already signed in, its email is copied straight into the box.
     * Otherwise the sign-in screen opens with request code 10, and onActivityResult fills the box
     * when it returns.
     */
    private void CheckStatus() {
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
        if (acct != null) {
            String personEmail = acct.getEmail();

            Toast.makeText(getApplicationContext(),"Email: "+personEmail,Toast.LENGTH_SHORT).show();
            Email.setText(""+personEmail);
        }
        else
        {
            Intent signInIntent = signInClient.getSignInIntent();
            startActivityForResult(signInIntent, 10);
        }

    }
    /**
     * Same lookup as CheckStatus, but it leaves the box empty when no account exists, so nothing
     * opens during onCreate.
     */
    private void CheckStatusCreate() {

        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
        if (acct != null) {
            String personEmail = acct.getEmail();

            Toast.makeText(getApplicationContext(),"Email: "+personEmail,Toast.LENGTH_SHORT).show();
            Email.setText(""+personEmail);


        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 10 with RESULT_OK is handled; a cancelled sign-in leaves the email box
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent()
        if (requestCode == 10) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.

            if(resultCode==RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                Toast.makeText(getApplicationContext(),"T: "+task,Toast.LENGTH_SHORT).show();
                try {
                    // getResult throws ApiException when sign-in failed; its status code is shown
                    // in the toast below.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                       Email.setText(""+account.getEmail());
                } catch (ApiException e) {
                    // The ApiException status code indicates the detailed failure reason.
                    // Please refer to the GoogleSignInStatusCodes class reference for more information.
                    Toast.makeText(getApplicationContext(),"Sign in failed: "+e.getStatusCode(),Toast.LENGTH_SHORT).show();

                }
            }

        }
    }

    /**
     * onStart also runs when the user returns from the Google sign-in screen, so while LOGIN is
     * not 1 and Direct is 0 the device lookup is sent again on each such return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //if already logged in, go straight to home
        if(sharedPreferences.getInt("LOGIN",0)==1)
        {
            startActivity(new Intent(this,HomeActivity.class));
            // Finishing removes the registration screen from the back stack, so Back from Home
            // does not return here.
            finish();
        }
        else {
            if(Direct==0)
            Info();
        }
        // Restores the referral ID that FireLink saved under "RRR", or an empty string if none was
        // saved. This replaces whatever was typed in the box before the activity stopped.
        ReferID.setText(""+sharedPreferences.getString("RRR",""));
    }


    /**
     * The progress dialog is shown first, and each failed check dismisses it again. The checks run
     * in order and stop at the first failure. For example, a first name of "Al" (2 characters) is
     * flagged even if the email also lacks '@'. The email check only requires an '@', and the
     * mobile number only needs six or more characters.
     */
    private void MyRegMethod() {

        progressDialog.show();
        progressDialog.setMessage("Please wait....");
        SFName=FName.getText().toString();
        SSName=SName.getText().toString();
        SEmail=Email.getText().toString();
        SMobile1=Mobile1.getText().toString();
        SPassword1=Password1.getText().toString();
        SConfirmPassword1=ConfirmPassword1.getText().toString();
        SReferID=ReferID.getText().toString();


        if(SFName.length() < 3)
        {
            FName.setError("Atleast 3 Letter"+"name");
            progressDialog.dismiss();
        }
        else if(SSName.length() < 3)
        {
            SName.setError("Atleast 3 Letter"+"name");
            progressDialog.dismiss();

        }
        else if (!SEmail.contains("@")) {

            Email.setError("Give Valid Email");
            progressDialog.dismiss();

        }

        else if (SMobile1.length()<6) {

            Mobile1.setError("Give Valid Mobile Number");
            progressDialog.dismiss();

        }

        else if(SPassword1.length()==0)
        {
            Password1.setError("Pass should not be empty");
            progressDialog.dismiss();

        }
        else if(SConfirmPassword1.length()==0)
        {
            ConfirmPassword1.setError("Pass should not be empty");
            progressDialog.dismiss();

        }
        else if(!SPassword1.equals(SConfirmPassword1))
        {
            Password1.setError("Passwords do not Match");
            ConfirmPassword1.setError("Passwords do not Match");
            progressDialog.dismiss();

        }
        else
        {
            // The server is expected to reply with a JSON object holding "User" and "Status". The
            // result is chosen by matching Status against fixed strings.
            StringRequest request=new StringRequest(StringRequest.Method.POST, Url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    String str=response.trim();
                    String Status="";
                        try {
                            JSONObject jsonObject=new JSONObject(str);
                            // "User" is read before "Status", so a reply without a User key throws
                            // and shows the server error toast even when it carries a Status.
                            String User=jsonObject.getString("User");
                            Status=jsonObject.getString("Status");

                            // On success the same keys written by Info are stored, with Bal at 0
                            // and LOGIN at 1, so the next onStart skips this screen.
                            if(Status.equals("success"))
                            {
                                editor.putString("Mob1",""+Mobile1.getText().toString());
                                editor.putString("Name1",""+SFName);
                                editor.putString("Name2",""+SSName);
                                editor.putString("User1",""+User);
                                editor.putFloat("Bal",0);
                                editor.putInt("LOGIN",1);
                                editor.putString("Ref",""+SReferID);
                                editor.putString("Pass",""+SPassword1);
                                editor.putString("Email",""+SEmail);


                                // commit writes synchronously, so LOGIN is saved before
                                // HomeActivity starts and reads it.
                                editor.commit();


                                if(Direct==0)
                                {
                                Toast.makeText(getApplicationContext(),"Directly Reached",Toast.LENGTH_SHORT).show();
                                Intent intent =new Intent(RegisterActivity.this,HomeActivity.class);
                                startActivity(intent);
                                finish();}
                                else
                                {
                                    Toast.makeText(getApplicationContext(),"In directly reached",Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                            }
                            // The remaining statuses are tested separately. Any Status that
                            // matches none of them shows no message, and the dialog is simply
                            // dismissed below.
                            if(Status.equals("fail")) {
                                Toast.makeText(getApplicationContext(), "Error Occurred Please try again", Toast.LENGTH_SHORT).show();

                            }
                            if(Status.equals("Ref Not Found")) {
                                Toast.makeText(getApplicationContext(), "Reference ID does not found please try with other Reference ID", Toast.LENGTH_LONG).show();

                            }
                            if(Status.equals("No Email")) {
                                Toast.makeText(getApplicationContext(), "Email Already Exist", Toast.LENGTH_SHORT).show();

                            }
                            if(Status.equals("No Mobile")) {
                                Toast.makeText(getApplicationContext(), "Mobile Already Exist", Toast.LENGTH_SHORT).show();

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Server Error , Please try again",Toast.LENGTH_SHORT).show();
                        }
                    // Reached after both the parsed and the exception paths, so the dialog closes
                    // however the reply was handled.
                    progressDialog.dismiss();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(),"Internet Error"+error,Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }) {
                // Volley calls this when it builds the POST body. It reads the S-fields set just
                // before the request was queued.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("RefID", SReferID);
                    params.put("Mobile", SMobile1);
                    params.put("Email", SEmail);
                    params.put("Password", SPassword1);
                    params.put("Country",CountryID);
                    params.put("FCountry",Country);
                    params.put("Key","abcd");
                    params.put("FName",SFName);
                    params.put("LName",SSName);
                    params.put("CountryCode",Sccp);
                    params.put("DeviceID",DeviceID+"");
                    params.put("DeviceName",DeviceName+"");



                    return params;
                }
            };

            requestQueue.add(request);
        }

    }

    /**
     * An information-only dialog; OK just dismisses it.
     */
    private void MyAlertMethod() {
        android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(RegisterActivity.this);
        builder.setTitle("Note: Email ID");
        builder.setMessage("Please Give Valid Email address only , \n\nAll communication is done through Email only \n\n Please Update Googple Play services if Email option does not work");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();

            }
        });
        android.support.v7.app.AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Asks the backend, with Status "2" plus the device ID and device name, whether this device
     * already has an account. The reply is either the text "Not Found" or a JSON account that is
     * copied into the preferences before opening Home.
     */
    private void Info() {
        progressDialog.show();
        StringRequest request=new StringRequest(StringRequest.Method.POST, "https://www.backend.example/MyApps/Asn/info", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(response.trim().equals("Not Found"))
                {
                    Toast.makeText(getApplicationContext(),"Please Register",Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
                else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The app's version string resource is parsed as an int and must be at
                        // least the server's Version. For example, app 5 with server 5 accepts the
                        // account, while app 5 with server 6 shows the update dialog.
                        if(Integer.parseInt(getResources().getString(R.string.version))>= jsonObject.getInt("Version"))
                        {
                            String Mobile=jsonObject.getString("Mobile");
                            String FName=jsonObject.getString("FName");
                            String LName=jsonObject.getString("LName");
                            double Balance=0;
                            // A JSON null Balance reads back through getString as the text "null",
                            // so it is checked here, before getDouble would throw on it.
                            if(jsonObject.getString("Balance").equals("null"))
                            {
                                Balance=0;
                            }
                            else
                            {
                                Balance=jsonObject.getDouble("Balance");

                            }
                            String User=jsonObject.getString("User");
                            String Email=jsonObject.getString("Email");
                            String RefID=jsonObject.getString("RefID");
                            String Password=jsonObject.getString("Password");
                            Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);

                            editor.putString("Mob1",""+Mobile);
                            editor.putString("Name1",""+FName);
                            editor.putString("Name2",""+LName);
                            editor.putString("User1",""+User);
                            // The balance is narrowed to float because "Bal" is stored with
                            // putFloat, the same type the registration path uses.
                            editor.putFloat("Bal",(float)Balance);
                            editor.putInt("LOGIN",1);
                            editor.putString("Ref",""+RefID);
                            editor.putString("Pass",""+Password);
                            editor.putString("Email",""+Email);

                            // Saved synchronously before HomeActivity starts, so Home sees LOGIN
                            // as 1 and the account data.
                            editor.commit();
                            progressDialog.dismiss();
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Not same version", 0).show();
                            AlertBox();
                            progressDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        Toast.makeText(getApplicationContext(), "Exception: ", Toast.LENGTH_SHORT).show();

                        AlertBox2();
                        progressDialog.dismiss();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),"E: "+error,Toast.LENGTH_LONG).show();

                AlertBox2();
                progressDialog.dismiss();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Status", "2");
                params.put("DeviceID",""+DeviceID);
                params.put("DeviceName", ""+DeviceName);
                return params;
            }
        };

        // This request goes on a new queue built from the application context, not on the
        // activity's requestQueue field.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);

    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which closes the activity.
     */
    private void AlertBox2() {

        android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(RegisterActivity.this);

        builder.setTitle("Technical Error");
        builder.setCancelable(false);
        builder.setMessage("Please Try after some time or Contact:Support");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                finish();


            }
        });
        android.support.v7.app.AlertDialog dialog=builder.create();
        dialog.show();

    }

    /**
     * The dialog cannot be cancelled. OK opens the store app page for this package and, if no app
     * handles that URI, the web store page instead. Either way the activity then finishes.
     */
    private void AlertBox() {

        android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(RegisterActivity.this);

        builder.setTitle("App Update");
        builder.setCancelable(false);
        builder.setMessage("You Need to update your app from play store\n\n- if you do not see any latest version in play store please wait for few more hours to get updated in your zone");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    finish();
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    finish();
                }

            }
        });
        android.support.v7.app.AlertDialog dialog=builder.create();
        dialog.show();
    }
    /**
     * Reads a pending Firebase dynamic link from the launch intent. The result is null when the
     * app was not opened through such a link.
     */
    private void FireLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();

                            // getBooleanQueryParameter returns false when referid is missing or
                            // equals "false" or "0". For example, referid=AB12 passes and AB12 is
                            // applied, while referid=0 is ignored.
                            Boolean Ref = deepLink.getBooleanQueryParameter("referid", false);
                            if (Ref){
                                String RefID=deepLink.getQueryParameter("referid");
                                ReferID.setText(""+RefID);
                                // Saved under "RRR" so that onStart can put it back in the box
                                // whenever the screen returns.
                                editor.putString("RRR",""+RefID);
                                editor.commit();


                            }



                        }


                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(),"Fail",Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
