/*
 * Home screen with four buttons; Open wires each one to start its own screen: earnings, withdraw,
 * chat and account.
 */
package com.lanrilin.spinner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class HomeActivity extends AppCompatActivity {
    Button Earnings,Withdraw,Chat,Account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Earnings=findViewById(R.id.Earnings);
        Withdraw=findViewById(R.id.Withdraw);
        Chat=findViewById(R.id.Chat);
        Account=findViewById(R.id.Account);

        Open(Earnings,EarningsActivity.class);
        Open(Withdraw,WithDrawActivity.class);
        Open(Chat,ChatActivity.class);
        Open(Account,AddAccountActivity.class);
    }

    /**
     * The screen parameter is final so the anonymous listener can capture it. Each click starts a
     * new Intent for that screen from this activity.
     */
    private void Open(Button button, final Class<?> screen) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this,screen));
            }
        });
    }
}
