package com.norvania.math;

import java.util.Iterator;

/**
 * Static class for regression fittings that operate on a given dataset.
 */
public class LinearRegression
{

	/**
	 * Gives the line best-fit to the given points.
	 *
	 * @param x an Iterable of x-coordinates
     * @param y an Iterable of y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return the array of linear coeff's, null if none can be found given input
     *
	 * <p>
	 * The linear best-fit coefficients A and B for f(x) = A + B * x
     * returned as a two-element array.
     * <p>
     * Returns null if less than two of the input y's are not Float.NaN.
	 */
	public static double[] linearFit( Iterable<Float> x, Iterable<Float> y,
                                  boolean noNanners )
	{
		// s0..s3 are the sums of y, x², x and x·y over kept pairs, fed to the closed-form
		// least-squares line. For (1, 1), (2, 3), (3, 5): N = 3, sums 9, 14, 6, 22, denominator 42
		// - 36 = 6, so A = -1 and B = 2.
		double s0 = 0.0;
		double s1 = 0.0;
		double s2 = 0.0;
		double s3 = 0.0;
        int N = 0;

        Iterator<Float> ix = x.iterator();
        Iterator<Float> iy = y.iterator();
        // Pairs are taken in step and stop at the shorter Iterable. A pair is dropped if either
        // value is NaN.
        while( ix.hasNext() && iy.hasNext() )
		{
            float xi = ix.next();
			float yi = iy.next();
            if ( Float.isNaN(xi) || Double.isNaN(yi) )
                continue;


        	s0 += yi;
			s1 += xi * xi;
			s2 += xi;
			s3 += xi * yi;
            N += 1;
		}

        // N counts only kept points, and fewer than two gives null. A zero denominator is not
        // caught here; double division then yields NaN or infinity.
        if ( N < 2 )
            return null;

        final double A = ( s0 * s1 - s2 * s3) / (N * s1 - s2 * s2);
		final double B = ( N * s3 - s2 * s0) / (N * s1 - s2 * s2);

		return new double[]{ A, B };
	}


	/**
	 * Gives the line best-fit to the given points, with default x-values.
	 *
     * @param y an Iterable of y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return the array of linear coeff's, null if none can be found given input
     *
	 * <p>
	 * The linear best-fit coefficients A and B for f(x) = A + B * x
     * returned as a two-element array.
     * <p>
     * Returns null if less than two of the input y's are not Float.NaN.
     * <p>
     * This is like {@link #linearFit(Iterable, Iterable, boolean)}, except
     * that the x-values are not provided, but assumed to be 1.0-based
     * consecutive integers.
	 */
	public static double[] linearFit( Iterable<Float> y, boolean noNanners )
	{
		double s0 = 0.0;
		double s1 = 0.0;
		double s2 = 0.0;
		double s3 = 0.0;
        int N = 0;

        // x is 1, 2, 3, ... by position. With noNanners true no NaN test is made, so one NaN y
        // makes both coefficients NaN.
        if ( noNanners )
        {
            float xi = 1.0f;
            for (float yi : y)
            {
                s0 += yi;
                s1 += xi * xi;
                s2 += xi;
                s3 += xi * yi;
                N += 1;
                xi += 1.0f;
            }
        }
        else
        {
            float xi = 1.0f;
            for ( float yi : y )
            {
                if ( !Float.isNaN(yi) )
                {
                    s0 += yi;
                    s1 += xi * xi;
                    s2 += xi;
                    s3 += xi * yi;
                    N += 1;
                }
                // x advances even past a skipped NaN so the remaining y's keep their positions.
                xi += 1.0f;
            }
        }

        if ( N < 2 )
            return null;

        final double A = ( s0 * s1 - s2 * s3) / (N * s1 - s2 * s2);
		final double B = ( N * s3 - s2 * s0) / (N * s1 - s2 * s2);

		return new double[]{ A, B };
	}


    /**
     * Compute the value of the linear function given coefficients.
     * @param a the array of linear coeff's
     * @param x the x-coordinate
     * @return the y-coordinate
     */
    public static double linearEvaluate( double[] a, float x )
    {
        // a needs at least two elements, constant first. Later elements are ignored.
        return a[0] + a[1] * x;
    }


