package com.norvania.data;

import com.norvania.math.LinearRegression;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains a column of float values taken from a UniformDataSource.
 */
public class FloatColumn extends DataColumn<Float>
{
    public FloatColumn(UniformDataSource uniformDataSource, String propertyName)
    {
        super(uniformDataSource, propertyName);
    }

    /** @copydoc DataColumn::reset() */
    @Override
    public void reset()
    {
        // Once reset, the column holds its own copy. insert() and update() then read new values
        // from the source.
        localValues = true;

        // Allocate space for the column
        if (values == null)
        {
            values = new DataArray<Float>();
        }

        // Resize the data collection to match the UniformDataSource
        int count = uniformDataSource.size();
        // The column is trimmed from the end first, so the set loop only touches existing slots.
        // With 5 cached and 3 in the source, 2 are removed, 3 are overwritten and 0 are appended.
        // With 2 cached and 5 in the source, 2 are overwritten and 3 are appended.
        while (count < size())
        {
            values.remove(size() - 1);
        }
        values.ensureCapacity(count);

        // Populate the data column with values from the UniformDataSource
        for (int i = 0; i < Math.min(size(), count); i++)
        {
            values.set(i, convert(uniformDataSource.get(i)));
        }
        for (int i = Math.min(size(), count); i < count; i++)
        {
            values.add(convert(uniformDataSource.get(i)));
        }
        values.trimToSize();

        // Statistics must be recalculated
        numberCount = -1;
        minimum = Float.NaN;
        maximum = Float.NaN;
        sum = Float.NaN;

        // Linear regressions must be recalculated
        linearFit = null;
        quadraticFit = null;
        cubicFit = null;
        quarticFit = null;
        quinticFit = null;
        logarithmicFit = null;
        exponentialFit = null;
        powerLawFit = null;
    }

    /** @copydoc DataColumn::insert(int, int) */
    @Override
    public void insert(int startIndex, int numberAffected)
    {
        // Get values from UniformDataSource, if required
        if (localValues)
        {
            // Statistics not yet counted are counted over the values already held, so the new
            // ones fold into the whole column's rather than start it afresh.
            numberCount(); minimum(); maximum(); sum();

            List<Float> newValues = new ArrayList<Float>(numberAffected);
            for (int i = 0; i < numberAffected; i++)
            {
                float value = convert(uniformDataSource.get(startIndex + i));
                // NaN marks a non-numeric entry. It is stored but kept out of the count, extremes
                // and sum.
                if (!Float.isNaN(value))
                {
                    numberCount++;
                    // Math.min, Math.max and + return NaN when either input is NaN. A NaN running
                    // value is therefore replaced by the first number rather than combined with
                    // it.
                    minimum = !Float.isNaN(minimum) ? Math.min(minimum, value) : value;
                    maximum = !Float.isNaN(maximum) ? Math.max(maximum, value) : value;
                    sum = !Float.isNaN(sum) ? sum + value : value;
                }
                newValues.add(value);
            }

            values.addAll(startIndex, newValues);
        }
        else
        {
            // Without a local copy the entries are already in place. Only the statistics are
            // folded in; one not yet counted stays so, to be counted over the whole column.
            for (int i = 0; i < numberAffected; i++)
            {
                float value = values.get(startIndex + i);
                if (!Float.isNaN(value))
                {
                    if (numberCount >= 0)
                        numberCount++;
                    minimum = Math.min(minimum, value);
                    maximum = Math.max(maximum, value);
                    sum += value;
                }
            }
        }

        // Linear regressions must be recalculated
        linearFit = null;
        quadraticFit = null;
        cubicFit = null;
        quarticFit = null;
        quinticFit = null;
        logarithmicFit = null;
        exponentialFit = null;
        powerLawFit = null;
    }

