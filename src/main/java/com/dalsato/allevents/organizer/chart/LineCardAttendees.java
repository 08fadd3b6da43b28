/*
 * Draws the attendees line chart inside a card and shows the attendee total in a text view. The
 * constructor clears the supplied chart and stores the labels, the value rows and an optional y
 * maximum. show() builds one line set from row 0 and attaches an animated tooltip. It then starts
 * a bounce animation whose end runs the caller's action and pops the tooltip over the third point.
 * update() swaps set 0 to another row and reuses the stored action, so show() must run first to
 * create that set; dismiss() hides tooltips and animates the chart out.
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

public class LineCardAttendees extends CardController {

        private Tooltip mTip;

        private final LineChartView mChart;

        private String[] mLabels = {};

        /**
         * Row 0 is drawn first and its third value (index 2) fills the tooltip, so each row should
         * hold at least three values, one per label.
         */
        private float[][] mValues = {};

        /**
         * Holds the caller's action from show() so both the show animation and the update
         * animation can end by running it.
         */
        private Runnable mBaseAction;
        private TextView txt_att_count;
        private String attendees_count;
        private final Context mContext;
        /**
         * Zero means no fixed y range; any other value pins the y axis to run from 0 up to it.
         */
        private int mMax_value;


        public LineCardAttendees(CardView card, LineChartView chart, Context context, String[] mLabels, float[][] mValues,String attendees_count,int max_value) {
            super(card);
            this.mContext = context;
            this.txt_att_count =card.findViewById(R.id.chart1_att_count);
            mChart = chart;
            // Clears whatever the shared chart view held, so the set that show() adds becomes
            // index 0, the index update() and the tooltip address.
            mChart.removeAllViews();
            mChart.reset();
            this.mLabels=mLabels;
            this.mValues = mValues;
            this.attendees_count=attendees_count;
            this.mMax_value=max_value;

        }

        @Override
        public void show(Runnable action) {

            super.show(action);
            try {
                txt_att_count.setText(attendees_count);
                txt_att_count.setVisibility(View.VISIBLE);
                // Built from its own layout; value_att is the view inside that layout that
                // receives the point value.
                mTip = new Tooltip(mContext, R.layout.linechart_three_tooltip_att, R.id.value_att);
                mTip.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP);
                // A 55 x 25 dp box, converted to pixels for the screen density.
                mTip.setDimensions((int) Tools.fromDpToPx(55), (int)Tools.fromDpToPx(25));
                // Fades and scales in over 200 ms on enter; the exit animation runs the same
                // properties back to 0.
                mTip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1), PropertyValuesHolder.ofFloat(View.SCALE_X, 1)).setDuration(200);
                mTip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0), PropertyValuesHolder.ofFloat(View.SCALE_X, 0)).setDuration(200);
                mTip.setPivotX(Tools.fromDpToPx(65) / 2);
                // Pivot Y at the full 25 dp height puts the scale origin on the tooltip's bottom
                // edge, next to the point it marks.
                mTip.setPivotY(Tools.fromDpToPx(25));
                // An empty mValues throws here; the outer catch then leaves the chart with no data
                // and no tooltip.
                final LineSet dataset = new LineSet(mLabels, mValues[0]);
                dataset.setColor(Color.BLACK)
                        .setFill(Color.parseColor("#058dc7"))
                        .setDotsColor(Color.parseColor("#058dc7"))
                        .setThickness(6)
                        .setGradientFill(new int[]{Color.parseColor("#c9eff9"), Color.parseColor("#e4f7fc")}, null);

                mChart.addData(dataset);


                mChart.setBorderSpacing(Tools.fromDpToPx(15))
                        .setYLabels(AxisController.LabelPosition.NONE)
                        .setLabelsColor(Color.parseColor("#6a84c3"))
                        .setXAxis(false)
                        .setYAxis(false);

                // With 0 the chart keeps its own bounds; with 120, for example, the y axis spans
                // 0..120 and every point is scaled against 120.
                if(mMax_value!=0) {
                    mChart.setAxisBorderValues(0, mMax_value);
                }

                mBaseAction = action;
                Runnable finalAction = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The caller's action runs first, then the tooltip is placed on entry
                            // 2 using its area and value. With fewer than three points this throws
                            // and is swallowed, so only the tooltip is skipped.
                            mBaseAction.run();
                            mTip.prepare(mChart.getEntriesArea(0).get(2), mValues[0][2]);
                            mChart.showTooltip(mTip, true);
                        } catch (Exception e) {

                        }
                    }
                };
                //Detach the tooltip from any previous parent
                if (mTip.getParent() != null) {
                    ((Tooltip) mTip.getParent()).removeView(mTip);
                }
                //To set the global tooltip for chart
                mChart.setTooltips(mTip);
                // finalAction runs only when the bounce animation ends, so the tooltip appears
                // after the line has settled.
                Animation anim = new Animation().setEasing(new BounceEase())
                        .setEndAction(finalAction);

                //for showing the chart with animation
                mChart.show(anim);
            } catch (Exception e) {
                // Setup failures are only logged, and the card may be left partly configured.
                e.printStackTrace();
            }
        }

        @Override
        public void update() {

            super.update();
            try {
                //Dismiss the tooltips and switch the chart values
                mChart.dismissAllTooltips();
                // Shows row 1 while firstStage is set, otherwise row 0, so mValues needs two rows
                // here. show() added only set 0, so only index 0 is updated.
                if (firstStage) {
                    mChart.updateValues(0, mValues[1]);
                } else {
                    mChart.updateValues(0, mValues[0]);
                }
                // After the value change animates, only the caller's action runs; the tooltip
                // dismissed above is not shown again.
                mChart.getChartAnimation().setEndAction(mBaseAction);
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
                // Tooltips go first so none stay over the chart while it leaves; action runs when
                // the bounce dismissal finishes.
                mChart.dismiss(new Animation().setEasing(new BounceEase())
                        .setEndAction(action));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