	/**
	 * Gives the logarithmic best-fit in the form <i>y = A + B ln(x)</i>.
	 *
	 * @param x an Iterable of x-coordinates
     * @param y an Iterable of y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coeff's, null if none can be found given input
     *
	 * <p>
	 * The best-fit coefficients A and B for for y = A + B * ln(x) are the first
     * and second array elements.
     *
	 */
	public static double[] logarithmicFit( Iterable<Float> x, Iterable<Float> y,
                                       boolean noNanners )
	{
		// Regresses y on ln x. s0..s3 are the sums of y ln x, y, ln x and (ln x)². B is the slope,
		// and A = (sum y - B * sum ln x) / N.
		double s0 = 0.0;
		double s1 = 0.0;
		double s2 = 0.0;
		double s3 = 0.0;
        int N = 0;

        Iterator<Float> ix = x.iterator();
        Iterator<Float> iy = y.iterator();
        while( ix.hasNext() && iy.hasNext() )
		{
            float xi = ix.next();
			float yi = iy.next();
            // x <= 0 has no real logarithm, so such pairs are dropped along with NaN ones.
            if ( Float.isNaN(xi) || Float.isNaN(yi) || xi <= 0.0 )
                continue;

			double lnxi = Math.log(xi);
			s0 += yi * lnxi;
			s1 += yi;
			s2 += lnxi;
			s3 += lnxi * lnxi;
            N++;
		}

        if ( N < 2 )
            return null;

        final double B = ( N * s0 - s1 * s2) / ( N * s3 - s2 * s2);
		final double A = ( s1 - B * s2 ) / N;

		return new double[]{ A, B };
	}


	/**
	 * Gives the logarithmic best-fit to the given y-points,
     * with default x-values starting at x = 1.
	 *
	 * @param y an Iterable of y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coeff's, null if none can be found given input
     *
	 * <p>
	 * The best-fit coefficients A and B for for y = A + B * ln(x) are the first
     * and second array elements.
	 */
	public static double[] logarithmicFit( Iterable<Float> y, boolean noNanners )
	{
		double s0 = 0.0;
		double s1 = 0.0;
		double s2 = 0.0;
		double s3 = 0.0;
        int N = 0;

        if ( noNanners )
        {
            // x starts at 1, where ln x = 0, so the first point adds only to s1 and N. With
            // noNanners true a NaN y is not tested and reaches both coefficients.
            float xi = 1.0f;
            for ( float yi : y )
            {
                double lnxi = Math.log(xi);
                s0 += yi * lnxi;
                s1 += yi;
                s2 += lnxi;
                s3 += lnxi * lnxi;

                N++;
                xi += 1.0f;
            }
        }
        else
        {
            float xi = 1.0f;
            for ( float yi : y )
            {
                if ( !Float.isNaN(yi) )
                {
                    double lnxi = Math.log(xi);
                    s0 += yi * lnxi;
                    s1 += yi;
                    s2 += lnxi;
                    s3 += lnxi * lnxi;

                    N++;
                }
                xi += 1.0f;
            }
        }

        if ( N < 2 )
            return null;

        final double B = ( N * s0 - s1 * s2) / ( N * s3 - s2 * s2);
		final double A = ( s1 - B * s2 ) / N;

		return new double[]{ A, B };
	}


    /**
     * Compute the value of the logarithmic function given coefficients.
     * @param a the array of logarithmic coeff's
     * @param x the x-coordinate
     * @return the y-coordinate
     *
     * <p>
     * The best-fit coefficients A and B for for y = A + B * ln(x)
     * are given in the array <i>a</i>, with A in the first element, and
     * B the second.
     * Their order must be retained when giving them to this function.
     */
    public static double logarithmicEvaluate( double[] a, double x )
    {
        // Math.log gives -Infinity at x = 0 and NaN for x < 0, so the result is then infinite or
        // NaN.
        return a[0] + a[1] * Math.log(x);
    }


