// Stand-in for the maker's utility library com.elianshang.tools: view measures and the
// input-field helpers of the login screens.
package com.elianshang.tools;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class ViewMeasure {

    /**
     * The width the view wants when nothing limits it.
     */
    public static int measureWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * Each clear icon shows while its field has text and empties the field when tapped; the
     * button is enabled only while every field has text.
     */
    public static void bindInputWatchers(final View button, final EditText[] inputs, final View[] clears) {
        for (int i = 0; i < inputs.length; i++) {
            final EditText input = inputs[i];
            final View clear = clears[i];
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    input.setText("");
                }
            });
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    refresh(button, inputs, clears);
                }
            });
        }
        refresh(button, inputs, clears);
    }

    private static void refresh(View button, EditText[] inputs, View[] clears) {
        boolean allFilled = true;
        for (int i = 0; i < inputs.length; i++) {
            boolean empty = TextUtils.isEmpty(inputs[i].getText());
            clears[i].setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
            allFilled = allFilled && !empty;
        }
        button.setEnabled(allFilled);
    }
}
