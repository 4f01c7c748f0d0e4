/*
 * Runs the first-launch introduction and, on later launches, forwards straight to
 * MainDGDGActivity. A nine-page ViewPager shows WelcomeSlideDGFragment slides. On each page
 * change, the header text, logo and dot indicators are updated for that position. The Next button
 * advances one page; on the last page it reads Finish, stores prefIsFirstRun=false and opens the
 * main screen, which makes the redirect in onCreate take effect from then on. The page count comes
 * from the dot array, so headers, logos and dots must stay the same length.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fragments.WelcomeSlideDGFragment;

public class WelcomeDGActivity extends ParentDGActivity implements WelcomeSlideDGFragment.OnFragmentInteractionListener, View.OnClickListener {

    ViewPager vpSlides;
    Button btnDGNext;
    TextView tvDGHeader;
    ImageView ivDGDotOne,ivDGDotTwo,ivDGDotThree,ivDGDotFour,ivDGDotFive,ivDGDotSix,ivDGDotSeven,ivDGDotEight,ivDGDotNine;
    ImageView[] ivDGDots;
    ImageView ivDGLogo;

    /**
     * Indexed by page position alongside logosDG and ivDGDots; all three need nine entries,
     * because getCount returns the dot count.
     */
    String[] headersDG = {"Altitude Meter","Digital Compass","Images with Location Stamp","Speedo Meter","Weather Forecast"
                    ,"GPS Map","Step Counter","Air Quality Index","History Charts"};
    int[] logosDG = {R.drawable.img_wc_altimeter,R.drawable.compass_desing_1,R.drawable.img_wc_camera_stamp,R.drawable.img_wc_speedometer,
            R.drawable.img_wc_weather,R.drawable.img_wc_map,R.drawable.img_wc_steps,R.drawable.img_wc_aqi,
            R.drawable.img_wc_chart};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher: after the first run (Finish below) the main screen opens directly.
        if (!dataDGSavingPrefs.getBooleanPrefValue(context, "prefIsFirstRun", true)) {
            startActivity(new Intent(context, MainDGDGActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_dg_welcome);

        ivDGLogo = findViewById(R.id.ivLogo);
        ivDGDotOne = findViewById(R.id.ivDotOne);
        ivDGDotTwo = findViewById(R.id.ivDotTwo);
        ivDGDotThree = findViewById(R.id.ivDotThree);
        ivDGDotFour = findViewById(R.id.ivDotFour);
        ivDGDotFive = findViewById(R.id.ivDotFive);
        ivDGDotSix = findViewById(R.id.ivDotSix);
        ivDGDotSeven = findViewById(R.id.ivDotSeven);
        ivDGDotEight = findViewById(R.id.ivDotEight);
        ivDGDotNine = findViewById(R.id.ivDotNine);
        tvDGHeader = findViewById(R.id.tvHeader);
        vpSlides = findViewById(R.id.vpSlides);
        btnDGNext = findViewById(R.id.btnNext);
        // Dot order here is page order; the page count and the last-page test both use this
        // array's length.
        ivDGDots = new ImageView[]{ivDGDotOne,ivDGDotTwo,ivDGDotThree,ivDGDotFour,ivDGDotFive,ivDGDotSix,
        ivDGDotSeven,ivDGDotEight,ivDGDotNine};

        vpSlides.setAdapter(new SamplePagerAdapter(getSupportFragmentManager()));
        btnDGNext.setOnClickListener(this);

        vpSlides.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                tvDGHeader.setText(headersDG[position]);
                ivDGLogo.setImageResource(logosDG[position]);

                // Every dot is reset first, so only the selected page's dot stays active after a
                // swipe in either direction.
                for (int i = 0; i < ivDGDots.length; i++){
                    ivDGDots[i].setImageResource(R.drawable.draw_welcome_in_active_dots);
                }

                ivDGDots[position].setImageResource(R.drawable.draw_welcome_active_dots);

                // Index 8 is the last of the nine pages; there the button becomes Finish.
                if (position == ivDGDots.length-1){
                    btnDGNext.setBackgroundResource(R.drawable.draw_bg_wc_finsih);
                    btnDGNext.setText("Finish");
                }else {
                    btnDGNext.setBackgroundResource(R.drawable.draw_bg_wc_next);
                    btnDGNext.setText("Next");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });



    }

    public class SamplePagerAdapter extends FragmentStatePagerAdapter {

        public SamplePagerAdapter(FragmentManager fm) {
            // Only the visible slide is resumed; the others stay started.
            super(fm,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Slides are numbered from 1, so page 0 gets "1"; the second argument is always empty.
            return WelcomeSlideDGFragment.newInstance(String.valueOf(position+1),
                    "");
        }



        @Override
        public int getCount() {
            return ivDGDots.length;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext){
            // For example, Next on index 2 moves to index 3, and Next on index 8 runs the finish
            // branch.
            if (vpSlides.getCurrentItem() < ivDGDots.length-1){
                vpSlides.setCurrentItem(vpSlides.getCurrentItem()+1);
            }else{
                // The flag is stored before the main screen opens, so the next launch goes
                // straight there.
                dataDGSavingPrefs.setBooleanPrefValue(context, "prefIsFirstRun", false);
                finish();
                startActivity(new Intent(context,MainDGDGActivity.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
