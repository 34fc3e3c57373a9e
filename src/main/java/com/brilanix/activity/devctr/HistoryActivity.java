/*
 * Shows a device's watering history as two charts: a scrollable bar chart of daily values and a
 * line chart of up to twelve monthly values. onCreate starts HistoryTask, which shows a progress
 * dialog and fetches both JSON arrays off the UI thread using the "deviceid" intent extra. On
 * success it reveals the chart area and calls initView; if either array is null it shows the
 * load-failure text instead. initView needs both arrays and builds the daily chart through
 * getBarDataset and getBarRenderer. The dialog is dismissed and nulled on finish, cancel or
 * destroy, whichever reaches it first.
 */
package com.brilanix.activity.devctr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.brilanix.R;
import com.brilanix.activity.BaseActivity;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.BrilanixApp;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;

public class HistoryActivity extends BaseActivity {
	/**
	 * Largest daily value found by getBarRenderer, used as the bar chart's y-axis top; it starts
	 * at 0 and only grows.
	 */
	private double mYAxisMaxday = 0;
	/**
	 * Both arrays are filled on the background thread and read by initView only after
	 * onPostExecute reports success.
	 */
	private JSONArray mArrayDay = null;
	private JSONArray mArrayMonth = null;
	/**
	 * Parsed from the "deviceid" extra in the background and passed on as "devid" to the list
	 * screen; it stays 0 until then.
	 */
	private int mcurDeviceID;
	private Button mWaterHistroyList;
	private HistoryTask historyTask;
	private RelativeLayout historyLayout;
	private TextView loadRemind;
	
	/**
	 * Graph1 sizes feed the monthly line chart and Graph2 sizes feed the daily bar chart. They are
	 * given in sp and converted with DensityUtil.sp2px where used.
	 */
	private int miGraph1TitleTextSize = 30; 		// 统计名字字体大小
	private int miGraph1VerticalLabelsWidth = 40;
	private int miGraph1TextSize = 16; 	// 显示坐标的值得大小（纵坐标）

	private int miGraph2TitleTextSize = 30; 		// 统计名字字体大小
	private int miGraph2VerticalLabelsWidth = 40;
	private int miGraph2TextSize = 16; 	// 显示坐标的值得大小（纵坐标）
	
