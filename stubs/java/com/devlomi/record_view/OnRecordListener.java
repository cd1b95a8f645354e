// Stands in for OnRecordListener of the record-view library (com.devlomi.record_view, the app's
// fork; not served): told when RecordView starts counting and when a running count is stopped.
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    /** recordTime: the counted time in milliseconds, pauses left out. */
    void onFinish(long recordTime);
}
