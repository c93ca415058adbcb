/*
 * Maps data values to and from positions on a numeric chart axis, picks the axis range from
 * plotted data when a bound is left open, lays out major and minor ticks, and turns tick values
 * into label text. The work is handed to the strategy in the `strategy` field, which is rebuilt
 * whenever the scale type property changes. Property setters report changes through
 * onPropertyUpdate, which re-runs auto-ranging and refreshes the cached logarithms of the actual
 * bounds. The logarithmic strategy reads those cached logarithms, so they must be current before
 * mapping.
 */
package com.norvania.controls.axes;

import android.graphics.RectF;
import android.util.FloatMath;

import com.norvania.controls.Axis;
import com.norvania.controls.DataChart;
import com.norvania.math.MathUtil;
import com.norvania.scales.IScaleable;

import java.text.NumberFormat;

/**
 * Numeric axis whose mapping, auto-ranging, tick layout and label text are handed to a
 * Strategy for its scale type.
 */
public abstract class NumericAxis extends Axis {
  /**
   * Callback that turns one tick value into label text, given the number of fraction digits chosen
   * for the frame.
   */
  public interface LabelFormatter {
    public String format(NumericAxis axis, float item, int precision);
  }

  private LabelFormatter labelFormatter = null;
  public static final String labelFormatterPropertyName = "labelFormatter";
  /**
   * Fires a property update only when a different formatter reference is set, so setting the same
   * one again causes no redraw.
   */
  public void setLabelFormatter(LabelFormatter value) { if (labelFormatter != value) { Object oldValue = labelFormatter; labelFormatter = value; this.onPropertyUpdate(labelFormatterPropertyName, oldValue, value); } }
  public LabelFormatter getLabelFormatter() { return labelFormatter; }

  private ScaleType scaleType = ScaleType.LINEAR;
  protected static final String scaleTypePropertyName = "scaleType";
  /**
   * A change here goes through onPropertyUpdate, which swaps in the matching strategy.
   */
  public void setScaleType(ScaleType value) { if (scaleType != value) { Object oldValue = scaleType; scaleType = value; onPropertyUpdate(scaleTypePropertyName, oldValue, value); } }
  public ScaleType getScaleType() { return scaleType; }

  /**
   * Each strategy also acts as a label formatter, so mapping, ranging, tick layout and label text
   * always change together when the scale type changes.
   */
  protected interface Strategy extends LabelFormatter {
    float scaledValue(float unscaledValue);
    float unscaledValue(float scaledValue);
    boolean doAutoRange(NumericAxis axis);
    void prepareFrame(AxisFrame frame, float minPixel, float maxPixel);
  }

  private class LinearStrategy implements Strategy {
    private int numberFormatPrecision = -1;
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    /**
     * The formatter is reconfigured only when the precision differs from the last call, because a
     * frame formats many labels at one precision. NumberFormat.getNumberInstance uses the default
     * locale, so separators and grouping follow it.
     */
    public String format(NumericAxis axis, float item, int precision) {
      if(precision != numberFormatPrecision) {
        numberFormat.setMinimumFractionDigits(precision);
        numberFormat.setMaximumFractionDigits(precision);
        numberFormatPrecision = precision;
      }
      return numberFormat.format(item);
    }
  
    /**
     * Linear interpolation between the actual bounds. With bounds 0 and 50, the value 10 maps to
     * 0.2. Equal bounds would divide by zero, which is why doAutoRange widens a zero-width data
     * range.
     */
    public float scaledValue(float unscaledValue) {
      return (unscaledValue - actualMinimumValue) / (actualMaximumValue - actualMinimumValue);
    }

    public float unscaledValue(float scaledValue) {
      // Inverse of scaledValue. With bounds 0 and 50, the fraction 0.2 gives 0·0.8 + 50·0.2 = 10.
      return actualMinimumValue * (1.0f - scaledValue) + actualMaximumValue * scaledValue;
    }

