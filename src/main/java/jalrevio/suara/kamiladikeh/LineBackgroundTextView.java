/*
 * Text view that paints a translucent black rectangle behind each laid-out line before the normal
 * drawing, which gives a separate background box per line instead of one block.
 */
package jalrevio.suara.kamiladikeh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineBackgroundTextView extends AppCompatTextView {
    public LineBackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            Rect bounds = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Alpha 200 out of 255 makes each box about 78% opaque.
            paint.setAlpha(200);

            // Draw a translucent box behind every text line
            int i = 0;
            while (i < lineCount) {
                bounds.top = getLayout().getLineTop(i);
                // Each box extends 10 px past the left and right ends of the line's text.
                bounds.left = (int) (getLayout().getLineLeft(i) - 10);
                bounds.right = (int) getLayout().getLineRight(i) + 10;

                i++;
                // i has already been incremented, so i == lineCount marks the last line. Every
                // other box ends spacingAdd above its line bottom, which leaves that gap between
                // boxes; the last box keeps its full bottom.
                float offsetLine = i == lineCount ? 0 : getLayout().getSpacingAdd();
                bounds.bottom = (int) (getLayout().getLineBottom(i - 1) - offsetLine);

                canvas.drawRect(bounds, paint);
            }
        }

        // super.draw runs after the boxes so the text is painted on top of them.
        super.draw(canvas);
    }
}
