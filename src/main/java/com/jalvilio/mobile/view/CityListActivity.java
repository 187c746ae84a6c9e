/*
 * Shows a city-switch screen that lists SmartComApplication.cityModels, offers a pinyin
 * first-letter sidebar with a floating letter overlay, and filters the list by a search box. If no
 * cities are loaded yet, a background thread fetches them through BDLocationService, and handler2
 * then sets the adapter on the main thread. At the same time a Baidu LocationClient fills curCity
 * and related statics; localCity uses that result once islocal is true. Picking a city from the
 * list, or picking the located one, may broadcast CLEAN_LOGIN. It then writes the city, server
 * path and code to statics and SharedPreferences, clears the hot area, broadcasts a finish, and
 * opens the main tab host.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalvilio.mobile.AMainTabHostActivity;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.broadcast.ExitActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.CityModel;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.util.PinYinUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.jalvilio.mobile.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 切换城市列表页面
 */
public class CityListActivity extends Activity{
	private ListAdapter adapter;
	private ListView mCityLit;
	private MyLetterListView letterListView;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	/**
	 * Runnable that hides the overlay; the same instance is reused so pending posts of it can be
	 * removed.
	 */
	private OverlayThread overlayThread; // 隐藏首字母对话框
	private TextView overlay; // 对话框首字母textview
	private WindowManager windowManager; // 设置对话框
	
	private LocationClient mLocClient;
	/**
	 * Receives location fixes from mLocClient; registered in setLocationOption.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	
	private TextView localCity;
	/**
	 * Becomes true only after the listener has received a fix; until then localCity only stops the
	 * client.
	 */
	public boolean islocal=false;
	private EditText address_switch_eAddress;
	ExitActivity exitActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        setContentView(R.layout.city_list);
		mCityLit = (ListView) findViewById(R.id.city_list);
		mCityLit.setTextFilterEnabled(true);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		localCity = (TextView) findViewById(R.id.name);
		address_switch_eAddress=(EditText) findViewById(R.id.address_switch_eAddress);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// This map is replaced again each time a ListAdapter is built, so the sidebar always uses
		// the indexer of the newest adapter.
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
        initOverlay();
        // setAdapter ignores null, so with no cached cities the list stays empty until handler2
        // runs.
        setAdapter(SmartComApplication.cityModels);
        mCityLit.setOnItemClickListener(new CityListOnItemClick());
        
        this.setLocationOption();
        localCity.setText("定位城市：" + SmartComApplication.curCity);
        address_switch_eAddress.addTextChangedListener(new TextWatcher() {
            //传入的字符与原字符串在start处起，长度为before的字符串被替换成新字符串
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Every change re-filters with the whole current text, not just the changed
            	// characters.
            	adapter.getFilter().filter(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Registers the receiver that closes this screen on FINISH_ACTIVITY; onDestroy unregisters
        // it.
        exitActivity=new ExitActivity(this, this);
        exitActivity.registBroad(ExitActivity.FINISH_ACTIVITY);
        if(SmartComApplication.cityModels==null||SmartComApplication.cityModels.size()==0){
        	// The city list is fetched off the main thread; any exception is only printed, which
        	// leaves the list empty.
        	new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						BDLocationService bdService = new BDLocationService(CityListActivity.this);
						SmartComApplication.cityModels = bdService.getCityModels();
						// The message carries no data; it only signals handler2 to read the
						// freshly stored cityModels.
						handler2.sendMessage(handler2.obtainMessage());
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
        }
    }

	/**
	 * Created on the main thread, so handleMessage runs there and is allowed to touch the
	 * ListView.
	 */
	Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setAdapter(SmartComApplication.cityModels);
		};
	};
	
	private void setLocationOption(){
    	mLocClient = new LocationClient(this);
    	mLocClient.setAK(SmartComApplication.getInstance().mapKey);
		mLocClient.registerLocationListener(myListener);
    	LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		// Requests a fix every 3000 ms, but the listener stops the client after its first fix.
		option.setScanSpan(3000);
		option.setPriority(2);
		mLocClient.setLocOption(option);
		mLocClient.start();//启动定位
	}
    
    @Override
    protected void onResume() {
    	// Asks for a fresh fix each time the screen comes to the foreground.
    	mLocClient.requestLocation();
        super.onResume();
    }
    
    /**
     * Returns true when curCity matches no loaded city model, and false when a match exists; with
     * cityModels null the result is true.
     */
    public boolean iskaitongcity(){
		boolean b = true;
		if(SmartComApplication.cityModels!=null){
			for (int i = 0; i < SmartComApplication.cityModels.size(); i++) {
				CityModel cityModels = SmartComApplication.cityModels.get(i);
				String city = cityModels.getCity();
				if(city.equals(SmartComApplication.curCity)){
					b=false;
				}
			}
		}
		return b;
	}
	