	/**
	 * Gives the exponential best-fit in the form <i>y = A exp(B x)</i>.
	 *
	 * @param x an Iterable of x-coordinates
     * @param y an Iterable of y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coeff's, null if none can be found given input
     *
	 * <p>
	 * The best-fit coefficients A and B for for y = A * exp( B * x )
     * are the first and second array elements.
     *
	 */
	public static double[] exponentialFit( Iterable<Float> x, Iterable<Float> y,
                                           boolean noNanners )
	{
		// Fits ln y = ln A + B x by least squares, with each point weighted by its y, so larger y
		// count for more than in a plain fit of ln y. s0..s4 are the sums of x²y, y ln y, x y, x y
		// ln y and y.
		double s0 = 0.0;
		double s1 = 0.0;
		double s2 = 0.0;
		double s3 = 0.0;
		double s4 = 0.0;
        int N = 0;

        Iterator<Float> ix = x.iterator();
        Iterator<Float> iy = y.iterator();
        while( ix.hasNext() && iy.hasNext() )
		{
            float xi = ix.next();
			float yi = iy.next();
            // Only y > 0 has a real logarithm. x may take any value.
            if ( Float.isNaN(xi) || Float.isNaN(yi) || yi <= 0.0 )
                continue;

			double lnyi = Math.log(yi);
			s0 += xi * xi * yi;
			s1 += yi * lnyi;
			s2 += xi * yi;
			s3 += xi * yi * lnyi;
			s4 += yi;
            N++;
		}

        if ( N < 2 )
            return null;

        // a is ln A. For points (0, 1) and (1, e): s4 = 1 + e, s0 = s1 = s2 = s3 = e, and the
        // denominator is e. So a = 0 and B = 1, giving y = exp(x).
        final double a = (s0 * s1 - s2 * s3) / (s4 * s0 - s2 * s2);
		final double B = (s4 * s3 - s2 * s1) / (s4 * s0 - s2 * s2);
		final double A = Math.exp(a);

		return new double[]{ A, B };
	}


	/**
	 * Gives the exponential best-fit to given y values, with default x.
	 *
     * @param y an Iterable of y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coeff's, null if none can be found given input
     *
	 * <p>
	 * The best-fit coefficients A and B for for y = A * exp( B * x )
     * are the first and second array elements.
	 */
	public static double[] exponentialFit( Iterable<Float> y, boolean noNanners )
	{
		double s0 = 0.0;
		double s1 = 0.0;
		double s2 = 0.0;
		double s3 = 0.0;
		double s4 = 0.0;
        int N = 0;

        // Both branches drop NaN and y <= 0; noNanners only changes how the test is written. x
        // advances past dropped values so the kept y keep their positions.
        if ( noNanners )
        {
            float xi = 1.0f;
            for ( float yi : y )
            {
                // also skips NaN, which fails the comparison
                if ( !(yi > 0.0) )
                {
                    xi += 1.0f;
                    continue;
                }
                double lnyi = Math.log(yi);
                s0 += xi * xi * yi;
                s1 += yi * lnyi;
                s2 += xi * yi;
                s3 += xi * yi * lnyi;
                s4 += yi;

                N++;
                xi += 1.0f;
            }
        }
        else
        {
            float xi = 1.0f;
            for ( float yi : y )
            {
                if ( !Float.isNaN(yi) && yi > 0.0 )
                {
                    double lnyi = Math.log(yi);
                    s0 += xi * xi * yi;
                    s1 += yi * lnyi;
                    s2 += xi * yi;
                    s3 += xi * yi * lnyi;
                    s4 += yi;

                    N++;
                }
                xi += 1.0f;
            }
        }

        if ( N < 2 )
            return null;

        final double a = (s0 * s1 - s2 * s3) / (s4 * s0 - s2 * s2);
		final double B = (s4 * s3 - s2 * s1) / (s4 * s0 - s2 * s2);
		final double A = Math.exp(a);

		return new double[]{ A, B };
	}


    /**
     * Compute the value of the exponential function given coefficients.
     * @param a the array of exponential coeff's
     * @param x the x-coordinate
     * @return the y-coordinate
     *
     * <p>
     * The best-fit coefficients A and B for for y = A * exp( B * x )
     * are the first and second array elements in the array <i>a</i>.
     * Their order must be retained when giving them to this function.
     */
    public static double exponentialEvaluate( double[] a, float x)
    {
        // a[0] is the multiplier A itself, not ln A.
        return a[0] * Math.exp(a[1] * x);
    }


