/*
 * Creates the screen, the CustomManager and the BillingManager, starts billing, and wires the
 * upgrade button to show the purchase; applyPremium records the upgrade and removes the button.
 */
package com.calletor.fiftheditioncustombuilder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calletor.customclasses.CustomManager;

public class MainActivity extends Activity {
    CustomManager mCustomManager;
    BillingManager mBillingManager;
    boolean mPremium = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.upgrade_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mBillingManager is read at click time, which comes after onCreate assigns it
                // below.
                mBillingManager.showPurchase();
            }
        });

        mCustomManager = new CustomManager();
        mBillingManager = new BillingManager(this);
        mBillingManager.start();
    }

    public void applyPremium() {
        mPremium = true;
        // GONE also frees the button's space in the layout; nothing here shows it again.
        findViewById(R.id.upgrade_button).setVisibility(View.GONE);
    }
}
