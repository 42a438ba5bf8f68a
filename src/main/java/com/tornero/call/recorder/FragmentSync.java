/*
 * Builds the sync screen. Two ripple rows each open the Drive or Dropbox activity when
 * Utils.isOnline reports a connection, and show a short toast otherwise. Each service's label is
 * marked "Connected" from a boolean flag stored in Prefs, and a banner ad is then loaded into the
 * same view. A separate Google sign-in setup builds a GoogleApiClient with the sign-in and Drive
 * APIs and starts the sign-in intent under RC_SIGN_IN. onActivityResult unpacks the result for
 * that request code.
 */
package com.tornero.call.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.tornero.Prefs;
import com.tornero.Utils;
import com.balysv.materialripple.MaterialRippleLayout;

public class FragmentSync extends Fragment {

    Prefs prefs;
    MaterialRippleLayout syncGoogle;
    MaterialRippleLayout syncDropbox;
    TextView drive, dropbox;
    /**
     * Request code given to startActivityForResult by the sign-in button; onActivityResult acts
     * only on results carrying this value.
     */
    protected static final int RC_SIGN_IN = 1234;

    public FragmentSync() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sync, container, false);
        // A new Prefs is made on every onCreateView, so the flags read below reflect what is
        // stored at the moment the view is built.
        prefs = new Prefs(getActivity());
        drive = (TextView) view.findViewById(R.id.g_connected);
        dropbox = (TextView) view.findViewById(R.id.d_connected);
        syncGoogle = (MaterialRippleLayout) view.findViewById(R.id.ripple_google_connect);
        syncGoogle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked at click time, not at build time, so losing the network
                // after the screen appears still gives the toast instead of starting
                // DriveActivity.
                if (Utils.isOnline(getActivity())) {
                    startActivity(new Intent(getActivity(), DriveActivity.class));
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_connect), Toast.LENGTH_SHORT).show();
                }

            }

        });
        syncDropbox = (MaterialRippleLayout) view.findViewById(R.id.ripple_dropbox_connect);
        syncDropbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isOnline(getActivity())) {
                    startActivity(new Intent(getActivity(), DropboxActivity.class));
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_connect), Toast.LENGTH_SHORT).show();
                }
            }

        });

        // These flags only ever set the text to "Connected"; when a flag is false or absent the
        // label keeps the text from the layout. The keys must match the stored ones exactly as
        // spelled.
        if (prefs.getValueBoolean("drive_conect", false)) {
            drive.setText("Connected");
        }
        if (prefs.getValueBoolean("dropbox_cnt", false)) {
            dropbox.setText("Connected");
        }
        // ads() looks up the AdView by id Ads_sync in this inflated view, so it must run before
        // the view is returned.
        ads(view);
        return view;
    }


    /**
     * Expects a SignInButton with id sign_in_button inside the given view. enableAutoManage ties
     * the client's connection to the host activity's lifecycle, which requires that host to be a
     * FragmentActivity.
     */
    private void signIn(View view) {
        final SignInButton signInButton = (SignInButton) view.findViewById(R.id.sign_in_button);
        final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        // The button is given the scope array from the same options the client uses, so button and
        // client agree on the requested access.
        signInButton.setScopes(gso.getScopeArray());

        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .enableAutoManage(getActivity() /* FragmentActivity */, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                } /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Drive.API)
                .build();


        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign-in intent is built from the client created above, which the listener
                // captures as a final local.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

    }

    /**
     * A default AdRequest with nothing added to the builder.
     */
    private void ads(View view) {
        AdView ads = (AdView) view.findViewById(R.id.Ads_sync);
        AdRequest.Builder adReq = new AdRequest.Builder();
        ads.loadAd(adReq.build());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are left to the superclass call above.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                acct.getDisplayName();
            }
        }
    }


}
