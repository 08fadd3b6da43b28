/*
 * Renders the tickets-sold line chart in a card and shows the ticket count text. The constructor
 * clears the chart and saves the labels, value rows and an optional y maximum. show() draws row 0
 * and attaches a tooltip. A bounce animation then ends by running the caller's action and placing
 * the tooltip on the fifth point. update() switches set 0 between rows by firstStage and reuses
 * the saved action. Unlike show(), update() and dismiss() have no try block, so their exceptions
 * reach the caller.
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

public class LineCardTicketSold extends CardController {

        private final LineChartView mChart;
        private final Context mContext;
        private Tooltip mTip;
        private String[] mLabels = {};
        /**
         * Row 0 needs at least five values for the tooltip at index 4.
         */
        private float[][] mValues = {};
        private Runnable mBaseAction;
        private TextView txt_tickets_count;
        private String tickets_count;
        /**
         * Zero leaves the y range to the chart; other values fix its top.
         */
        private int mMax_value;

       public LineCardTicketSold(CardView card, LineChartView chart, Context context, String[] mLabels, float[][] mValues,String tickets_count,int max_value) {

            super(card);
            this.mContext = context;
            this.txt_tickets_count =card.findViewById(R.id.chart4_ticket_count);
            mChart = chart;
            mChart.removeAllViews();
            // Clears the shared view so this card's set becomes index 0 for update().
            mChart.reset();
            this.mLabels = mLabels;
            this.mValues = mValues;
            this.tickets_count=tickets_count;
            this.mMax_value=max_value;

        }

        @Override
        public void show(Runnable action) {
            super.show(action);
            try {
                txt_tickets_count.setText(tickets_count);
                txt_tickets_count.setVisibility(View.VISIBLE);

                // value is the view inside the ticket tooltip layout that shows the point value.
                mTip = new Tooltip(mContext, R.layout.linechart_three_tooltip_ticket, R.id.value);
                mTip.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP);
                // A 67 x 25 dp box; the pivot below uses the same 67 dp, so scaling is centred
                // horizontally.
                mTip.setDimensions((int) Tools.fromDpToPx(67), (int)Tools.fromDpToPx(25));
                mTip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1), PropertyValuesHolder.ofFloat(View.SCALE_X, 1)).setDuration(200);
                mTip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0), PropertyValuesHolder.ofFloat(View.SCALE_X, 0)).setDuration(200);
                mTip.setPivotX(Tools.fromDpToPx(67) / 2);
                mTip.setPivotY(Tools.fromDpToPx(25));


                // Only row 0 is drawn at first; an empty mValues throws and is logged by the outer
                // catch.
                final LineSet dataset = new LineSet(mLabels, mValues[0]);
                dataset.setColor(Color.BLACK)
                        .setFill(Color.parseColor("#20c0e8"))
                        .setDotsColor(Color.parseColor("#20c0e8"))
                        .setThickness(6)
                        .setGradientFill(new int[]{Color.parseColor("#c9eff9"), Color.parseColor("#e4f7fc")}, null);

                mChart.addData(dataset);

                // The final 5 dp border spacing overrides the initial 1.
                mChart.setBorderSpacing(1)
                        .setYLabels(AxisController.LabelPosition.NONE)
                        .setLabelsColor(Color.BLACK)
                        .setXAxis(false)
                        .setYAxis(false).setBorderSpacing(Tools.fromDpToPx(5));

                // With 300, for example, the y axis spans 0..300; 0 skips the call.
                if(mMax_value!=0){
                    mChart.setAxisBorderValues(0, mMax_value);
                }

                mBaseAction = action;
                Runnable finalAction = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Caller's action first, then the tooltip over entry 4 with its area
                            // and value; fewer points throw and are swallowed.
                            mBaseAction.run();
                            mTip.prepare(mChart.getEntriesArea(0).get(4), mValues[0][4]);// area,value
                            mChart.showTooltip(mTip, true);
                        } catch (Exception e) {

                        }
                    }
                };


                // The animation is only configured here; nothing plays until show(anim) runs.
                Animation anim = new Animation().setEasing(new BounceEase())
                        .setEndAction(finalAction);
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
            // A missing row 1 or no set 0 throws straight out of this method.
            mChart.dismissAllTooltips();
            // Row 1 while firstStage is set, row 0 otherwise. mValues needs two rows. show()
            // added only set 0, so only index 0 is updated.
            if (firstStage) {
                mChart.updateValues(0, mValues[1]);
            } else {
                mChart.updateValues(0, mValues[0]);
            }
            // The update animation ends with just the caller's action, so no tooltip returns.
            mChart.getChartAnimation().setEndAction(mBaseAction);
            mChart.notifyDataUpdate();
        }

        @Override
        public void dismiss(Runnable action) {

            super.dismiss(action);
            mChart.dismissAllTooltips();
            // Tooltips are removed first; action runs after the bounce dismissal completes.
            mChart.dismiss(new Animation().setEasing(new BounceEase())
                    .setEndAction(action));

        }
    }
