/*
 * Shows the home and schedule fragments in one container and swaps which one is visible from two
 * tab buttons.
 */
package com.ellavio.nemt_transport.Activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ellavio.nemt_transport.Fragments.HomeScreenFragment;
import com.ellavio.nemt_transport.Fragments.ScheduleScreenFragment;
import com.ellavio.nemt_transport.R;

/**
 * The main screen: hosts the home screen and the schedule, and switches between them.
 */
public class MainActivity extends FragmentActivity {
    private Fragment homeScreenFragment, scheduleScreenFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        homeScreenFragment = new HomeScreenFragment();
        scheduleScreenFragment = new ScheduleScreenFragment();
        // Both fragments are added once and the schedule starts hidden, so a tab switch only hides
        // and shows them and each keeps its views and state; commitNow attaches them before
        // onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, homeScreenFragment)
                .add(R.id.fragmentContainer, scheduleScreenFragment)
                .hide(scheduleScreenFragment)
                .commitNow();
        findViewById(R.id.homeTabButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab hides the other fragment and shows its own, so repeated taps on the
                // same tab change nothing.
                getSupportFragmentManager().beginTransaction().hide(scheduleScreenFragment).show(homeScreenFragment).commit();
            }
        });
        findViewById(R.id.scheduleTabButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().hide(homeScreenFragment).show(scheduleScreenFragment).commit();
            }
        });
    }
}