	/**
	 * Gives the power-law best-fit in the form <i>y = A x^B</i>.
	 *
	 * @param x an Iterable of x-coordinates
     * @param y an Iterable of y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coeff's, null if none can be found given input
     *
	 * <p>
	 * The best-fit coefficients A and B for for y = A * x^B are the
     * first and second array elements.
     *
	 */
	public static double[] powerLawFit( Iterable<Float> x, Iterable<Float> y,
                                        boolean noNanners )
	{
		// Regresses ln y on ln x. s0..s3 are the sums of ln x ln y, ln x, ln y and (ln x)², and A
		// is exp of the intercept. For (1, 3) and (2, 12): B = 2 and A = 3, so y = 3x².
		double s0 = 0.0;
		double s1 = 0.0;
		double s2 = 0.0;
		double s3 = 0.0;
        int N = 0;

        Iterator<Float> ix = x.iterator();
        Iterator<Float> iy = y.iterator();
        while( ix.hasNext() && iy.hasNext() )
		{
            float xi = ix.next();
			float yi = iy.next();
            // Both logarithms need positive values, so pairs with x or y <= 0 are dropped.
            if ( Double.isNaN(xi) || Double.isNaN(yi) || xi <= 0.0 || yi <= 0.0 )
                continue;

			double lnxi = Math.log(xi);
			double lnyi = Math.log(yi);
			s0 += lnxi * lnyi;
			s1 += lnxi;
			s2 += lnyi;
			s3 += lnxi * lnxi;
            N++;
		}

        if ( N < 2 )
            return null;

        final double B = ( N * s0 - s1 * s2) / ( N * s3 - s1 * s1);
		final double A = Math.exp(( s2 - B * s1) / N );

		return new double[]{ A, B };
	}


	/**
	 * Gives the power-law best-fit to given y-values, with default x values.
	 *
	 * @param y an Iterable of y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coeff's, null if none can be found given input
     *
	 * <p>
	 * The best-fit coefficients A and B for for y = A * x^B are the
     * first and second array elements.
	 */
	public static double[] powerLawFit( Iterable<Float> y, boolean noNanners )
	{
		double s0 = 0.0;
		double s1 = 0.0;
		double s2 = 0.0;
		double s3 = 0.0;
        int N = 0;

        // As in the exponential fit, both branches drop NaN and y <= 0, and x still advances past
        // dropped values.
        if ( noNanners )
        {
            float xi = 1.0f;
            for ( float yi : y )
            {
                // also skips NaN, which fails the comparison
                if ( !(yi > 0.0f) )
                {
                    xi += 1.0f;
                    continue;
                }

                double lnxi = Math.log(xi);
                double lnyi = Math.log(yi);
                s0 += lnxi * lnyi;
                s1 += lnxi;
                s2 += lnyi;
                s3 += lnxi * lnxi;
                N++;
                xi += 1.0f;
            }
        }
        else
        {
            float xi = 1.0f;
            for ( float yi : y )
            {
                if ( !Float.isNaN(yi) && yi > 0.0 )
                {
                    double lnxi = Math.log(xi);
                    double lnyi = Math.log(yi);
                    s0 += lnxi * lnyi;
                    s1 += lnxi;
                    s2 += lnyi;
                    s3 += lnxi * lnxi;
                    N++;
                }
                xi += 1.0f;
            }
        }

        if ( N < 2 )
            return null;

        final double B = ( N * s0 - s1 * s2) / ( N * s3 - s1 * s1);
		final double A = Math.exp(( s2 - B * s1) / N );

		return new double[]{ A, B };
	}


    /**
     * Compute the value of the power-law function given coefficients.
     * @param a the array of power-law coeff's
     * @param x the x-coordinate
     * @return the y-coordinate
     *
     * <p>
     * The best-fit coefficients A and B for for y = A * x^B
     * are given in the array<i>a</i>, in which A is the first element and
     * B the second.
     * Their order must be retained when giving them to this function.
     */
    public static double powerLawEvaluate( double[] a, float x )
    {
        // Math.pow gives NaN for negative x with a non-integer exponent.
        return a[0] * Math.pow(x, a[1]);
    }


