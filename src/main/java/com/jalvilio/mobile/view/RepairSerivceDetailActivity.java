/*
 * Shows one repair request, taken from SmartComApplication.currentServicedeclaration, which must
 * be set before this screen starts because setdata uses it without a null check. init binds the
 * views, and then setdata turns the request's status into visible progress steps. It fills each
 * step's text and time from the status history and lists the requested service items through
 * LvAdapter. Before the list is bound, the first item named "其他" is moved to the end.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ServiceState;
import com.jalvilio.mobile.entity.Servicedeclaration;
import com.jalvilio.mobile.entity.Serviceproject;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.ListUtil;

import java.util.List;

public class RepairSerivceDetailActivity extends Activity {

    private Servicedeclaration service;//当前报修
    private LayoutInflater mInflater;
    private Context mContext;
    private TextView timeTv,resultTv;
    private Button back;
    private ListView contentLv;
    private LinearLayout lay_state1, lay_state2, lay_state3,lay_result;
    private TextView lay_state1_txt, lay_state1_time, lay_state2_txt,
            lay_state2_time, lay_state3_txt, lay_state3_time,tv;
    /**
     * The request's service items; setdata reorders them and LvAdapter reads them by position.
     */
    private List<Serviceproject> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_property_serivce_detail);
        mInflater = LayoutInflater.from(this);
        mContext = this;
        service = SmartComApplication.currentServicedeclaration;
        // init must run first, because setdata writes to the views it looks up.
        init();
        setdata();
    }

    private void setdata() {

        timeTv.setText(CodeFromat.subTimeByT(service.getTimeCreated()));
        // Status 1 shows only the waiting step, 2 adds the accepted step, and 3 shows all three
        // plus the result text; any other value leaves the visibility set by the layout.
        int state = service.getSdStatus();
        if (1 == state) {
            lay_state3.setVisibility(View.GONE);
            lay_state2.setVisibility(View.GONE);
            lay_state1.setVisibility(View.VISIBLE);
            lay_result.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        } else if (2 == state) {
            lay_state3.setVisibility(View.GONE);
            lay_state2.setVisibility(View.VISIBLE);
            lay_state1.setVisibility(View.VISIBLE);
            lay_result.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        } else if (3 == state) {
            lay_state3.setVisibility(View.VISIBLE);
            lay_state2.setVisibility(View.VISIBLE);
            lay_state1.setVisibility(View.VISIBLE);
            lay_result.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            resultTv.setText(service.getSresult());
        }

        // Each history entry fills the step that matches its sdrStatus; when two entries share a
        // status the later one overwrites the earlier, and entries with other statuses are
        // ignored.
        int size = service.getServiceStates().size();
        for (int i = 0; i < size; i++) {
            ServiceState s = service.getServiceStates().get(i);

            if (s.getSdrStatus() == 1) {
                lay_state1_txt.setText("等待处理");
                lay_state1_time.setText(CodeFromat.orderTime(s.getTimeUpdated()));
            } else if (s.getSdrStatus() == 2) {
                lay_state2_txt.setText("已受理(负责人:"+s.getDealPeople()+")");
                lay_state2_time.setText(CodeFromat.orderTime(s
                        .getTimeUpdated()));
            } else if (s.getSdrStatus() == 3) {
                lay_state3_txt.setText("已处理(负责人:"+s.getDealPeople()+")");
                lay_state3_time.setText(CodeFromat.orderTime(s
                        .getTimeUpdated()));
            }
        }
        items = service.getServiceprojects();
        //把其他判到最后
        for(int i=0;i<items.size();i++){
            Serviceproject serviceproject = items.get(i);
            if(serviceproject.getServiceName().equals("其他")){
                // Appends a second reference before removing index i, and since i is below the old
                // size, remove(i) drops the original: [A, 其他, B] becomes [A, 其他, B, 其他], then [A,
                // B, 其他]. The break stops after the first match and keeps the loop from reaching
                // the moved entry again.
                items.add(items.size(),serviceproject);
                items.remove(i);
                break;
            }
        }
        contentLv.setAdapter(new LvAdapter());
        new ListUtil().setListViewHeightBasedOnChildren(contentLv);
    }


    private void init() {
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        timeTv = (TextView) findViewById(R.id.time);
        contentLv = (ListView) findViewById(R.id.content);
        contentLv.setDivider(null);

        lay_state3 = (LinearLayout) findViewById(R.id.lay_state_3);
        lay_state2 = (LinearLayout) findViewById(R.id.lay_state_2);
        lay_state1 = (LinearLayout) findViewById(R.id.lay_state_1);

        lay_state1_txt = (TextView) findViewById(R.id.state_1_txt);
        lay_state1_time = (TextView) findViewById(R.id.state_1_time);

        lay_state2_txt = (TextView) findViewById(R.id.state_2_txt);
        lay_state2_time = (TextView) findViewById(R.id.state_2_time);

        lay_state3_txt = (TextView) findViewById(R.id.state_3_txt);
        lay_state3_time = (TextView) findViewById(R.id.state_3_time);

        lay_result = (LinearLayout) findViewById(R.id.lay_result);

        tv = (TextView) findViewById(R.id.tv3);

        resultTv = (TextView) findViewById(R.id.result_txt);
    }

    /**
     * Binds items to repair_service_item rows and reuses inflated rows through the ViewHolder kept
     * in each row's tag.
     */
    class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list gives zero rows instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Serviceproject getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Serviceproject serviceproject = getItem(position);
            ViewHolder holder = null;
            // Only a new row is inflated and has its views looked up; a recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.repair_service_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.serviceItem_name);
                holder.price = (TextView) convertView.findViewById(R.id.serviceItem_pirce);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String serviceName = serviceproject.getServiceName();
            // "其他" rows show the free-text description and a blank price, while other rows show
            // fee and unit, for example fee 50 with unit "元" gives "￥50元". The price is cleared
            // explicitly because a recycled row may still hold another item's price.
            if(serviceName.equals("其他")){
                holder.name.setText(serviceName+":"+serviceproject.getDescription());
                holder.price.setText("");
            }else {
                holder.name.setText(serviceName);
                holder.price.setText("￥"+serviceproject.getFee()+serviceproject.getUnit());
            }
            return convertView;
        }

        class ViewHolder {
            TextView name, price;
        }

    }

}
