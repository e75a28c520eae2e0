/*
 * Draws a hue/saturation wheel and turns touches into colours. onSizeChanged builds the wheel's
 * shader for the view's centre and radius. onDraw paints the wheel and places the marker from the
 * current colour's hue and saturation. onTouchEvent maps the finger's angle and distance back to a
 * colour and stores it through setColor, which redraws.
 */
package in.org.garnoria.slbus.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the hue goes round the circle, the saturation grows from white at the centre to
 * the full colour at the rim. A touch or drag picks the colour under the finger; a ring marks the
 * current colour.
 */
public class ColorPicker extends View {

    private static final int[] HUES = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN,
            Color.YELLOW, Color.RED};

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    private float radius() {
        // Half the shorter side less an 8-pixel margin; it can be zero or negative on a very small
        // view, hence the Math.max(…, 1) where it is used.
        return Math.min(getWidth(), getHeight()) / 2f - 8;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float r = Math.max(radius(), 1);
        // the sweep runs clockwise on screen, against the hue's counter-clockwise angle below
        Shader hue = new SweepGradient(w / 2f, h / 2f, HUES, null);
        // Opaque white at the centre fading to transparent at the rim, laid over the hue sweep,
        // gives the saturation ramp; RadialGradient rejects a radius that is not positive.
        Shader white = new RadialGradient(w / 2f, h / 2f, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(hue, white, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        canvas.drawCircle(cx, cy, r, wheelPaint);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        double angle = Math.toRadians(hsv[0]);
        float mx = cx + (float) (Math.cos(angle) * hsv[1] * r);
        // Minus because screen y grows downward: pure blue, at 240°, lands below and left of the
        // centre.
        float my = cy - (float) (Math.sin(angle) * hsv[1] * r);
        markerPaint.setColor(hsv[2] < 0.5f ? Color.WHITE : Color.BLACK);
        canvas.drawCircle(mx, my, 12, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = getHeight() / 2f - event.getY();
        // y is flipped so angles run counter-clockwise: a touch straight above the centre gives
        // 90°, a yellow-green, while angles below come out negative and get 360 added.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        float saturation = Math.min(1f, (float) Math.hypot(dx, dy) / Math.max(radius(), 1));
        setColor(Color.HSVToColor(new float[]{hue < 0 ? hue + 360 : hue, saturation, 1f}));
        return true;
    }
}
