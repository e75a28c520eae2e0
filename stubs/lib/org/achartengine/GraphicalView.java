/*
 * Stand-in for achartengine (org.achartengine), which is not served on Maven Central: only the
 * members this app uses. It draws plain bars and maps the last touch to a chart point and a bar.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/** A bar chart: the series side by side around each x value, inside the renderer's margins. */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX, touchY;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    private float left() {
        return renderer.margins[1];
    }

    private float top() {
        return renderer.margins[0];
    }

    private float right() {
        return getWidth() - renderer.margins[3];
    }

    private float bottom() {
        return getHeight() - renderer.margins[2];
    }

    private float screenX(double x) {
        return (float) (left() + (x - renderer.xMin) * (right() - left()) / (renderer.xMax - renderer.xMin));
    }

    private float screenY(double y) {
        return (float) (bottom() - (y - renderer.yMin) * (bottom() - top()) / (renderer.yMax - renderer.yMin));
    }

    /** The bar of point i of series s, clipped to the plot area. */
    private RectF bar(int s, int i) {
        XYSeries series = dataset.getSeriesAt(s);
        float step = screenX(renderer.xMin + 1) - screenX(renderer.xMin);
        float width = step / 2 / dataset.getSeriesCount();
        float x = screenX(series.getX(i)) - step / 4 + s * width;
        float y = Math.max(top(), Math.min(bottom(), screenY(series.getY(i))));
        return new RectF(x, y, x + width, bottom());
    }

    /** The chart coordinates (x, y) of the last touch. */
    public double[] toRealPoint(int scale) {
        double x = renderer.xMin + (touchX - left()) * (renderer.xMax - renderer.xMin) / (right() - left());
        double y = renderer.yMin + (bottom() - touchY) * (renderer.yMax - renderer.yMin) / (bottom() - top());
        return new double[]{x, y};
    }

    /** The bar under the last touch (within the selectable buffer), or null. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        int buffer = renderer.selectableBuffer;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            for (int i = 0; i < dataset.getSeriesAt(s).getItemCount(); i++) {
                RectF r = bar(s, i);
                if (touchX >= r.left - buffer && touchX <= r.right + buffer && touchY >= r.top - buffer
                        && touchY <= r.bottom + buffer) {
                    // This stub's selection carries no series, point index or values, unlike
                    // achartengine, whose SeriesSelection holds the series and point that were
                    // hit.
                    return new SeriesSelection();
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(renderer.marginsColor);
        paint.setStyle(Paint.Style.FILL);
        if (renderer.applyBackgroundColor) {
            paint.setColor(renderer.backgroundColor);
            canvas.drawRect(left(), top(), right(), bottom(), paint);
        }
        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.seriesRenderers.size(); s++) {
            XYSeriesRenderer seriesRenderer = renderer.seriesRenderers.get(s);
            paint.setTextSize(seriesRenderer.chartValuesTextSize);
            paint.setTextAlign(seriesRenderer.chartValuesTextAlign);
            for (int i = 0; i < dataset.getSeriesAt(s).getItemCount(); i++) {
                RectF r = bar(s, i);
                paint.setColor(seriesRenderer.color);
                if (seriesRenderer.gradientEnabled) {
                    paint.setShader(new LinearGradient(0, screenY(seriesRenderer.gradientStartValue), 0,
                            screenY(seriesRenderer.gradientStopValue), seriesRenderer.gradientStartColor,
                            seriesRenderer.gradientStopColor, Shader.TileMode.CLAMP));
                }
                canvas.drawRect(r, paint);
                paint.setShader(null);
                if (seriesRenderer.displayChartValues) {
                    double y = dataset.getSeriesAt(s).getY(i);
                    canvas.drawText(y == Math.rint(y) ? String.valueOf((long) y) : String.valueOf(y),
                            r.centerX(), r.top - 4, paint);
                }
            }
        }
        paint.setColor(renderer.labelsColor);
        paint.setTextSize(renderer.labelsTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : renderer.xTextLabels.entrySet()) {
            canvas.drawText(label.getValue(), screenX(label.getKey()), bottom() + renderer.labelsTextSize, paint);
        }
        paint.setTextAlign(renderer.yLabelsAlign);
        for (int i = 0; i <= renderer.yLabels; i++) {
            double y = renderer.yMin + i * (renderer.yMax - renderer.yMin) / renderer.yLabels;
            canvas.drawText(String.valueOf(Math.round(y)), left() - 4, screenY(y), paint);
        }
        if (renderer.showAxes) {
            paint.setColor(renderer.axesColor);
            canvas.drawLine(left(), bottom(), right(), bottom(), paint);
            canvas.drawLine(left(), top(), left(), bottom(), paint);
        }
    }
}
