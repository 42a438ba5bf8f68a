/*
 * First-run prompt offering a PIN lock. "Not now" stores firstKey and isPassKey as false and goes
 * straight to TabsActivity. "Enable now" opens PincodeActivity with ismain set, so that activity
 * moves on to TabsActivity once a PIN is saved. Both paths finish this screen.
 */
package com.tornero.call.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tornero.Prefs;
import info.hoang8f.widget.FButton;

public class PasswordHint extends Activity implements View.OnClickListener {

    TextView pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password0);
        FButton bNotNow = (FButton) findViewById(R.id.button_not_now);
        FButton bEn = (FButton) findViewById(R.id.button_enable_now);
        bNotNow.setOnClickListener(this);
        bEn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Prefs prefs = new Prefs(this);
        switch (view.getId()) {
            case R.id.button_not_now:
                Intent intent = new Intent(PasswordHint.this, TabsActivity.class);
                // Both set calls sit between openEditor and closeEditor, the same pairing
                // PincodeActivity uses when it writes its keys.
                prefs.openEditor();
                prefs.set("firstKey", false);
                prefs.set("isPassKey", false);
                prefs.closeEditor();
                startActivity(intent);
                finish();
                break;
            case R.id.button_enable_now:
                Intent intent2 = new Intent(PasswordHint.this, PincodeActivity.class);
                // With ismain true and no lock_key stored, PincodeActivity starts in NEW_PWD and
                // opens TabsActivity after the PIN is confirmed.
                intent2.putExtra("ismain", true);
                startActivity(intent2);
                finish();
                break;
        }

    }

}
