/*
 * Shows a settings screen with one switch bound to the ORG_AUTO_CHECKIN preference. onCreate sets
 * the switch from the stored value, false when unset, then attaches a listener that writes every
 * change back. Toolbar home and up presses go to onBackPressed.
 */
package com.dalsato.allevents.organizer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.facebook.R;

public class Settings extends AppCompatActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // R here is the Facebook library's resource class, brought in by the import.
            case R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void SetupToolBar() {
        // App resources are named in full because the short name R is bound to the Facebook class.
        Toolbar toolbarMain = findViewById(com.dalsato.alleventsorg.R.id.toolbar_main);
        if (toolbarMain != null) {
            toolbarMain.setTitle("Settings");
            toolbarMain.setNavigationIcon(com.dalsato.alleventsorg.R.drawable.logo_back);
            setSupportActionBar(toolbarMain);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dalsato.alleventsorg.R.layout.activity_setting);
        SetupToolBar();
        SwitchCompat switch_auto_checkin=findViewById(com.dalsato.alleventsorg.R.id.btn_switch_auto_checkin);
        // The stored state is applied before the listener is attached, so restoring it does not
        // trigger a write.
        switch_auto_checkin.setChecked(PreferenceConnector.readBoolean(Settings.this, CONSTANT.ORG_AUTO_CHECKIN,false));
        switch_auto_checkin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                try {
                    PreferenceConnector.writeBoolean(Settings.this,CONSTANT.ORG_AUTO_CHECKIN,checked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
