/*
 * An item view for a list of extra services that inflates a layout with a name label and an icon.
 * Its first name and icon can come from the sy37_more_name and sy37_more_icon XML attributes, and
 * set replaces both later.
 */
package com.privoza.login.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privoza.login.R;

/**
 * 更多服务自定义item
 */

public class MoreServiceItemView extends ConstraintLayout {

    private final TextView mNameTxt;
    private final ImageView mIconImg;

    private String mName;
    private int mIconId;

    public MoreServiceItemView(Context context) {
        this(context, null);
    }

    public MoreServiceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MoreServiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.sy37_widget_layout_more_item, this, true);
        mNameTxt = findViewById(R.id.sy37_more_name);
        mIconImg = findViewById(R.id.sy37_more_icon);
        // Scans each raw attribute and matches it by resource id, so only attributes written
        // directly on the XML tag are picked up, not ones from a style.
        if (attrs != null) {
            int itemNum = attrs.getAttributeCount();
            for (int i = 0; i < itemNum; ++i) {
                int attr = attrs.getAttributeNameResource(i);
                if (attr == R.attr.sy37_more_name) {
                    // The name attribute must hold a string resource reference; its id is read
                    // here and resolved with getString.
                    int nameId = attrs.getAttributeResourceValue(i, -1);
                    mName = context.getString(nameId);
                } else if (attr == R.attr.sy37_more_icon) {
                    mIconId = attrs.getAttributeResourceValue(i, -1);
                }
            }
        }
        // If neither attribute was found, mName stays null and mIconId stays 0 when they are
        // applied here.
        mNameTxt.setText(mName);
        mIconImg.setImageResource(mIconId);
    }

    public void set(String name, @DrawableRes int iconId) {
        mName = name;
        mIconId = iconId;
        mNameTxt.setText(name);
        mIconImg.setImageResource(mIconId);
    }
}