	/**
	 * Gives the quadratic best-fit of the form <i>y = A + B x + C x^2 </i>.
	 *
	 * @param x the x-coordinates
     * @param y the y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coefficients [A, B, C] if found, otherwise null;
     *
	 * <p>
	 * The best-fit coefficients A, B and C are the
     * three array elements.
	 */
	public static double[] quadraticFit( Iterable<Float> x, Iterable<Float> y,
                                         boolean noNanners )
	{
        return polynomialFit(2, x, y, noNanners);
	}


	/**
	 * Gives the quadratic best-fit of given y-values, with default x values.
	 *
     * @param y the y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coefficients [A, B, C] if found, otherwise null;
     *
	 * <p>
	 * The best-fit coefficients A, B and C of <i>y = A + B x + C x^2 </i> are the
     * three array elements.
	 */
	public static double[] quadraticFit( Iterable<Float> y, boolean noNanners)
	{
        return polynomialFit(2, y, noNanners);
	}


    /**
     * Compute the value of a quadratic function given coefficients.
     * @param a the array of quadratic coefficients
     * @param x the x-coordinate
     * @return the y-coordinate
     *
     * <p>
     * The best-fit coefficients A, B and C for for
     * <i>y = A + B x + C x^2</i>
     * are given in the array <i>a</i>, in which A is the first element,
     * B the second and C the third.
     * Their order must be retained when giving them to this function.
     */
    public static double quadraticEvaluate( double[] a, float x )
    {
        // Defers to polynomialEvaluate, which uses every element of a whatever its length.
        return polynomialEvaluate(a, x);
    }


	/**
	 * Gives the cubic best-fit of the form
     * <i>y = A + B x + C x^2 + D x^3</i>.
	 *
	 * @param x the x-coordinates
     * @param y the y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coefficients [A, B, C, D] if found,
     * otherwise null.
     *
	 * <p>
	 * The best-fit coefficients A, B, C and D are the
     * four array elements.
	 */
    public static double[] cubicFit( Iterable<Float> x, Iterable<Float> y,
                                     boolean noNanners )
	{
        // With only two or three kept points this drops to degree 1 or 2, so fewer than four
        // elements may come back.
        return polynomialFit(3, x, y, noNanners);
	}


	/**
	 * Gives the cubic best-fit of the given points, with default x-values.
	 *
     * @param y the y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coefficients [A, B, C, D] if found,
     * otherwise null.
     *
	 * <p>
	 * The best-fit coefficients A, B, C and D for <i>y = A + B x + C x^2 + D x^3 </i>
     *  are the four array elements.
	 */
	public static double[] cubicFit( Iterable<Float> y, boolean noNanners )
	{
        return polynomialFit(3, y, noNanners);
	}


    /**
     * Compute the value of a cubic function given coefficients.
     * @param a the array of cubic coefficients
     * @param x the x-coordinate
     * @return the y-coordinate
     *
     * <p>
     * The best-fit coefficients A, B, C and D for for
     * <i>y = A + B x + C x^2 + D x^3</i>
     * are given in the array <i>a</i>, in which A is the first element,
     * B the second, C the third, and D the fourth.
     * Their order must be retained when giving them to this function.
     */
    public static double cubicEvaluate( double[] a, float x )
    {
        return polynomialEvaluate(a, x);
    }


	/**
	 * Gives the quartic best-fit of the form
     * <i>y = A + B x + C x^2 + D x^3 + E x^4</i>.
	 *
	 * @param x the x-coordinates
     * @param y the y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coefficients [A, B, C, D, E] if found, otherwise null;
     *
	 * <p>
	 * The best-fit coefficients A, B, C, D and E are the
     * five array elements.
	 */
    public static double[] quarticFit( Iterable<Float> x, Iterable<Float> y,
                                       boolean noNanners )
	{
        // With two to four kept points the degree drops to one less than that count, so fewer than
        // five elements may come back.
        return polynomialFit(4, x, y, noNanners);
	}


	/**
	 * Gives the quartic best-fit of the given points, with default x-values.
	 *
     * @param y the y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coefficients [A, B, C, D, E] if found,
     * otherwise null.
     *
	 * <p>
	 * The best-fit coefficients A, B, C, D and E for
     * <i>y = A + B x + C x^2 + D x^3 + E x^4 </i>
     * are the five array elements.
	 */
	public static double[] quarticFit( Iterable<Float> y, boolean noNanners )
	{
        return polynomialFit(4, y, noNanners);
	}