    /** @copydoc DataColumn::remove(int, int) */
    @Override
    public void remove(int startIndex, int numberAffected)
    {
        // If this FloatColumn contains it's own data...
        if (localValues)
        {
            // Remove affected values
            for (int i = 0; i < numberAffected; i++)
            {
                // Entries are read before removeRange so the statistics can be adjusted from the
                // removed values. If a removed value equals an extreme, that extreme is set to NaN
                // and rescanned on demand. For example, with 1, 4, 9, removing 9 makes maximum()
                // rescan and return 4.
                float value = values.get(startIndex + i);
                if (!Float.isNaN(value))
                {
                    numberCount--;
                    if (value == minimum)
                        minimum = Float.NaN;
                    if (value == maximum)
                        maximum = Float.NaN;
                    if (!Float.isNaN(sum))
                        sum -= value;
                }
            }

            values.removeRange(startIndex, startIndex + numberAffected);
        }
        else
        {
            // Statistics must be recalculated
            numberCount = -1;
            minimum = Float.NaN;
            maximum = Float.NaN;
            sum = Float.NaN;
        }

        // If the list becomes empty, reset the statistics
        if (values.size() == 0)
        {
            minimum = Float.NaN;
            maximum = Float.NaN;
        }

        // Linear regressions must be recalculated
        linearFit = null;
        quadraticFit = null;
        cubicFit = null;
        quarticFit = null;
        quinticFit = null;
        logarithmicFit = null;
        exponentialFit = null;
        powerLawFit = null;
    }

    /** @copydoc DataColumn::update(int, int) */
    @Override
    public void update(int startIndex, int numberAffected)
    {
        // The infinities make the first numeric value win. If every value is NaN, the infinities
        // leave the comparisons below false.
        float minimumOldValue = Float.POSITIVE_INFINITY;
        float maximumOldValue = Float.NEGATIVE_INFINITY;
        float minimumNewValue = Float.POSITIVE_INFINITY;
        float maximumNewValue = Float.NEGATIVE_INFINITY;
        float balance = 0.0f;
        // The count must be known before it is adjusted.
        numberCount();

        // If this FloatColumn contains it's own data...
        if (localValues)
        {
            for (int i = 0; i < numberAffected; i++)
            {
                float oldValue = values.get(startIndex + i);
                float value = convert(uniformDataSource.get(startIndex + i));

                // Record the statistics of the old value
                if (!Float.isNaN(oldValue))
                {
                    numberCount--;
                    minimumOldValue = Math.min(minimumOldValue, oldValue);
                    maximumOldValue = Math.max(maximumOldValue, oldValue);
                    balance -= oldValue;
                }

                // Update the column with the new value
                values.set(startIndex + i, value);

                // Record the statistics of the new value
                if (!Float.isNaN(value))
                {
                    numberCount++;
                    minimumNewValue = Math.min(minimumNewValue, value);
                    maximumNewValue = Math.max(maximumNewValue, value);
                    balance += value;
                }
            }

            // Statistics must be recalculated
            if (minimumNewValue < minimum)
                minimum = minimumNewValue;
            else if (minimum == minimumOldValue)
                minimum = Float.NaN;
            if (maximumNewValue > maximum)
                maximum = maximumNewValue;
            else if (maximum == maximumOldValue)
                maximum = Float.NaN;
            if (!Float.isNaN(sum))
                sum += balance;
        }
        else
        {
            // Statistics must be recalculated
            numberCount = -1;
            minimum = Float.NaN;
            maximum = Float.NaN;
            sum = Float.NaN;
        }

        // Linear regressions must be recalculated
        linearFit = null;
        quadraticFit = null;
        cubicFit = null;
        quarticFit = null;
        quinticFit = null;
        logarithmicFit = null;
        exponentialFit = null;
        powerLawFit = null;
    }

    /** Converts the provided object into a float value based on the associated property*/
    private float convert(Object item)
    {
        // Retrieve the specified property value from the source
        item = property.get(item);

        // Convert and return the value, or flag as an invalid number
        if (item != null && item instanceof Float)
            return (Float)item;
        else
            return Float.NaN;
    }
    
    /** This boolean value indicates if the FloatColumn contains it's own data  */
    private boolean localValues = false;

    /** This method counts the number of stored values on first call */
    public int numberCount()
    {
        // If the number has not been determined, calculate it now...
        if (numberCount < 0)
        {
            numberCount = 0;
            for (int i = 0; i < values.size(); i++)
                if (!Float.isNaN(values.get(i)))
                    numberCount++;
        }
        return numberCount;
    }
    /** Counts the number of numeric values in the column */
    private int numberCount = -1;