    /**
     * A NaN user bound means that end is taken from the data. A bound that is set explicitly is
     * kept exactly as given, and only the open end is rounded outward.
     */
    public boolean doAutoRange(NumericAxis axis) {
      autoRangeValid = true;
      float minimum = getMinimumValue();
      float maximum = getMaximumValue();
      if(Float.isNaN(minimum) || Float.isNaN(maximum)) {
        float autoMinimum = Float.NaN;
        float autoMaximum = Float.NaN;
        // Merges the ranges of all scaleables into one span and skips any that report null. If
        // none report a range, both ends stay NaN.
        for(IScaleable scaleable : scaleables) {
          float[] range = scaleable.range(axis);
          if(range != null) {
            autoMinimum = Float.isNaN(autoMinimum) ? range[0] : Math.min(autoMinimum, range[0]);
            autoMaximum = Float.isNaN(autoMaximum) ? range[1] : Math.max(autoMaximum, range[1]);
          }
        }
        // A zero-width span is widened to one unit centred on the value. For example, 3 becomes
        // 2.5 to 3.5.
        if(autoMaximum == autoMinimum) {
          autoMaximum = autoMinimum + 0.5f;
          autoMinimum = autoMaximum - 1.0f;
        }
        if(!Float.isNaN(minimum)) {
          float r = MathUtil.niceNum(autoMaximum - minimum, false);
          float niceTickSpacing = MathUtil.niceNum(r / 10.0f, true);
          // Rounds the open maximum up to a multiple of the tick spacing. With a spacing of 5, a
          // data maximum of 47 becomes ceil(9.4)·5 = 50.
          maximum = FloatMath.ceil(autoMaximum / niceTickSpacing) * niceTickSpacing; 
        }
        else if(!Float.isNaN(maximum)) {
          float r = MathUtil.niceNum(maximum - autoMinimum, false);
          float niceTickSpacing = MathUtil.niceNum(r / 10.0f, true);
          minimum = FloatMath.floor(autoMinimum / niceTickSpacing) * niceTickSpacing; 
        }
        else {
          float r = MathUtil.niceNum(autoMaximum - autoMinimum, false);
          float niceTickSpacing = MathUtil.niceNum(r / 10.0f, true);
          // Both ends are open, so both are rounded outward. With a spacing of 5, a span from 3.2
          // to 47 becomes 0 to 50.
          minimum = FloatMath.floor(autoMinimum / niceTickSpacing) * niceTickSpacing; 
          maximum = FloatMath.ceil(autoMaximum / niceTickSpacing) * niceTickSpacing; 
        }
      }
      // Redraws and notifies only on a real change. The return value tells onPropertyUpdate
      // whether it must redraw itself.
      if(minimum != actualMinimumValue() || maximum != actualMaximumValue()) {
        setActualMinimumValue(minimum);
        setActualMaximumValue(maximum);
        requestRedraw(true);
        notifyObservers(null);
        return true;
      }
      return false;
    }

    public void prepareFrame(AxisFrame frame, float minPixel, float maxPixel) {
      DataChart dataChart = dataChart();
      RectF viewportRect = dataChart != null ? dataChart.plotAreaRect() : null;
      RectF windowRect = dataChart != null ? dataChart.getWindow() : null;
      float resolution = dataChart.getResolution();
      // These are the data values at the two pixel edges of the axis, so the ticks follow the
      // visible window rather than the full actual range.
      float min = unscaledPosition(minPixel, windowRect, viewportRect);
      float max = unscaledPosition(maxPixel, windowRect, viewportRect);
      float range = max - min;
      float r = MathUtil.niceNum(range, false);
      float niceTickSpacing = MathUtil.niceNum(r / 10.0f, true);
      // Tick indices count from the tick at or below the actual minimum. With spacing 5, a visible
      // span of 12 to 38 and an actual minimum of 0, the first tick is floor(2.4) − 0 = 2.
      int niceTickFirst = (int)FloatMath.floor(min / niceTickSpacing) - (int)FloatMath.floor(actualMinimumValue() / niceTickSpacing);
      int niceTickLast = (int) FloatMath.ceil(max / niceTickSpacing);
      // Inclusive count of ticks from floor(min/spacing) to ceil(max/spacing). In the example
      // above this is 1 + 8 − 2 = 7, so majorLast is 9.
      int numTickMarks = 1 + niceTickLast - (int) FloatMath.floor(min / niceTickSpacing);
      // Number of fraction digits the spacing needs. A spacing of 0.05 has floor(log10) = −2,
      // which gives 2 digits. A spacing of 10 is clamped to 0 digits.
      int majorPrecision = Math.max(-(int) Math.floor(Math.log10(niceTickSpacing)), 0);
      float majorSpacingPixels = scaledPosition(actualMinimumValue(), windowRect, viewportRect) - scaledPosition(actualMinimumValue() + niceTickSpacing, windowRect, viewportRect);
      int minorDivisor = 0; 
      // Chooses the finest subdivision out of 10, 5, 4 and 2 whose minor gap exceeds four
      // resolution units, and leaves 0 when none fits. A major gap of 30 at resolution 1 fails 10
      // (3 is not above 4) and takes 5 (6 is above 4).
      if(majorSpacingPixels / 10f > 4f * resolution) {
        minorDivisor = 10;
      }
      else if(majorSpacingPixels / 5f > 4f * resolution) {
        minorDivisor = 5;
      }
      else if(majorSpacingPixels / 4f > 4f * resolution) {
        minorDivisor = 4;
      }
      else if(majorSpacingPixels / 2f > 4f * resolution) {
        minorDivisor = 2;
      }
    
      frame.majorFirst = niceTickFirst;
      frame.majorLast = niceTickFirst + numTickMarks;
      frame.majorSep = niceTickSpacing;
      frame.majorPrecision = majorPrecision;
      frame.minorDivisor = minorDivisor;
    }
  }