	 /**
	  * Created on first use in onPreExecute; every dismissal also nulls it so later paths skip it.
	  */
	 private CustomeProgressDialog HistoryPbLog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_history);
		//初始化载入图标注释
		loadRemind = (TextView)findViewById(R.id.load_history);
		
		//初始化图标内容栏目 
		historyLayout = (RelativeLayout)findViewById(R.id.layout_water);
		
		//初始化历史数据按钮
		mWaterHistroyList = (Button)findViewById(R.id.histroy_list);
		
		//后台加载数据
		historyTask = new HistoryTask();
		// Daily and monthly data are both fetched here, off the UI thread.
		historyTask.execute();
		
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				// Cancelling makes onCancelled dismiss the dialog in place of onPostExecute, so
				// the charts are not built for a closed screen.
				historyTask.cancel(true);
				HistoryActivity.this.finish();
			}
			});
		
		
		
		
		//显示历史数据列表
		mWaterHistroyList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HistoryActivity.this, HistoryLastWaterActivity.class);
				intent.putExtra("devid", mcurDeviceID);
				startActivity(intent);				
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		// Dismissed here as well because onCancelled only runs after the background work returns,
		// which can be after the window is gone.
		historyTask.cancel(true);
		if (HistoryPbLog != null) {
			HistoryPbLog.dismiss();
			HistoryPbLog = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Needs both arrays non-null, which holds because onPostExecute calls it only on success. The
	 * daily bar chart replaces layout1 inside layout2, then the monthly line chart is added to
	 * graph2.
	 */
	public void initView(){
		layout=(LinearLayout)findViewById(R.id.layout1);
		layout2=(LinearLayout)findViewById(R.id.layout2);
		
		//第一层每一日
		GraphicalView barChartView = ChartFactory.getBarChartView(this,getBarDataset(), getBarRenderer(), BarChart.Type.DEFAULT);
		layout.setVisibility(View.GONE);
		layout2.setVisibility(View.VISIBLE);
		layout2.addView(barChartView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		
		//第二层  每月
		GraphView graphViewline = null;
		JSONArray arrayMonth = mArrayMonth;
		// At most 12 points. Entries past 12 throw inside the try and are skipped, as is an
		// unparsable entry; the array is cut to the points made, so the series holds no null.
		GraphView.GraphViewData[] data_month = new GraphView.GraphViewData[12];
		int count_month = 0;
		float extraMax_month = 0;
		// x is the entry index, not the point count, so a skipped entry leaves a gap: entries 3,
		// bad, 5 give points (0,3) and (2,5).
		for (int j=0; j<arrayMonth.length(); j++){
			Object obj_val;
			try {
				obj_val = arrayMonth.getJSONObject(j).get("val");
				// Parsed through its string form, so numeric and string JSON values both work.
				float water_month= Float.valueOf(String.valueOf(obj_val));
				if (water_month > extraMax_month){
					extraMax_month = water_month;
				}
				data_month[count_month] = new GraphView.GraphViewData(j, water_month) ;			
				count_month++;
			}catch (Exception e) {}

		}
		data_month = java.util.Arrays.copyOf(data_month, count_month);
		graphViewline = new LineGraphView(this
				, "");
		((LineGraphView) graphViewline).setDrawBackground(true);
		((LineGraphView) graphViewline).setBackgroundColor(Color.argb(128, 254,232,226));
		int fontColor = Color.parseColor("#727272");
		graphViewline.getGraphViewStyle().setGridColor(Color.parseColor("#727272"));// 背景线颜色
		graphViewline.getGraphViewStyle().setHorizontalLabelsColor(fontColor);
		graphViewline.getGraphViewStyle().setVerticalLabelsColor(fontColor);
		graphViewline.getGraphViewStyle().setNumHorizontalLabels(6);
		graphViewline.getGraphViewStyle().setNumVerticalLabels(6);
		GraphViewSeries monthSeries = new GraphViewSeries(""
				, new GraphViewSeries.GraphViewSeriesStyle(Color.rgb(106,198,240), 6), data_month);

		graphViewline.addSeries(monthSeries); 				// 绑定数据和显示
		// Shows x from 0 to 5 at a time; setScalable lets the user reach the later months.
		graphViewline.setViewPort(0, 5);
		graphViewline.setScalable(true);
		// Fixes the y range from 0 up to the largest monthly value found.
		graphViewline.setManualYAxisBounds(extraMax_month, 0);

		graphViewline.getGraphViewStyle().setTextSize(DensityUtil.sp2px(this, miGraph1TextSize));	// 设置坐标轴显示字体大小
		graphViewline.getGraphViewStyle().setVerticalLabelsWidth(DensityUtil.sp2px(this, miGraph1VerticalLabelsWidth));	//设置标签的宽度（纵坐标）
		
		graphViewline.setCustomLabelFormatter(new MyCustomLabelFormatter(arrayMonth));
		layout=(LinearLayout)findViewById(R.id.graph2);
		layout.addView(graphViewline);
	}
	
	
	/** 图表布局 */
	LinearLayout layout = null;
	LinearLayout layout2 = null;
	
	
	/**
	 * Besides building the renderer, labels each bar and updates mYAxisMaxday, so the y-axis top
	 * depends on this loop. Labels go at x 1 to n to sit under the bars.
	 */
	public XYMultipleSeriesRenderer getBarRenderer() {
		XYMultipleSeriesRenderer renderer=new XYMultipleSeriesRenderer ();
		SimpleSeriesRenderer r=new SimpleSeriesRenderer ();
		r.setColor(Color.rgb(106,198,240));
		renderer.addSeriesRenderer(r);

		
		
		// Alpha 0 makes the margin area transparent.
		renderer.setMarginsColor(Color.argb(0x00, 0xff, 0, 0));
        renderer.setChartTitle("");
        renderer.setChartTitleTextSize(DensityUtil.sp2px(this, miGraph2TextSize));
        renderer.setXTitle("");//横坐标
        renderer.setYTitle("");//纵坐标
        renderer.setXLabelsColor(Color.parseColor("#727272"));
        renderer.setYLabelsColor(0,Color.parseColor("#727272"));
        renderer.setAxesColor(Color.parseColor("#727272"));
		renderer.setAxisTitleTextSize(DensityUtil.sp2px(this, miGraph2TextSize));
		
		//setting x axis
		renderer.setXAxisMin(0.5);
		// Half-unit edges centre bars 1 to 4 in the first screen.
		renderer.setXAxisMax(4.5);	//一屏显示4天
		
		//setting y axis
		
		renderer.setYAxisMin(0);

		//setting margins
		int iLm = BrilanixApp.getScreenWidth() / 10;
		int[] margins = {iLm, iLm, 0, 0}; 
		renderer.setMargins(margins);
		
		renderer.setLabelsColor(Color.parseColor("#727272"));
		renderer.setLabelsTextSize(DensityUtil.sp2px(this, miGraph2TextSize));        
		renderer.setDisplayChartValues(true);
      
		renderer.setChartValuesTextSize(DensityUtil.sp2px(this, miGraph2TextSize));// 标识值显示字号
		
        renderer.setAxisTitleTextSize(DensityUtil.sp2px(this, miGraph2TextSize));//x y 坐标名字的字号
        renderer.setLegendTextSize(DensityUtil.sp2px(this, miGraph2TextSize));//图例字号
        renderer.setShowLegend(false);// 如果为true，显示右下的注，可以显示项目名。
		// Panning stays within x 0 to 31; since pan is enabled on x only, the y range is fixed.
		renderer.setPanLimits(new double[] { 0, 31, 0, 0 });// 重要：* 限制图画滑动值域 
        renderer.setShowGrid(true);// 否显示网格
        renderer.setPanEnabled(true, false); // 是否可以平移视图
		renderer.setZoomEnabled(false, false);//是否可以缩放视图 
		
		//setting text labels
		renderer.setXLabels(0);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);//不写，就无法显示y轴刻度文本
		int dayCount = mArrayDay.length();
		for (int i=1; i<=dayCount; i++){

			try {
				Object obj_val = mArrayDay.getJSONObject(i-1).get("val");
				double water_day = Double.valueOf(String.valueOf(obj_val));
				if (water_day > mYAxisMaxday){mYAxisMaxday = water_day;}
				// Drops the first five characters, so a year-month-day value with a four-digit
				// year leaves month-day. A failing entry gets no label and does not raise the
				// maximum.
				String day = mArrayDay.getJSONObject(i-1).get("day").toString().substring(5);
		        renderer.addTextLabel(i, day);
			}catch (Exception e) {}
		}
		// With no parsable entries, or none above 0, the top stays 0.
		renderer.setYAxisMax(mYAxisMaxday);

		renderer.setBarSpacing(1);// 设置柱体间距 
        return renderer;
	}
	
	/**
	 * Adds exactly one value per daily entry, so the bar count equals the array length and bar
	 * order follows the entries.
	 */
	private XYMultipleSeriesDataset getBarDataset(){
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		org.achartengine.model.CategorySeries series = new org.achartengine.model.CategorySeries("Water");
		int dayCount = mArrayDay.length();
		for (int j=0; j<dayCount; j++){
			
			try {
				//每一日数据
				Object obj_val = mArrayDay.getJSONObject(j).get("val");
				double val_day_water= Double.valueOf(obj_val.toString());
				series.add(val_day_water);			
			}catch (Exception e) {
				// keeps the later bars at the x of their labels
				series.add(0);
			}
		}
		dataset.addSeries(series.toXYSeries());
		return dataset;
	}
	
	/** 
	 * 获得日灌水量
	 */
	private JSONArray getWaterLogDay() {
		JSONArray JA = null;
		String strdeviceid = super.getIntent().getStringExtra("deviceid") ;
    	mcurDeviceID = Integer.parseInt(strdeviceid);
    	if (mcurDeviceID > 0) {

          JA = DeviceHttp.QueryWaterLogDay(this, mcurDeviceID);
    	}
    	return JA;

	}
	
	/** 
	 * 获得月灌水量
	 */
	private JSONArray getWaterLogMonth() {
		JSONArray JA = null;
		String strdeviceid = super.getIntent().getStringExtra("deviceid") ;
    	mcurDeviceID = Integer.parseInt(strdeviceid);
    	if (mcurDeviceID > 0) {

          JA = DeviceHttp.QueryWaterLogMonth(this, mcurDeviceID);
    	}
    	return JA;

	}
	
	
	/**
	 * Runs both queries in doInBackground and reports by result string: "load finish" only when
	 * both arrays arrived, else "load fail".
	 */
	public class HistoryTask extends AsyncTask<Integer, String, String>{

		@Override
		protected void onPreExecute() {		
			super.onPreExecute();
            if (HistoryPbLog == null) {
                HistoryPbLog = CustomeProgressDialog.createDialog(HistoryActivity.this);
                HistoryPbLog.setMessage("Loading...");                  
                HistoryPbLog.setCanceledOnTouchOutside(false);

            }
            HistoryPbLog.show();
			
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = "";
			/****************************************************
			 * Get Device Watering History every Day(last recent)
			 ****************************************************/
			mArrayDay = getWaterLogDay();
			mArrayMonth = getWaterLogMonth();
			if (mArrayDay == null || mArrayMonth == null)
			{	
				result = "load fail";
				return result;
			}
			result = "load finish";
			return result;
		}

		@Override
		protected void onCancelled() {
            if (HistoryPbLog != null) {
            	HistoryPbLog.dismiss();
            	HistoryPbLog = null;
            }
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Any other result, including "load fail", leaves the charts hidden and shows the
			// failure text.
			if(result.equals("load finish")){
				loadRemind.setVisibility(View.GONE);
				historyLayout.setVisibility(View.VISIBLE);
				//图标显示
				initView();
			}else{
				loadRemind.setVisibility(View.VISIBLE);
				
			}
            if (HistoryPbLog != null) {
            	HistoryPbLog.dismiss();
            	HistoryPbLog = null;
            }
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * Turns an x value into its month label. The value is truncated to an index into the monthly
	 * array, and characters 5 and 6 of that entry's "month" field are returned. For example, a
	 * four-digit year, a hyphen and a two-digit month yield the month digits.
	 */
	class MyCustomLabelFormatter implements CustomLabelFormatter{
		JSONArray arrayMonth = null;
		public MyCustomLabelFormatter(JSONArray array){
			arrayMonth = array;
		}
       @Override
       public String formatLabel(double value, boolean isValueX) {
       		if(isValueX){
       			try {
       				Object obj_val = arrayMonth.getJSONObject((int)value).get("month");
       				String month=obj_val.toString();
       				month=month.substring(5,7);
       				return month;
       			}catch (Exception e) {}
       		}
       		return null; // let graphview generate X axis label for us
       }
	}
	
	/**
	 * 常用单位转换的辅助类
	 * 
	 */
	public static class DensityUtil {

		/**
		 * dp转成px
		 */
		public static int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Rounds to the nearest whole pixel by adding 0.5 before truncating.
			return (int) (dpValue * scale + 0.5f);
		}

		/**
		 * px转成dp
		 */
		public static int px2dip(Context context, float pxValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (pxValue / scale + 0.5f);
		}
		
		
		public static int px2sp(Context context,float pxValue){
			final float fontScale = context.getResources().getDisplayMetrics().density;
			return (int) (pxValue / fontScale + 0.5f);
		}
		
		public static int sp2px(Context context,float spValue){
			final float fontScale = context.getResources().getDisplayMetrics().density;
			// All four conversions use the display density; for example 30 sp at density 1.75
			// gives 52.5 + 0.5, truncated to 53.
			return (int) (spValue * fontScale + 0.5f);
		}


	}
}
