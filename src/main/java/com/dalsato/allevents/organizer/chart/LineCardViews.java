/*
 * Draws one line series on a card as an animated chart, shows a count in the card's text view, and
 * points a tooltip at one entry once the entrance animation ends. The constructor clears the chart
 * and stores the data. show() builds the tooltip and dataset, styles the chart and starts a bounce
 * animation. update() swaps the single dataset between the first two value rows, and dismiss()
 * hides the tooltips and animates the chart out. show() has to run before update(), because
 * update() changes dataset 0, which show() adds.
 */
package com.dalsato.allevents.organizer.chart;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.dalsato.alleventsorg.R;
import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.LineChartView;
import com.db.chart.view.Tooltip;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.BounceEase;

public class LineCardViews extends CardController {
	
	private final LineChartView mChart;
	
	private Tooltip mTip;
	private String[] mLabels = new String[0];
	/**
	 * Row 0 is drawn first and row 1 is swapped in by update(), so update() needs at least two
	 * rows.
	 */
	private float[][] mValues = new float[0][];
	
	private Runnable mBaseAction;
	private Context mContext;
	private int mMax_value;
	private String page_views_count;
	private TextView txt_views;
	

	public LineCardViews(CardView card, LineChartView chart, Context context,String[] mLabels, float[][] mValues,String page_views_count, int mMax_value) {
		super(card);
		this.txt_views=card.findViewById(R.id.chart2_time);
		this.mChart = chart;
		// Clearing child views and resetting first keeps data or tooltips added earlier to this
		// chart view from being drawn again.
		this.mChart.removeAllViews();
		this.mChart.reset();
		this.mContext=context;
		this.mLabels=mLabels;
		this.mValues=mValues;
		this.page_views_count=page_views_count;
		this.mMax_value=mMax_value;
	}


	@Override
	public void show(Runnable action) {
		super.show(action);
		try {
			
			mTip = new Tooltip(mContext, R.layout.linechart_three_tooltip_imp, R.id.value_imp);
			mTip.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP);
			mTip.setDimensions((int) Tools.fromDpToPx(65),(int) Tools.fromDpToPx(25));
	
			mTip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1),
					PropertyValuesHolder.ofFloat(View.SCALE_Y, 1),
					PropertyValuesHolder.ofFloat(View.SCALE_X, 1)).setDuration(200);
	
			mTip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0),
					PropertyValuesHolder.ofFloat(View.SCALE_Y, 0),
					PropertyValuesHolder.ofFloat(View.SCALE_X, 0)).setDuration(200);
	
			mTip.setPivotX(Tools.fromDpToPx(65) / 2);
			mTip.setPivotY(Tools.fromDpToPx(25));
	
			mChart.setTooltips(mTip);
			
			txt_views.setText(page_views_count);
			txt_views.setVisibility(View.VISIBLE);
	
			LineSet dataset = new LineSet(mLabels, mValues[0]);
			dataset.setColor(Color.BLACK).setFill(Color.parseColor("#058dc7"))
					.setDotsColor(Color.parseColor("#058dc7")).setThickness(6)
					.setGradientFill(new int[] { Color.parseColor("#c9eff9"),Color.parseColor("#e4f7fc") },
									 null);
	
			mChart.addData(dataset);
	
			mChart.setBorderSpacing(1)
					.setYLabels(AxisController.LabelPosition.NONE)
					.setLabelsColor(Color.BLACK).setXAxis(false).setYAxis(false).setBorderSpacing(Tools.fromDpToPx(5));
			
			// Zero leaves the chart's own Y range in place; any other value fixes the range from 0
			// to that value, so 120 gives 0 to 120.
			if(mMax_value !=0){
				mChart.setAxisBorderValues(0, mMax_value);
			}

			mBaseAction = action;
	
			Runnable finalAction = new Runnable() {
				@Override
				public void run() {
					try {
						mBaseAction.run();
	
						// Anchors the tooltip to the fifth point (index 4), using its drawn area
						// and its value from row 0; with fewer than five points the exception is
						// caught and no tooltip appears.
						mTip.prepare(mChart.getEntriesArea(0).get(4),LineCardViews.this.mValues[0][4]);
						mChart.showTooltip(mTip, true);
					} catch (Exception e) {
					}
	
				}
			};
	
			Animation anim = new Animation().setEasing(new BounceEase()).setEndAction(finalAction);
	
			if (mTip.getParent() != null) {
				((Tooltip) mTip.getParent()).removeView(mTip);
			}
	
			mChart.setTooltips(mTip);
			mChart.show(anim);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	@Override
	public void update() {
		super.update();
		try {
			mChart.dismissAllTooltips();
	
			// firstStage comes from CardController: when it is set the line moves to row 1,
			// otherwise back to row 0, and notifyDataUpdate() then redraws the change.
			if (firstStage) {
				mChart.updateValues(0, mValues[1]);
			} else {
				mChart.updateValues(0, mValues[0]);
			}
	
			mChart.notifyDataUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void dismiss(Runnable action) {
		super.dismiss(action);
		try {
			mChart.dismissAllTooltips();
			mChart.dismiss(new Animation().setEndAction(action));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
