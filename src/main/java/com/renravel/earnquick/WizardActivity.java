/*
 * Shows a three-page welcome walkthrough once. When IS_WIZARD_SEEN is already 1, onCreate goes
 * straight to RecoverActivity. Otherwise the got-it button stays hidden until the last page is
 * selected, and gotIt stores the flag before opening RecoverActivity.
 */
package com.renravel.earnquick;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.mivarix.WelcomeCoordinatorLayout;

public class WizardActivity extends AppCompatActivity {

    WelcomeCoordinatorLayout coordinator;
    Button gotItButton;
    SharedPreferences prefs;

    public void gotIt(View view){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("IS_WIZARD_SEEN", 1);
        // commit writes synchronously, so the flag is stored before the next screen opens. This
        // activity is not finished here, so pressing back returns to it.
        editor.commit();
        Intent intent = new Intent(this, RecoverActivity.class);
        startActivity(intent);
    }

    void goToRecover(){
        Intent intent = new Intent(this, RecoverActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);

        gotItButton = (Button)findViewById(R.id.gotit);
        gotItButton.setVisibility(View.GONE);

        prefs = getSharedPreferences("Mypref",MODE_PRIVATE);

        // A user who already pressed got-it is sent on to RecoverActivity, and this activity is
        // finished so it does not stay on the back stack.
        if(prefs.getInt("IS_WIZARD_SEEN",0)==1){
            goToRecover();
            finish();
        }

        coordinator = (WelcomeCoordinatorLayout)findViewById(R.id.coordinator);
        // Pages are indexed 0 to 2 in this order, which is why the listener checks for position 2.
        // Adding a page means changing that check too.
        coordinator.addPage(R.layout.welcomescreen_1,R.layout.welcomescreen_2,
        R.layout.welcomescreen_3);
        coordinator.setOnPageScrollListener(new WelcomeCoordinatorLayout.OnPageScrollListener() {
            @Override
            public void onPageSelected(View page, int position) {
                // The "got it" button appears on the last welcome page
                if(position==2){
                    gotItButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onScrollPage(View page, float alpha, float scroll) {

            }
        });
    }
}