    /** This method determines the minimum column value on first call */
    public float minimum()
    {
        // If the minimum has not been determined, search through all values in the column...
        if (Float.isNaN(minimum) && numberCount() > 0)
        {
            minimum = Float.POSITIVE_INFINITY;
            int size = size();
            for (int i = 0; i < size; i++)
            {
                float value = values.get(i);
                if (!Float.isNaN(value))
                    minimum = Math.min(minimum, value);
            }
        }
        return minimum;
    }
    /** Determines the minimum value contained in the column */
    private float minimum = Float.NaN;

    /** This method determines the maximum column value on first call */
    public float maximum()
    {
        // If the maximum has not been determined, search through all values in the column...
        if (Float.isNaN(maximum) && numberCount() > 0)
        {
            maximum = Float.NEGATIVE_INFINITY;
            int size = size();
            for (int i = 0; i < size; i++)
            {
                Float value = values.get(i);
                if (!Float.isNaN(value))
                    maximum = Math.max(maximum, value);
            }
        }
        return maximum;
    }
    /** Determines the maximum value contained in the column */
    private float maximum = Float.NaN;

    /** This method determines the sum of the column on first call */
    public float sum()
    {
        // If the sum has not been determined, search through all values in the column...
        if (Float.isNaN(sum) && numberCount() > 0)
        {
            // The sum is accumulated in float, so long columns lose low-order precision.
            sum = 0;
            int size = size();
            for (int i = 0; i < size; i++)
            {
                float value = values.get(i);
                if (!Float.isNaN(value))
                    sum += value;
            }
        }
        return sum;
    }
    /** Determines the sum of values contained in the column */
    private float sum = Float.NaN;

    /** This method determines the linear fit of data on first call */
    public double[] linearFit()
    {
        // The second argument tells the regression whether every entry is numeric (no NaN). The
        // result is cached until the next reset(), insert(), remove() or update().
        if (linearFit == null)
        {
            linearFit = LinearRegression.linearFit(values, size() == numberCount());
        }
        return linearFit;
    }
    /** Determines the linear fit of data contained in the column */
    private double[] linearFit = null;

    /** This method determines the quadratic fit of the data on first call */
    public double[] quadraticFit()
    {
        if (quadraticFit == null)
        {
            quadraticFit = LinearRegression.quadraticFit(values, size() == numberCount());
        }
        return quadraticFit;
    }
    /** Determines the quadratic fit of data contained in the column */
    private double[] quadraticFit = null;

    /** This method determines the cubic fit of the data on first call */
    public double[] cubicFit()
    {
        if (cubicFit == null)
        {
            cubicFit = LinearRegression.cubicFit(values, size() == numberCount());
        }
        return cubicFit;
    }
    /** Determines the cubic fit of data contained in the column */
    private double[] cubicFit = null;

    /** This method determines the quartic fit of the data on first call */
    public double[] quarticFit()
    {
        if (quarticFit == null)
        {
            quarticFit = LinearRegression.quarticFit(values, size() == numberCount());
        }
        return quarticFit;
    }
    /** Determines the quartic fit of data contained in the column*/
    private double[] quarticFit = null;

    /** This method determines the quintic fit of the data on first call */
    public double[] quinticFit()
    {
        if (quinticFit == null)
        {
            quinticFit = LinearRegression.quinticFit(values, size() == numberCount());
        }
        return quinticFit;
    }
    /** Determines the quintic fit of data contained in the column*/
    private double[] quinticFit = null;

    /** This method determines the logarithmic fit of the data on first call */
    public double[] logarithmicFit()
    {
        if (logarithmicFit == null)
        {
            logarithmicFit = LinearRegression.logarithmicFit(values, size() == numberCount());
        }
        return logarithmicFit;
    }
    /** Determines the logarithmic fit of data contained in the column */
    private double[] logarithmicFit = null;

    /** This method determines the exponential fit of the data on first call */
    public double[] exponentialFit()
    {
        if (exponentialFit == null)
        {
            exponentialFit = LinearRegression.exponentialFit(values, size() == numberCount());
        }
        return exponentialFit;
    }
    /** Determines the exponential fit of data contained in the column */
    private double[] exponentialFit = null;

    /** This method determines the power law fit of the data on first call */
    public double[] powerLawFit()
    {
        if (powerLawFit == null)
        {
            powerLawFit = LinearRegression.powerLawFit(values, size() == numberCount());
        }
        return powerLawFit;
    }
    /** Determines the power law fit of data contained in the column */
    private double[] powerLawFit = null;
}
