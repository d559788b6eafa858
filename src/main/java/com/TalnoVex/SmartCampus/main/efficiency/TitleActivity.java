package com.TalnoVex.SmartCampus.main.efficiency;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;

/**
 * Base of the screens the app starts that show only their toolbar: the title is the "title" extra where the
 * caller passes one, else the screen's own string; the back arrow closes the screen.
 */
public abstract class TitleActivity extends MainApplication {
    private final int layoutId;
    private final int titleId;

    protected TitleActivity(int titleId) {
        this(R.layout.activity_title, titleId);
    }

    /** For a screen with its own layout, which holds the toolbar R.id.activity_toolbar. */
    protected TitleActivity(int layoutId, int titleId) {
        this.layoutId = layoutId;
        this.titleId = titleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title = getIntent().getStringExtra("title");
            actionBar.setTitle(title != null ? title : getString(titleId));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
