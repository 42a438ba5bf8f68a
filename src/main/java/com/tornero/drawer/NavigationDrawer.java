/*
 * Base activity for a side navigation drawer with a top and a bottom list of Sections, a header,
 * and an on/off recording toggle stored in Prefs under "serviceKey". onCreate finds the views,
 * then calls the subclass hook onDrawer, which must add at least one top section through
 * newSection and addSection. After that, it builds the drawer toggle and selects the first top
 * section. A section click reaches onClick, which unselects the other sections, forwards the click
 * to onClicked and closes the drawer. Toggle changes are shown in the header text and the switch;
 * a header click also saves the new state and passes it to update.
 */
package com.tornero.drawer;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornero.Prefs;
import com.tornero.call.recorder.Base;
import com.tornero.call.recorder.FragmentSettings;
import com.tornero.call.recorder.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class NavigationDrawer<ITEM> extends Base implements Sections.clickListener,FragmentSettings.EnableCallback {
    public static final int ENABLE = 1122;
    /**
     * Base id for sections added in bottom area
     **/
    public static final int BOTTOM_SECTION_START = 100;
    /**
     * Static, so every instance shares one open/closed flag, which is also readable through the
     * static isDrawer(). It is set true when the drawer opens and false when it closes.
     */
    private static boolean isDrawer = false;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private RelativeLayout drawer;
    /**
     * Converts dp to pixels. For example, a 48 dp row at density 2.0 becomes 96 px.
     */
    private float density;
    private LinearLayout sections;
    private LinearLayout bottomSections;
    /**
     * A top section's position equals its index in this list.
     */
    private List<Sections> sectionList;
    /**
     * Bottom sections take positions from BOTTOM_SECTION_START upward, so they stay apart from top
     * positions while there are fewer than 100 top sections.
     */
    private List<Sections<ITEM>> bottomSectionList;
    private Sections<ITEM> currentSection;
    private Toolbar toolbar;
    private TextView username;
    private TextView usermail;
    private int primaryColor;
    MaterialRippleLayout user;
    /**
     * Mirrors the stored "serviceKey" value and the switch state.
     */
    private Boolean isRec = false;

    private SwitchCompat  enableSwitch;

    private CircleImageView userphoto;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(this);
        final Prefs prefs = new Prefs(this);

        setContentView(R.layout.navigation_drawer_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawer = (RelativeLayout) findViewById(R.id.drawer);

        username = (TextView) findViewById(R.id.name);
        usermail = (TextView) findViewById(R.id.name_info);
        user = (MaterialRippleLayout) findViewById(R.id.ripple_user);
        userphoto = (CircleImageView ) findViewById(R.id.circleView);
        sections = (LinearLayout) findViewById(R.id.sections);
        bottomSections = (LinearLayout) findViewById(R.id.bottom_sections);
        enableSwitch = (SwitchCompat ) findViewById(R.id.switch_enable);

        sectionList = new LinkedList<Sections>();
        bottomSectionList = new LinkedList<Sections<ITEM>>();
        // Both values must be set before onDrawer, because addSection and newSection read them.
        density = getResources().getDisplayMetrics().density;
        primaryColor = getColorPrimary();

        setSupportActionBar(toolbar);
        // The subclass builds its sections here. drawerLayout is assigned only afterwards, so
        // getDrawerLayout() still returns null inside onDrawer.
        onDrawer(savedInstanceState);

        if (sectionList.size() == 0)
            throw new RuntimeException("You must add at least one Section to top list.");

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                setDrawer(false);
                // Rebuilding the menu calls onPrepareOptionsMenu, which reads the flag just set.
                invalidateOptionsMenu();
                onDrawerChanged(false);
            }

            //Called when a drawer has settled in a completely open state.
            @Override
            public void onDrawerOpened(View drawerView) {
                setDrawer(true);
                // The toolbar title is replaced when the drawer opens and is not restored here
                // when it closes.
                toolbar.setTitle("Menu");
                invalidateOptionsMenu();
                onDrawerChanged(true);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        currentSection = sectionList.get(0);
        currentSection.select();

        // Defaults to enabled when nothing has been stored yet.
        isRec = prefs.getValueBoolean("serviceKey", true);
        // This runs after onDrawer, so any mail text that addHeader set there is replaced by the
        // status text.
        changeText(isRec);

        // Toggles the recording service and stores the new state
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is saved before update runs, so update sees the stored value
                // already changed.
                isRec = !isRec;
                changeText(isRec);
                prefs.openEditor();
                prefs.set("serviceKey",isRec);
                prefs.closeEditor();
                update(isRec);
            }
        });
    }

    @Override
    public void called(boolean enableAuto) {
        // Callback from the settings fragment. It refreshes only the header and the switch; it
        // neither saves to Prefs nor calls update.
        isRec =  enableAuto;
        changeText(isRec);
    }

    private void changeText(boolean b) {
        if (b) {
            usermail.setText("enabled");
        } else {
            usermail.setText("disabled");
        }
        enableSwitch.setChecked(b);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // While the drawer is open, it returns true without calling super, so the menu is not
        // prepared by the superclass.
        return isDrawer ? true : super.onPrepareOptionsMenu(menu);
    }

    /**
     * This method put the elements in the Toolbar and managing together with
     * DrawerLayout
     *
     * @see ActionBarDrawerToggle
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/drawer-icon item; other items go to the superclass.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore so the drawer indicator matches whether the drawer is open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    public CircleImageView getProfileImage() {
        return userphoto;
    }

    /**
     * Get Darkened color
     */
    protected int darkenColor(int color) {
        // Only the HSV value is scaled, so hue and saturation stay the same. For example, a value
        // of 1.0 becomes 0.8. HSVToColor returns an opaque color, so any input alpha is lost.
        float darkenFactor = 0.8F;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= darkenFactor;
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Manage when we choose a item in the Sections menu
     *
     * @param sections
     * @see #onClicked(View, int)
     */
    @Override
    public void onClick(Sections sections) {
        // Every section in both lists whose position differs from the clicked one is unselected,
        // and the clicked section is left untouched.
        int position = sections.getPosition();
        //unselect previous section
        for (Sections<ITEM> mySection : sectionList) {
            if (position != mySection.getPosition()) {
                mySection.unSelect();
            }
        }
        for (Sections<ITEM> mySection : bottomSectionList) {
            if (position != mySection.getPosition()) {
                mySection.unSelect();
            }
        }
        // currentSection is updated only after this call, so getCurrentSection() still returns the
        // previous section inside onClicked.
        onClicked(sections.getView(), sections.getPosition());
        currentSection = sections;
        // Closing the drawer leads to onDrawerClosed, which clears the flag and calls
        // onDrawerChanged(false).
        drawerLayout.closeDrawer(drawer);
    }

    /**
     * Abstract method to use with our master part
     */
    public abstract void onDrawer(Bundle savedInstanceState);

    public static void click(Sections sections){

    };

    public abstract void onDrawerChanged(Boolean open);

    /**
     * @param position
     * @see NavigationDrawer#onDrawer(Bundle)
     */
    public abstract void onClicked(View v, final int position);

    public abstract void update(final boolean enabled);

    /**
     * Methods to add elements to the menu
     */

    /**
     * Add one Section to the top list
     *
     */
    public void addSection(Sections<ITEM> section) {
        // The position is the current list size. For example, the third top section gets position
        // 2. Every row is 48 dp high.
        section.setPosition(sectionList.size());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density));
        sectionList.add(section);
        this.sections.addView(section.getView(), params);
    }


    public void addBottomSection(Sections<ITEM> section) {
        // For example, the second bottom section gets position 101.
        section.setPosition(BOTTOM_SECTION_START + bottomSectionList.size());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density));
        bottomSectionList.add(section);
        this.bottomSections.addView(section.getView(), params);
    }

    /**
     * Adds a 1 px line with 8 dp margins above and below to the top container only. It takes no
     * position, because nothing is added to sectionList.
     */
    public void addDivisor() {
        View sectionDiv = new View(this);
        sectionDiv.setBackgroundColor(Color.parseColor("#e0e0e0"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(0, (int) (8 * density), 0, (int) (8 * density));
        this.sections.addView(sectionDiv, params);
    }

    /**
     * Only builds a titled Sections with the false flag. Nothing is added to a list or view, so
     * the caller must still pass the result to addSection.
     */
    public Sections<ITEM> addDivisor(String title) {
        Sections<ITEM> sections = new Sections<ITEM>(this, false);
        sections.setTitle(title);
        return sections;
    }

    public void addDivisor2(String title) {
        LinearLayout sectionDiv = new LinearLayout(this);
        sectionDiv.setBackgroundColor(Color.parseColor("#e0e0e0"));
        TextView tv = new TextView(this);
        tv.setText(title);
        // setPadding takes pixels, so this 16 is not scaled by density, unlike the margins below.
        tv.setPadding(16, 0, 0, 0);

        // As tall as its title.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int) (8 * density), 0, (int) (8 * density));

        sectionDiv.addView(tv);
        this.sections.addView(sectionDiv, params);
    }

    public void addHeader(String name, String mail, int resource) {
        username.setText(name);
        usermail.setText(mail);
        // This overload sets the drawable as the photo view's background, while the Bitmap
        // overload sets it as the image.
        userphoto.setBackgroundDrawable(getResources().getDrawable(resource));

    }

    public void addHeader(String name, String mail, Bitmap resource) {
        username.setText(name);
        usermail.setText(mail);
        userphoto.setImageBitmap(resource);

    }

    /**
     * Create a new section, you can add an Icon , Title and Color to the list
     * of navigation section
     *
     * @param title
     * @param icon
     */
    public Sections<ITEM> newSection(String title, Drawable icon) {
        // Registering this activity as listener routes the section's clicks to onClick.
        // primaryColor is read here, so newSection needs onCreate to have set it first, which is
        // true inside onDrawer.
        Sections<ITEM> section = new Sections<ITEM>(this, true);
        section.setOnClickListener(this);
        section.setIcon(icon);
        section.setTitle(title);
        section.setSectionColor(primaryColor);
        return section;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public Sections<ITEM> getCurrentSection() {
        return currentSection;
    }

    protected TextView getUsername() {
        return username;
    }

    protected TextView getUsermail() {
        return usermail;
    }

    public SwitchCompat  getEnableSwitch() {
        return enableSwitch;
    }

    public void setEnableSwitch(SwitchCompat  enableSwitch) {
        // changeText writes to whichever switch is stored here, so the replacement receives later
        // state updates.
        this.enableSwitch = enableSwitch;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public static boolean isDrawer() {
        return isDrawer;
    }

    public void setDrawer(boolean isDrawer) {
        // Writes the static field, so the change is seen by every instance.
        this.isDrawer = isDrawer;
    }
}
