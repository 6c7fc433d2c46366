/*
 * Drop-down picker for a search time: a horizontal wheel picks the day, and two number pickers
 * pick the hour and minute. The pickers are limited to a window that starts one hour before now
 * today and ends at the same clock time tomorrow. initOrderTime rebuilds the day entries into the
 * shared dates array, whose length (3 during hour 0, 2 otherwise) every handler reads to map wheel
 * indexes to days. A day click or setValue narrows the hour and minute ranges through setYestoday,
 * setToday or setTomorrow, and an hour change recomputes the minute range. getDate and toString
 * format the chosen day, hour and minute.
 */
package com.zalrevan.MeituDriver.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.util.TimeUtil;
import com.zalrevan.meitupublic.view.NumberPicker;
import com.zalrevan.meitupublic.wheel.AbstractWheel;
import com.zalrevan.meitupublic.wheel.ArrayWheelAdapter;
import com.zalrevan.meitupublic.wheel.OnWheelClickedListener;

import java.util.Calendar;

public class SearchTimePopup extends PopupWindow {
    private NumberPicker hour, minute;
    private ArrayWheelAdapter<String> timeAdapter;
    private AbstractWheel orderTime;
    private TextView searchOrderTime;
    /**
     * Either yesterday, today and tomorrow, or today and tomorrow. The length is checked again
     * everywhere, because the same wheel index means a different day in each layout.
     */
    private String[] dates;

