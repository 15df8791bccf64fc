/*
 * Shows a one-time swipeable guide of four images before the main screen. The isFirst preference,
 * set when the action view is clicked, sends later launches straight on to MainActivity. Otherwise
 * the window goes fullscreen and the pager shows the images through PictureAdapter.
 */
package com.ixsario.hlzm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixsario.hlzm.R;
import com.ixsario.hlzm.adapter.PictureAdapter;
import com.ixsario.hlzm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements View.OnClickListener {
    ViewPager myViewPager;
    TextView action;
    private List<Integer> allList = new ArrayList<>();
    private PictureAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //已看过引导页，直接进入首页
        if (StringUtils.getBooleanSharePreferences(this, "isFirst")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // Window features must be requested before setContentView, so these calls come before the
        // layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.acty_welcome);
        initView();
    }

    private void initView() {
        myViewPager = findViewById(R.id.myViewPager);
        action = findViewById(R.id.action);
        action.setOnClickListener(this);
        allList.add(R.mipmap.img_1);
        allList.add(R.mipmap.img_2);
        allList.add(R.mipmap.img_3);
        allList.add(R.mipmap.img_4);
        adapter = new PictureAdapter(this, allList);
        myViewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Saving the flag before leaving makes later launches skip the guide.
        StringUtils.saveBooleanSharePreferences(this, "isFirst", true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
