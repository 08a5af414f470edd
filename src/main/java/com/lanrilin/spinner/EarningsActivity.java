/*
 * Hosts a five-tab ViewPager filled by PagerAdapter, with an icon on each tab and a banner ad. The
 * back control closes the screen. The public static flags F1 to F35, F4 and F5 can be read and set
 * from other classes without an instance, and onStart resets all of them to 0.
 */
package com.lanrilin.spinner;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class EarningsActivity extends AppCompatActivity {
    TabLayout tab;
    ViewPager viewPager;
    TextView SessionBack;
    AdView mAdView;
    AdRequest adRequest;
    /**
     * Static, so their values outlive any one instance until onStart resets them.
     */
    public static int F1=0,F2=0,F31=0,F32=0,F33=0,F34=0,F35=0,F4=0,F5=0;
    Inter2 inter2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earnings);
        tab=findViewById(R.id.tab);
        viewPager=findViewById(R.id.ViewPager);
        SessionBack=findViewById(R.id.SessionsReq);
        PagerAdapter pagerAdapter=new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Links the tabs to the pager's pages; this must happen before getTabAt, which needs the
        // tabs to exist.
        tab.setupWithViewPager(viewPager);
        // Assumes PagerAdapter supplies at least five pages; otherwise getTabAt returns null here.
        tab.getTabAt(0).setIcon(R.drawable.dollar2);
        tab.getTabAt(1).setIcon(R.drawable.network);
        tab.getTabAt(2).setIcon(R.drawable.dollar2);
        tab.getTabAt(3).setIcon(R.drawable.network);
        tab.getTabAt(4).setIcon(R.drawable.bank);


        SessionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        BannerAdd();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so each visit begins with
        // every flag at 0.
        F1=0;
        F2=0;
        F31=0;
        F32=0;
        F33=0;
        F34=0;
        F35=0;
        F4=0;
        F5=0;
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
