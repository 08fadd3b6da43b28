package com.dalsato.allevents.organizer.chart;

import android.support.v7.widget.CardView;

/**
 * Base of the line chart cards. init() draws a card once through show(); each update() flips
 * firstStage, which the cards read to pick the row of values they switch to.
 */
public class CardController {

    protected boolean firstStage;

    /**
     * Run at the end of the first chart animation, before the card puts up its tooltip.
     */
    private final Runnable baseAction = new Runnable() {
        @Override
        public void run() {
        }
    };

    protected CardController(CardView card) {
    }

    public void init() {
        show(baseAction);
    }

    protected void show(Runnable action) {
        firstStage = false;
    }

    protected void update() {
        firstStage = !firstStage;
    }

    protected void dismiss(Runnable action) {
    }
}