    public SearchTimePopup(Context context) {
        View v = View.inflate(context, R.layout.popup_search_time, null);
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));

        searchOrderTime = (TextView) v.findViewById(R.id.searchOrderTime);
        // The header shows the year and month of the chosen day; the day setters rewrite it when
        // the day changes.
        searchOrderTime.setText(TimeUtil.getCurrentTime("yyyy年 MM月"));

        orderTime = (AbstractWheel) v.findViewById(R.id.time_horizontal);
        initOrderTime();
        // The first entry is yesterday during hour 0 and today at every other hour.
        orderTime.setCurrentItem(0);

        hour = (NumberPicker) v.findViewById(R.id.hour);
        hour.setFormatter(NumberPicker.getTwoDigitFormatter());
        hour.setTextSize();
        minute = (NumberPicker) v.findViewById(R.id.minute);
        minute.setFormatter(NumberPicker.getTwoDigitFormatter());
        minute.setTextSize();

        orderTime.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                // The entries are rebuilt before the index is used, so the list matches the
                // current hour even if midnight has passed since the popup opened.
                initOrderTime();
                orderTime.setCurrentItem(itemIndex, true);

                if (dates.length == 3) {
                    switch (itemIndex) {
                        case 0:
                            setYestoday();
                            break;
                        case 1:
                            setToday(false);
                            break;
                        case 2:
                            setTomorrow(false);
                            break;
                    }
                } else {
                    switch (itemIndex) {
                        case 0:
                            setToday(false);
                            break;
                        case 1:
                            setTomorrow(false);
                            break;
                    }
                }

                // Each picker's current value is reapplied after the day setter has replaced its
                // range.
                hour.setValue(hour.getValue());
                minute.setValue(minute.getValue());
            }
        });

        hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                initOrderTime();
                Calendar calendar = Calendar.getInstance();
                // Example at 00:20 with three entries: yesterday allows only hour 23, with minutes
                // 20–59; today allows 00:00–23:59; tomorrow allows minutes 0–20 for hour 0.
                if (dates.length == 3) {
                    switch (orderTime.getCurrentItem()) {
                        case 0:
                            minute.setMinValue(calendar.get(Calendar.MINUTE));
                            minute.setMaxValue(59);
                            break;
                        case 1:
                            minute.setMinValue(0);
                            minute.setMaxValue(59);
                            break;
                        case 2:
                            minute.setMinValue(0);

                            // Tomorrow ends at the current time, so only the current hour has its
                            // minutes capped at the current minute.
                            if (newVal < calendar.get(Calendar.HOUR_OF_DAY)) {
                                minute.setMaxValue(59);
                            } else {
                                minute.setMaxValue(calendar.get(Calendar.MINUTE));
                            }
                            break;
                    }
                } else {
                    switch (orderTime.getCurrentItem()) {
                        case 0:
                            // Example at 14:35: today's hours run from 13, so hour 13 gets minutes
                            // 35–59 and hours 14–23 get 0–59. On tomorrow, hour 14 gets 0–35 and
                            // earlier hours get 0–59.
                            if (newVal >= calendar.get(Calendar.HOUR_OF_DAY)) {
                                minute.setMinValue(0);
                            } else {
                                minute.setMinValue(calendar.get(Calendar.MINUTE));
                            }
                            minute.setMaxValue(59);
                            break;
                        case 1:
                            minute.setMinValue(0);

                            if (newVal < calendar.get(Calendar.HOUR_OF_DAY)) {
                                minute.setMaxValue(59);
                            } else {
                                minute.setMaxValue(calendar.get(Calendar.MINUTE));
                            }
                            break;
                    }
                }
                // The minute value is reapplied against the range just set.
                minute.setValue(minute.getValue());
            }
        });

        v.findViewById(R.id.searchTimeCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void setYestoday() {
        searchOrderTime.setText(TimeUtil.getYestoday("yyyy年 MM月"));
        Calendar calendar = Calendar.getInstance();
        // Yesterday is offered only during hour 0, so its one usable hour is 23, from the current
        // minute onward.
        hour.setMinValue(23);
        hour.setMaxValue(23);
        minute.setMinValue(calendar.get(Calendar.MINUTE));
        minute.setMaxValue(59);
    }

    /**
     * Tomorrow spans 00:00 up to the current hour and minute. With jumpToBound set, both pickers
     * jump to that latest time.
     */
    protected void setTomorrow(boolean jumpToBound) {
        searchOrderTime.setText(TimeUtil.getTomorrow("yyyy年 MM月"));
        Calendar calendar = Calendar.getInstance();
        hour.setMinValue(0);
        hour.setMaxValue(calendar.get(Calendar.HOUR_OF_DAY));
        minute.setMinValue(0);
        minute.setMaxValue(calendar.get(Calendar.MINUTE));
        if (jumpToBound) {
            hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            minute.setValue(calendar.get(Calendar.MINUTE));
        }
    }

    /**
     * Today starts one hour before the current hour. At hour 0 it starts at 0 instead, since the
     * yesterday entry covers that hour. With jumpToBound set, the pickers jump to that earliest
     * hour and the current minute.
     */
    protected void setToday(boolean jumpToBound) {
        searchOrderTime.setText(TimeUtil.getCurrentTime("yyyy年 MM月"));
        Calendar calendar = Calendar.getInstance();

        int hourValue = calendar.get(Calendar.HOUR_OF_DAY);
        if (hourValue > 0) {
            hourValue--;
        }
        hour.setMinValue(hourValue);
        hour.setMaxValue(23);
        // a later hour already picked keeps all its minutes
        minute.setMinValue(!jumpToBound && hour.getValue() > hourValue ? 0 : calendar.get(Calendar.MINUTE));
        minute.setMaxValue(59);

        if (jumpToBound) {
            hour.setValue(hourValue);
            minute.setValue(calendar.get(Calendar.MINUTE));
        }
    }

    private void initOrderTime() {
        // Reads the current hour of day, 0–23, from the formatted clock.
        int hour = Integer.parseInt(TimeUtil.getCurrentTime("HH"));

        // During the first hour after midnight, yesterday is offered as well
        if (hour >= 0 && hour < 1) {
            dates = new String[] {
                    "昨天\n" + TimeUtil.getYestoday("dd"),
                    "今天\n" + TimeUtil.getCurrentTime("dd"),
                    "明天\n" + TimeUtil.getTomorrow("dd")
            };
        } else {
            dates = new String[] {
                    "今天\n" + TimeUtil.getCurrentTime("dd"),
                    "明天\n" + TimeUtil.getTomorrow("dd")
            };
        }

        // A new adapter is built on each call from the freshly built dates, replacing the wheel's
        // previous one.
        timeAdapter = new ArrayWheelAdapter<String>(getContentView().getContext(), dates);
        timeAdapter.setItemResource(R.layout.item_wheel_time);
        timeAdapter.setItemTextResource(R.id.searchOrderToday);
        orderTime.setViewAdapter(timeAdapter);
        orderTime.setScroll(false);
    }

    public String getDate() {
        String mDate;
        // Hours are written unpadded and minutes padded to two digits: tomorrow at hour 9, minute
        // 5 gives the tomorrow date, then "9:05:00".
        if (dates.length == 3) {
            switch (orderTime.getCurrentItem()) {
                case 0:
                    mDate = TimeUtil.getYestoday("yyyy-MM-dd ") + hour.getValue() + ":"
                            + (minute.getValue() < 10 ? "0" + minute.getValue() : minute.getValue()) + ":00";
                    break;
                case 1:
                    mDate = TimeUtil.getCurrentTime("yyyy-MM-dd ") + hour.getValue() + ":"
                            + (minute.getValue() < 10 ? "0" + minute.getValue() : minute.getValue()) + ":00";
                    break;

                // With three entries, any index other than 0 or 1 is formatted as tomorrow.
                default:
                    mDate = TimeUtil.getTomorrow("yyyy-MM-dd ") + hour.getValue() + ":"
                            + (minute.getValue() < 10 ? "0" + minute.getValue() : minute.getValue()) + ":00";
                    break;
            }
        } else {
            // With two entries, index 0 is today and every other index is tomorrow.
            mDate =
                    (orderTime.getCurrentItem() == 0 ? TimeUtil.getCurrentTime("yyyy-MM-dd ") : TimeUtil
                            .getTomorrow("yyyy-MM-dd ")) + hour.getValue() + ":"
                            + (minute.getValue() < 10 ? "0" + minute.getValue() : minute.getValue()) + ":00";
        }
        return mDate;
    }

    @Override
    public String toString() {
        String mDate;
        // The same day mapping as getDate, but the day label plus H:mm is used for display, with
        // no seconds.
        if (dates.length == 3) {
            switch (orderTime.getCurrentItem()) {
                case 0:
                    mDate = "昨天  " + hour.getValue() + ":"
                            + (minute.getValue() < 10 ? "0" + minute.getValue() : minute.getValue());
                    break;
                case 1:
                    mDate = "今天  " + hour.getValue() + ":"
                            + (minute.getValue() < 10 ? "0" + minute.getValue() : minute.getValue());
                    break;
                default:
                    mDate = "明天  " + hour.getValue() + ":"
                            + (minute.getValue() < 10 ? "0" + minute.getValue() : minute.getValue());
                    break;
            }
        } else {
            mDate =
                    (orderTime.getCurrentItem() == 0 ? "今天  " : "明天  ") + hour.getValue()
                            + ":" + (minute.getValue() < 10 ? "0" + minute.getValue() : minute.getValue());
        }

        return mDate;
    }

    public void setValue(int currentItem) {
        // The item is selected without animation, and the range setters are called with
        // jumpToBound true, so the pickers move to the edge of the chosen day's window. The dates
        // from the last initOrderTime call are used and are not rebuilt here.
        orderTime.setCurrentItem(currentItem, false);
        if (dates.length == 3) {
            switch (currentItem) {
                case 0:
                    setYestoday();
                    break;
                case 1:
                    setToday(true);
                    break;
                case 2:
                    setTomorrow(true);
                    break;
            }
        } else {
            switch (currentItem) {
                case 0:
                    setToday(true);
                    break;
                case 1:
                    setTomorrow(true);
                    break;
            }
        }
    }
}
