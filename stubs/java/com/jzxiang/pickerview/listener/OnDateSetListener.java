// Stand-in for the unserved library TimePickerDialog (com.jzxiang.pickerview): the callback of
// the sure button, written from this app's calls.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
