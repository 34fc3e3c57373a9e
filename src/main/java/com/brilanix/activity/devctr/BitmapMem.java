/*
 * Scales a bitmap by one factor on both axes, but only when the native heap's free space is larger
 * than an estimate of the scaled copy's size. It returns null when the source is null, when memory
 * looks short, or when scaling throws.
 */
package com.brilanix.activity.devctr;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Debug;

public class BitmapMem {
    static long getAvailMemory() {// 获取当前native堆可用内存大小(KB)
    	return Debug.getNativeHeapFreeSize()/1024;
        }
    //缩放
    public static Bitmap ZoomBitmap(Bitmap bmpSrc,float fZoom)
    {
    	Bitmap bmpDst = null;  
    	try {  
    		  
    	    if (bmpSrc != null) {  
    	        long imemsize = BitmapMem.getAvailMemory() ;
    	        System.out.println("getAvailMemory-------------------" + imemsize);
    	        
    	        // Estimate in KB at 4 bytes per pixel. For example, 100x100 at zoom 2 gives
    	        // 100*100*4*4/1024 = 156.
    	        int iksize = bmpSrc.getHeight()* bmpSrc.getWidth() * 4 * (int)(fZoom*fZoom)/(1024);
    	        System.out.println("iksize-------------------" + iksize); 
    	        // When the estimate is not below free memory, bmpDst stays null and that null is
    	        // returned.
    	        if(imemsize > iksize)  { //如果内存不够，就不放大  
    	                Matrix matrix = new Matrix();  
    	                matrix.postScale(fZoom,fZoom); //长和宽放大缩小的比例  
    	                bmpDst = Bitmap.createBitmap(bmpSrc,0,0,bmpSrc.getWidth(),bmpSrc.getHeight(),matrix,true);  
    	        }  
    	    }  
    	} catch(Exception e) {  
    	    if (bmpDst != null && !bmpDst.isRecycled()) {  
    	        if (bmpDst.isRecycled());  
    	        {  
    	        	System.out.println("isRecycled------------");  
    	            bmpDst = null;  
    	        }  

    	    }  
    	    System.gc();  
    	}  

    	return bmpDst;
    }
    
}
