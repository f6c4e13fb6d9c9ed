/*
 * Positions a freshly added bubble once layout has measured it. It caps the height and centres the
 * card horizontally. It places the card above or below the anchor and keeps it inside the
 * container, then unregisters itself and posts a follow-up with a 1 ms delay.
 */
package app.bubble;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.jobs.RunnableDispatcher;

public final class BubbleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Bubble bubble;
    public final ViewTreeObserver observer;
    public final Handler handler;

    public BubbleLayoutListener(Bubble bubble2, ViewTreeObserver observer2, Handler handler2) {
        this.bubble = bubble2;
        this.observer = observer2;
        this.handler = handler2;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        Bubble bubble2 = this.bubble;
        View view = bubble2.bubbleView;
        // A dismissed bubble has no view, so the listener just removes itself.
        if (view == null) {
            this.observer.removeGlobalOnLayoutListener(this);
        } else if (view.getVisibility() == View.INVISIBLE) {
            int W = bubble2.container.getWidth();
            int H = this.bubble.container.getHeight();
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.bubble.bubbleView.getLayoutParams();
            View view2 = this.bubble.bubbleView;
            float w = view2.getWidth();
            float h = view2.getHeight();
            // Height is capped at 92% of the container, for example H=1000 gives at most 920 px.
            int maxH = (H * 92) / 100;
            if (h > maxH) {
                param.height = maxH;
                h = maxH;
            }
            Bubble bubble3 = this.bubble;
            // Horizontally centred: W=1080 and w=800 give left=140.
            int left = (int) ((W - w) / 2.0f);
            // Above: the bottom edge sits on the anchor, for example offset 500 and h 300 give top
            // 200. Below: the top edge sits on the anchor.
            int top = bubble3.above ? (int) (bubble3.arrowOffset - h) : bubble3.arrowOffset;
            // When the card would start above the container it is pinned to 0 and given the
            // alternative background.
            if (top < 0) {
                view2.setBackgroundResource(R.drawable.js5_panel2);
                top = 0;
            }
            // Overflow at the bottom shifts it up, for example H=1000, h=300, top=800 becomes 700.
            if (top + h > H) {
                top = (int) (H - h);
            }
            param.setMargins(left, top, 0, 0);
            view2.setLayoutParams(param);
            // Unregistering first keeps the layout change made here from triggering this
            // positioning again.
            this.observer.removeGlobalOnLayoutListener(this);
            this.handler.postDelayed(new RunnableDispatcher(14, this), 1);
        }
    }
}
