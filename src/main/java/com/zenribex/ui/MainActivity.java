/*
 * Activity that only shows the activity_main layout when it is created.
 */
package com.zenribex.ui;

import android.app.Activity;
import android.os.Bundle;

import com.example.libfisheye.R;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
