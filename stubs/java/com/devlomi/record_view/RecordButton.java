// Stands in for RecordButton of the record-view library (com.devlomi.record_view, the app's fork;
// not served): the image button the recorder screens tap to record, pause and resume. The app
// calls only ImageView members on it; RecordView.start marks it active while a recording runs.
package com.devlomi.record_view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class RecordButton extends AppCompatImageButton {
    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
