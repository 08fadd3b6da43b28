/*
 * Displays the revenue line chart in a card with the revenue total in a text view. The constructor
 * stores the data and clears the chart view, so this card's set becomes set 0. show() prepares a
 * tooltip, writes the total and draws row 0 in green. It then runs a bounce animation that ends
 * with the caller's action and a tooltip over the fifth point. update() flips set 0 between value
 * rows using firstStage, and dismiss() hides tooltips and animates the chart away.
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

public class LineCardRevenue extends CardController {

        private Tooltip mTip;
        private String[] mLabels = {};
        /**
         * Row 0 drives show() and the tooltip at index 4, so it needs at least five values; row 1
         * is read by update() while firstStage is set.
         */
        private float[][] mValues = {};
        private final LineChartView mChart;
        private Runnable mBaseAction;
        private TextView txt_revenue;
        private String revenue_count;
        private Context mContext;
        /**
         * Zero means no fixed y maximum; any other value caps a 0-based axis.
         */
        private int mMax_value;


      public LineCardRevenue(CardView card, final LineChartView chart, Context context, String[] mLabels, float[][] mValues,String revenue_count,int max_value) {

            super(card);
          this.txt_revenue=card.findViewById(R.id.chart5_time);
          mChart = chart;
          // Uses the parameter, the same view just stored in mChart; clearing it here makes the
          // set added in show() index 0.
          chart.removeAllViews();
          chart.reset();
            this.mContext = context;
            this.mLabels = mLabels;
            this.mValues = mValues;
            this.revenue_count=revenue_count;
            this.mMax_value=max_value;

        }

        @Override
        public void show(Runnable action) {

            super.show(action);
            try {

                // The revenue layout, with value_imp as the view that gets the point value.
                mTip = new Tooltip(mContext, R.layout.linechart_three_tooltipr_revenue, R.id.value_imp);
                mTip.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP);
                mTip.setDimensions((int) Tools.fromDpToPx(65), (int)Tools.fromDpToPx(25));
                mTip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1), PropertyValuesHolder.ofFloat(View.SCALE_X, 1)).setDuration(200);
                mTip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0), PropertyValuesHolder.ofFloat(View.SCALE_X, 0)).setDuration(200);
                // Horizontal pivot at half the 65 dp width and vertical pivot at the 25 dp bottom,
                // so scaling grows from the bottom centre.
                mTip.setPivotX(Tools.fromDpToPx(65) / 2);
                mTip.setPivotY(Tools.fromDpToPx(25));

                txt_revenue.setText(revenue_count);
                txt_revenue.setVisibility(View.VISIBLE);

                // Row 0 sets the starting line: green fill and dots, with a light green gradient
                // under the line.
                final LineSet dataset = new LineSet(mLabels, mValues[0]);
                dataset.setColor(Color.BLACK)
                        .setFill(Color.parseColor("#9AC83E"))
                        .setDotsColor(Color.parseColor("#9AC83E"))
                        .setThickness(6)
                        .setDotsColor(Color.parseColor("#9AC83E"))
                        .setGradientFill(new int[]{Color.parseColor("#cee4a2"), Color.parseColor("#e0eec5")}, null);

                mChart.addData(dataset);

                // The later 5 dp border spacing replaces the 1 set at the start of the chain.
                mChart.setBorderSpacing(1)
                        .setYLabels(AxisController.LabelPosition.NONE)
                        .setLabelsColor(Color.BLACK)
                        .setXAxis(false)
                        .setYAxis(false).setBorderSpacing(Tools.fromDpToPx(5));

                // With 1000, for example, the axis is pinned to 0..1000; with 0 the chart picks
                // its own range.
                if(mMax_value!=0){
                    mChart.setAxisBorderValues(0, mMax_value);
                }

                mBaseAction = action;
                Runnable finalAction = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The caller's action runs before the tooltip. get(4) needs at least
                            // five points, and a shorter row fails silently here.
                            mBaseAction.run();
                            mTip.prepare(mChart.getEntriesArea(0).get(4), mValues[0][4]);// area,value
                            mChart.showTooltip(mTip, true);
                        } catch (Exception e) {
                        }
                    }
                };
                // Removes the tooltip from any earlier parent so the chart can attach it.
                if (mTip.getParent() != null) {
                    ((Tooltip) mTip.getParent()).removeView(mTip);
                }
                mChart.setTooltips(mTip);
                Animation anim = new Animation().setEasing(new BounceEase())
                        .setEndAction(finalAction);
                // finalAction fires only once this animation finishes.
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
                // Row 1 while firstStage is set, row 0 otherwise; a missing row throws and is only
                // logged.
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
                // Uses the default easing; action runs when the dismissal animation ends.
                mChart.dismiss(new Animation().setEndAction(action));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
