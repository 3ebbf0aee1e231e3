/*
 * A FloatingActionButton subclass that can be inflated from XML through its two-argument
 * constructor and adds no behaviour of its own.
 */
package org.ta.easy.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ProgressActionButton extends FloatingActionButton {

    public ProgressActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
