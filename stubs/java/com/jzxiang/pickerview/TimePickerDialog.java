// Stand-in for the unserved library TimePickerDialog (com.jzxiang.pickerview): an androidx
// DialogFragment at the bottom of the screen with a title bar (cancel, title, sure) over the
// system's DatePicker and/or TimePicker (24-hour) chosen by Type, written from this app's calls.
// "Sure" hands the picked time in milliseconds to OnDateSetListener.onDateSet (fields not picked
// keep the current time given; seconds are 0). The system pickers draw themselves, so the wheel
// options (unit texts, cyclic, item colours and text size) are accepted and not used.
package com.jzxiang.pickerview;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private String cancelString = "取消";
    private String sureString = "确定";
    private String titleString = "";
    private long minMillseconds;
    private long maxMillseconds;
    private long currentMillseconds = System.currentTimeMillis();
    private int themeColor = 0xFF2196F3;
    private Type type = Type.ALL;
    private OnDateSetListener callBack;
    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(themeColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(cancelString);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bar.addView(cancel);
        TextView title = barText(titleString);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView sure = barText(sureString);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sure();
            }
        });
        bar.addView(sure);
        root.addView(bar);

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentMillseconds);
        if (type != Type.HOURS_MINS) {
            datePicker = new DatePicker(getContext());
            if (minMillseconds > 0) {
                datePicker.setMinDate(minMillseconds);
            }
            if (maxMillseconds > 0) {
                datePicker.setMaxDate(maxMillseconds);
            }
            datePicker.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH),
                    current.get(Calendar.DAY_OF_MONTH));
            root.addView(datePicker);
        }
        // The bounds from setMinMillseconds and setMaxMillseconds reach only the DatePicker in
        // this stub. The TimePicker offers every hour and minute, so a time picked on the first or
        // last allowed day can fall outside the range. The library's wheels instead narrow the
        // hours and minutes on those days.
        if (type != Type.YEAR_MONTH_DAY) {
            timePicker = new TimePicker(getContext());
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(current.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(current.get(Calendar.MINUTE));
            root.addView(timePicker);
        }
        return root;
    }

    private TextView barText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    private void sure() {
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(currentMillseconds);
        if (datePicker != null) {
            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        if (timePicker != null) {
            picked.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            picked.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        if (callBack != null) {
            callBack.onDateSet(this, picked.getTimeInMillis());
        }
        dismiss();
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCancelStringId(String cancel) {
            dialog.cancelString = cancel;
            return this;
        }

        public Builder setSureStringId(String sure) {
            dialog.sureString = sure;
            return this;
        }

        public Builder setTitleStringId(String title) {
            dialog.titleString = title;
            return this;
        }

        public Builder setYearText(String year) {
            return this;
        }

        public Builder setMonthText(String month) {
            return this;
        }

        public Builder setDayText(String day) {
            return this;
        }

        public Builder setHourText(String hour) {
            return this;
        }

        public Builder setMinuteText(String minute) {
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            dialog.minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            dialog.maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
