/*
 * Butter Knife binding that finds the ready button and the autofit search field in an
 * AutoCompleteAddress view and assigns them to its fields; unbind clears those fields again.
 */
package org.ta.easy.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.autofit.et.lib.AutoFitEditText;

import org.ta.easy.R;

@SuppressWarnings("unchecked")
public class AutoCompleteAddress_ViewBinding implements Unbinder {
    private AutoCompleteAddress target;

    public AutoCompleteAddress_ViewBinding(AutoCompleteAddress target) {
        // With no source given, the activity's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public AutoCompleteAddress_ViewBinding(AutoCompleteAddress target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type.
        target.ready = Utils.findRequiredViewAsType(source, R.id.ready, "field 'ready'", Button.class);
        target.mSearchText = Utils.findRequiredViewAsType(source, R.id.autoCompleteTextView1,
                "field 'mSearchText'", AutoFitEditText.class);
    }

    @Override
    public void unbind() {
        AutoCompleteAddress target = this.target;
        // The target is dropped on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ready = null;
        target.mSearchText = null;
    }
}
