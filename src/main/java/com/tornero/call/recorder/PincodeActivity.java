/*
 * A four-digit PIN screen that sets, changes or checks the PIN stored under "lock_key" in Prefs.
 * Each digit click appends to the shared password buffer and redraws four indicator circles. The
 * fourth digit runs checkPwd, which acts on the current mood: CHANGE_PWD checks the old PIN,
 * NEW_PWD holds the entry, CONFIRM_PWD saves it on a match, and VERIFY opens TabsActivity on a
 * match. onCreate picks the starting mood from whether a PIN is stored and from the "verify" and
 * "ismain" extras.
 */
package com.tornero.call.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tornero.Prefs;

public class PincodeActivity extends AppCompatActivity implements View.OnClickListener {

    final String TAG = "PasswordActivity";
    // PIN progress indicators
    ImageButton circle1;
    ImageButton circle2;
    ImageButton circle3;
    ImageButton circle4;
    TextView info_header;

    /**
     * Digits typed so far, from 0 to 4 characters; emptied after every four-digit check.
     */
    StringBuilder password;
    /**
     * Current phase; it picks both the header text and what a full four-digit entry does.
     */
    MOOD mood;
    STEP step;
    Prefs prefs;
    /**
     * First entry made in NEW_PWD, which the confirmation entry must equal before anything is
     * saved.
     */
    String tempPassword;
    /**
     * Stored lock_key value, loaded in onCreate only when that key exists; CHANGE_PWD and VERIFY
     * compare against it.
     */
    String oldPassword;
    boolean isMain = false;

    public enum MOOD {
        NEW_PWD,
        CONFIRM_PWD,
        CHANGE_PWD, VERIFY
    }

    private enum STEP {
        STEP_1,
        STEP_2,
        STEP_3
    }

