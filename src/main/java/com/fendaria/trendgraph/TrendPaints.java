/*
 * Builds the Paint objects a trend graph draws with and hands them out through getters. The
 * Context constructor resolves every color from a resource id with ContextCompat.getColor and sets
 * stroke widths, fill styles, bold typefaces and text sizes. The private no-argument constructor
 * leaves every paint at its Paint defaults. The getters return the stored instances, so a caller
 * that changes a Paint changes it for every later user of this object; TimeAxis, for one, measures
 * and draws its labels with getAxisTextPaint.
 */
package com.fendaria.trendgraph;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.fendaria.cgm.transmitter.mediator.MotionDataStartTime;
import com.fendaria.cgm.transmitter.mediator.PacketAssembler;

final class TrendPaints
{
	/**
	 * Every field is created here, before any constructor body runs, so no getter returns null,
	 * even after the private constructor.
	 */
	private Paint axisPaint = new Paint();
	private Paint highPaint = new Paint();
	private Paint lowPaint = new Paint();
	private Paint whitePaint = new Paint();
	private Paint egvDotLowPaint = new Paint();
	private Paint axisTextPaint = new Paint();
	private Paint inRangePaint = new Paint();
	private Paint egvDotInRangePaint = new Paint();
	private Paint egvDotHighPaint = new Paint();
	private Paint noThresholdPaint = new Paint();
	private Paint highShadingPaint = new Paint();
	private Paint lowShadingPaint = new Paint();
	private Paint highLineRecolorPaint = new Paint();
	private Paint lowLineRecolorPaint = new Paint();
	private Paint sundayLinePaint = new Paint();
	private Paint mondayLinePaint = new Paint();
	private Paint tuesdayLinePaint = new Paint();
	private Paint wednesdayLinePaint = new Paint();
	private Paint thursdayLinePaint = new Paint();
	private Paint fridayLinePaint = new Paint();
	private Paint saturdayLinePaint = new Paint();
	private Paint lighterGrayPaint = new Paint();
	private Paint weekInRangePaint = new Paint();
	private Paint lowRangeDotPaint = new Paint();
	private Paint highRangeDotPaint = new Paint();
	private Paint targetRangeDotPaint = new Paint();
	private Paint alertLineTextHighPaint = new Paint();
	private Paint alertLineTextLowPaint = new Paint();