    public void localCity(View view){
    	if(!islocal){
    		// No fix has arrived yet, so the tap only stops locating.
    		mLocClient.stop();
    	}else {
    		if(iskaitongcity()){
    			ToastUtil.showToast(this, "当前城市没有开通合作业务");
    		}else{
    			if(SmartComApplication.login_city!=null&&!SmartComApplication.login_city.equals(SmartComApplication.curCity)){
    				//清除登录信息
    				Intent intent = new Intent("CLEAN_LOGIN");
    				sendBroadcast(intent);
    			}
    			// This check and the one above run independently, so CLEAN_LOGIN can be broadcast
    			// twice.
    			if(SmartComApplication.curCity!=null&&SmartComApplication.choseCity!=null&&!SmartComApplication.curCity.equals(SmartComApplication.choseCity)){
    				//清除登录信息
    				Intent intent = new Intent("CLEAN_LOGIN");
    				sendBroadcast(intent);
    			}
    			String curServer = "";
    			String curCityCode="";
    			//获取当前城市的服务器
    			if(SmartComApplication.cityModels!=null){
    				for (int i = 0; i < SmartComApplication.cityModels.size(); i++) {
    					CityModel cityModels = SmartComApplication.cityModels.get(i);
    					String city = cityModels.getCity();
    					if(city.equals(SmartComApplication.curCity)){
    						// If several models share the city name, the last one wins; the stored
    						// server path always ends in "/".
    						curServer=cityModels.getServiceaddress()+"/";
    						curCityCode = cityModels.getNumber();
    					}
    				}
    			}
    			SmartComApplication.choseCity = SmartComApplication.curCity;
    			SmartComApplication.serverPath = curServer;
    			SmartComApplication.choseCityCode = curCityCode;
    			SharedPreferences.Editor mEditor = SmartComApplication.mPref.edit();
    			mEditor.putString("chose_city_key", SmartComApplication.curCity);
    			mEditor.putString("chose_host_key", curServer);
    			mEditor.putString("chose_city_id_key",curCityCode);
    			// Switching city also resets the hot area: its name, id and property company are
    			// stored as empty and its coordinates as "0".
    			SmartComApplication.currentHotArea = null;
    			mEditor.putString("hotArea_name","");
    			mEditor.putString("hotArea_id", "");
    			mEditor.putString("hotArea_latitude","0");
    			mEditor.putString("hotArea_longitude", "0");
    			mEditor.putString("propertyCompany_id", "");
    			// commit writes synchronously, so the new city is persisted before the main screen
    			// starts.
    			mEditor.commit();
    			startActivity(SmartComApplication.curCity);
    		}
    	}
    }
    
    /**
     * 切换城市 
     */
    public void startActivity(String city) {
    	// Tells other open screens to finish, then opens AMainTabHostActivity as the only screen
    	// and closes this one.
    	Intent i = new Intent(BroadcastActivity.FINISH_ACTIVITY);
		sendBroadcast(i);
    	Intent intent = new Intent(this,AMainTabHostActivity.class);
    	startActivity(intent);
		this.finish();
	}
    
    public void closeChoseCity(View view){
    	this.finish();
    }

	private void setAdapter(List<CityModel> list) {
		// A null list keeps whatever adapter was set before.
		if (list != null) {
			adapter = new ListAdapter(this, list);
			mCityLit.setAdapter(adapter);
		}
	}