  private class LogarithmicStrategy implements Strategy {
    private int numberFormatPrecision = -1;
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public String format(NumericAxis axis, float item, int precision) {
      if(precision != numberFormatPrecision) {
        numberFormat.setMinimumFractionDigits(precision);
        numberFormat.setMaximumFractionDigits(precision);
        numberFormatPrecision = precision;
      }
      return numberFormat.format(item);
    }
  
    public float scaledValue(float unscaledValue) {
      // Interpolates in natural-log space using the cached logs of the actual bounds. With bounds
      // 1 and 1000, the value 10 maps to ln10 / ln1000 = 1/3. Only positive values have a finite
      // logarithm.
      return (float) ((Math.log(unscaledValue) - logActualMinimumValue) / (logActualMaximumValue - logActualMinimumValue));
    }

    public float unscaledValue(float scaledValue) {
      return (float) Math.exp(scaledValue * (logActualMaximumValue - logActualMinimumValue) + logActualMinimumValue);
    }

    public boolean doAutoRange(NumericAxis axis) {
      autoRangeValid = true;
      float minimum = getMinimumValue();
      float maximum = getMaximumValue();
      if(Float.isNaN(minimum) || Float.isNaN(maximum)) {
        float autoMinimum = Float.NaN;
        float autoMaximum = Float.NaN;
        for(IScaleable scaleable : scaleables) {
          float[] range = scaleable.range(axis);
          if(range != null) {
            autoMinimum = Float.isNaN(autoMinimum) ? range[0] : Math.min(autoMinimum, range[0]);
            autoMaximum = Float.isNaN(autoMaximum) ? range[1] : Math.max(autoMaximum, range[1]);
          }
        }
        
        // Open ends are pushed out to whole powers of ten. A data minimum of 3.2 becomes 1 and a
        // data maximum of 470 becomes 1000. A bound at or below zero has no finite log10, so the
        // data must be positive.
        minimum = Float.isNaN(minimum) ? (float) Math.pow(10, Math.floor(Math.log10(autoMinimum))) : minimum;
        maximum = Float.isNaN(maximum) ? (float) Math.pow(10, Math.ceil(Math.log10(autoMaximum))) : maximum;
      }
      if(minimum != actualMinimumValue() || maximum != actualMaximumValue()) {
        // An explicit bound is written as set, as the linear strategy does.
        setActualMinimumValue(minimum);
        setActualMaximumValue(maximum);
        requestRedraw(true);
        notifyObservers(null);
        return true;
      }
      return false;
    }

