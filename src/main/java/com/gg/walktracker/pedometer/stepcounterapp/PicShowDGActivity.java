package com.gg.walktracker.pedometer.stepcounterapp;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the photo of a saved location, given by the file path in the extra "path".
 */
public class PicShowDGActivity extends ParentDGActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dg_pic_show);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView ivDGPic = findViewById(R.id.ivPic);
        Glide.with(this).load(getIntent().getStringExtra("path")).into(ivDGPic);
    }
}