    /**
     * Compute the value of a quartic function given coefficients.
     * @param a the array of quartic coefficients
     * @param x the x-coordinate
     * @return the y-coordinate
     *
     * <p>
     * The best-fit coefficients A, B, C, D and E for for
     * <i>y = A + B x + C x^2 + D x^3 + E x^4 </i>
     * are given in the array <i>a</i>, in which A is the first element,
     * B the second, C the third, D the fourth and E the fifth.
     * Their order must be retained when giving them to this function.
     */
    public static double quarticEvaluate( double[] a, float x )
    {
        return polynomialEvaluate(a, x);
    }


	/**
	 * Gives the quintic best-fit of the form
     * <i>y = A + B x + C x^2 + D x^3 + E x^4 + F x^5</i>.
	 *
	 * @param x the x-coordinates
     * @param y the y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coefficients [A, B, C, D, E, F] if found,
     * otherwise null;
     *
	 * <p>
	 * The best-fit coefficients A, B, C, D, E and F are the
     * six array elements.
	 */
    public static double[] quinticFit( Iterable<Float> x, Iterable<Float> y,
                                       boolean noNanners )
	{
        // With two to five kept points the degree drops to one less than that count, so fewer than
        // six elements may come back.
        return polynomialFit(5, x, y, noNanners);
	}


	/**
	 * Gives the quintic best-fit of the given points, with default x-values.
	 *
     * @param y the y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of coefficients [A, B, C, D, E, F] if found,
     * otherwise null;
     *
	 * <p>
	 * The best-fit coefficients A, B, C, D, E and F for
     * <i>y = A + B x + C x^2 + D x^3 + E x^4 + F x^5 </i>
     * are the six array elements.
	 */
	public static double[] quinticFit( Iterable<Float> y, boolean noNanners )
	{
        return polynomialFit(5, y, noNanners);
	}


    /**
     * Compute the value of a quintic function given coefficients.
     * @param a the array of quintic coefficients
     * @param x the x-coordinate
     * @return the y-coordinate
     *
     * <p>
     * The best-fit coefficients A, B, C, D, E and F for for
     * <i>y = A + B x + C x^2 + D x^3 + E x^4 + F x^5 </i>
     * are given in the array <i>a</i>, in which A is the first element,
     * B the second, C the third, D the fourth, E the fifth and F the sixth.
     * Their order must be retained when giving them to this function.
     */
    public static double quinticEvaluate( double[] a, float x )
    {
        return polynomialEvaluate(a, x);
    }


	/**
	 * Gives the polynomial best-fit, of arbitrary degree.
     * <br>
     * Degree 2 is quadratic, degree 3 is cubic, degree 4 is quartic,
     * and degree 5 is quintic.
     * <br>
     * This is the generalized function executing the algorithm;
     * more clarity may be provided by the quadratic, cubic,
     * quartic, or quintic variants.
	 *
     * @param degree the degree of the polynomial
	 * @param x the x-coordinates
     * @param y the y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return the array of degree+1 element of coefficients if found,
     * otherwise null;
     *
	 * <p>
	 * The best-fit coefficients to the input.
	 */
	public static double[] polynomialFit( int degree, Iterable<Float> x,
                                          Iterable<Float> y,
                                          boolean noNanners )
	{
        final int k = degree;

        // ps[p] sums x^p over kept points for p = 0..2k, which are all the powers the normal
        // equations need. For k = 2, a point at x = 2 adds 1, 2, 4, 8, 16.
        double[] ps = new double[1 + 2 * k];
        double[][] A = new double[k + 1][k + 1];
        double[] B = new double[k + 1];
        int N = 0;

        Iterator<Float> ix = x.iterator();
        Iterator<Float> iy = y.iterator();
        // x and y are walked twice, here and for B below. So each Iterable must give the same
        // sequence on every iterator() call. Pairing stops at the shorter one.
        while ( ix.hasNext() && iy.hasNext() )
        {
            float xi = ix.next();
            float yi = iy.next();

            double s = 1.0;
            if ( !Float.isNaN(xi) && !Float.isNaN(yi) )
            {
                for ( int p = 0; p < ps.length; p++ )
                {
                    ps[p] += s;
                    s *= xi;
                }
                N++;
            }
        }

        // A degree needs one point more than itself. With no more kept points than the degree, the
        // fit is redone at degree N - 1, so the result has N elements, not degree + 1. Fewer than
        // two points gives null.
        if ( N <= k )
            return N >= 2 ? polynomialFit(N - 1, x, y, noNanners) : null;

        // Normal equations: A[i][j] is the sum of x^(i+j), read straight from ps.
        for ( int i = 0; i <= k; i++ )
        {
            for ( int j = 0; j <= k; j++ )
            {
                A[i][j] = ps[i + j];
            }
        }

        // B[j] sums x^j * y and must skip exactly the pairs the first pass skipped, or A and B
        // would describe different points.
        ix = x.iterator();
        iy = y.iterator();
        while( ix.hasNext() && iy.hasNext() )
        {
            float xi = ix.next();
            float yi = iy.next();
            if ( Float.isNaN(xi) || Float.isNaN(yi) )
                continue;

            for ( int j = 0; j <= k; j++ )
            {
                B[j] += Math.pow(xi, j) * yi;
            }
        }

        // solve overwrites B with the coefficients, lowest power first, which is the order
        // polynomialEvaluate reads.
        return solve(A, B) ? B : null;
	}


