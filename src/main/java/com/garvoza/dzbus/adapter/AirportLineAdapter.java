/*
 * Drives a list in which the row with item type 0 is a search header and every other row is an
 * airport line that opens QueryStationActivity with its two stations. The adapter and its header
 * holder share state: a day offset from today, the formatted day text, the chosen start and end
 * stations, and which place field was tapped last. Tapping a place field starts
 * SelectStationActivity for a result. A later setStation call fills the side recorded in index and
 * rebinds position 0, which assumes the header is the first entry. The context must be an
 * Activity, and a FragmentActivity for the date picker.
 */
package com.garvoza.dzbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.common.entity.Station;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.activity.AllLineActivity;
import com.garvoza.dzbus.activity.QueryStationActivity;
import com.garvoza.dzbus.activity.SelectStationActivity;
import com.garvoza.dzbus.entity.AirportLineBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AirportLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AirportLineBean> list;
    private final int BANCHE_CHUFA = 1;//班次出发
    private final int BANCHE_DAODA = 2;//班次到达
    private Context context;
    /**
     * Stations picked for the header. While null, the header keeps whatever text its layout
     * already shows.
     */
    private Station start, end;
    /**
     * View id of the place field tapped last, either R.id.ly_start or R.id.ly_end. It stays -1
     * until then, and in that case setStation stores nothing but still rebinds row 0.
     */
    private int index = -1;
    /**
     * Day offset from today shown in the header. The previous arrow is enabled only above 0 and
     * the next arrow only below 6, so arrow taps keep it within 0 to 6.
     */
    private int current;
    /**
     * Last date text built by getDate, without the weekday. The query button sends it as the
     * travel day.
     */
    private String day;

    public AirportLineAdapter(Context context) {
        this.context = context;
        current = 0;
        list = new ArrayList<>();
    }

    public void setStation(Station station) {
        if (index == R.id.ly_start) {
            this.start = station;
        } else if (index == R.id.ly_end) {
            this.end = station;
        }
        // Rebinds only row 0, so the header must stay the first list entry.
        notifyItemChanged(0);
    }

    public void setList(List<AirportLineBean> mlist) {
        // Stores the caller's list reference rather than a copy, so later changes to that list
        // appear after the next notify.
        this.list = mlist;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.activity_dz_bus_header, viewGroup, false);
            holder = new HeaderViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.airport_line_item, viewGroup, false);
            holder = new ContentViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own item type picks the layout: 0 gives the header, and any other value gives
        // a line row.
        return list.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (list.get(position).getItemType() == 0) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.tvStartDate.setText(getDate(holder.tvBeforeDay, holder.tvAfterDay));
            if (start != null) {
                holder.tvStartPlace.setText(start.stationName);
            }
            if (end != null) {
                holder.tvEndPlace.setText(end.stationName);
            }
        } else {
            ContentViewHolder holder = (ContentViewHolder) viewHolder;
            final AirportLineBean bean = list.get(position);
            // A null name leaves whatever text the recycled view already held.
            if (bean.startStation != null) {
                holder.tv_start_place.setText(bean.startStation);
            }
            if (bean.endStation != null) {
                holder.tv_end_place.setText(bean.endStation);
            }
            // Rebuilds Station objects from the bean's ids and names, because the row only carries
            // them as plain fields. The day sent is always today's date, not the day chosen in the
            // header.
            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(context, QueryStationActivity.class);
                Station start = createStation(bean.startStationId, bean.startStation);
                intent.putExtra("startStation", start);
                Station end = createStation(bean.endStationId, bean.endStation);
                intent.putExtra("endStation", end);
                intent.putExtra("id", bean.id);
                intent.putExtra("day", TimeUtil.getTime("MM月dd日", Calendar.getInstance().getTimeInMillis()));
                context.startActivity(intent);
            });
        }
    }

    @NonNull
    private Station createStation(long stationId, String stationName) {
        Station station = new Station();
        station.id = stationId;
        station.stationName = stationName;
        return station;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Adds current days to now, stores the MM月dd日 text in day, enables the arrows from the offset,
     * and returns the text followed by the weekday. For example, current 6 gives the date six days
     * ahead and disables the next arrow.
     */
    private String getDate(TextView tvBeforeDay, TextView tvAfterDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, current);
        day = TimeUtil.getTime("MM月dd日", calendar.getTimeInMillis());
        //设置按钮是否可用
        tvBeforeDay.setEnabled(current > 0 ? true : false);
        tvAfterDay.setEnabled(current < 6 ? true : false);
        return day + " " + TimeUtil.getWeekDayXingqi(calendar);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvStartPlace;
        ImageView imgEnd;
        TextView tvEndPlace;
        TextView tvBeforeDay;
        TextView tvStartDay;
        TextView tvStartDate;
        TextView tvAfterDay;
        Button btnQueryBus; //查车次Btn
        ImageView imgToAllLine; // 跳转所有班线界面
        LinearLayout LyStart;
        LinearLayout LyEnd;

        public HeaderViewHolder(View view) {
            super(view);
            tvStartPlace = view.findViewById(R.id.tv_start_place);
            imgEnd = view.findViewById(R.id.img_end);
            tvEndPlace = view.findViewById(R.id.tv_end_place);
            tvBeforeDay = view.findViewById(R.id.tv_before_day);
            tvStartDay = view.findViewById(R.id.tv_start_day);
            tvStartDate = view.findViewById(R.id.tv_start_date);
            tvAfterDay = view.findViewById(R.id.tv_after_day);
            btnQueryBus = view.findViewById(R.id.btn_query_bus);
            imgToAllLine = view.findViewById(R.id.img_to_all_line);
            LyStart = view.findViewById(R.id.ly_start);
            LyEnd = view.findViewById(R.id.ly_end);
            LyStart.setOnClickListener(this);
            LyEnd.setOnClickListener(this);
            imgToAllLine.setOnClickListener(this);
            btnQueryBus.setOnClickListener(this);
            tvBeforeDay.setOnClickListener(this);
            tvAfterDay.setOnClickListener(this);
            tvStartDate.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The branches below are separate ifs, but a view has only one id, so at most one
            // branch runs per tap.
            int id = v.getId();
            if (id == R.id.tv_after_day) {
                // Refreshes only the header's date text; getDate also updates the arrows, so no
                // adapter notify is needed.
                current++;
                tvStartDate.setText(getDate(tvBeforeDay, tvAfterDay));
            }
            if (id == R.id.tv_before_day) {
                current--;
                tvStartDate.setText(getDate(tvBeforeDay, tvAfterDay));
            }
            if (id == R.id.ly_start || id == R.id.ly_end) {
                Intent intent = new Intent(context, SelectStationActivity.class);
                // The flag is 2 for the start field and 3 for the end field, and the result
                // returns to the hosting Activity under request code 1.
                intent.putExtra("flag", id == R.id.ly_start ? 2 : 3);
                ((Activity) context).startActivityForResult(intent, 1);
                // Recorded so the next setStation call knows which side to fill.
                index = id;
            }
            if (id == R.id.img_to_all_line) {
                context.startActivity(new Intent(context, AllLineActivity.class));
            }
            if (id == R.id.btn_query_bus) {
                CharSequence startPlace = tvStartPlace.getText();
                CharSequence endPlace = tvEndPlace.getText();
                // Checks the place text on screen rather than start and end; the stations sent are
                // whatever setStation stored last.
                if (!TextUtils.isEmpty(startPlace) && !TextUtils.isEmpty(endPlace)) {
                    Intent intent = new Intent(context, QueryStationActivity.class);
                    intent.putExtra("startStation", start);
                    intent.putExtra("endStation", end);
                    intent.putExtra("day", day);
                    context.startActivity(intent);
                } else {
                    ToastUtil.showMessage(context, "请选择出发地和目的地");
                }
            }
            if (id == R.id.tv_start_date) {
                //选择时间
                TimePickerDialog pickerView = new TimePickerDialog.Builder()
                        .setCallBack((timePickerView, millseconds) -> {
                            // 获取当前选中的时间
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(millseconds);
                            // The offset is the difference in day of year. When the picked date
                            // falls in the next year the difference is negative, so this year's
                            // length is added. For example, today day 364 of 365 and a pick of day
                            // 2 give 2 - 364 = -362, then -362 + 365 = 3.
                            int day = calendar.get(Calendar.DAY_OF_YEAR);
                            Calendar todayCalendar = Calendar.getInstance();
                            current = day - todayCalendar.get(Calendar.DAY_OF_YEAR);
                            // 选中日期跨年时补上今年的天数
                            if (current < 0) {
                                current += todayCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                            }
                            tvStartDate.setText(getDate(tvBeforeDay, tvAfterDay));
                        })
                        .setCancelStringId("取消")
                        .setSureStringId("确定")
                        .setTitleStringId("出发时间")
                        .setYearText("年")
                        .setMonthText("月")
                        .setDayText("日")
                        .setHourText("时")
                        .setMinuteText("分")
                        .setCyclic(false)
                        .setMinMillseconds(System.currentTimeMillis())
                        .setMaxMillseconds(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 6)
                        .setCurrentMillseconds(System.currentTimeMillis())
                        .setThemeColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setType(Type.YEAR_MONTH_DAY)
                        .setWheelItemTextNormalColor(ContextCompat.getColor(context, R.color.timetimepicker_default_text_color))
                        .setWheelItemTextSelectorColor(ContextCompat.getColor(context, R.color.timepicker_toolbar_bg))
                        .setWheelItemTextSize(12)
                        .build();
                // The context is cast here, so the adapter must be built with a FragmentActivity
                // for the picker to show.
                FragmentActivity activity = (FragmentActivity) context;
                pickerView.show(activity.getSupportFragmentManager(), "");
            }
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_start_place;
        TextView tv_end_place;

        public ContentViewHolder(View view) {
            super(view);
            tv_start_place = view.findViewById(R.id.tv_start_place);
            tv_end_place = view.findViewById(R.id.tv_end_place);
        }

    }
}
