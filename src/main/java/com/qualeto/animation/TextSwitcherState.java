/*
 * Bundles, as public fields, the state a three-string ticker needs: the switcher, the strings, a
 * Handler, the index, animation sets and the interval. Its scrollTask shows three consecutive
 * strings joined by " | " and reposts itself every interval * 2 ms.
 */
package com.qualeto.animation;

import android.os.Handler;
import android.view.animation.AnimationSet;
import android.widget.TextSwitcher;

import java.util.List;

public final class TextSwitcherState {
    public TextSwitcherState(TextSwitcher mTextSwitcher,
                             List<String> content) {
        textSwitcher = mTextSwitcher;
        texts = content;
    }

    public Handler handler = new Handler();
    public int position;
    public TextSwitcher textSwitcher;
    public List<String> texts;
    public AnimationSet inAnimation;
    public AnimationSet outAnimation;
    public int interval = 2000;

    public Runnable scrollTask = new Runnable() {

        @Override
        public void run() {
            // The index moves by 3 per run. With 5 texts, 0 becomes 3, showing 3 | 4 | 0; the next
            // run gives 1, showing 1 | 2 | 3.
            ++TextSwitcherState.this.position;
            position = (position + 2) % texts.size();
            textSwitcher.setText(texts.get(position % texts.size())
                    + " | "
                    + texts.get((position + 1) % texts.size())
                    + " | "
                    + texts.get((position + 2) % texts.size()));
            handler.postDelayed(scrollTask, interval * 2);
        }
    };

}
