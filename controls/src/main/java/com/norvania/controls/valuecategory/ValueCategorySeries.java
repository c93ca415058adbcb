/*
 * Turns one float column into per-frame drawing data for a category chart, and then into Android
 * paths. Setting the value member registers that column with the data source. Data updates and
 * property updates drop the cached spline and trendline state and request a redraw. Frame
 * preparation fills a ValueCategoryFrame with flat triples of x, min-y and max-y, made either by
 * min/max bucketing or by sampling a spline, plus x/y pairs for an optional trendline. The
 * validate methods turn those arrays into fill, line and trendline paths; pathsValid is cleared on
 * every prepared or interpolated frame so the paths get rebuilt.
 */
package com.norvania.controls.valuecategory;

import android.graphics.Path;
import android.graphics.RectF;

import com.norvania.controls.Axis;
import com.norvania.controls.TrendlineType;
import com.norvania.controls.axes.CategoryAxis;
import com.norvania.controls.axes.CategoryXAxis;
import com.norvania.controls.axes.NumericAxis;
import com.norvania.controls.axes.ScaleType;
import com.norvania.controls.category.CategorySeries;
import com.norvania.data.FloatColumn;
import com.norvania.data.UniformDataSource;
import com.norvania.math.Interpolation;
import com.norvania.math.LinearRegression;
import com.norvania.math.MathUtil;
import com.norvania.motionframwork.IFrame;
import com.norvania.scales.IScale;

import java.util.Iterator;

/// <summary>
/// 	Base class for category series that plot a single value column.
/// </summary>
public abstract class ValueCategorySeries extends CategorySeries {
	/**
	 * Property name passed to onPropertyUpdate by the setter, and compared by reference there to
	 * pick the column swap branch.
	 */
	protected static final String valueMemberPropertyName = "ValueMember";

	private String valueMember;
	/**
	 * Notifies only when the reference changes, and the notification is what swaps the registered
	 * column.
	 */
	public void setValueMember(String value) {
		if (value != valueMember) {
			String oldValue = valueMember;
			valueMember = value;
			onPropertyUpdate(valueMemberPropertyName, oldValue, value);
		}
	}
	public String getValueMember() {
		return valueMember;
	}

	/// The column registered for the value member
	protected FloatColumn valueColumn;

	/**
	 * Guards the cached spline entries across frames; data updates and value member changes clear
	 * it so prepareSplineFrame recomputes them.
	 */
	private boolean splineValid = false;
	/**
	 * One entry per data point of the value column, read as mi and mj when sampling between
	 * neighbouring points.
	 */
	private float[] spline;

	protected boolean trendlinePathValid = false;

	/// True iff the trendline buckets have been initialized
	private boolean trendlineValid = false;

	/**
	 * Set by the area and step path builders once the paths match the current frame; cleared
	 * whenever a new or interpolated frame arrives.
	 */
	protected boolean pathsValid = false;
	protected Path fillPath = new Path();
	protected Path linePath = new Path();
	protected Path trendlinePath = new Path();

	/**
	 * Reports the column's data extent only for this series' value axis. For example, values 3, 7
	 * and -2 give [-2, 7]; any other scale, or no column, gives null.
	 */
	public float[] range(IScale scale) {
		return (scale == this.getValueAxis() && valueColumn != null)
			? new float[]{ valueColumn.minimum(), valueColumn.maximum() } : null;
	}

	/**
	 * Any data change can move the value extent, the spline and the fitted trendline, so all three
	 * are invalidated before the redraw is requested.
	 */
	protected void onDataUpdate(UniformDataSource.UpdateArgs args) {
		if (this.getValueAxis() != null) {
			this.getValueAxis().invalidateAutoRange();
		}
		this.splineValid = false;
		this.trendlineValid = false;
		switch (args.action()) {
			case UniformDataSource.ACTION_RESET:
				requestRedraw(true);
				break;

			case UniformDataSource.ACTION_INSERT:
				requestRedraw(true);
				break;

			case UniformDataSource.ACTION_REMOVE:
				requestRedraw(true);
				break;

			case UniformDataSource.ACTION_UPDATE:
				requestRedraw(true);
				break;
		}
	}

	protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
		super.onPropertyUpdate(propertyName, oldValue, newValue);
		// Deregisters the old column before registering the new one, so the data source does not
		// keep feeding a column this series no longer reads. A null member leaves valueColumn
		// null, and frame preparation then produces nothing.
		if (propertyName == valueMemberPropertyName) {
			if (this.valueColumn != null) {
				this.uniformDataSource.deregisterColumn(this.valueColumn);
				this.valueColumn = null;
			}
			// The spline belongs to the old column's values.
			this.splineValid = false;
			if(newValue !=null) {
				this.valueColumn = 
					this.uniformDataSource.registerFloatColumn((String)newValue);
			}
			requestRedraw(true);
			return;
		}

		// Only the trendline depends on its type, so the value buckets and spline are kept.
		if(propertyName == trendlineTypePropertyName) {
			trendlineValid = false;
			requestRedraw(true);
			return;
		}
	}

	/**
	 * Paths are derived from frame data, so a freshly prepared frame makes them stale.
	 */
	public void onPrepareFrame(boolean forInterpolation) {
		super.onPrepareFrame(forInterpolation);
		this.pathsValid = false;
	}

	/**
	 * Interpolated frames hold new bucket positions, so paths are marked stale before the
	 * superclass blends them.
	 */
	public void onInterpolateFrame(float amount, boolean done) {
		pathsValid = false;
		super.onInterpolateFrame(amount, done);
	}

	/**
	 * The prepare methods cast their frames to ValueCategoryFrame, so this factory must supply
	 * that type.
	 */
	protected IFrame newFrame() {
		return new ValueCategoryFrame();
	}

	/**
	 * The inner call resolves to the private overload taking ValueCategoryFrame, which does
	 * min/max bucketing. It runs only when prepareBucketInfo accepts the frame.
	 */
	protected void prepareValueFrame(IFrame prevFrame, IFrame currFrame) {
		ValueCategoryFrame prev = (ValueCategoryFrame)prevFrame;
		ValueCategoryFrame curr = (ValueCategoryFrame)currFrame;

		// Without a value member there is nothing to draw, and the new frame stays empty.
		if (this.valueColumn != null && this.prepareBucketInfo(curr)) {
			prepareValueFrame(prev, curr);
			prepareTrendlineFrame(prev, curr);
		}
	}

	/**
	 * Chooses the spline only when a bucket holds at most one data point. With several points per
	 * bucket, min/max aggregation is used instead, since a smooth curve could not show the spread
	 * inside each bucket.
	 */
	protected void prepareSplineFrame(IFrame prevFrame, IFrame currFrame) {
		ValueCategoryFrame prev = (ValueCategoryFrame)prevFrame;
		ValueCategoryFrame curr = (ValueCategoryFrame)currFrame;
		
		// Without a value member there is nothing to draw, and the new frame stays empty.
		if (this.valueColumn != null && this.prepareBucketInfo(curr)) {
			if (curr.bucketSize > 1) {
				prepareValueFrame(prev, curr);
			} else {
				prepareSplineFrame(prev, curr);
			}
			prepareTrendlineFrame(prev, curr);
		}
	}

	protected void prepareTrendlineFrame(IFrame prevFrame, IFrame currFrame) {
		ValueCategoryFrame curr = (ValueCategoryFrame)currFrame;

		// An empty array makes validateTrendlinePath draw nothing, because it needs more than one
		// x/y pair.
		if (this.getTrendlineType() == TrendlineType.NONE) {
			curr.trendlineBuckets = new float[0];
			return;
		}

		RectF windowRect = this.dataChart().getWindow();
		RectF viewportRect = this.dataChart().plotAreaRect();
		CategoryAxis categoryAxis = this.getCategoryAxis();
		NumericAxis valueAxis = this.getValueAxis();

		float px0, px1;
		double[] coeffs = null;

		float offset = categoryAxis.groupCenter(this.getGroup(), windowRect, viewportRect);
			//floor to make gfx a little crisper
		float x0 = curr.first * curr.bucketSize;
		px0 = offset + (float)Math.floor(categoryAxis.scaledPosition(x0, windowRect, viewportRect));
		float x1 = curr.last * curr.bucketSize;
		px1 = offset + (float)Math.ceil(categoryAxis.scaledPosition(x1, windowRect, viewportRect));

		/* A linear fit on a linear scale is a straight line, so its two end points are enough. */
		if (this.getTrendlineType() == TrendlineType.LINEARFIT && valueAxis.getScaleType() == ScaleType.LINEAR) {
			coeffs = this.valueColumn.linearFit();
			// The fit is evaluated at the index plus one, the same offset the sampled curves below
			// use.
			float y0 = (float)LinearRegression.linearEvaluate(coeffs, x0 + 1);
			float y1 = (float)LinearRegression.linearEvaluate(coeffs, x1 + 1);

			// Reuses the frame's array when the size already matches, avoiding an allocation every
			// frame.
			if (curr.trendlineBuckets.length != 4) {
				curr.trendlineBuckets = new float[4];
			}

			curr.trendlineBuckets[0] = px0;
			curr.trendlineBuckets[1] = valueAxis.scaledPosition(y0, windowRect, viewportRect);

			curr.trendlineBuckets[2] = px1;
			curr.trendlineBuckets[3] = valueAxis.scaledPosition(y1, windowRect, viewportRect);
		} else {
			switch (this.getTrendlineType()) {
				case LINEARFIT:		coeffs = this.valueColumn.linearFit(); break;
				case LOGARITHMICFIT:	coeffs = this.valueColumn.logarithmicFit(); break;
				case EXPONENTIALFIT:	coeffs = this.valueColumn.exponentialFit(); break;
				case POWERLAWFIT:		coeffs = this.valueColumn.powerLawFit(); break;
				case QUADRATICFIT:	coeffs = this.valueColumn.quadraticFit(); break;
				case CUBICFIT:		coeffs = this.valueColumn.cubicFit(); break;
				case QUARTICFIT:		coeffs = this.valueColumn.quarticFit(); break;
				case QUINTICFIT:		coeffs = this.valueColumn.quinticFit(); break;
			}

			float resolution = this.dataChart().getResolution();
			// About one sample per resolution unit across the pixel span. For example, px0 100,
			// px1 400 and resolution 2 give 150 samples, stored as 300 floats.
			int count = (int)Math.ceil((px1 - px0) / resolution);

			if (curr.trendlineBuckets.length != 2 * count) {
				curr.trendlineBuckets = new float[2 * count];
			}

			for (int i = 0; i < count; ++i) {
				// q runs from 0 to 1, so the first sample lands on px0 and the last on px1, and
				// data x and pixel x move together linearly.
				float q = (float)i / (count - 1);
				float x = 1 + x0 * (1 - q) + x1 * q;
				float px = px0 * (1 - q) + px1 * q;
				float y = Float.NaN;

				switch (this.getTrendlineType()) {
					case LINEARFIT: 			y = (float)LinearRegression.linearEvaluate(coeffs, x); break;
					case LOGARITHMICFIT:	y = (float)LinearRegression.logarithmicEvaluate(coeffs, x); break;
					case EXPONENTIALFIT:	y = (float)LinearRegression.exponentialEvaluate(coeffs, x); break;
					case POWERLAWFIT: 		y = (float)LinearRegression.powerLawEvaluate(coeffs, x); break;
					case QUADRATICFIT:
					case CUBICFIT:
					case QUARTICFIT:
					case QUINTICFIT:
						// consider using horner's method for this
						y = (float)LinearRegression.polynomialEvaluate(coeffs, x); 
						break;
				}

				curr.trendlineBuckets[0 + 2 * i] = px;
				curr.trendlineBuckets[1 + 2 * i] = valueAxis.scaledPosition(y, windowRect, viewportRect);
			}
		}
	}

	/**
	 * Each bucket covers bucketSize consecutive data points and stores [x of its first point,
	 * scaled min, scaled max]. The bucket range is clipped to the start of the column and to the
	 * number of buckets the column fills.
	 */
	private void prepareValueFrame(ValueCategoryFrame prev, ValueCategoryFrame curr) {
		RectF windowRect = this.dataChart().getWindow();
		RectF viewportRect = this.dataChart().plotAreaRect();
		float resolution = this.dataChart().getResolution();
		CategoryXAxis categoryAxis = this.getCategoryAxis();
		float seriesOffset = categoryAxis.groupCenter(this.getGroup(), windowRect, viewportRect);
		Axis valueAxis = this.getValueAxis();

		int valueColumnSize = this.valueColumn.size();
		// True when some entries are not numbers; only then are NaN values skipped in the min/max
		// scan.
		boolean hasNanners = this.valueColumn.size() != this.valueColumn.numberCount();
		int firstBucket = Math.max(curr.first, 0);
		int lastBucket = Math.min(curr.last, (int)Math.ceil(valueColumnSize / curr.bucketSize));
		int bucketCount = lastBucket - firstBucket + 1;

		// Reused when the triple count is unchanged, otherwise replaced.
		float[] buckets = (curr.buckets != null && curr.buckets.length == 3 * bucketCount) ? curr.buckets :
			new float[3 * bucketCount];
		boolean bucketsChunky = false;

		int firstDataPoint = (int)(firstBucket * curr.bucketSize);
		// The iterator is read once per data point in order, so consecutive buckets must cover
		// adjoining index ranges; moving firstDataPoint to lastDataPoint at the end of each bucket
		// keeps them contiguous.
		Iterator<Float> it = this.valueColumn.listIterator(firstDataPoint);

		for (int i = 0; i < bucketCount; ++i) {
			// Fractional sizes are truncated per boundary. For example, with bucketSize 2.5 and
			// firstBucket 4, the first bucket ends at int(12.5) = 12, covering points 10 and 11,
			// and the next ends at 15, covering points 12 to 14.
			int lastDataPoint = Math.min((int)((firstBucket + i + 1) * curr.bucketSize), valueColumnSize);
			float min = Float.NaN;
			float max = Float.NaN;
			boolean empty = true;

			/* min and max of the data points falling into this bucket */
			for (int dp = firstDataPoint; dp < lastDataPoint; ++dp) {
				float value = it.next();
				if (!hasNanners || !Float.isNaN(value)) {
					if (empty) {
						min = value;
						max = value;
						empty = false;
					} else if (value < min) {
						min = value;
					} else if (value > max) {
						max = value;
					}
				}
			}

			buckets[0 + 3 * i] = seriesOffset + categoryAxis.scaledPosition(firstDataPoint, windowRect, viewportRect);
			// A bucket without numbers gets NaN values, which every path builder treats as a gap.
			if (empty) {
				buckets[1 + 3 * i] = Float.NaN;
				buckets[2 + 3 * i] = Float.NaN;
			} else {
				buckets[1 + 3 * i] = valueAxis.scaledPosition(min, windowRect, viewportRect);
				if (min != max) {
					buckets[2 + 3 * i] = valueAxis.scaledPosition(max, windowRect, viewportRect);
					// chunky once a bucket spans more than two resolution units
					bucketsChunky = bucketsChunky
						|| Math.abs(buckets[1 + 3 * i] - buckets[2 + 3 * i]) > 2 * resolution;
				} else {
					// A single value, or equal values, needs no second scaling.
					buckets[2 + 3 * i] = buckets[1 + 3 * i];
				}
			}

			firstDataPoint = lastDataPoint;
		}

		curr.bucketsChunky = bucketsChunky;
		curr.buckets = buckets;
	}

	/**
	 * Recomputes the spline only when invalid, reusing its array when the column size is
	 * unchanged. It then emits sampleCount triples per gap between data points, plus one triple
	 * for the last point.
	 */
	private void prepareSplineFrame(ValueCategoryFrame prev, ValueCategoryFrame curr) {
	    boolean hasNanners = this.valueColumn.numberCount() != this.valueColumn.size();

		/* Ensure that the spline is up-to-date */
		if (!this.splineValid) {
			if (this.spline == null || this.spline.length != this.valueColumn.size()) {
		    	this.spline = new float[this.valueColumn.size()];
		    }
			this.spline = Interpolation.interpolatingSpline(this.spline, this.valueColumn, 0, hasNanners);
			this.splineValid = true;
		}

		Axis valueAxis = this.getValueAxis();
		CategoryXAxis categoryAxis = this.getCategoryAxis();
		RectF windowRect = this.dataChart().getWindow();
		RectF viewportRect = this.dataChart().plotAreaRect();
		float resolution = this.dataChart().getResolution();

		float seriesOffset = categoryAxis.groupCenter(this.getGroup(), windowRect, viewportRect);
		int first = Math.max(curr.first, 0);
		int last = Math.min(curr.last, this.valueColumn.size() - 1);
		int dpCount = last - first + 1;
		// Spreads roughly one sample per resolution unit over the viewport width. For example,
		// width 400, dpCount 10 and resolution 2 give ceil(400 / 20) = 20 samples per gap, so
		// count = 1 + 9 × 20 = 181 triples.
		int sampleCount = (int)Math.ceil((viewportRect.right - viewportRect.left + 1) / (dpCount * resolution));
		int count = 1 + (dpCount - 1) * sampleCount;
		int dp = first;
		Iterator<Float> it = this.valueColumn.listIterator(dp);

		float[] buckets = (curr.buckets != null && curr.buckets.length == 3 * count) ? curr.buckets :
			new float[3 * count];
		boolean bucketsChunky = false; //Not used for splines.

		/* First data point */
		float pxi = seriesOffset + categoryAxis.scaledPosition(first, windowRect, viewportRect);
		float yi = it.next();
		float mi = this.spline[first];
		int bucketIndex = 0;
		
		/* remaining data points */
		for (int j = 1; j < dpCount; ++j) {
            float pxj = seriesOffset + categoryAxis.scaledPosition(first + j, windowRect, viewportRect);
			float yj = it.next();
			float mj = this.spline[first + j];

			/* create sample points between the two data points */
			if ((hasNanners && Float.isNaN(mi)) || Float.isNaN(mj)) {
				for (int k = 0; k < sampleCount; ++k) {
					float t = (float)k / sampleCount;
					buckets[0 + bucketIndex] = pxi * (1 - t) + pxj * t;
					buckets[1 + bucketIndex] = Float.NaN;
					// A spline sample is a single value, so min and max are identical.
					buckets[2 + bucketIndex] = buckets[1 + bucketIndex];
					bucketIndex += 3;
				}
			} else {
			    for(int k = 0; k < sampleCount; ++k){
				    float t = (float)k / sampleCount;
                    // Blends the two point values using their spline entries, with t in [0, 1) so
                    // each interval ends just before the next data point.
                    float yk = Interpolation.interpolateSpline(t, yi, mi, yj, mj);

				    buckets[0 + bucketIndex] = pxi * (1-t) + pxj * t;
				    buckets[1 + bucketIndex] = valueAxis.scaledPosition(yk, windowRect, viewportRect);
				    buckets[2 + bucketIndex] = buckets[1 + bucketIndex];
				    bucketIndex += 3;
			    }
			}
		    
			pxi = pxj;
			yi = yj;
			mi = mj;
		}
		// The loop writes exactly (dpCount - 1) × sampleCount triples, which leaves only the final
		// triple for the last data point.
		assert bucketIndex == buckets.length - 3;
		buckets[0 + bucketIndex] = pxi;
		buckets[1 + bucketIndex] = valueAxis.scaledPosition(yi, windowRect, viewportRect);
		buckets[2 + bucketIndex] = buckets[1 + bucketIndex];

		curr.bucketsChunky = bucketsChunky;
		curr.buckets = buckets;
	}

	/**
	 * Draws steps centred on each bucket x and filled down to the clamped zero line, using the max
	 * value as step height. Chunky frames fall back to the plain area outline.
	 */
	protected void validateStepAreaPaths(Path fillPath, Path linePath, ValueCategoryFrame frame) {
		if (frame.bucketsChunky) {
			validateAreaPaths(fillPath, linePath, frame);
		} else {
			float zero = zero();
			fillPath.rewind();
			linePath.rewind();
			boolean gap = true;
			int end = frame.buckets.length;
			// The step width is taken from the spacing of the first two buckets, or for a lone
			// bucket from the category size. Each step is centred on its bucket x and extends half a
			// width to each side.
			float width = frame.buckets.length > 3 ? frame.buckets[3] - frame.buckets[0] :
				frame.bucketSize * getCategoryAxis().categorySize(dataChart().getWindow(), dataChart().plotAreaRect());
			float x0 = Float.NaN, x1 = Float.NaN;
			for (int i = 0; i < end; i += 3) {
				if (gap) {
					if (!Float.isNaN(frame.buckets[1 + i])) {
						gap = false;
						float x = frame.buckets[0 + i];
						x0 = x - 0.5f * width;
						x1 = x + 0.5f * width;
						fillPath.moveTo(x0, zero);
						fillPath.moveTo(x0, frame.buckets[2 + i]);
						fillPath.lineTo(x1, frame.buckets[2 + i]);
						linePath.moveTo(x0, frame.buckets[2 + i]);
						linePath.lineTo(x1, frame.buckets[2 + i]);
					}
				} else {
					if (Float.isNaN(frame.buckets[1 + i])) {
						gap = true;
						// x0 is set only when a run starts, so closing a run returns along the
						// baseline to that run's left edge, while x1 tracks the latest step.
						fillPath.lineTo(x1, zero);
						fillPath.lineTo(x0, zero);
						fillPath.close();
					} else {
						float x = frame.buckets[0 + i];
						x1 = x + 0.5f * width;
						fillPath.lineTo(x - 0.5f * width, frame.buckets[2 + i]);
						fillPath.lineTo(x1, frame.buckets[2 + i]);
						linePath.lineTo(x - 0.5f * width, frame.buckets[2 + i]);
						linePath.lineTo(x1, frame.buckets[2 + i]);
					}
				}
			}
			if (!gap) {
				fillPath.lineTo(x1, zero);
				fillPath.lineTo(x0, zero);
				fillPath.close();
			}
			this.pathsValid = true;
		}
	}

	/**
	 * Traces the max values of each run of non-gap buckets. start remembers the run's first
	 * triple, and i - 3 is the last triple before the gap or the end of the array.
	 */
	protected void validateAreaPaths(Path fillPath, Path linePath, ValueCategoryFrame frame) {
		fillPath.rewind();
		linePath.rewind();
		boolean gap = true;
		int end = frame.buckets.length;
		float zero = zero();
		int start = 0;
		int i;
		for (i = 0; i < end; i += 3) {
			if (gap) {
				if (!Float.isNaN(frame.buckets[1 + i])) {
					fillPath.moveTo(frame.buckets[0 + i], zero);
					fillPath.lineTo(frame.buckets[0 + i], frame.buckets[2 + i]);
					linePath.moveTo(frame.buckets[0 + i], frame.buckets[2 + i]);
					start = i;
					gap = false;
				}
			} else {
				if (Float.isNaN(frame.buckets[1 + i])) {
					closeArea(fillPath, linePath, frame, zero, start, i - 3);
					gap = true;
				} else {
					fillPath.lineTo(frame.buckets[0 + i], frame.buckets[2 + i]);
					linePath.lineTo(frame.buckets[0 + i], frame.buckets[2 + i]);
				}
			}
		}
		if (!gap)
			closeArea(fillPath, linePath, frame, zero, start, i - 3);
		this.pathsValid = true;
	}

	/**
	 * Drops the fill to the baseline under the last and first buckets and back up, closing one
	 * shape per run. For chunky frames, the line then returns right to left along the min values,
	 * outlining the min/max band.
	 */
	private void closeArea(Path fillPath, Path linePath, ValueCategoryFrame frame, 
			float zero, int start, int end) {
		fillPath.lineTo(frame.buckets[0 + end], zero);
		fillPath.lineTo(frame.buckets[0 + start], zero);
		fillPath.lineTo(frame.buckets[0 + start], frame.buckets[2 + start]);
		fillPath.close();
	
		if (frame.bucketsChunky) {
			for (int i = end; i >= start; i -= 3) {
				linePath.lineTo(frame.buckets[0 + i], frame.buckets[1 + i]);
			}
			linePath.lineTo(frame.buckets[0 + start], frame.buckets[2 + start]);
			linePath.close();
		}
	}

	/**
	 * Same centred steps as the step area but without fill. A gap simply stops the run, and the
	 * next run starts a new subpath with moveTo.
	 */
	protected void validateStepLinePaths(Path fillPath, Path linePath, ValueCategoryFrame frame) {
		if (frame.bucketsChunky) {
			validateAreaPaths(fillPath, linePath, frame);
		} else {
			fillPath.rewind();
			linePath.rewind();
			boolean gap = true;
			int end = frame.buckets.length;
			float width = frame.buckets.length > 3 ? frame.buckets[3] - frame.buckets[0] :
				frame.bucketSize * getCategoryAxis().categorySize(dataChart().getWindow(), dataChart().plotAreaRect());
			float x0 = Float.NaN, x1 = Float.NaN;
			for (int i = 0; i < end; i += 3) {
				if (gap) {
					if (!Float.isNaN(frame.buckets[1 + i])) {
						gap = false;
						float x = frame.buckets[0 + i];
						x0 = x - 0.5f * width;
						x1 = x + 0.5f * width;
						linePath.moveTo(x0, frame.buckets[2 + i]);
						linePath.lineTo(x1, frame.buckets[2 + i]);
					}
				} else {
					if (Float.isNaN(frame.buckets[1 + i])) {
						gap = true;
					} else {
						float x = frame.buckets[0 + i];
						x1 = x + 0.5f * width;
						linePath.lineTo(x - 0.5f * width, frame.buckets[2 + i]);
						linePath.lineTo(x1, frame.buckets[2 + i]);
					}
				}
			}
			this.pathsValid = true;
		}
	}

	/**
	 * Connects the max values of each run. For chunky frames, each run is closed into a band
	 * through its min values, both at a gap and at the end.
	 */
	protected void validateLinePaths(Path fillPath, Path linePath, ValueCategoryFrame frame) {
		fillPath.rewind();
		linePath.rewind();
		boolean gap = true;
		int end = frame.buckets.length;
		int start = 0;
		int i;
		for (i = 0; i < end; i += 3) {
			if (gap) {
				if (!Float.isNaN(frame.buckets[1 + i])) {
					linePath.moveTo(frame.buckets[0 + i], frame.buckets[2 + i]);
					start = i;
					gap = false;
				}
			} else {
				if (Float.isNaN(frame.buckets[1 + i])) {
					if (frame.bucketsChunky) {
						closeLine(fillPath, linePath, frame, start, i - 3);
					}
					gap = true;
				} else {
					fillPath.lineTo(frame.buckets[0 + i], frame.buckets[2 + i]);
					linePath.lineTo(frame.buckets[0 + i], frame.buckets[2 + i]);
				}
			}
		}
		if (!gap) {
			closeLine(fillPath, linePath, frame, start, i - 3);
		}
	}

	/**
	 * Does nothing for non-chunky frames, leaving the run as an open polyline.
	 */
	private void closeLine(Path fillPath, Path linePath, ValueCategoryFrame frame, int start, int end) {
		if (frame.bucketsChunky) {
			for (int i = end; i >= start; i -= 3) {
				linePath.lineTo(frame.buckets[0 + i], frame.buckets[1 + i]);
			}
			linePath.lineTo(frame.buckets[0 + start], frame.buckets[2 + start]);
			linePath.close();
		}
	}

    protected void validateTrendlinePath(Path trendlinePath, ValueCategoryFrame frame) {
        /* build path */
        trendlinePath.rewind();
        // Needs at least two x/y pairs to make a segment; a single pair or an empty array leaves
        // the path empty.
        if (frame.trendlineBuckets.length > 2) {
            trendlinePath.moveTo(frame.trendlineBuckets[0], frame.trendlineBuckets[1]);
            for (int i = 2; i < frame.trendlineBuckets.length; i += 2)
                trendlinePath.lineTo(frame.trendlineBuckets[0 + i], frame.trendlineBuckets[1 + i]);
        }
    }

	/**
	 * Computes the zero in scaled coordinates.
	 * The value is from the valueAxis and clamped to be within the viewport.
	 */
	protected float zero() {
		Axis valueAxis = this.getValueAxis();
		RectF windowRect = this.dataChart().getWindow();
		RectF viewportRect = this.dataChart().plotAreaRect();
        float ret = valueAxis.scaledPosition(0, windowRect, viewportRect);
        // For example, when zero lies below the visible value range, its scaled position falls
        // outside the plot and is clamped to the viewport edge, so fills stop at the plot border.
        return MathUtil.clamp(ret, viewportRect.top, viewportRect.bottom);
	}
}