	/**
	 * The Context must resolve the color and dimension ids used below. All resource lookups happen
	 * once here, not on each draw.
	 */
	public TrendPaints(Context context)
	{
		axisPaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_axis_color));
		// Stroke widths are in pixels and affect only stroked geometry such as lines: 6 for the
		// axis, threshold and weekday lines, and 3 for the white and recolor lines.
		axisPaint.setStrokeWidth(6);

		highPaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_high));
		highPaint.setStrokeWidth(6);

		lowPaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_low));
		lowPaint.setStrokeWidth(6);

		whitePaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_white));
		whitePaint.setStrokeWidth(3);

		highShadingPaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_high_shading));
		// FILL matches the default style of a new Paint, so these setStyle calls leave the style
		// as it already was.
		highShadingPaint.setStyle(Paint.Style.FILL);

		lowShadingPaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_low_shading));
		lowShadingPaint.setStyle(Paint.Style.FILL);

		highLineRecolorPaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_high_line_recolor));
		highLineRecolorPaint.setStrokeWidth(3);

		lowLineRecolorPaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_low_line_recolor));
		lowLineRecolorPaint.setStrokeWidth(3);

		egvDotLowPaint.setStyle(Paint.Style.FILL);
		egvDotLowPaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_egv_dot_low));

		//axisTextPaint
		axisTextPaint.setTextSize(context.getResources().getDimension(MotionDataStartTime.trendGraphEGVAxisFontSize));
		// getDimension returns the size already in pixels, and Typeface.create with a null family
		// gives the default family in bold.
		axisTextPaint.setTypeface(Typeface.create((String) null, Typeface.BOLD));
		// Paints such as inRangePaint and the range dot paints further down set only a color,
		// keeping the default style and stroke width.
		axisTextPaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_text_color));

		//inRangePaint
		inRangePaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_in_range));

		//egvDotInRangePaint
		egvDotInRangePaint.setStyle(Paint.Style.FILL);
		egvDotInRangePaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_egv_dot_in_range));

		//egvDotHighPaint
		egvDotHighPaint.setStyle(Paint.Style.FILL);
		egvDotHighPaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_egv_dot_high));

		//lighter gray
		lighterGrayPaint.setStyle(Paint.Style.FILL);
		lighterGrayPaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_lighter_gray));

		noThresholdPaint.setStyle(Paint.Style.FILL);
		noThresholdPaint.setColor(ContextCompat.getColor(context, PacketAssembler.trend_graph_no_threshold));

		//sundayLinePaint
		sundayLinePaint.setColor(ContextCompat.getColor(context, PacketAssembler.sunday_line));
		// There is one line paint per weekday; they differ only in their color resource.
		sundayLinePaint.setStrokeWidth(6);

		//mondayLinePaint
		mondayLinePaint.setColor(ContextCompat.getColor(context, PacketAssembler.monday_line));
		mondayLinePaint.setStrokeWidth(6);

		//tuesdayLinePaint
		tuesdayLinePaint.setColor(ContextCompat.getColor(context, PacketAssembler.tuesday_line));
		tuesdayLinePaint.setStrokeWidth(6);

		//wednesdayLinePaint
		wednesdayLinePaint.setColor(ContextCompat.getColor(context, PacketAssembler.wednesday_line));
		wednesdayLinePaint.setStrokeWidth(6);

		//thursdayLinePaint
		thursdayLinePaint.setColor(ContextCompat.getColor(context, PacketAssembler.thursday_line));
		thursdayLinePaint.setStrokeWidth(6);

		//fridayLinePaint
		fridayLinePaint.setColor(ContextCompat.getColor(context, PacketAssembler.friday_line));
		fridayLinePaint.setStrokeWidth(6);

		//saturdayLinePaint
		saturdayLinePaint.setColor(ContextCompat.getColor(context, PacketAssembler.saturday_line));
		saturdayLinePaint.setStrokeWidth(6);

		//weekInRangePaint
		weekInRangePaint.setColor(ContextCompat.getColor(context, PacketAssembler.week_in_range));

		//lowRangeDotPaint
		lowRangeDotPaint.setColor(ContextCompat.getColor(context, PacketAssembler.low_range_dot));

		//highRangeDotPaint
		highRangeDotPaint.setColor(ContextCompat.getColor(context, PacketAssembler.high_range_dot));

		//targetRangeDotPaint
		targetRangeDotPaint.setColor(ContextCompat.getColor(context, PacketAssembler.target_range_dot));

		//alert line paints
		alertLineTextHighPaint.setColor(ContextCompat.getColor(context, PacketAssembler.alert_line_text_high));
		// The high and low alert text paints share the bold typeface and alertLineTextFontSize and
		// differ only in color.
		alertLineTextHighPaint.setTypeface(Typeface.create((String) null, Typeface.BOLD));
		alertLineTextHighPaint.setTextSize(context.getResources().getDimension(MotionDataStartTime.alertLineTextFontSize));

		alertLineTextLowPaint.setColor(ContextCompat.getColor(context, PacketAssembler.alert_line_text_low));
		alertLineTextLowPaint.setTypeface(Typeface.create((String) null, Typeface.BOLD));
		alertLineTextLowPaint.setTextSize(context.getResources().getDimension(MotionDataStartTime.alertLineTextFontSize));
	}

	/**
	 * Leaves every paint with no color, stroke width or text size applied; only code inside this
	 * class can call it.
	 */
	private TrendPaints()
	{
	}

	public final Paint getAxisPaint()
	{
		return axisPaint;
	}

	public final Paint getHighPaint()
	{
		return highPaint;
	}

	public final Paint getInRangePaint()
	{
		return inRangePaint;
	}

	public final Paint getLowPaint()
	{
		return lowPaint;
	}

	public final Paint getWhitePaint()
	{
		return whitePaint;
	}

	/**
	 * Returns the same Paint as getWhitePaint, so a change made through either getter shows
	 * through both.
	 */
	public final Paint getWhitePaintAlias()
	{
		return whitePaint;
	}

	public final Paint getEgvDotLowPaint()
	{
		return egvDotLowPaint;
	}

	/**
	 * TimeAxis measures label widths and the font height with this paint, so changing its text
	 * size changes the axis layout.
	 */
	public final Paint getAxisTextPaint()
	{
		return axisTextPaint;
	}

	public final Paint getEgvDotInRangePaint()
	{
		return egvDotInRangePaint;
	}

	public final Paint getEgvDotHighPaint()
	{
		return egvDotHighPaint;
	}

	public final Paint getNoThresholdPaint()
	{
		return noThresholdPaint;
	}

	public final Paint getHighShadingPaint()
	{
		return highShadingPaint;
	}

	public final Paint getLowShadingPaint()
	{
		return lowShadingPaint;
	}

	public final Paint getHighLineRecolorPaint()
	{
		return highLineRecolorPaint;
	}

	public final Paint getLowLineRecolorPaint()
	{
		return lowLineRecolorPaint;
	}

	public final Paint getSundayLinePaint()
	{
		return sundayLinePaint;
	}

	public final Paint getMondayLinePaint()
	{
		return mondayLinePaint;
	}

	public final Paint getTuesdayLinePaint()
	{
		return tuesdayLinePaint;
	}

	public final Paint getWednesdayLinePaint()
	{
		return wednesdayLinePaint;
	}

	public final Paint getThursdayLinePaint()
	{
		return thursdayLinePaint;
	}

	public final Paint getFridayLinePaint()
	{
		return fridayLinePaint;
	}

	public final Paint getSaturdayLinePaint()
	{
		return saturdayLinePaint;
	}

	public final Paint getWeekInRangePaint()
	{
		return weekInRangePaint;
	}

	public final Paint getLowRangeDotPaint()
	{
		return lowRangeDotPaint;
	}

	public final Paint getHighRangeDotPaint()
	{
		return highRangeDotPaint;
	}

	public final Paint getTargetRangeDotPaint()
	{
		return targetRangeDotPaint;
	}

	public final Paint getAlertLineTextHighPaint()
	{
		return alertLineTextHighPaint;
	}

	public final Paint getAlertLineTextLowPaint()
	{
		return alertLineTextLowPaint;
	}
}
