/*
 * Runs a once-per-second countdown on its own thread and keeps the latest remaining time as a
 * string in a map, stored under a flag the caller chooses. SetTimerCounter stores the flag and the
 * start time and starts the thread. run then lowers the string by one second on each tick through
 * countDownfromString and stores the result, until Stop clears isRun. GetContent hands the value
 * back only for the flag currently held.
 */
package com.brilanix.config;

import java.util.HashMap;

public class TimerCounter extends Thread{
	
	private boolean isRun = false;    
	private String time = "";    
	private String flag = "";  
	private HashMap<String,String> map;
	
	public TimerCounter() {    
		if(map == null) { 
			map = new HashMap<String,String>();  
			System.out.println("map is null");  
		}   
	}
	 
	/**
	 * This starts the thread, so it can be called only once per instance; a second call makes
	 * Thread.start throw IllegalThreadStateException.
	 */
	public void SetTimerCounter(String flag, String time) {
		this.flag = flag;
		this.time = time;
		System.out.println("setTimerRun============" + time);   
		Start();   
	}
	
	public boolean isRun() {
		return isRun;
	}
	public void Start() {    
		this.isRun = true;     //设置为倒计时状态    
		this.start();    
	}    
	public void Stop() {    
		this.isRun = false;    
	}
	
	public void SetContent(String content) {    
		System.out.println("SetContent===="+content);   
		this.map.put(flag, content);
	}
	
	/**
	 * Any other flag gives the string "0". For the matching flag the result is null until run has
	 * stored its first value.
	 */
	public String GetContent(String flag) { 
		if(flag.equals(this.flag)) {
			System.out.println("map.get(flag)======" + map.get(flag));
			return map.get(this.flag);   
		} else { 
			System.out.println("map.get(flag)======" + map.get(flag));   
			return "0";   
		}    
	}
	
	public void run() {   
		String timer = time;   
		// The loop ends only through Stop; an interrupt during sleep is printed and the loop goes
		// on. After the countdown finishes, it keeps storing an empty string every second.
		while(isRun) {
			timer = countDownfromString(timer);  
			System.out.println("timeRun================" + timer);    
			SetContent(timer);     //设置秒数
			try { 
				Thread.sleep(1000);
			} catch (InterruptedException e) {    
				e.printStackTrace();     
			} 
		}
	}
	
	/**
	 * Accepts H:M:S, M:S or S and returns the time one second lower, without zero padding and
	 * dropping a leading part that became 0: "1:00:00" gives "59:59", "2:05" gives "2:4" and
	 * "1:00" gives "59". A non-numeric part throws NumberFormatException, which ends the thread.
	 */
	private String countDownfromString(String strTime) {     
		String strResult = "";
		if(strTime.length() > 0 && !strTime.equals("0")){
			String[] str = strTime.split("\\:");     
			if(str != null) {
				Integer iTH = 0;
				Integer iTM = 0;
				Integer iTS = 0;
				switch(str.length){
				case 3:
					iTS = Integer.parseInt(str[2]) - 1;
					if(iTS < 0){
						iTS = 59;
						iTM = Integer.parseInt(str[1]) - 1;
					}else{
						iTM = Integer.parseInt(str[1]);
					}		
					if(iTM < 0) {
						iTM = 59;
						iTH = Integer.parseInt(str[0]) - 1;
					} else {
						iTH = Integer.parseInt(str[0]);
					}
					if(iTH <= 0){
						iTH = 0;
					}		    			
					if(iTH > 0) {
						strResult += iTH.toString() + ":";
					} 		    			
					strResult += iTM.toString() + ":" + iTS;
					break;
				case 2:
					iTS = Integer.parseInt(str[1]) - 1;
					if(iTS < 0){
						iTS = 59;
						iTM = Integer.parseInt(str[0]) - 1;
					}else{
						iTM = Integer.parseInt(str[0]);
					}
					if(iTM > 0) {
						strResult += iTM.toString() + ":";
					} 
					
					strResult += iTS;
					break;
				case 1:
					iTS = Integer.parseInt(str[0]) - 1;
					if(iTS <= 0){
						iTS = 0;
					}
					strResult = iTS.toString();
					break;
				}
			}
		}
		// Reaching zero, for example "1" turning into "0", is reported as an empty string, and
		// later ticks pass that empty string through unchanged.
		if("0".equals(strResult)){
			strResult = "";
		}
		return strResult;
	}
}