	// 初始化首字母提示框，悬浮在窗口上
	private void initOverlay() {
		// The overlay lives in its own window rather than in the layout, so onDestroy must remove
		// it from the WindowManager.
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no city are ignored; the indexer position is also the index of that
			// letter in sections.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mCityLit.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Dropping the pending hide restarts the 1500 ms timer on every letter change.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

    class CityListOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
        	// Reads from the adapter's current list, which may be filtered, so pos matches the row
        	// that was actually tapped.
        	CityModel cityModels = (CityModel) CityListActivity.this.mCityLit.getAdapter().getItem(pos);
        	String chosecity = cityModels.getCity();
        	if(SmartComApplication.login_city!=null&&!SmartComApplication.login_city.equals(chosecity)){
        		//清除登录信息
            	Intent intent= new Intent("CLEAN_LOGIN");
            	sendBroadcast(intent);
        	}
        	if(SmartComApplication.choseCity!=null&&!SmartComApplication.choseCity.equals(chosecity)){
        		//清除登录信息
            	Intent intent= new Intent("CLEAN_LOGIN");
            	sendBroadcast(intent);
        	}
        	String serverhoString = cityModels.getServiceaddress()+"/";
        	String cityCode = cityModels.getNumber();
        	SmartComApplication.choseCity = chosecity;
			SmartComApplication.serverPath = serverhoString;
			SmartComApplication.choseCityCode = cityCode;
			SharedPreferences.Editor mEditor = SmartComApplication.mPref.edit();
			mEditor.putString("chose_city_key", chosecity);
			mEditor.putString("chose_host_key", serverhoString);
			mEditor.putString("chose_city_id_key",cityCode);
			SmartComApplication.currentHotArea = null;
			mEditor.putString("hotArea_name","");
			mEditor.putString("hotArea_id", "");
			mEditor.putString("hotArea_latitude","0");
			mEditor.putString("hotArea_longitude", "0");
			mEditor.putString("propertyCompany_id", "");
			mEditor.commit();
        	startActivity(chosecity);
        }
    }

	/**
	 * 城市列表适配器
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CityModel> list;
		private List<CityModel> allList;
		private List<String> names;
		private Filter newFilter;

		@SuppressWarnings("unchecked")
		public ListAdapter(Context context, List<CityModel> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			allList = list;
			 // 初始化 存放存在的汉语拼音首字母和与之对应的列表位置
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list.size()];
            names = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
		        // 当前首字母
		        String currentStr = PinYinUtil.getFirstSpell(list.get(i).getCity());
		        // 前面的首字母
		        String previewStr = (i - 1) >= 0 ? PinYinUtil.getFirstSpell(list.get(i - 1).getCity()) : " ";
		        // 城市名与allList按下标一一对应，供过滤使用
		        names.add(list.get(i).getCity());
		        if (!previewStr.equals(currentStr)) {
		            String name = PinYinUtil.getFirstSpell(list.get(i).getCity());
		            alphaIndexer.put(name, i);
		            sections[i] = name;
		        }
			}
		}

		public Filter getFilter() {
			if (newFilter == null) {
				newFilter = new Filter() {

					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					protected void publishResults(CharSequence constraint,FilterResults results) {
						// Replaces only the displayed list; allList keeps the full set for later
						// filtering.
						list = new ArrayList();
						list.addAll((List) results.values);
						CityListActivity.this.adapter.notifyDataSetChanged();
					}

					protected FilterResults performFiltering(CharSequence prefix) {
						FilterResults results = new FilterResults();
						List<CityModel> filteredArrList = new ArrayList<CityModel>();
						// Empty search text restores the full list.
						if (prefix == null || prefix.toString().length() <= 0) {
							synchronized (names) {
								results.values = allList;
								results.count = allList.size();
							}
						} else {
							for (int i = 0; i < names.size(); i++) {
								String item = names.get(i);
								// Substring match anywhere in the name; names and allList share
								// indexes, so index i selects the matching model.
								if (item.contains(prefix.toString())) {
									filteredArrList.add(allList.get(i));
								}
							}
							results.values = filteredArrList;
							results.count = filteredArrList.size();
						}
						return results;
					}

				};
			}
			return newFilter;
		}

		@Override
		public int getCount() {
			// Counts the filtered list, not allList.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getCity());
			return convertView;
		}

		private class ViewHolder {
			TextView name;
		}

	}

    @Override
    protected void onDestroy() {
        // The overlay window and the location client are released here along with the exit
        // receiver.
        windowManager.removeView(overlay);
        if (mLocClient.isStarted())
            mLocClient.stop();
        exitActivity.unregistBroad();
        super.onDestroy();
    }
    
	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) return;
				String city=location.getCity();
				// A trailing "市" is stripped so the stored curCity is compared against city model
				// names without it.
				if(!Utils.isEmpty(city) && city.contains("市")){
					city = city.replace("市", "");
				}
				SmartComApplication.curLat = location.getLatitude();
				SmartComApplication.curLot = location.getLongitude();
				SmartComApplication.curCity = city;
				SmartComApplication.district=location.getDistrict();
				SmartComApplication.locationAddress=location.getAddrStr();
				// Without a city name, the raw coordinates are shown in a toast and the header
				// reports that locating failed.
				if(city==null||"".equals(city)||"null".equals(city)){
					ToastUtil.showToast(getApplicationContext(), location.getLatitude()+"/"+location.getLongitude());
					localCity.setText("当前无法定位");
				}else {
					localCity.setText("定位城市：" + city);
				}
				// Marks that a fix exists and stops the client, so the 3000 ms scan repeats only
				// until the first fix.
				islocal=true;
				if(mLocClient.isStarted()){
					mLocClient.stop();
				}
		}
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {}
	}
}