	/**
	 * Gives the polynomial best-fit of the given points, with default x-values.
     * <br>
     * Degree 2 is quadratic, degree 3 is cubic, degree 4 is quartic, and
     * degree 5 is quintic.
     * <br>
     * This is the generalized function executing the algorithm;
     * more readability may be obtained with quadratic, cubic, quartic, or
     * quintic instead.
	 *
     * @param degree the degree of the polynomial
     * @param y the y-coordinates
     * @param noNanners if true the y's will not have mixed NaN's
	 * @return returns the array of degree+1 coefficients if found,
     * otherwise null;
	 */
	public static double[] polynomialFit( int degree, Iterable<Float> y,
                                          boolean noNanners )
	{
        final int k = degree;

        double[] ps = new double[1 + 2 * k];
        double[][] A = new double[k + 1][k + 1];
        double[] B = new double[k + 1];
        int N = 0;

        // Default x runs 1, 2, 3, ... by position. With noNanners true every y is counted, so a
        // NaN y turns the sums in B into NaN.
        if ( noNanners )
        {
            float xi = 1.0f;
            for ( float yi : y )
            {
                double s = 1.0;
                for (int p = 0; p < ps.length; p++)
                {
                    ps[p] += s;
                    s *= xi;
                }
                N++;
                xi += 1.0f;
            }
        }
        else
        {
            float xi = 1.0f;
            int n = 0;
            for ( float yi : y )
            {
                double s = 1.0;
                if ( !Float.isNaN(yi))
                {
                    for ( int p = 0; p < ps.length; p++ )
                    {
                        ps[p] += s;
                        s *= xi;
                    }
                    N++;
                }
                // x advances past a NaN y, so each kept y keeps its own position as its x.
                xi += 1.0f;
                n++;
            }
            // When no NaN turned up, the later pass and any retry may take the unchecked path.
            // With no NaN present, both paths give the same sums.
            noNanners = n == N;
        }

        if ( N <= k )
            return N >= 2 ? polynomialFit(N - 1, y, noNanners) : null;

        for ( int i = 0; i <= k; i++ )
        {
            for ( int j = 0; j <= k; j++ )
            {
                A[i][j] = ps[i + j];
            }
        }

        // The second pass restarts x at 1 and must skip the same y's as the first pass.
        if ( noNanners )
        {
            float xi = 1.0f;
            for ( float yi : y )
            {
                for ( int j = 0; j <= k; j++ )
                {
                    B[j] += Math.pow(xi, j) * yi;
                }
                xi += 1.0f;
            }
        }
        else
        {
            float xi = 1.0f;
            for ( float yi : y )
            {
                if ( !Float.isNaN(yi) )
                {
                    for ( int j = 0; j <= k; j++ )
                    {
                        B[j] += Math.pow(xi, j) * yi;
                    }
                }
                xi += 1.0f;
            }
        }

        return solve(A, B) ? B : null;
    }


