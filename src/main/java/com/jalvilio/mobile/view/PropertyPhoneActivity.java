/*
 * Lists property office phone numbers from the application-wide SmartComApplication.officePhones
 * list, one row per department, and opens the phone dialer with an entry's number when its phone
 * icon is tapped. onCreate takes the list and the inflater before initView, because the adapter
 * built there reads both; the back button just finishes the activity.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.OfficePhone;

import java.util.List;

public class PropertyPhoneActivity extends Activity
{
    private Context mContext;
    private LayoutInflater mInflater;
    private ListView noticLV;
    private Button back;
    /**
     * Same list object as SmartComApplication.officePhones at creation; a null list shows an empty
     * screen because getCount then returns zero.
     */
    private List<OfficePhone> officePhones = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_property_phone);
        mContext = this;
        officePhones = SmartComApplication.officePhones;
        mInflater= LayoutInflater.from(mContext);
        initView();
    }
    private void initView()
    {
        back=(Button) findViewById(R.id.proNotic_back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        noticLV=(ListView) findViewById(R.id.proNotic_list);
        noticLV.setDivider(null);
        noticLV.setAdapter(new PhoneAdapter(officePhones));
    }
    /**
     * Inner class, so getView can use the activity's mInflater and startActivity.
     */
    class PhoneAdapter extends BaseAdapter
    {
        List<OfficePhone> list;
        public PhoneAdapter(List<OfficePhone> list){
            this.list=list;
        }
        @Override
        public int getCount()
        {
            return list == null ? 0 : list.size();
        }
        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final OfficePhone proPhone=list.get(position);
            ViewHolder holder=null;
            if(convertView==null){
                holder=new ViewHolder();
                // Inflated without a parent, so the root's layout attributes in the XML are not
                // applied against the ListView.
                convertView=mInflater.inflate(R.layout.waimai_item, null);
                holder.name=(TextView) convertView.findViewById(R.id.waimai_item_supName);
                holder.phone=(ImageView) convertView.findViewById(R.id.waimai_item_phone);
                holder.supImg=(ImageView) convertView.findViewById(R.id.waimai_item_supImg);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            // The supplier image slot of the shared row layout is hidden on every bind; only the
            // name and phone icon are used.
            holder.supImg.setVisibility(View.GONE);
            holder.name.setText(proPhone.getDepartment());
            // A new listener is set on each bind so a recycled row dials the number of the entry
            // it now shows.
            holder.phone.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+proPhone.getPhoneNumber()));
                    startActivity(intent);
                }
            });
            return convertView;
        }
        class ViewHolder{
            TextView name;
            ImageView supImg;
            ImageView phone;
        }
    }
}
