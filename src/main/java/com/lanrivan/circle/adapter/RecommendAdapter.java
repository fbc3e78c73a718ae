/*
 * Lists recommended items with an image, name and description, plus a download text that opens the
 * item's URL through an ACTION_VIEW intent. Each bind reuses the holder's views and replaces the
 * click listener so that it points at the current row's item.
 */
package com.lanrivan.circle.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.bean.Recommend;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	private List<Recommend> list;// 推荐列表
	Dialog dialog;
	private final int MAX_COLUMN = 4;
	private final int INIT_HEIGHT = 144;
	public boolean isShowDel = false;
	
	private Context context;
	private LayoutInflater mInflater;
	
	public RecommendAdapter(Context context, List<Recommend> list) {
		super();
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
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
	public View getView(int position,  View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		
		// A view is inflated and its children looked up only once; later binds get them back from
		// the tag.
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = mInflater.inflate(R.layout.item_recommend, null);
			hodler.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
			hodler.tx_description = (TextView) convertView.findViewById(R.id.tx_description);
			hodler.img_recommend = (ImageView) convertView.findViewById(R.id.img_recommend);
			hodler.tx_download = (TextView) convertView.findViewById(R.id.tx_download);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		
		final Recommend recommend = list.get(position);
		// The placeholder is set before any load so a recycled row never keeps the previous item's
		// picture, and items without an image keep the placeholder.
		hodler.img_recommend.setImageResource(R.drawable.bg_set_star);
		
		if(recommend.getImage() != null) {
			App.mFBitmap.display(hodler.img_recommend, recommend.getImage());
		}
		hodler.tx_name.setText(recommend.getName());
		hodler.tx_description.setText(recommend.getDescription());
		// A fresh listener is made on each bind and captures this row's recommend; the URL is
		// parsed only when the text is clicked, and startActivity is called on the adapter's
		// context.
		hodler.tx_download.setOnClickListener(new PathAdapter.OnClickChildView() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(recommend.getUrl());  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				context.startActivity(intent);  
			}
		});
		
		return convertView;
		
	}

	static class ViewHodler{
		ImageView img_recommend;//展示的图片
		TextView tx_name;//名字
		TextView tx_description;//描述
		TextView tx_download;//下载按钮
	}
}
