package com.tornero.drawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornero.call.recorder.R;

/**
 * One row of the navigation drawer: an icon and a title. A clickable row selects itself when
 * tapped and then tells its listener; NavigationDrawer unselects the others and sets the position.
 * The optional target is what the row stands for (TabsActivity keeps its fragment there).
 */
public class Sections<ITEM> implements View.OnClickListener {

    public interface clickListener {
        void onClick(Sections section);
    }

    private View view;
    private TextView title;
    private ImageView icon;
    private ColorStateList textColor;
    private clickListener listener;
    private boolean clickable;
    private boolean selected = false;
    private int sectionColor = Color.BLACK;
    private int position;
    private ITEM target;

    public Sections(Context context, boolean clickable) {
        this.clickable = clickable;
        view = LayoutInflater.from(context).inflate(R.layout.drawer_section, null);
        title = (TextView) view.findViewById(R.id.section_title);
        icon = (ImageView) view.findViewById(R.id.section_icon);
        // The theme's own text colour, given back on unSelect.
        textColor = title.getTextColors();

        if (clickable) {
            view.setOnClickListener(this);
        } else {
            // A plain label (see NavigationDrawer.addDivisor(String)): no icon, greyed title.
            icon.setVisibility(View.GONE);
            title.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void onClick(View v) {
        select();
        if (listener != null)
            listener.onClick(this);
    }

    /**
     * Shows the row in the section colour: coloured title on a light tint of it.
     */
    public void select() {
        if (!clickable)
            return;
        selected = true;
        // For example 0xFF3F51B5 gives the tint 0x223F51B5.
        view.setBackgroundColor((sectionColor & 0x00FFFFFF) | 0x22000000);
        title.setTextColor(sectionColor);
    }

    public void unSelect() {
        if (!clickable)
            return;
        selected = false;
        view.setBackgroundColor(Color.TRANSPARENT);
        title.setTextColor(textColor);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setSectionColor(int color) {
        sectionColor = color;
        if (selected)
            select();
    }

    public int getSectionColor() {
        return sectionColor;
    }

    public void setOnClickListener(clickListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public View getView() {
        return view;
    }

    public void setTarget(ITEM target) {
        this.target = target;
    }

    public ITEM getTarget() {
        return target;
    }
}
