/*
 * Settings screen for call recording. It fills switches and spinners from Prefs and writes each
 * change back with an openEditor, set, closeEditor sequence. Recording, PIN lock, notification and
 * dark-theme state are cached in boolean fields, which stay in step with both the switches and the
 * stored keys. Turning recording on or off is also reported to the host activity through
 * EnableCallback, which onAttach stores. Turning the PIN lock on with no stored PIN starts
 * PincodeActivity for a result, and onActivityResult finishes that flow; theme changes rebuild the
 * activity so they take effect.
 */
package com.tornero.call.recorder;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tornero.Misc;
import com.tornero.Prefs;
import com.tornero.Utils;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FragmentSettings extends Fragment{
	
	/**
	 * The switches only mirror state; their ripple rows receive the clicks and flip the matching
	 * boolean field.
	 */
	SwitchCompat cb,cb_passSwitch;
	Spinner sp_format,sp_source,sp_quality;
	Button pass_mng;
	/**
	 * Cached copies of stored flags; every toggle handler flips the field first and then persists
	 * it, so field, switch and Prefs must be updated together.
	 */
	boolean enableRec,enablePass,enableNotify,enableDarkTheme;
	/**
	 * Used only as the loop index when attaching the theme row listeners.
	 */
	int i;
	Prefs prefs;
	SwitchCompat notifySwitch,themeSwitch;
	MaterialRippleLayout enable,pass,notifyLayout,themeLayout,theme;
	
	/**
	 * The spinners store the selected position, not the text, so the order of these arrays defines
	 * what each stored index means; reordering entries changes the meaning of values already
	 * saved.
	 */
	String str_format[]={"Default","AMR","3GP","MPEG","AAC"};
	String str_source[]={"Default","Mic","Line-in/out (both incoming/outgoing)","Line-out (uplink your voice)","Line-in (downlink other voice)"};
	String str_quality[]={"Default","Low","Normal","Fine","Best"};
	int textColor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		prefs=new Prefs(getActivity());
		
		View view=inflater.inflate(R.layout.fragment_settings2,container,false);
		
		init(view);
		
		// Lets this fragment take part in the host's options menu, which reaches
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	
		setAds(view);
		
		
		return view;
	}
	
	
	/**
	 * The ad request is built and the AdView shown only when Utils.isOnline reports connectivity;
	 * otherwise the view is left as the layout declares it.
	 */
	private void setAds(View view){
		
		if(Utils.isOnline(getActivity())){
			
			AdView	ads=(AdView)view.findViewById(R.id.Ads1);
			AdRequest.Builder adReq=new AdRequest.Builder();
			ads.loadAd(adReq.build());
			ads.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	private void init(View view){
		cb=(SwitchCompat) view.findViewById(R.id.checkBox1);
		sp_format=(Spinner) view.findViewById(R.id.spinner_format);
		sp_source=(Spinner) view.findViewById(R.id.spinner_audio_source);
		sp_quality=(Spinner) view.findViewById(R.id.spinner_quality);

		pass_mng=(Button) view.findViewById(R.id.btn_pass_manage);
	
		cb_passSwitch=(SwitchCompat) view.findViewById(R.id.checkBox_pass);
		
		// serviceKey holds whether recording is enabled; the switch is set to match before any
		// listener is attached.
		enableRec=prefs.getValueBoolean("serviceKey");
		if (enableRec) 
			cb.setChecked(true);
		else
			cb.setChecked(false);
		
		
		enable=(MaterialRippleLayout) view.findViewById(R.id.ripple_enable_rec);
		pass=(MaterialRippleLayout) view.findViewById(R.id.ripple_enable_pass);
		
		notifyLayout=(MaterialRippleLayout) view.findViewById(R.id.ripple_notify);
		notifySwitch=(SwitchCompat) view.findViewById(R.id.switch_notify);
		
		
		themeLayout=(MaterialRippleLayout) view.findViewById(R.id.ripple_theme);
		theme=(MaterialRippleLayout) view.findViewById(R.id.ripple_theme_change);
		themeSwitch=(SwitchCompat) view.findViewById(R.id.switch_theme);
		
		
		enableNotify=prefs.isNotify();
		enableDarkTheme=prefs.isDarkTheme();
		notifySwitch.setChecked(enableNotify);
		themeSwitch.setChecked(enableDarkTheme);
		
		
		
		// When the lock is off, the manage button is disabled and drawn in the header colour; when
		// on, it gets the text colour for the current theme.
		enablePass=prefs.getValueBoolean("isPassKey");
		if (enablePass) {
			pass_mng.setText("Change Password");
			cb_passSwitch.setChecked(true);
			if(enableDarkTheme){pass_mng.setTextColor(getResources().getColor(R.color.my_text_dark));}
			else{pass_mng.setTextColor(getResources().getColor(R.color.my_text_light));}
		}
		else {
			cb_passSwitch.setChecked(false);
			pass_mng.setText("Change Password");
			pass_mng.setEnabled(false);
			pass_mng.setTextColor(getResources().getColor(R.color.my_bg_header));
		}
		
		
		
		
	
		// Each adapter renders its strings into the spiner_text view of the spinner_item layout.
		ArrayAdapter<String> formatAdapter= new	ArrayAdapter(getActivity(),R.layout.spinner_item,R.id.spiner_text,str_format);
		
		sp_format.setAdapter(formatAdapter);
		
		ArrayAdapter<String> sourceAdapter= new	ArrayAdapter(getActivity(),R.layout.spinner_item,R.id.spiner_text,str_source);
		
		sp_source.setAdapter(sourceAdapter);
		
		ArrayAdapter<String> qualityAdapter= new	ArrayAdapter(getActivity(),R.layout.spinner_item,R.id.spiner_text,str_quality);
		
		sp_quality.setAdapter(qualityAdapter);
		
				
		
		enable.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Persist before calling back, so the host reads the new value if it queries
				// Prefs; callBack is null when the host does not implement EnableCallback.
				enableRec=!enableRec;
				cb.setChecked(enableRec);
				prefs.openEditor();
				prefs.set("serviceKey", enableRec);
				prefs.closeEditor();
				
				if(callBack!=null){callBack.called(enableRec);}
				
				
			}
		});
		
		
		pass.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// enablePass flips before the PIN check, so after starting PincodeActivity it
				// already reads true and the switch below shows on until onActivityResult confirms
				// or resets it.
				enablePass=!enablePass;
				if(enablePass){

					// An existing lock_key means a PIN was set earlier, so the lock can be
					// re-enabled at once without asking for a new PIN.
					if(prefs.contains("lock_key")){
												
						pass_mng.setEnabled(true);
						if(enableDarkTheme){
							pass_mng.setTextColor(getResources().getColor(R.color.my_text_dark));
						}
						else{
							pass_mng.setTextColor(getResources().getColor(R.color.my_text_light));
						}
						prefs.openEditor();
						prefs.set("isPassKey", enablePass);
						prefs.closeEditor();
						
					}
					else{
						// no PIN stored yet: let the user create one first
						startActivityForResult(new Intent(getActivity(),PincodeActivity.class), 12345);
						
					}
					
				}
				else {
					// Disabling keeps lock_key; only isPassKey is cleared, so turning the lock
					// back on later reuses the stored PIN.
					prefs.openEditor();
					prefs.set("isPassKey", enablePass);
					prefs.closeEditor();
					pass_mng.setEnabled(false);
					pass_mng.setTextColor(getResources().getColor(R.color.my_bg_header));
				}
				cb_passSwitch.setChecked(enablePass);
				
			}
			
		});
		
		// Stored indexes are restored before the listeners are attached; each must lie within the
		// five entries of its array.
		sp_format.setSelection(prefs.getValueInt("formatKey"));
		sp_source.setSelection(prefs.getValueInt("sourceKey"));
		sp_quality.setSelection(prefs.getValueInt("qualityKey"));
		
		sp_format.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				prefs.openEditor();
				// position is the index into str_format, e.g. choosing "AAC" stores 4.
				prefs.set("formatKey", position);
				prefs.closeEditor();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		sp_source.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				prefs.openEditor();
				prefs.set("sourceKey", position);
				prefs.closeEditor();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		sp_quality.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				prefs.openEditor();
				prefs.set("qualityKey", position);
				prefs.closeEditor();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		// Opens PincodeActivity with ismain set to false and does not wait for a result, unlike
		// the enable flow.
		pass_mng.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),PincodeActivity.class);
				i.putExtra("ismain", false);
				startActivity(i);
				
			}
		});
		
		
		notifyLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same toggle-then-persist pattern as recording, stored under notification;
				// nothing else reacts here.
				enableNotify=!enableNotify;
				notifySwitch.setChecked(enableNotify);
				prefs.openEditor();
				prefs.set("notification", enableNotify);
				prefs.closeEditor();
				
			}
		});
		
		
		
		themeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enableDarkTheme=!enableDarkTheme;
				themeSwitch.setChecked(enableDarkTheme);
				prefs.openEditor();
				prefs.set("darkTheme", enableDarkTheme);
				prefs.closeEditor();
				
				// Activity.recreate exists from API 11; on older versions the same intent is
				// relaunched and the current activity finished, which rebuilds the screen with the
				// new theme.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				getActivity().recreate();
				else{
				startActivity(getActivity().getIntent());
				getActivity().finish();
				}
				
			}
		});
		
		theme.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the colour theme picker dialog.
				theme();
				
			}
		});
		
		
		Button black_list=(Button) view.findViewById(R.id.btn_blacklist);
		black_list.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(getActivity(),Blocklist.class);
				startActivity(intent);
			}
		});
		
		
		
		Button about=(Button) view.findViewById(R.id.btn_about);
		
		about.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder=null;
				
				// The AlertDialog.Builder constructor that takes a theme id needs API 11, so older
				// versions apply MyTheme by wrapping the context instead.
				if(Misc.SDK<Build.VERSION_CODES.HONEYCOMB){// check sdk version
					ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.MyTheme );
					builder= new AlertDialog.Builder(ctw);
				}
				else{
				builder = new AlertDialog.Builder(getActivity(),R.style.MyTheme);
				}
				LayoutInflater inflater = getActivity().getLayoutInflater();
				// Inflated with a null parent because the dialog supplies its own container
				// through setView.
				View dialoglayout= inflater.inflate(R.layout.activity_about_us2, null);
				builder.setView(dialoglayout);
				builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						dialog.dismiss();						
					}
				});
				Dialog d=builder.create();
				// A fully transparent window, so only the inflated layout's own background is drawn.
				d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				d.show();
				
			}
		});
		
		
		Button  more_apps=(Button) view.findViewById(R.id.btn_more_apps);
		more_apps.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				    final String app="Sample+Studio";
				    Uri uri=null;
				    Intent goToMarket=null;
				    // The market scheme opens the store app; if no activity handles it, the catch
				    // falls back to the store web page over https.
				    uri = Uri.parse("market://search?q=pub:\"" + app + "\"");
				    goToMarket = new Intent(Intent.ACTION_VIEW,uri);
				    try {
				        startActivity(goToMarket);
				    } catch (ActivityNotFoundException e) {
				    	e.printStackTrace();
				        uri = Uri.parse("https://play.google.com/store/apps/developer?id="+app);
				        goToMarket = new Intent(Intent.ACTION_VIEW,uri);
				        // This second launch is not guarded, so a device with neither handler
				        // would throw from here.
				        startActivity(goToMarket);
				    }
				
			}
		});
		
		
		Button  rate=(Button) view.findViewById(R.id.btn_rate_us);
		rate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same store app first, web page second pattern as above, but keyed by this app's
				// own package name; the toast explains why the browser opened.
				Uri uri=Uri.parse("market://details?id=" + getActivity().getPackageName());
				Intent play_store = new Intent(Intent.ACTION_VIEW,uri);
				try {
					startActivity(play_store);
					
				} catch (ActivityNotFoundException ex) {
					uri=Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
					play_store = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(play_store);
					Misc.showToast(getActivity()," play store app not found ");
				}
			}
		});
		
		
		Button feedback=(Button) view.findViewById(R.id.btn_contacts_us);
		feedback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				  // ACTION_SEND with text/plain, wrapped in a chooser so the user picks a client;
				  // the body appends device and OS build fields to help diagnose reports.
				  Intent i = new Intent(Intent.ACTION_SEND);
		          i.setType("text/plain"); 
		          i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
		          i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for "+getResources().getString(R.string.app_name));
		          i.putExtra(Intent.EXTRA_TEXT   , "\nFeedback for "+getResources().getString(R.string.app_name)+"\n"+" version 1.0 "+"\n your feedback help us \n\n about device"+"\n Manufacture "+Build.MANUFACTURER +"\n Model No. "+Build.MODEL+"\n Device "+ Build.DEVICE+"\n brand "+ Build.BRAND
		        		  +"\n display "+ Build.DISPLAY+"\n hw "+Build.HARDWARE+"\n Android codename "+Build.VERSION.CODENAME+"\n Android version "+Build.VERSION.INCREMENTAL +"\n SDK "+Build.VERSION.SDK_INT+"\n\n\n" );
		          try {
		              startActivity(Intent.createChooser(i, "Send mail..."));
		          } catch (android.content.ActivityNotFoundException ex) {            
		        	  Misc.showToast(getActivity(),"There are no email clients installed.");		              
		          }
				
			}
		});
		
		
		
		
	}// end init
	
	
	/**
	 * Syncs the field and switch with a recording state changed elsewhere; it neither writes Prefs
	 * nor calls callBack, so an update cannot echo back as a new change.
	 */
	public void update(boolean value){
		 		
		if(value!=enableRec){
			enableRec=value;
			cb. setChecked(enableRec);
		}
		
		}
	
	
	
	 /**
	  * Set in onAttach; stays null if the host activity is not an EnableCallback.
	  */
	 private EnableCallback callBack;
	    public interface EnableCallback {
	        void called(boolean data);
	    }
	    
	    
	    
	    
	    /**
	     * The dialog style follows the stored dark-theme flag, and Close rebuilds the activity so
	     * the theme_key chosen inside the dialog is applied.
	     */
	    private void theme(){
	    	
	    	 android.support.v7.app.AlertDialog.Builder b;
	    	if(prefs.isDarkTheme()){
	    	 b=new android.support.v7.app.AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_DARK);
	    	}else{
	    		b=new android.support.v7.app.AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	    	}
	    	
	    	
	    	View v=getActivity().getLayoutInflater().inflate(R.layout.theme,null);
	    	b.setView(v)
			.setTitle("Select Theme")
				
			;
			b.setPositiveButton("Close", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int id){
	    			dialog.dismiss();
	    			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
	    			getActivity().recreate();
	    			else{
	    				startActivity(getActivity().getIntent());
	    				getActivity().finish();
	    			}
	    		}

	    	});
	    	setThemeView(v);
	    	AppCompatDialog dialog=b.create();
			dialog.show();
			// The layout is set after show so the window wraps its content instead of using the
			// dialog's default size.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	    	
	    }
	    
	    
	    private void setThemeView(View v){
	    	
	    	// The nine rows and the nine ticks are paired by position: row n and tick n refer to
	    	// the same theme index n-1.
	    	RelativeLayout r1,r2,r3,r4,r5,r6,r7,r8,r9;
	    	r1=(RelativeLayout) v.findViewById(R.id.theme1);
	    	r2=(RelativeLayout) v.findViewById(R.id.theme2);
	    	r3=(RelativeLayout) v.findViewById(R.id.theme3);
	    	r4=(RelativeLayout) v.findViewById(R.id.theme4);
	    	r5=(RelativeLayout) v.findViewById(R.id.theme5);
	    	r6=(RelativeLayout) v.findViewById(R.id.theme6);
	    	r7=(RelativeLayout) v.findViewById(R.id.theme7);
	    	r8=(RelativeLayout) v.findViewById(R.id.theme8);
	    	r9=(RelativeLayout) v.findViewById(R.id.theme9);
	    	

	    	ImageView i1,i2,i3,i4,i5,i6,i7,i8,i9;
	    	i1=(ImageView) v.findViewById(R.id.tick1);
	    	i2=(ImageView) v.findViewById(R.id.tick2);
	    	i3=(ImageView) v.findViewById(R.id.tick3);
	    	i4=(ImageView) v.findViewById(R.id.tick4);
	    	i5=(ImageView) v.findViewById(R.id.tick5);
	    	i6=(ImageView) v.findViewById(R.id.tick6);
	    	i7=(ImageView) v.findViewById(R.id.tick7);
	    	i8=(ImageView) v.findViewById(R.id.tick8);
	    	i9=(ImageView) v.findViewById(R.id.tick9);
	    	
	    	
	    	
	    	final ArrayList<RelativeLayout> rList=new ArrayList<RelativeLayout>();
	    	final ArrayList<ImageView> iList=new ArrayList<ImageView>();
	    	
	    	rList.add(r1);
	    	rList.add(r2);
	    	rList.add(r3);
	    	rList.add(r4);
	    	rList.add(r5);
	    	rList.add(r6);
	    	rList.add(r7);
	    	rList.add(r8);
	    	rList.add(r9);
	    	
	    	iList.add(i1);
	    	iList.add(i2);
	    	iList.add(i3);
	    	iList.add(i4);
	    	iList.add(i5);
	    	iList.add(i6);
	    	iList.add(i7);
	    	iList.add(i8);
	    	iList.add(i9);
	    	
	    	// Hide every tick, then show the one for the stored theme; with no stored value the
	    	// default 4 marks the fifth entry, and a stored value outside 0 to 8 would throw.
	    	for(int j=0;j<iList.size();j++)
	    		iList.get(j).setVisibility(View.INVISIBLE);
	    	
	    	
	    	// show the tick of the currently selected theme
	    	iList.get(prefs.get("theme_key", 4)).setVisibility(View.VISIBLE);
	    	
	    	
	    	
	    	
	    		// Every row shares one handler; click tells them apart by view id.
	    		for(i=0;i<rList.size();i++){
	    			
	    			
	    			rList.get(i).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							click(v,iList);
							
						}
					});
	    			
	    			
	    		}
	    	
	    }


	/**
	 * Maps the clicked row id to a theme index 0 to 8, e.g. theme3 gives k=2; an unknown id falls
	 * to the default and keeps k=0.
	 */
	private void click(View v, ArrayList<ImageView> iList) {
		int k = 0;
		
		switch (v.getId()) {
		case R.id.theme1:k=0;
			break;
		case R.id.theme2:k=1;
		break;
	case R.id.theme3:k=2;
		break;
	case R.id.theme4:k=3;
		break;
	case R.id.theme5:k=4;
		break;
	case R.id.theme6:k=5;
		break;
	case R.id.theme7:k=6;
		break;
	case R.id.theme8:k=7;
		break;
	case R.id.theme9:k=8;
		break;

		default:
			break;
		}
		
		// Only one tick is visible at a time, so every tick is cleared before the chosen one is
		// shown.
		for(int j=0;j<iList.size();j++){				
			
			iList.get(j).setVisibility(View.INVISIBLE);
		}
		iList.get(k).setVisibility(View.VISIBLE);
		
		prefs.openEditor();
		// Only the index is saved here; the theme itself is applied when the dialog's Close
		// rebuilds the activity.
		prefs.set("theme_key", k);
		prefs.closeEditor();
		
		// Spins the chosen tick one full turn over 500 ms as visual confirmation.
		ObjectAnimator anim = ObjectAnimator.ofFloat(iList.get(k), "rotation", 0f, 360f);
		anim.setDuration(500);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.start();
		
	}


	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// No items are handled here; every selection goes to the default handling.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// 12345 matches the request code used when the lock is enabled with no stored PIN.
		if (requestCode == 12345) {
			if (resultCode == Activity.RESULT_OK) {
				
				 // enablePass is already true from the click, so this re-asserts the on state and
				 // then persists isPassKey.
				 cb_passSwitch.setChecked(enablePass);	
				 pass_mng.setEnabled(true);
				 pass_mng.setTextColor(getResources().getColor(enableDarkTheme ? R.color.my_text_dark : R.color.my_text_light));
				 prefs.openEditor();
				 prefs.set("isPassKey", true);
				 prefs.closeEditor();
							}
			else {
				// No PIN was made, so the lock stays off.
				enablePass = false;
				cb_passSwitch.setChecked(false);
			}
		}
    }

	 @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        try {
	            // A host that does not implement EnableCallback throws ClassCastException here,
	            // which is caught, leaving callBack null; the fragment still works without it.
	            callBack = (EnableCallback) activity;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	
	
}
