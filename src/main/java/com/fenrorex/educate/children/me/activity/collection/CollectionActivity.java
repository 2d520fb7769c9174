/*
 * Deprecated activity whose onCreate only inflates the activity_collection layout, with no other
 * behaviour.
 */
package com.fenrorex.educate.children.me.activity.collection;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenrorex.educate.children.me.R;

@Deprecated
public class CollectionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
    }
}
