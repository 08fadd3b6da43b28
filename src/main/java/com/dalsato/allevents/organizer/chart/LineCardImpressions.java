/*
 * Shows the impressions line chart in a card along with the impressions count text. The
 * constructor clears the given chart and keeps the labels, value rows and an optional y maximum
 * for later calls. show() draws row 0 as one filled line set and sets up a tooltip. It then starts
 * a bounce animation that ends by running the caller's action and showing the tooltip over the
 * fourth point. update() switches set 0 between rows 1 and 0 using the inherited firstStage flag,
 * and dismiss() removes tooltips and animates the chart out.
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

public class LineCardImpressions extends CardController {

        private final LineChartView mChart;
        private Tooltip mTip;

        private String[] mLabels = {};

        /**
         * Row 0 feeds show() and the tooltip value at index 3; update() also needs row 1 while
         * firstStage is set.
         */
        private float[][] mValues = {};

        private Runnable mBaseAction;
        private TextView txt_impressions;
        private String imp_count;
        private Context mContext;
        /**
         * Zero leaves the y range to the chart; any other value becomes the top of an axis
         * starting at 0.
         */
        private int mMax_value;

       public LineCardImpressions(CardView card, LineChartView chart, Context context, String[] mLabels, float[][] mValues, String imp_count, int max_value) {

            super(card);
            this.txt_impressions=card.findViewById(R.id.chart6_time);
            mChart = chart;
            // Clears the shared chart view so the set added in show() sits at index 0, which
            // update() relies on.
            mChart.removeAllViews();
            mChart.reset();
            this.mContext = context;
            this.mLabels = mLabels;
            this.mValues = mValues;
            this.imp_count=imp_count;
            this.mMax_value=max_value;


        }

        @Override
        public void show(Runnable action) {
            super.show(action);
            try {
                txt_impressions.setText(imp_count);
                txt_impressions.setVisibility(View.VISIBLE);
                // value_imp is the view inside the layout that receives the tooltip value.
                mTip = new Tooltip(mContext, R.layout.linechart_three_tooltip_imp, R.id.value_imp);
                mTip.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP);
                mTip.setDimensions((int) Tools.fromDpToPx(65), (int)Tools.fromDpToPx(25));
                mTip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1), PropertyValuesHolder.ofFloat(View.SCALE_X, 1)).setDuration(200);
                mTip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0), PropertyValuesHolder.ofFloat(View.SCALE_X, 0)).setDuration(200);
                // Pivot at half of the 65 dp width and at the full 25 dp height, so the tooltip
                // scales out from its bottom centre.
                mTip.setPivotX(Tools.fromDpToPx(65) / 2);
                mTip.setPivotY(Tools.fromDpToPx(25));

                final LineSet dataset = new LineSet(mLabels, mValues[0]);
                dataset.setColor(Color.BLACK)
                        .setFill(Color.parseColor("#058dc7"))
                        .setDotsColor(Color.parseColor("#058dc7"))
                        .setThickness(6)
                        .setGradientFill(new int[]{Color.parseColor("#c9eff9"), Color.parseColor("#e4f7fc")}, null);

                mChart.addData(dataset);

                // Border spacing is set twice in this chain; the later 5 dp value is the one that
                // stays.
                mChart.setBorderSpacing(1)
                        .setYLabels(AxisController.LabelPosition.NONE)
                        .setLabelsColor(Color.BLACK)
                        .setXAxis(false)
                        .setYAxis(false).setBorderSpacing(Tools.fromDpToPx(5));

                // For example, 500 gives a 0..500 y axis; 0 skips the call entirely.
                if(mMax_value!=0){
                    mChart.setAxisBorderValues(0, mMax_value);
                }



                mBaseAction = action;
                Runnable finalAction = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mBaseAction.run();
                            // Entry 3 is the fourth point, so at least four labels and values are
                            // needed. Otherwise the exception is swallowed after the caller's
                            // action has already run.
                            mTip.prepare(mChart.getEntriesArea(0).get(3), mValues[0][3]);
                            mChart.showTooltip(mTip, true);
                        } catch (Exception e) {
                        }

                    }
                };
                // Detaches the tooltip from any earlier parent before it is handed to the chart.
                if (mTip.getParent() != null) {
                    ((Tooltip) mTip.getParent()).removeView(mTip);
                }
                mChart.setTooltips(mTip);
                Animation anim = new Animation().setEasing(new BounceEase())
                        .setEndAction(finalAction);
                mChart.show(anim);
            } catch (Exception e) {
                // The message also goes to standard output before the stack trace; the card stays
                // partly set up.
                System.out.println("============ " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void update() {
            super.update();
            try {
                mChart.dismissAllTooltips();
                // Row 1 while firstStage is set, row 0 otherwise; a single-row mValues throws here
                // and is only logged.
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
                // No easing is set, unlike show(), so the chart leaves with the library's default
                // easing; action runs when that animation ends.
                mChart.dismiss(new Animation().setEndAction(action));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