    public void prepareFrame(AxisFrame frame, float minPixel, float maxPixel) {
      DataChart dataChart = dataChart();
      RectF viewportRect = dataChart != null ? dataChart.plotAreaRect() : null;
      RectF windowRect = dataChart != null ? dataChart.getWindow() : null;
      float min = unscaledPosition(minPixel, windowRect, viewportRect);
      float max = unscaledPosition(maxPixel, windowRect, viewportRect);
      // Major ticks are decade exponents. A visible span of 3 to 470 gives exponents 0 to 3.
      int majorFirst = (int) Math.floor(Math.log10(min));
      int majorLast = (int) Math.ceil(Math.log10(max));
    
      int minorDivisor = 1; 
      float decadeSepPixels = Math.abs(
          scaledPosition((float) Math.pow(10, majorLast), windowRect, viewportRect) - 
          scaledPosition((float) Math.pow(10, majorFirst), windowRect, viewportRect));
      // grow the divisor while the pixel separation, which shrinks tenfold a step, stays above 40
      float minorDivisorSepPixels = (float) Math.pow(10, -minorDivisor) * decadeSepPixels;
      // Stops at the first divisor whose separation is 40 pixels or less, and the decrement then
      // steps back to the last divisor that was above 40. A span of 500 pixels tries 50 and then
      // 5, so it ends at 1. A span of 30 stops at once and ends at 0.
      while(minorDivisorSepPixels > 40) {
        minorDivisor++;
        minorDivisorSepPixels = (float) Math.pow(10, -minorDivisor) * decadeSepPixels;
      }
      minorDivisor--;

      // One major step is one decade, because the frame indices are exponents.
      frame.majorSep = 1.0f;
      frame.majorFirst = majorFirst;
      frame.majorLast = majorLast;
      frame.minorDivisor = minorDivisor;
    }
  }

  private class PriceStrategy extends LinearStrategy {
    public String format(NumericAxis axis, float item, int precision) {
      float whole = FloatMath.floor(item);
      // Whole-number and coarser precisions print only the integer part. A negative precision
      // selects a binary fraction with denominator 2 to the power of −precision.
      if(precision >= 0) return Integer.toString((int)whole);
      int denominator = (int)(1.0 / Math.pow(2.0, precision));
      // The fractional part is truncated to whole steps of one over the denominator. A fraction
      // that truncates to zero prints as a bare integer.
      int numerator = (int) ((item - whole) * denominator);
      if(numerator == 0) return Integer.toString((int)whole);
      // fraction glyphs indexed by [denominator][numerator]
      char[][] fracs = {
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, '½', 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, '¼', '½', '¾', 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, '⅛', '¼', '⅜', '½', '⅝', '¾', '⅞'}
      };
      if(denominator <= 8) {
        return Integer.toString((int)whole) + " " + fracs[denominator][numerator];
      }
      else {
        // Denominators above 8 are spelled out. With precision −4 the denominator is 16, and
        // 2.3125 gives numerator 5, so the text is "2 5/16".
        return Integer.toString((int)whole) + " " + Integer.toString(numerator) + "/" + Integer.toString(denominator);
      }
    }
    
