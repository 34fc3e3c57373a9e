/*
 * Draws a round control panel: a background disc picked by gateway status, with six icons spaced
 * evenly on a ring around its centre, and lets a drag spin the icons about that centre. The
 * constructor sizes everything from the screen width, loads the bitmaps, reads each icon's angle
 * from DataHelper storage and turns the angles into x/y positions. On ACTION_DOWN,
 * dispatchTouchEvent hit-tests the touch and reports hits to the OnTurnplateListener. On
 * ACTION_MOVE it adds the drag's angle change to every icon, and on ACTION_UP it stores the angles
 * gathered in angelMap.
 */
package com.brilanix.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.brilanix.R;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.config.DataHelper;

import java.util.HashMap;

public class TurnplateView extends View implements android.view.View.OnTouchListener{

	private IconPoint[] points;
	
	/**
	 * Every array, the six default angles and the 360/points_num spacing depend on this count; the
	 * defaults and icon loads are written out one by one for six.
	 */
	private static final int points_num=6;
	/**
	 * Receives the icon hit on ACTION_DOWN; a hit on the centre arrives as a fresh IconPoint with
	 * flag 10 and no position.
	 */
	public static interface OnTurnplateListener{
		void onLongClick(IconPoint pm);
	}
	private OnTurnplateListener onTurnplateListener;
	
	private Bitmap[] icons= new Bitmap[points_num];//各个圈的图标
	private Bitmap[] iconsLight= new Bitmap[points_num];//图标1
	private Bitmap bmpCircleOrg=null;  //圆圈原图
	private Paint mpaint=new Paint();
	private int mpoint_x=0;//点相对圆盘坐标x
	private int mpoint_y=0;//点相对圆盘坐标y
	private int miconW=0;  //图标宽
	private int mradius=0; //圆环半径
	private int mdegreeDelta; //各图标间的角度
	/**
	 * Angle of the previous move sample in degrees, -180..180; 0 means no sample yet, and it is
	 * reset on each ACTION_DOWN.
	 */
	private int tempDegree=0;
	private int choosebtn=99;// 按钮被选择后的下标，初始不在区域
	
	/**
	 * The background is scaled by screenWidth/fPanW so it keeps the same share of the screen on
	 * any device.
	 */
	private float fPanW=300f;//参考的转盘宽只是为了取大小比例
	private String online="0"; //gateway状态
    private String isDelay="0"; //延迟状态
    
    /**
     * Icon index to current angle, filled only by restpointangel, so a tap without a drag leaves
     * it empty and ACTION_UP writes nothing.
     */
    public HashMap<Integer,Integer> angelMap = new HashMap<Integer,Integer>();

	private Matrix mMatrix=new Matrix();

	public TurnplateView(Context context,String online,String isDelay) {
		super(context);
		try{
			this.online=online;
			this.isDelay=isDelay;
			
			mpaint.setAlpha(0);
			mpaint.setStrokeWidth(2);
			
			// Example on a 1080 px wide screen: icons 207 px, centre (540,540), ring radius 276.
			float fsw=BrilanixApp.getScreenWidth();
			miconW=(int)(fsw/5.2);
			// Must run before initpoints, which copies icons[i] into each point; any exception in
			// this block is swallowed, leaving later fields at their initial values.
			loadIcons();	        //加载图标
			mpoint_x=(int)(fsw/2);
			mpoint_y=mpoint_x;
			mradius=(int)(fsw/3.9f);
			initpoints();
		    computeCoordinates();// 计算各点坐标
		}
		catch(Exception e){
			
		}
	}
	
	public void setOnTurnplateListener(OnTurnplateListener onTurnplateListener){//设置监听
		this.onTurnplateListener=onTurnplateListener;
	}
	
	
	/**
	 * Resources.getDimension converts the touch_size dimension to pixels; it is the hit radius for
	 * both the icons and the centre.
	 */
	private float CalcTouchSize(){//计算触摸范围
		 
		 //用dp计算
		 return BrilanixApp.getInstance().getResources().getDimension(R.dimen.touch_size);
    }
	
