/*
 * Draws a row of page indicator dots for a ScrollLayout. bindScrollViewGroup records the page
 * count and draws dots for the current screen. It also registers a listener that redraws the dots
 * and passes the index back whenever the screen changes.
 */
package com.brilanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilanix.R;

public class PageControlView extends LinearLayout
{
	private int count;
	private Context context;

	//执行绑定的View（ScrollLayout)
	public void bindScrollViewGroup(final ScrollLayout scrollViewGroup)
	{
		// count is read only here, so the dots reflect the pages present at bind time.
		this.count = scrollViewGroup.getChildCount();//获取控制的View的数量
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());//设置图标

		
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener()
		{
			@Override
			public void onScreenChange(int currentIndex)
			{
				generatePageControl(currentIndex);
				scrollViewGroup.setCurrentScreenIndex(currentIndex);
			}
		});

	}

	public PageControlView(Context context)
	{
		super(context);
		init(context);
	}


	public PageControlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	
	private void init(Context context)
	{
		this.context = context;
	}
	//通过view的index值设置展示的图标
	private void generatePageControl(int currentIndex)
	{
		this.removeAllViews();
		int pageNum = 200;
		int pageNo = currentIndex + 1;
		int pageSum = this.count;

		//标志当前页左边多少页面
		int currentNum = (pageNo % pageNum == 0 ? (pageNo / pageNum) - 1 : (pageNo / pageNum))
				* pageNum;

		if (currentNum < 0)
		{
			currentNum = 0;
		}

		// With a single page or none, no dots are drawn.
		if (pageSum > 1)
		{
			// An extra green dot before the window stands for earlier pages, and the gray dot
			// after the loop stands for later ones.
			if (pageNo > pageNum)
			{
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.slid_gree_9);
				addView(imageView);
			}
			for (int i = 0; i < pageNum; i++)
			{
				if (currentNum + i + 1 > pageSum)
				{
					break;
				}
				if (pageSum < 2)
				{
					continue;
				}
				ImageView imageView = new ImageView(context);

				if ((currentNum + i + 1) == pageNo)
				{
					imageView.setImageResource(R.drawable.slid_gree_9);
				} else
				{
					imageView.setImageResource(R.drawable.slid_gray_9);
				}
				addView(imageView);

			}

			if (pageSum > (currentNum + pageNum))
			{
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.slid_gray_9);
				addView(imageView);
			}

		}

	}
}