    public void prepareFrame(AxisFrame frame, float minPixel, float maxPixel) {
      DataChart dataChart = dataChart();
      RectF viewportRect = dataChart != null ? dataChart.plotAreaRect() : null;
      RectF windowRect = dataChart != null ? dataChart.getWindow() : null;
      float min = unscaledPosition(minPixel, windowRect, viewportRect);
      float max = unscaledPosition(maxPixel, windowRect, viewportRect);
      float range = max - min;
      float r = MathUtil.niceNum(range, false);
      float niceTickSpacing = MathUtil.niceNum(r / 10.0f, true);
      int majorPrecision = 0;
      // Below one unit, the spacing is snapped down to a power of two, and its exponent is passed
      // as the precision that format turns into a fraction denominator. A spacing of 0.2 has
      // floor(log2) = −3, so the spacing becomes 0.125 and labels show eighths. At one unit or
      // more the precision is 0, so labels are integers.
      if(niceTickSpacing < 1) {
        majorPrecision = (int) Math.floor(MathUtil.log2(niceTickSpacing));
        niceTickSpacing = (float) Math.pow(2.0, majorPrecision);
      }
      int niceTickFirst = (int)Math.floor(min / niceTickSpacing) - (int)Math.floor(actualMinimumValue() / niceTickSpacing);
      int niceTickLast = (int) Math.ceil(max / niceTickSpacing);
      int numTickMarks = 1 + niceTickLast - (int) Math.floor(min / niceTickSpacing);
      // Price axes draw no minor ticks.
      int minorDivisor = 0; 

      frame.majorFirst = niceTickFirst;
      frame.majorLast = niceTickFirst + numTickMarks;
      frame.majorSep = niceTickSpacing;
      frame.majorPrecision = majorPrecision;
      frame.minorDivisor = minorDivisor;
    }
  }
  
  private class ExponentialStrategy implements Strategy {
    private int numberFormatPrecision = -1;
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public String format(NumericAxis axis, float item, int precision) {
      if(precision != numberFormatPrecision) {
        numberFormat.setMinimumFractionDigits(precision);
        numberFormat.setMaximumFractionDigits(precision);
        numberFormatPrecision = precision;
      }
      return numberFormat.format(item);
    }
  
    public float scaledValue(float unscaledValue) {
      return 0.0f;
    }

    public float unscaledValue(float scaledValue) {
      return 0.0f;
    }

    public boolean doAutoRange(NumericAxis axis) {
      return false;
    }

    public void prepareFrame(AxisFrame frame, float minPixel, float maxPixel) {
    }
  }

  /**
   * Starts as linear to match the default scale type. It is replaced only through
   * onPropertyUpdate.
   */
  protected Strategy strategy = new LinearStrategy(); 

  private Float minimumValue = Float.NaN;
  protected static final String minimumValuePropertyName = "minimumValue";
  /**
   * The field is boxed, so the comparison unboxes it. Because NaN never equals itself, setting NaN
   * again still counts as a change and re-runs auto-ranging.
   */
  public void setMinimumValue(float value) { if (minimumValue != value) { Object oldValue = minimumValue; minimumValue = value; onPropertyUpdate( minimumValuePropertyName, oldValue,  value); } }
  public float getMinimumValue() { return minimumValue; }

  private Float maximumValue = Float.NaN;
  protected static final String maximumValuePropertyName = "maximumValue";
  public void setMaximumValue(float value) { if (maximumValue != value) { Object oldValue = maximumValue; maximumValue = value; onPropertyUpdate( maximumValuePropertyName, oldValue,  value); } }
  public float getMaximumValue() { return maximumValue; }

  
  @Override
  public boolean doAutoRange() {
    return strategy.doAutoRange(this);
  }
  
  @Override 
  public float scaledValue(float unscaledValue) {
    return strategy.scaledValue(unscaledValue);
  }
  
  @Override 
  public float unscaledValue(float scaledValue) {
    return strategy.unscaledValue(scaledValue);
  }
  
  /**
   * Natural logs of the actual bounds. They stay NaN until the first update of the actual bounds.
   */
  private float logActualMinimumValue = Float.NaN;
  private float logActualMaximumValue = Float.NaN;
  public void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
    super.onPropertyUpdate(propertyName, oldValue, newValue);
    // Property names are compared by identity, so an update matches only when the constant itself
    // is passed.
    if (propertyName == scaleTypePropertyName) {
      switch(this.getScaleType()) {
        case LINEAR:
          // Each switch builds a fresh strategy, so its formatter cache starts empty.
          strategy = new LinearStrategy(); break;
        case LOGARITHMIC:
          strategy = new LogarithmicStrategy(); break;
        case EXPONENTIAL:
          strategy = new ExponentialStrategy(); break;
        case PRICE:
          strategy = new PriceStrategy(); break;
        default:
          throw new IllegalArgumentException();
      }
      // The mapping has changed even when the range has not, so a redraw and notification are
      // still forced when doAutoRange reports no change.
      if(! doAutoRange()) {
        this.requestRedraw(true);
        this.notifyObservers(null);
      }
    }
    if(propertyName == NumericAxis.minimumValuePropertyName || propertyName == NumericAxis.maximumValuePropertyName) {
      // Re-ranges when a user bound changes. Changing the actual bounds inside doAutoRange then
      // comes back here and refreshes the log caches.
      this.doAutoRange();
    }
    // Caches the logs that LogarithmicStrategy maps with. They are refreshed only through these
    // property updates.
    if(propertyName == actualMinimumValuePropertyName) {
      logActualMinimumValue = (float) Math.log(actualMinimumValue);
    }
    if(propertyName == actualMaximumValuePropertyName) {
      logActualMaximumValue = (float) Math.log(actualMaximumValue);
    }
  }
}