	/**
	 * Screen y grows downward, so angles run clockwise from the positive x axis; angle 90 with
	 * centre (540,540) and radius 276 gives (540,816).
	 */
	private void computeCoordinates(){//计算各点坐标 
		for(int i=0;i<points_num;i++){
			IconPoint point=points[i];
			point.x=mpoint_x+(float)(mradius*Math.cos(point.angel*Math.PI/180));
		    point.y=mpoint_y+(float)(mradius*Math.sin(point.angel*Math.PI/180));
		}
	}
	
	/**
	 * acos(dx/dis) yields 0..180 and is negated above the centre, giving -180..180; if the last
	 * sample was 10 and this one is 25 it returns 15, while the first sample after a down returns
	 * 0 and only records the angle.
	 */
	private int computeMigrationAngle(float x,float y){//计算移动角度
		int degree=0;
		int degreechange=0;
		float dis=(float)Math.sqrt((x-mpoint_x)*(x-mpoint_x)+(y-mpoint_y)*(y-mpoint_y));
		degree=(int)(Math.acos(1.0f*(x-mpoint_x)/dis)*180/Math.PI);
		if(y<mpoint_y){
			degree=-degree;
		}
		if(tempDegree!=0){
			degreechange=degree-tempDegree;
		}
		tempDegree=degree;
		return degreechange;
	}
	
