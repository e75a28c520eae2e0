/*
 * Turns a colour temperature into an opaque ARGB colour. kel divided by 1000, capped at 40, is fed
 * to piecewise polynomials for each channel. Each channel fraction is clamped to [0,1] and scaled
 * by bright.
 */
package in.org.garnoria.slbus.common;

import android.graphics.Color;

public class ImageUtils {

    /**
     * The cast truncates each scaled channel. For example, kel 500 with bright 200 gives red 1,
     * green 0 and blue 0, which is argb(255,200,0,0).
     */
    public static int getRGBFromK(int kel, int bright) {
        double temperature = kel;
        temperature /= 1000;

        // Only the polynomial input is capped; the branch tests below use the raw kel.
        if (temperature > 40)
            temperature = 40;

        double red, green, blue; // channel fractions, clamped to [0, 1] below

        /** Calculate red **/

        if (kel < 6527)
            red = 1;
        else {
            red = poly(new double[]{4.93596077, -1.29917429, 0.164810386, -0.0116449912, 4.86540872e-4,
                    -1.19453511e-5, 1.59255189e-7, -8.89357601e-10}, temperature);
        }
        /** Calculate green **/

        if (kel < 850)
            green = 0;
        else if ( kel <= 6600) {
            green = poly(new double[]{-0.49593172, 1.08442658, -0.917444217, 0.494501179, -0.148487675, 0.0249910386,
                    -0.0022152853, 8.06118266e-05}, temperature);
        } else {
            green = poly(new double[]{3.06119745, -0.676337896, 0.0828276286, -0.00572828699, 2.3593113e-4,
                    -5.73391101e-6, 7.58711054e-8, -4.21266737e-10}, temperature);
        }

        /** Calculate blue **/

        if (kel < 1900)
            blue = 0;
        else if (kel < 6600) {
            blue = poly(new double[]{0.493997706, -0.859349314, 0.545514949, -0.181694167, 0.0416704799,
                    -0.00601602324, 4.80731598e-4, -1.61366693e-5}, temperature);
        } else
            blue = 1;

        // Clamping bounds any polynomial result to [0,1] before it is scaled by bright.
        red=clamp(red, 0, 1);
        blue=clamp(blue, 0, 1);
        green=clamp(green, 0, 1);

        return Color.argb(255, (int)(red*bright), (int)(green*bright), (int)(blue*bright));
    }

    /**
     * Sums coefficient[i] times x to the power i and needs at least one coefficient. For {1,2,3}
     * with x=2, result goes 1, then 5, then 17.
     */
    public static double poly(double coefficient[],double x ) {
        double result = coefficient[0];
        double xn = x;
        int lcv;
        for ( lcv = 1; lcv < coefficient.length; lcv++ ) {
            result += coefficient[lcv] * xn;
            xn *= x;
        }
        return result;
    }


    /**
     * A NaN input fails both tests and is returned unchanged.
     */
    public static double clamp(double x, double min, double max) {
        if (x < min) {
            return min;
        }
        if (x > max) {
            return max;
        }
        return x;
    }
}
