/*
 * Binds a list of member cards to rows showing the supplier's brand picture, company name, cash
 * amount, member level name and credit points. getView reuses rows through a tag-held ViewHolder.
 * For a non-empty brand picture path, it loads the large variant through FinalBitmap; otherwise it
 * falls back to a bundled drawable. Rows whose cash amount is exactly zero, or whose level name is
 * null or empty, hide that part, and each branch resets visibility so that recycled rows do not
 * keep stale state.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.MemberCart;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MemberCartAdapter extends BaseAdapter{
	private Context context;
	private List<MemberCart> memberCarts;
	private LayoutInflater inflater;
	private FinalBitmap finalBitmap;
	
	public MemberCartAdapter(ListView lv,Context context,List<MemberCart> memberCarts){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.memberCarts = memberCarts;
		// One FinalBitmap per adapter; supplier_img is shown while a remote image loads.
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configLoadingImage(R.drawable.supplier_img);
	}
	
	@Override
	public int getCount() {
		return memberCarts==null?0:memberCarts.size();
	}

	@Override
	public MemberCart getItem(int position) {
		return memberCarts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MemberCart memberCart = getItem(position);
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.member_cart_item, null);
			holder.img = (ImageView)convertView.findViewById(R.id.memberCart_img);
			holder.supName = (TextView)convertView.findViewById(R.id.memberCart_SupName);
			holder.money = (TextView)convertView.findViewById(R.id.memberCart_money);
			holder.num= (TextView)convertView.findViewById(R.id.memberCart_num);
			holder.name= (TextView)convertView.findViewById(R.id.memberCart_name);
			holder.moneyLay=(LinearLayout)convertView.findViewById(R.id.memberCart_lay_1);
			holder.cartLay=(LinearLayout)convertView.findViewById(R.id.memberCart_lay_2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		String path=memberCart.getSupplier().getBrandPic();
		// Without a path, the fixed drawable must still be set, since a recycled ImageView may
		// hold the previous row's picture.
		if (path!=null&&!"".equals(path)) {
			// large variant of the brand picture: "L" before the extension
			int lastindex=path.lastIndexOf('.');
			// Inserts "L" before the last dot, so "img/brand.png" becomes "img/brandL.png".
			path=path.substring(0,lastindex)+"L" + path.substring(lastindex,path.length());
			finalBitmap.display(holder.img, path);
		}else {
			holder.img.setImageResource(R.drawable.supplier_img);
		}
		holder.supName.setText(memberCart.getSupplier().getCompanyName());
		// Only an amount of exactly 0.0 hides the cash row; any other value shows it with a "￥"
		// prefix.
		if(memberCart.getCashAmount()==0.0){
			holder.moneyLay.setVisibility(View.GONE);
		}else{
			holder.moneyLay.setVisibility(View.VISIBLE);
			holder.money.setText("￥"+memberCart.getCashAmount());
		}
		// A null or empty level name hides the name view; the VISIBLE branch restores it on
		// recycled rows.
		if(memberCart.getLevelName()!=null&&!"".equals(memberCart.getLevelName())){
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setText(memberCart.getLevelName());
		}else{
			holder.name.setVisibility(View.GONE);
		}
		// Credit points are always shown, prefixed by the "积分：" label.
		holder.num.setText("积分："+memberCart.getCreditPoint());
		
		return convertView;
	}
	class ViewHolder{
		LinearLayout moneyLay,cartLay;
		ImageView img;
		TextView supName,money,num,name;
	}
}