    /**
     * Computes y, given a polynomial function, given input value x.
     * @param a the array of polynomial coefficients
     * @param x the x-coordinate
     * @return the y-coordinate
     *
     * <p>
     * The array <i>a</i> is the best-fit A, B, C, etc. coefficients
     * returned from one of the algorithms listed above. The order
     * of the coefficients is the same for the results of each algorithm.
     * <p>
     * It is not generally a good idea to extrapolate very far
     * from the range of data, especially for higher degree polynomials,
     * but the input x value is allowed to be outside of a range.
     */
    public static double polynomialEvaluate( double[] a, float x )
    {
        // Sums a[i] * x^i, building the power one step at a time. The degree comes from a.length.
        // For a = {1, 2, 3} and x = 2: 1 + 4 + 12 = 17.
        double y = 0.0;
        double p = 1.0;
        for ( int i = 0; i < a.length; i++ )
        {
            y += a[i] * p;
            p *= x;
        }
        return y;
    }


    /**
     * Solve for x in a * x = b.
     * <p>
     * The parameter a changes, b is the answer.
     */
    private static boolean solve( double[][] a, double[] b )
	{
        // a must be n x n and b of length n. On true, b holds the solution and a the inverse. On
        // false, both hold partial results.
        final int n = a.length;
        int[] col = new int[n];
        int[] row = new int[n];
        int[] piv = new int[n];

        for (int i = 0; i < n; i++)
        {
            piv[i] = 0;
        }

        // Gauss-Jordan elimination with full pivoting. Each pass takes the largest remaining entry
        // among unused rows and columns rather than the next diagonal entry, which keeps round-off
        // lower.
        for (int i = 0; i < n; i++)
        {
            double big = 0.0;
            int irow = 0;
            int icol = 0;
            for (int j = 0; j < n; j++)
            {
                if (piv[j] != 1)
                {
                    for (int k = 0; k < n; k++)
                    {
                        // Because of >= and big starting at zero, an unused column is still chosen
                        // when all its candidates are zero. That zero pivot is caught below and
                        // reported as singular.
                        if ((piv[k] == 0) && Math.abs(a[j][k]) >= big)
                        {
                            big = Math.abs(a[j][k]);
                            irow = j;
                            icol = k;
                        }
                    }
                }
            }

            piv[icol] += 1;
            // Moves the pivot onto the diagonal at (icol, icol). b is swapped with it so each
            // equation keeps its right-hand side.
            if (irow != icol)
            {
                for (int j = 0; j < n; j++)
                {
                    double t = a[irow][j];
                    a[irow][j] = a[icol][j];
                    a[icol][j] = t;
                }
                double t = b[irow];
                b[irow] = b[icol];
                b[icol] = t;
            }

            // Records the interchange so the columns of the inverse can be put back at the end.
            row[i] = irow;
            col[i] = icol;
            // Only an exact zero pivot counts as singular. Both arrays are then left partly
            // reduced.
            if (a[icol][icol] == 0.0)
                return false; // singular

            double pivinv = 1.0 / a[icol][icol];
            // Storing 1.0 here before the row is scaled leaves pivinv in this slot, so a is turned
            // into its own inverse as elimination goes on. Only callers that read a afterwards see
            // this.
            a[icol][icol] = 1.0;

            for (int j = 0; j < n; j++)
                a[icol][j] *= pivinv;

            b[icol] *= pivinv;

            for (int j = 0; j < n; j++)
            {
                if (j != icol)
                {
                    double dum = a[j][icol];
                    // Zeroing before the row update leaves -pivinv * dum here, which is the
                    // matching entry of the inverse, not the zero that plain elimination would
                    // leave.
                    a[j][icol] = 0.0;
                    for (int l = 0; l < n; l++)
                        a[j][l] -= a[icol][l] * dum;

                    b[j] -= b[icol] * dum;
                }
            }
        }

        // Undoes the column interchanges in reverse order. Only a is touched: b already holds the
        // solution in variable order, since only whole rows were swapped.
        for (int i = n-1; i >= 0; i--)
        {
            if (row[i] != col[i])
            {
                for (int k = 0; k < n; k++)
                {
                    double t = a[k][row[i]];
                    a[k][row[i]] = a[k][col[i]];
                    a[k][col[i]] = t;
                }
            }
        }

        return true;
	}

}