	/**
	 * Targets a width of miconW for a 128 px mdpi source: scale = miconW/128 × 160/density, so
	 * with miconW 207 a 384 px bitmap at density 480 scales by about 0.539 to 207 px; failures end
	 * in a null result.
	 */
	public Bitmap resizeBitmap(Drawable iconBmp) {//转换图标的大小
		
		Bitmap resizedBitmap = null;	

		try{
			Bitmap bitmapOrg = ((BitmapDrawable) iconBmp).getBitmap(); // 原始位图

			float fDR=160.0f/(float)bitmapOrg.getDensity();
			float scaleWidth = ((float) miconW) / 128*fDR;
			float scaleHeight = scaleWidth;

			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			try {
				// recreate the new Bitmap
				resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
						bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix,
						true);

			} catch (OutOfMemoryError ex) {
				resizedBitmap = null;

				// After a forced collection this retries once; if that fails too, the icon stays
				// null and is not drawn.
				while (resizedBitmap == null) {
					System.gc();
					System.runFinalization();
					resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
							bitmapOrg.getWidth(), bitmapOrg.getHeight(),
							matrix, true);
				}
			}		
		}
		catch(Exception | OutOfMemoryError e)
		{
		}
		
		return resizedBitmap;
	}
	
	/**
	 * Background: "1" on, "0" off, "3" and "4" warning variants; any other value leaves
	 * bmpCircleOrg null, so onDraw throws into its catch and draws nothing.
	 */
	private void loadIcons(){//加载图标资源
		Resources r=getResources();
		try{
		if (online.equalsIgnoreCase("1")){
			bmpCircleOrg = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo_devctrpanel_on)).getBitmap();
		}
		else if(online.equalsIgnoreCase("0")){
			bmpCircleOrg = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo_devctrpanel_off)).getBitmap();
		}
		else if (online.equalsIgnoreCase("3")){ // gateway is offline with fault
			bmpCircleOrg = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo_devctrpanel_off_warning)).getBitmap();
		}
		else if(online.equalsIgnoreCase("4")){ // gateway is online with fault
			bmpCircleOrg = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo_devctrpanel_on_warning)).getBitmap();
		}

		// Index order ties each icon to points[i] and the flag the listener sees; isDelay "1"
		// swaps both rain-delay bitmaps.
		icons[0] = resizeBitmap(r.getDrawable(R.drawable.devctr_settings0));
		icons[1] = resizeBitmap(r.getDrawable(R.drawable.devctr_rainnow));
		icons[2] = resizeBitmap(r.getDrawable(R.drawable.devctr_schedule_twopanes));
		if(isDelay.equals("1")){ // rain delay
			icons[3] = resizeBitmap(r.getDrawable(R.drawable.devctr_raindelay_twopanes_1));
		}
		else {
			icons[3] = resizeBitmap(r.getDrawable(R.drawable.devctr_raindelay_twopanes));
		}
		icons[4] = resizeBitmap(r.getDrawable(R.drawable.devctr_trend_0));
		icons[5] = resizeBitmap(r.getDrawable(R.drawable.devctr_weather));
		
		//选中后的图标1
		iconsLight[0]=resizeBitmap(r.getDrawable(R.drawable.devctr_settings1));
		iconsLight[1]=resizeBitmap(r.getDrawable(R.drawable.devctr_rainnow1));
		iconsLight[2]=resizeBitmap(r.getDrawable(R.drawable.devctr_schedule1));
		if(isDelay.equals("1")){
			iconsLight[3]=resizeBitmap(r.getDrawable(R.drawable.devctr_raindelay1_1));
		}
		else {
			iconsLight[3]=resizeBitmap(r.getDrawable(R.drawable.devctr_raindelay1));
		}
		iconsLight[4]=resizeBitmap(r.getDrawable(R.drawable.devctr_trend1));
		iconsLight[5]=resizeBitmap(r.getDrawable(R.drawable.devctr_weather1));

		}
		catch(Exception e)
		{
		}
	}
	
	private void initpoints(){//初始化各图标点
		IconPoint point=null;
		int j=0;
		points=new IconPoint[points_num];
		mdegreeDelta=360/points_num;
		
		// 重置角度值
		if (DataHelper.ReadLong("points[" + points_num + "].angel") != -1) {
			DataHelper.WriteLong("points[" + 0 + "].angel", 0);
			DataHelper.WriteLong("points[" + 1 + "].angel", 60);
			DataHelper.WriteLong("points[" + 2 + "].angel", 120);
			DataHelper.WriteLong("points[" + 3 + "].angel", 180);
			DataHelper.WriteLong("points[" + 4 + "].angel", 240);
			DataHelper.WriteLong("points[" + 5 + "].angel", 300);
		}
		
		for(int i=0;i<points_num;i++){
			point=new IconPoint();
			j+=mdegreeDelta;
			
			point.ischecked=false;
			// 配置中没有角度值时先写入默认值
			if (DataHelper.ReadLong("points[" + i + "].angel") == -1) {	
				if (i == 0) {
					DataHelper.WriteLong("points[" + 0 + "].angel", 0);
				} else if (i == 1) {
					DataHelper.WriteLong("points[" + 1 + "].angel", 60);
				} else if (i == 2) {
					DataHelper.WriteLong("points[" + 2 + "].angel", 120);
				} else if (i == 3) {
					DataHelper.WriteLong("points[" + 3 + "].angel", 180);
				} else if (i == 4) {
					DataHelper.WriteLong("points[" + 4 + "].angel", 240);
				} else if (i == 5) {
					DataHelper.WriteLong("points[" + 5 + "].angel", 300);
				}
				point.angel = (int) DataHelper.ReadLong("points[" + i
						+ "].angel");// 角度
			} else {
				// 取已保存的值
				point.angel = (int) DataHelper.ReadLong("points[" + i
						+ "].angel");
			}
				point.bitmap=icons[i];
				// The flag equals the array index and is how a listener tells icons apart.
				point.flag=i;
				points[i]=point;
			}
		}
	
	//判断触摸点是否落在某个按钮上
	private void computerCurrentdistance(float x,float y){
		
		float dis;
		for(IconPoint p:points){
			dis=(float)Math.sqrt((x-p.x)*(x-p.x)+(y-p.y)*(y-p.y));
		
			if(dis<CalcTouchSize()){
				p.ischecked=true; //被选中，切换区域的图标
				choosebtn=99;
				onTurnplateListener.onLongClick(p);
			}else{
				p.ischecked=false;
				choosebtn=p.flag; //按钮下标
			}
		}
		//判断是否选中了中心区域
		dis=(float)Math.sqrt((x-mpoint_x)*(x-mpoint_x)+(y-mpoint_y)*(y-mpoint_y));
		if(dis<CalcTouchSize()){
			IconPoint pm = new IconPoint();
			pm.flag = 10;
			onTurnplateListener.onLongClick(pm);//中心设置单独的值
		}
	}
	//改变按钮位置
	private void restpointangel(float x,float y){
		int degree=computeMigrationAngle(x,y);
		for(int i=0;i<points_num;i++){
			points[i].angel=points[i].angel+degree;
			if(points[i].angel>360){
				points[i].angel=points[i].angel-360;
			}
			else if(points[i].angel<0){
				points[i].angel=points[i].angel+360;
			}
			angelMap.put(i, points[i].angel);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {//处理触摸事件
	
		 // getAction keeps pointer-index bits, so extra-finger down and up events match no case.
		 int action=event.getAction();
	        switch(action){
	        case MotionEvent.ACTION_DOWN:
	        	computerCurrentdistance(event.getX(),event.getY());
	        	// Reset after the hit test so the next move only records a starting angle.
	        	tempDegree=0;
	        	invalidate();
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	restpointangel(event.getX(),event.getY());
	        	// onDraw reads x/y, not angles, so positions must be recomputed after each angle
	        	// change.
	        	computeCoordinates();
	        	invalidate();
	            break;
	        case MotionEvent.ACTION_UP:
	        	for (int j = 0; j < angelMap.size(); j++) {
	        		DataHelper.WriteLong("points[" + j
							+ "].angel", angelMap.get(j));
				}
	            break;
	        }
	        // Returning true consumes every event, so this view keeps getting the move and up of a
	        // gesture.
	        return true;
	}
	@Override
	protected void onDraw(Canvas canvas) {//绘图
		try{
			//绘制底部原图
			int ow = bmpCircleOrg.getWidth();
			int oh = bmpCircleOrg.getHeight();
			float fw = BrilanixApp.getScreenWidth();

			// Example: a 600 px background at density 320 on a 1080 px screen gives bw 2160 and
			// scale 3.6×0.5 = 1.8, drawing it 1080 px wide.
			int bw = (int) (ow * fw / fPanW);
			int bh = (int) (((float) bw / ow) * oh);

			// 变更缩放比例
			float fDR = 160.0f / (float) bmpCircleOrg.getDensity();
			float scaleWidth = ((float) bw / ow) * fDR;
			float scaleHeight = ((float) bh / oh) * fDR;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = null;
			try {
				resizedBitmap = Bitmap.createBitmap(bmpCircleOrg, 0, 0, ow, oh,
						matrix, true);
			} catch (OutOfMemoryError ex) {
				resizedBitmap = null;
				while (resizedBitmap == null) {
					System.gc();
					System.runFinalization();
					resizedBitmap = Bitmap.createBitmap(bmpCircleOrg, 0, 0, ow,
							oh, matrix, true);
				}
			}
			canvas.drawBitmap(resizedBitmap, mpoint_x
					- (resizedBitmap.getWidth() / 2), mpoint_y
					- (resizedBitmap.getHeight() / 2), null);
			// A new scaled copy is built every frame, so each one is freed once drawn.
			resizedBitmap.recycle();

			resizedBitmap = null;

			//绘制按钮
			for(int i=0;i<points_num;i++){
				// ischecked changes only on ACTION_DOWN, so a highlight stays after the finger
				// lifts.
				if(points[i].ischecked){
					drawInCenter(canvas,iconsLight[i],points[i].x,points[i].y,points[i].flag,null);
				}
				else{
					drawInCenter(canvas,points[i].bitmap,points[i].x,points[i].y,points[i].flag,null);
				}
			}
		}
		catch(Exception | OutOfMemoryError e)
		{
		}
	}
	
	/**
	 * Offsets by half of miconW, the width resizeBitmap targets; a null icon throws inside
	 * drawBitmap and is caught, so it is skipped.
	 */
	private void drawInCenter(Canvas canvas,Bitmap icon, float tx, float ty, int i,Paint p) {//在中心点画图
		
		//用像素点计算
		try{
			canvas.drawBitmap(icon, tx-miconW/2, ty-miconW/2, p);
		}
		catch(Exception e)
		{
			
		}
	}
		
	/**
	 * x and y are screen positions set by computeCoordinates, angel is in degrees, and flag is the
	 * icon index or 10 for the centre.
	 */
	class IconPoint {
		float x;
		float y;
		float x_c;
		float y_c;
		int angel;         //角度
		Bitmap bitmap;
		int flag;
		Boolean ischecked;
	}

	/**
	 * Touches reach this view through dispatchTouchEvent; returning false here handles nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
