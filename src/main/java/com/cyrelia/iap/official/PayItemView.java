/*
 * A row that shows a pay option's name and icon, taken from two custom XML attributes or set later
 * through set.
 */
package com.cyrelia.iap.official;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrelia.iap.R;

public class PayItemView extends RelativeLayout {
    private final TextView mPayNameView;
    private final ImageView mPayIcon;
    private String mPayName;
    private int mPayIconId;

    public PayItemView(Context context) {
        this(context, null);
    }

    public PayItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PayItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the row layout into this view itself, so the two child views can be found right
        // after.
        LayoutInflater.from(getContext()).inflate(R.layout.sy37_pay_item_layout, this, true);
        mPayNameView = findViewById(R.id.sy37_pay_name);
        mPayIcon = findViewById(R.id.sy37_pay_icon);
        final int nameTextId = R.attr.sy37_pay_name;
        final int iconId = R.attr.sy37_pay_icon;
        if (null != attrs) {
            // Scans the raw attributes for the two custom ones and reads each as a resource
            // reference, resolving the name to its string here. Without attributes, the name stays
            // null and the icon id stays 0 when set applies them.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                final int nameResourceId = attrs.getAttributeNameResource(i);
                if (nameResourceId == nameTextId) {
                    mPayName = context.getString(attrs.getAttributeResourceValue(i, -1));
                } else if (nameResourceId == iconId) {
                    mPayIconId = attrs.getAttributeResourceValue(i, -1);
                }
            }
        }
        set(mPayName, mPayIconId);
    }

    /**
     * Replaces both stored values and updates the text and icon views at once.
     */
    public void set(String mgPayName, int mgPayIconId) {
        mPayName = mgPayName;
        mPayIconId = mgPayIconId;
        mPayNameView.setText(mgPayName);
        mPayIcon.setImageResource(mgPayIconId);
    }
}