    // numeric buttons
    Button btn1;
    Button btn2;
    Button btn3;
    Button btn4;
    Button btn5;
    Button btn6;
    Button btn7;
    Button btn8;
    Button btn9;
    Button btnExit;
    Button btn0;
    Button btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_activity2);
        initView();
        password = new StringBuilder();
        prefs = new Prefs(this);

        // Callers ask for verification by passing "verify" as Prefs.verify. Any other value, or none,
        // leaves the mode chosen from the stored PIN.
        int verifyCode = getIntent().getIntExtra("verify", 0);

        // A stored PIN starts the screen in CHANGE_PWD with the old PIN loaded; without one it
        // starts in NEW_PWD.
        if (prefs.contains("lock_key")) {
            step = STEP.STEP_2;
            mood = MOOD.CHANGE_PWD;
            oldPassword = prefs.getValue("lock_key");
        } else {
            step = STEP.STEP_1;
            mood = MOOD.NEW_PWD;
        }
        // The verify request overrides either starting mood, but the ismain check below runs later
        // and can override it again.
        if (verifyCode == Prefs.verify){
            mood = MOOD.VERIFY;
        }
        // getExtras() returns null when the intent has no extras; the catch absorbs the resulting
        // exception and isMain stays false.
        try {
            isMain = getIntent().getExtras().getBoolean("ismain", false);
            // With ismain set and no stored PIN, NEW_PWD wins even over a verify request, so a
            // first PIN gets created.
            if (isMain && !prefs.contains("lock_key")) {
                mood = MOOD.NEW_PWD;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The buffer is empty here, so updateCircles takes its default branch and clears all four
        // circles.
        updateCircles(password.length());
        updateInfo(mood);
    }


    private void initView() {

        btn1 = (Button)findViewById(R.id.button_1);
        btn2 = (Button)findViewById(R.id.button_2);
        btn3 = (Button)findViewById(R.id.button_3);
        btn4 = (Button)findViewById(R.id.button_4);
        btn5 = (Button)findViewById(R.id.button_5);
        btn6 = (Button)findViewById(R.id.button_6);
        btn7 = (Button)findViewById(R.id.button_7);
        btn8 = (Button)findViewById(R.id.button_8);
        btn9 = (Button)findViewById(R.id.button_9);
        btnExit = (Button)findViewById(R.id.button_11_exit);

        btn0 = (Button)findViewById(R.id.button_0);
        btnDelete = (Button)findViewById(R.id.button_12_delete);

        info_header= (TextView) findViewById(R.id.textView1_pass_info);

        circle1 = (ImageButton) findViewById(R.id.circle1);
        circle2 = (ImageButton)findViewById(R.id.circle2);
        circle3 = (ImageButton)findViewById(R.id.circle3);
        circle4 = (ImageButton)findViewById(R.id.circle4);

        btn1.setOnClickListener( this );
        btn2.setOnClickListener( this );
        btn3.setOnClickListener( this );
        btn4.setOnClickListener( this );
        btn5.setOnClickListener( this );
        btn6.setOnClickListener( this );
        btn7.setOnClickListener( this );
        btn8.setOnClickListener( this );
        btn9.setOnClickListener( this );
        btnExit.setOnClickListener( this );
        btn0.setOnClickListener( this );
        btnDelete.setOnClickListener( this );
    }

    /**
     * id is the number of digits entered. Case n fills circle n and clears the circles after it,
     * leaving earlier ones as they are, and the default case clears all four. Example: deleting
     * from three digits to two runs case 2, which clears circles 3 and 4 and keeps circles 1 and 2
     * filled.
     */
    private void updateCircles( int id ) {
        switch ( id ) {
            case 1:
                circle1.setBackgroundResource(R.drawable.thumb2);
                circle2.setBackgroundResource(R.drawable.thumb);
                circle3.setBackgroundResource(R.drawable.thumb);
                circle4.setBackgroundResource(R.drawable.thumb);
                break;
            case 2:
                circle2.setBackgroundResource(R.drawable.thumb2);
                circle3.setBackgroundResource(R.drawable.thumb);
                circle4.setBackgroundResource(R.drawable.thumb);
                break;
            case 3:
                circle3.setBackgroundResource(R.drawable.thumb2);
                circle4.setBackgroundResource(R.drawable.thumb);
                break;
            case 4:
                circle4.setBackgroundResource(R.drawable.thumb2);
                break;
            default:
                circle1.setBackgroundResource(R.drawable.thumb);
                circle2.setBackgroundResource(R.drawable.thumb);
                circle3.setBackgroundResource(R.drawable.thumb);
                circle4.setBackgroundResource(R.drawable.thumb);


                break;
        }
    }

    /**
     * VERIFY and CHANGE_PWD show the same prompt, so the header alone does not tell the two apart.
     */
    private void updateInfo( MOOD name ) {

        switch (name) {
            case CHANGE_PWD:
                info_header.setText("Enter Current Pincode");
                break;
            case NEW_PWD:
               info_header.setText("Enter New Pincode");
                break;
            case CONFIRM_PWD:
                info_header.setText("Enter Confirm Pincode");
                break;
            case VERIFY:
               info_header.setText("Enter Current Pincode");
                break;
        }

    }


    /**
     * Digits are appended only while fewer than four are held; once four are held the default
     * branch ignores further input. Example: pressing 1, 2, 3, 4 builds "1234", fills circle 4,
     * then checks the entry.
     */
    private void input( String pwd ) {
        switch ( password.length() ) {
            case 0:
                password.append( pwd );
                updateCircles( password.length() );
                break;
            case 1:
                password.append( pwd );
                updateCircles( password.length() );
                break;
            case 2:
                password.append( pwd );
                updateCircles( password.length() );
                break;
            case 3:
                password.append( pwd );
                updateCircles( password.length() );

                // run() is called directly, so the check happens right away on the click's thread,
                // and the buffer is empty again when input returns.
                new checkPwd().run();
                break;

            default:
                break;
        }
    }

    /**
     * Mirrors checkPwd with two differences. A confirmed PIN neither clears firstKey nor opens
     * TabsActivity. A verified PIN goes through launch().
     */
    private void checkPass() {
        if ( password.length() == 4 ) {
            // Change PWD
            if ( mood == MOOD.CHANGE_PWD ) {

                if ( !oldPassword.isEmpty() ) {
                    if ( password.toString().equalsIgnoreCase( oldPassword ) ) {
                        tempPassword = oldPassword;
                        mood = MOOD.NEW_PWD;
                    } else {
                        Toast( "Old Pin not matched try again" );
                        mood = MOOD.CHANGE_PWD;
                    }
                }
                password.setLength( 0 );
                updateInfo( mood );
                updateCircles( 0 );
            } else if ( mood == MOOD.CONFIRM_PWD ) {
                if ( password.toString().equalsIgnoreCase( tempPassword ) ) {
                    prefs.openEditor();
                    prefs.set( "lock_key", password.toString() );
                    Toast( "Password successfully changed" );
                    prefs.set("pasetKey", true );
                    prefs.closeEditor();
                    setResult( RESULT_OK );
                    finish();
                } else {
                    Toast( "Confirm Pin not matched try again." );
                    mood = MOOD.NEW_PWD;
                }
                password.setLength( 0 );
                updateInfo( mood );
                updateCircles( 0 );
            } else if ( mood == MOOD.NEW_PWD ) {
                tempPassword = password.toString();
                mood = MOOD.CONFIRM_PWD;
            }else if ( mood == MOOD.VERIFY ){
                    if ( !oldPassword.isEmpty() ){
                        if ( password.toString().equalsIgnoreCase( oldPassword ) ){
                            launch();
                        } else{
                            Toast( "Wrong pin try again" );
                        }
                    }
            }
            password.setLength( 0 );
            updateInfo(mood);
            updateCircles(0);
        }
    }

    @Override
    public void onClick( View btn ) {
        // Digit buttons feed input. Exit finishes without calling setResult, so a caller waiting
        // for a result gets RESULT_CANCELED. Delete drops the last digit.
        int id = btn.getId();
        switch ( id ) {
            case R.id.button_0:
                input( "0" );
                break;
            case R.id.button_1:
                input( "1" );
                break;
            case R.id.button_2:
                input( "2" );
                break;
            case R.id.button_3:
                input( "3" );
                break;
            case R.id.button_4:
                input( "4" );
                break;
            case R.id.button_5:
                input( "5" );
                break;
            case R.id.button_6:
                input( "6" );
                break;
            case R.id.button_7:
                input( "7" );
                break;
            case R.id.button_8:
                input( "8" );
                break;
            case R.id.button_9:
                input( "9" );
                break;

            case R.id.button_11_exit:
                finish();

                break;
            case R.id.button_12_delete:
                // The guard keeps deleteCharAt from being called with -1 on an empty buffer, which
                // would throw.
                if ( password.length() != 0 ) {
                    password.deleteCharAt( password.length() - 1 );
                }
                updateCircles( password.length() );
                break;

            default:
                break;
        }
    }

    private class checkPwd implements Runnable {
        @Override
        public void run() {
            // input calls this only with exactly four digits held.
            if ( password.length() == 4 ) {
                // Change PWD
                if ( mood == MOOD.CHANGE_PWD ) {

                    if ( !oldPassword.isEmpty() ) {
                        // Entries are digits only, so the case-insensitive compare behaves like
                        // plain equality.
                        if ( password.toString().equalsIgnoreCase( oldPassword ) ) {
                            tempPassword = oldPassword;
                            // A correct old PIN moves on to NEW_PWD, so the next four digits
                            // become the new PIN's first entry, and that entry replaces
                            // tempPassword.
                            mood = MOOD.NEW_PWD;
                        } else {
                            Toast( "Old Pin not matched try again" );
                            mood = MOOD.CHANGE_PWD;
                        }
                    }
                    password.setLength( 0 );
                    updateInfo( mood );
                    updateCircles( 0 );
                } else if ( mood == MOOD.CONFIRM_PWD ) {
                    // If the confirmation matches, the PIN is saved, pasetKey is set true and
                    // firstKey false, and RESULT_OK is returned. A mismatch returns to NEW_PWD.
                    // Example: entering 1234 and then 1243 shows the toast, and both entries must
                    // be typed again.
                    if ( password.toString().equalsIgnoreCase( tempPassword ) ) {
                        prefs.openEditor();
                        prefs.set( "lock_key", password.toString() );
                        Toast( "Password successfully changed" );
                        prefs.set("pasetKey", true );
                        prefs.set( "firstKey", false );

                        prefs.closeEditor();
                        setResult( RESULT_OK );
                        // Only a launch with ismain continues to TabsActivity; otherwise the
                        // screen simply closes with RESULT_OK.
                        if ( isMain ) {
                            startActivity( new Intent( PincodeActivity.this, TabsActivity.class ) );
                        }
                        finish();
                    } else {
                        Toast( "Confirm Pin not matched try again." );
                        mood = MOOD.NEW_PWD;
                    }
                    password.setLength( 0 );
                    updateInfo( mood );
                    updateCircles( 0 );
                } else if ( mood == MOOD.NEW_PWD ) {
                    // Nothing is stored yet. The switch to CONFIRM_PWD takes effect through the
                    // updateInfo call at the end.
                    tempPassword = password.toString();
                    mood = MOOD.CONFIRM_PWD;
                }else if ( mood == MOOD.VERIFY ){
                    if ( !oldPassword.isEmpty() ){
                        if ( password.toString().equalsIgnoreCase( oldPassword ) ){
                                startActivity( new Intent( PincodeActivity.this, TabsActivity.class ) );
                                finish();
                        } else{
                            Toast( "Wrong pin try again" );
                        }
                    }
                }
                // Every four-digit entry ends here: the buffer is emptied, the header shows the
                // current mood and the circles are cleared.
                password.setLength( 0 );
                updateInfo(mood);
                updateCircles(0);
            }

        }
    }
    /**
     * The method shares the widget class's name, but Java keeps method and type names apart, so
     * Toast.makeText inside still refers to android.widget.Toast.
     */
    private void Toast( String message ) {
        Toast.makeText( this, message, Toast.LENGTH_SHORT ).show();
    }
    /**
     * Used by checkPass on a successful VERIFY; it opens the tabs screen and closes the PIN
     * screen.
     */
    private void launch(){
        startActivity( new Intent( PincodeActivity.this, TabsActivity.class ) );
        finish();
    }
}
