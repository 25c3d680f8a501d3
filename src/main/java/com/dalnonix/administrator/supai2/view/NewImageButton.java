/*
 * Builds a compound widget showing an icon beside a white label, both set up from this view's XML
 * attributes.
 */
package com.dalnonix.administrator.supai2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NewImageButton extends LinearLayout {
    private ImageView imageView;
    private TextView textView;
    /**
     * The one attrs set goes to the layout and to both children, so each child reads its own
     * attributes from the same XML element.
     */
    public NewImageButton(Context context, AttributeSet attrs){
        super(context,attrs);
        imageView = new ImageView(context,attrs);
        // Padding values are raw pixels.
        imageView.setPadding(40,15,20,12);
        imageView.setMaxHeight(24);
        imageView.setMaxWidth(24);
        textView = new TextView(context,attrs);
        textView.setPadding(0,25,40,15);
        textView.setTextSize(16f);
        textView.setTextColor(getResources().getColor(android.R.color.white));
        // Adding the image first puts it left of the text under LinearLayout's default horizontal
        // orientation.
        this.addView(imageView);
        this.addView(textView);
    }
}
