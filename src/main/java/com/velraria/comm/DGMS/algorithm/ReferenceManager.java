/*
 * Keeps references for glucose calibration and drives a countdown that tells Algorithm20 when to
 * report a reference and when to fit k. Time-based references are kept sorted in a list and
 * matched when one lies 0 to 3 minutes before the reading; the index-based path holds a single
 * reference matched by sample distance. A match sets the countdown to 2, and each unmatched
 * reading lowers it, so isWaitCalK holds for two readings and isCalK holds on the next.
 */
package com.velraria.comm.DGMS.algorithm;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 参考值管理类，在整个运算系统中，负责取参考值与管理参考值。保证读取到最适合当前的参考值
 *
 *
 */
public class ReferenceManager
{

	/**
	 * The last matched reference; it stays set after the countdown moves past it.
	 */
	private Reference curReference = null;
	/**
	 * The single index-based reference, used only by findReference(int).
	 */
	private Reference mCurrentReference = null;

	/* 参考值计数：找到参考值时置为2，否则每次递减；为0时进行K值校准 */
	private int kCount = -1;

	/* 参考值列表 */
	private List<Reference> refList = new ArrayList<Reference>();

	public Reference getRefValue()
	{
		return curReference;
	}
	public void addCurrentReference(double value, int index){
		// Replaces any earlier index reference; findReference(int) needs this set first.
		mCurrentReference = new Reference(value, index);
	}

	/**
	 * 添加参考值
	 * 
	 * @param value
	 *            参考值
	 * @param time
	 *            时间
	 */
	public void addReference(double value, Date time)
	{
		Reference ref = new Reference(value, time);
		
		// Times are kept unique, so a repeat time keeps the first value added.
		if(!isExist(ref))
		{
			refList.add(ref);
		}
		
		Collections.sort(refList, new Comparator<Reference>()
		{

			@Override
			public int compare(Reference lhs, Reference rhs)
			{
				// Orders the list by ascending time, which findReference relies on to stop early.
				return lhs.getTime().after(rhs.getTime()) ? 1 : -1;
			}
		});
	}

	private boolean isExist(Reference bgRef)
	{
		for (Reference bg : refList)
		{
			if(bg.getTime().getTime() == bgRef.getTime().getTime())
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * 判断当前是否需要计算K值
	 * 
	 * @return 是否需要计算K值
	 */
	public boolean isCalK()
	{
		// The countdown starts at -1, so it can only reach 0 after a match has set it to 2.
		return kCount == 0;
	}

	/**
	 * 是否处于等待校准阶段
	 */
	public boolean isWaitCalK()
	{
		return kCount == 2 || kCount == 1;
	}

	/**
	 * Demo: looks up a reading at 14:01 against three hourly references added out of order.
	 */
	public static void main(String[] args)
	{
		ReferenceManager manager = new ReferenceManager();
		manager.addReference(3d, StringToDate("2015/12/30 16:00:00"));
		manager.addReference(1d, StringToDate("2015/12/30 14:00:00"));
		manager.addReference(2d, StringToDate("2015/12/30 15:00:00"));

		// 14:01 is one minute after the 14:00 reference, so the value 1.0 is printed.
		Reference found = manager.findReference(StringToDate("2015/12/30 14:01:00"));
		if (found != null)
		{
			System.out.println(found.getValue());
		}
		else
		{
			System.out.println("not");
		}
	}

	/**
	 * 查找当前的参考值
	 * @param curTime 当前时间
	 * @return 找到的参考值，没有则为null
	 */
	public Reference findReference(Date curTime)
	{
		Iterator<Reference> iterator = refList.iterator();
		while (iterator.hasNext())
		{
			Reference bg = iterator.next();
			// Long division happens before conversion, so minutes are truncated; 3 min 59 s gives
			// 3 and still matches.
			double min = (curTime.getTime() - bg.getTime().getTime()) / 60000;
			if (min <= 0)
			{
				// The list is sorted, so once a reference is not earlier than the reading, no
				// later one can be either; earlier references more than 3 minutes back have
				// already been skipped.
				kCount--;
				return null;
			}
			else if (min <= AlgorithmConstant.DEFAULT_SAMPLING_INTERVAL)
			{
				kCount = 2;
				curReference = bg;
				return bg;
			}
		}

		kCount--;
		return null;
	}

	public Reference findReference(int index)
	{
		Reference ret = null;
		// Each index step counts as 3 minutes; with a reference at index 10, indices 10 and 11
		// give 0 and 3 and both match, while 12 gives 6 and does not.
		double min = (index - this.mCurrentReference.getIndex()) * AlgorithmConstant.DEFAULT_SAMPLING_INTERVAL;
		// Unlike the time path, a distance of 0 counts as a match here.
		if(min < 0){
			kCount--;
			return null;
		}else if (min <= AlgorithmConstant.DEFAULT_SAMPLING_INTERVAL)
		{
			kCount = 2;
			curReference = mCurrentReference;
			ret =  mCurrentReference;
		}
		else
		{
			kCount--;
			ret = null;
		}

		return ret;
	}

	public static Date StringToDate(String dateStr)
	{
		String formatStr = "yyyy/MM/dd HH:mm:ss";
		DateFormat format = new SimpleDateFormat(formatStr);
		// Stays null and is returned as null when parsing fails.
		Date date = null;
		try
		{
			date = format.parse(dateStr);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return date;
	}
}
